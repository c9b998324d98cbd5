/*
 * Shows one article at a time from a list of content IDs passed in the launching intent, and lets
 * the user pull down for the previous article or pull up for the next. Every load goes through
 * getContentById, which checks the network and then fires an async web request whose answer
 * arrives in postListener; a parsed result is drawn by fillContentToPage. currentPos is the index
 * being requested and shownPos the index on screen. onPost and offline pulls copy shownPos back
 * into currentPos, so a failed load leaves navigation anchored to the article still displayed.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.AppTrack;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.ContentDetail;
import cn.solretec.healthmanager.fragment.ChildMainFragment;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 文章详情界面
public class CategoryDetailActivity extends BaseActivity
{
	/**
	 * Passed along with the request and handed back to onPost as requestTpye, where it selects the
	 * parsing branch.
	 */
	private static final int GetAdvertisingDetails = 101;// 获取广告(文章)详情接口
	private ImageView iv_detail_pic; // 详情界面的配图
	private TextView tv_category_date; // 详情的日期
	private TextView tv_category_title; // 详情的头部
	private TextView tv_category_content; // 详情的正文
	private PullToRefreshScrollView pull_scrollView;
	private AlertDialog progressDialog;
	private AlertDialog alertDialog2;
	private BitmapUtils bitmapUtils;
	private ArrayList<String> contentIds;
	/**
	 * Index of the article being requested; pull handlers move it before the response arrives, and
	 * onPost reconciles it with shownPos.
	 */
	private int currentPos;
	private int shownPos; // position of the article currently on the page

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detail);
		
		contentIds = getIntent().getStringArrayListExtra("contentIdList");
		// A missing position extra yields -1, which is clamped to the first article, so -1 becomes
		// 0.
		currentPos = getIntent().getIntExtra("position", -1);
		if (currentPos < 0)
		{
			currentPos = 0;
		}
		shownPos = currentPos;
		
		// Both setup steps must run before the first load, since onPost touches pull_scrollView
		// and fillContentToPage uses bitmapUtils.
		initImageTools();// 初始化图片工具
		initView();// 初始化布局

		if (contentIds != null)
		{
			getContentById(contentIds.get(currentPos), false);
		}
	}
	
	private void initImageTools()
	{
		// Images for the detail page are disk-cached in their own folder under MyConst.CACHE_PATH,
		// created on first use.
		String imageCachePath = MyConst.CACHE_PATH + "/content_detail_pic/";
		File sdCardDir = new File(imageCachePath);
		if (!sdCardDir.exists())
		{
			sdCardDir.mkdirs();
		}
		bitmapUtils = new BitmapUtils(this, sdCardDir.getAbsolutePath());
	}
	
	/**
	 * isFromPull means the pull header already shows progress, so no dialog is opened; offline, a
	 * pull must also undo its index move and close the header.
	 */
	private void getContentById(String contentId, boolean isFromPull)
	{
		LogUtil.info(ChildMainFragment.class, "实际请求的ContentId: " + contentId);
		// 检查网络状态
		if (!checkNet())
		{
			if (isFromPull)
			{
				// Reverts the index the pull handler already moved, because no request will
				// confirm it.
				currentPos = shownPos;
				pull_scrollView.onRefreshComplete();
			}
		}
		else
		{
			if(!isFromPull)
			{
				progressDialog = DialogUtil.startProgressDialog(this, R.layout.progress_dialog, null);
			}
			// The first array supplies the value for the AdvertisingID parameter; the second
			// carries the request type that comes back to onPost.
			AsyncWebRequest.getInstance("GetAdvertisingDetails", new String[]{"AdvertisingID"}, postListener).execute(new Object[][]{{contentId}, {GetAdvertisingDetails}});
		}

	}
	
	// 初始化布局
	private void initView()
	{
		iv_detail_pic = (ImageView) findViewById(R.id.iv_detail_pic);
		tv_category_title = (TextView) findViewById(R.id.tv_category_title);
		// 设置返回按钮的监听
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		findViewById(R.id.iv_catt_share).setOnClickListener(this);
		tv_category_date = (TextView) findViewById(R.id.tv_category_date);
		tv_category_content = (TextView) findViewById(R.id.tv_category_content);
		pull_scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_ScrollView);
		
		// 设置下拉刷新
		pull_scrollView.getLoadingLayoutProxy().setPullLabel(new CharSequence[] { "上拉加载下一页", "下拉加载上一页" });
		pull_scrollView.getLoadingLayoutProxy().setReleaseLabel(
				new CharSequence[] { "放开后加载下一页", "放开后加载上一页" });
		pull_scrollView.setOnRefreshListener(new MyOnPullFreshListener());
	}
	
	/**
	 * 上拉和下拉刷新监听器
	 */
	private class MyOnPullFreshListener implements PullToRefreshBase.OnRefreshListener2<MyScrollView>
	{
		/**
		 * Slides the scroll view vertically between 3% and 100% of its own height: downward for
		 * the previous article, upward for the next.
		 */
		TranslateAnimation translateDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.03f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		TranslateAnimation translateUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.03f);

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView)
		{
			// At the first article the index goes to -1, is reset to 0, and the refresh ends
			// without sending a request.
			currentPos --;
			if (currentPos < 0)
			{
				currentPos = 0;
				CommonUtil.showToast("已经是第一篇文章了", Toast.LENGTH_SHORT);
				pull_scrollView.onRefreshComplete();
			}
			else
			{
				getContentById(contentIds.get(currentPos), true);
				translateDown.setDuration(300);
				pull_scrollView.startAnimation(translateDown);
			}
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView)
		{
			currentPos++;
			// With 5 IDs and index 4, the step to 5 exceeds 4, so the index returns to 4 and no
			// request is sent.
			if (currentPos > contentIds.size() - 1)
			{
				currentPos = contentIds.size() - 1;
				CommonUtil.showToast("已经是最后一篇文章了", Toast.LENGTH_SHORT);
				pull_scrollView.onRefreshComplete();
			}
			else
			{
				getContentById(contentIds.get(currentPos), true);
				translateUp.setDuration(300);
				pull_scrollView.startAnimation(translateUp);
			}
		}
	}

	OnPostListener postListener = new OnPostListener()
	{
		
		@Override
		public void onPost(String result, int requestTpye, Context activity)
		{
			super.onPost(result, requestTpye, CategoryDetailActivity.this);
			
			// Pull loads open no dialog, so this only closes a dialog that is still visible.
			if (progressDialog != null && progressDialog.isShowing())
			{
				DialogUtil.endProgressDialog(CategoryDetailActivity.this.progressDialog);
			}
			
			// A null result is treated as a failed request; the pull header is closed either way.
			if(result == null)
			{
				pull_scrollView.onRefreshComplete();
				CommonUtil.showToast("服务器忙，请稍后再试", Toast.LENGTH_SHORT);
			}
			else
			{
				switch (requestTpye)
				{
				case GetAdvertisingDetails:
					pull_scrollView.onRefreshComplete();
					List<ContentDetail> contentDetails = null;
					try
					{
						// If parsing throws, contentDetails stays null and the current article
						// remains on screen.
						contentDetails = JSONArray.parseArray(result, ContentDetail.class);
					}
					catch (Exception e)
					{
						CommonUtil.showToast("服务器忙，请稍后再试", Toast.LENGTH_SHORT);
					}

					if (contentDetails != null && contentDetails.size() > 0)
					{
						// 刷新ui界面
						fillContentToPage(contentDetails.get(0));
					}
					break;

				default:
					break;
				}
			}
			// On success fillContentToPage has already advanced shownPos, so this is a no-op;
			// otherwise it cancels the tentative index change.
			currentPos = shownPos;
		}
	};
	
	// 刷新UI界面
	private void fillContentToPage(ContentDetail contentDetail)
	{
		tv_category_date.setText(contentDetail.getUpdateTime());
		tv_category_content.setText(contentDetail.getContents());
		tv_category_title.setText(contentDetail.getTitle());
		// The picture loads asynchronously through the cache folder set up in initImageTools.
		bitmapUtils.display(iv_detail_pic, contentDetail.getAndriodImageUrl(), new BitmapDisplayConfig());
		
		// 设置滚动条回到最顶部
		final MyScrollView scrollView = pull_scrollView.getRefreshableView();
		// Posting defers the scroll until the new text has been laid out, so the view really lands
		// at the top.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.scrollTo(0, 0);
			}
		});
		
		// 文章阅读统计
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "articleRead"); // 类型为文章阅读；
		// The loaded article is the one at currentPos, so it becomes the shown position here,
		// before onPost copies shownPos back.
		map.put("articleID", contentIds.get(currentPos));
		shownPos = currentPos;
		AppTrack.onEvent(CategoryDetailActivity.this, "001", map, null);
	}
	
	// 点击事件处理方法
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Only the back control is handled; other clicks fall through.
		case R.id.tv_catt_left:
			this.finish();
			break;
		}
	}

	// 界面名称
	@Override
	public String setPageName()
	{
		return null;
	}
	
	/**
	 * 检查网络是否连接，如果没连接，就弹出对话框提示请求重试
	 */
	private boolean checkNet()
	{
		// The retry button only re-runs this check, which shows the dialog again while offline; it
		// does not resend the request.
		isNetConnected = CommonUtil.isNetConnected(this);
		if (!isNetConnected)
		{
			alertDialog2 = DialogUtil.showNetConnectionDialog(this, version_id, new OnCallBackListener()
			{
				@Override
				public void clickLeftButton()
				{
					alertDialog2.dismiss();
					checkNet();
				}
				
				@Override
				public void clickRightButton()
				{
					alertDialog2.dismiss();
				}
			});
		}
		return isNetConnected;
	}
}
