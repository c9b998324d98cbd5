/*
 * Builds the child version's home page: a sign-in entry, four category entries and a "more" entry
 * leading to the news list, an auto-switching advert bar, and the latest articles. onCreateView
 * wires the views and sends two web requests; both replies reach postListener, which tells them
 * apart by request type and either gives the advert list to the bar or hands the article JSON to
 * showContents. showContents inflates one row per article, formatting UpdateTime and loading the
 * picture through a disk cache under CACHE_PATH. The advert bar stops switching when the view is
 * destroyed.
 */
package cn.solretec.healthmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.CategoryDetailActivity;
import cn.solretec.healthmanager.activity.ChildMainNewsListActivity;
import cn.solretec.healthmanager.bean.AdvertBarInfo;
import cn.solretec.healthmanager.bean.IndexContents;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.ImageSwitcherView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 子女版首页：广告栏、文章分类入口与最新文章
 */
public class ChildMainFragment extends BaseFragment {

	private static final int GET_ADVERTS = 1;
	private static final int GET_CONTENTS = 2;
	/** 分类入口iv_catt_img1..4对应的分类（GroupId）与标题 */
	private static final int[] CATEGORY_VIEWS = { R.id.iv_catt_img1, R.id.iv_catt_img2, R.id.iv_catt_img3,
			R.id.iv_catt_img4 };
	/**
	 * GroupIds for the four category entries, index for index with CATEGORY_VIEWS and
	 * CATEGORY_TITLES.
	 */
	private static final int[] CATEGORY_GROUPS = { 2, 3, 4, 5 };
	private static final String[] CATEGORY_TITLES = { "健康资讯", "养生保健", "疾病防治", "饮食营养" };

	private ImageSwitcherView is_catt_viewPager;
	private LinearLayout ll_catt_childContainer;

	public static Fragment newInstance() {
		return new ChildMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_child_main, container, false);
		rootView.findViewById(R.id.tv_catt_left).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.tv_catt_title)).setText("首页");
		// 签到入口
		showSignUpEntry(rootView);
		for (int id : CATEGORY_VIEWS) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		rootView.findViewById(R.id.ll_category_more).setOnClickListener(this);
		is_catt_viewPager = (ImageSwitcherView) rootView.findViewById(R.id.is_catt_viewPager);
		ll_catt_childContainer = (LinearLayout) rootView.findViewById(R.id.ll_catt_childContainer);
		loadData();
		isInitViewCompleted = true;
		return rootView;
	}

	/**
	 * 最新文章与广告
	 */
	private void loadData() {
		// Page 0 of 10 items with GroupID -1, the same id the "more" entry opens with title 最新资讯;
		// the second row is the request type onPost receives.
		AsyncWebRequest.getInstance("GetMoreIndexContents", new String[] { "PageIndex", "PageSize", "AppID", "GroupID" },
				postListener).execute(new Object[][] { { 0, 10, 1, -1 }, { GET_CONTENTS } });
		// 广告取自消息接口，Typeid 1为广告
		AsyncWebRequest.getInstance("GetMessageinfo", new String[] { "Typeid", "AppID", "PositionID", "UserID" },
				postListener).execute(new Object[][] { { 1, 1, "", userId }, { GET_ADVERTS } });
	}

	private OnPostListener postListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, getActivity());
			// Drops the reply when there is none or the fragment is no longer attached, since the
			// views could not be filled then.
			if (result == null || getActivity() == null) {
				return;
			}
			// Parse errors, and any exception while building rows, are only logged; rows already
			// added stay.
			try {
				if (requestTpye == GET_ADVERTS) {
					is_catt_viewPager.setDataResource(JSONArray.parseArray(result, AdvertBarInfo.class));
				} else if (requestTpye == GET_CONTENTS) {
					showContents(result);
				}
			} catch (Exception e) {
				LogUtil.info(ChildMainFragment.class, "首页数据解析出错：" + result);
			}
		}
	};

	/**
	 * 最新文章，点击进入文章详情
	 */
	private void showContents(String json) {
		List<IndexContents> contents = JSONArray.parseArray(json, IndexContents.class);
		// All listed ids go to each click, with the item's index, so the detail screen knows the
		// whole list and where to start.
		final ArrayList<String> contentIds = new ArrayList<String>();
		for (IndexContents content : contents) {
			contentIds.add(content.getContenId());
		}
		String imageCachePath = MyConst.CACHE_PATH + "/content_pic/";
		new File(imageCachePath).mkdirs();
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity(), imageCachePath);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.list_img_default));
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Clears rows from an earlier reply so a reload does not append duplicates.
		ll_catt_childContainer.removeAllViews();
		for (int i = 0; i < contents.size(); i++) {
			IndexContents content = contents.get(i);
			View item = inflater.inflate(R.layout.list_item_child_main_content, ll_catt_childContainer, false);
			// 更新时间为“yyyy-MM-dd HH:mm:ss”，显示为“MM.dd”
			((TextView) item.findViewById(R.id.tv_item_time))
					.setText(content.getUpdateTime().split(" ")[0].substring(5).replace('-', '.'));
			((TextView) item.findViewById(R.id.tv_item_subject)).setText(content.getSummary());
			bitmapUtils.display((ImageView) item.findViewById(R.id.iv_item_pic), content.getPicUrl(), config);
			// A final copy of i, since the anonymous listener cannot read the changing loop
			// variable.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
					intent.putStringArrayListExtra("contentIdList", contentIds);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			ll_catt_childContainer.addView(item);
		}
	}

	@Override
	public void onClick(View v) {
		// tv_catt_right starts sign-in through startSignUp; every other click opens the news list.
		if (v.getId() == R.id.tv_catt_right) {
			startSignUp();
			return;
		}
		// Defaults to GroupId -1 and title 最新资讯, which the "more" entry keeps; a category view
		// overwrites both with its own.
		Intent intent = new Intent(getActivity(), ChildMainNewsListActivity.class);
		intent.putExtra("GroupId", -1);
		intent.putExtra("title", "最新资讯");
		for (int i = 0; i < CATEGORY_VIEWS.length; i++) {
			if (v.getId() == CATEGORY_VIEWS[i]) {
				intent.putExtra("GroupId", CATEGORY_GROUPS[i]);
				intent.putExtra("title", CATEGORY_TITLES[i]);
			}
		}
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 停止广告自动翻页
		is_catt_viewPager.stopSwitch();
	}

	@Override
	public String setPageName() {
		return "子女首页";
	}
}
