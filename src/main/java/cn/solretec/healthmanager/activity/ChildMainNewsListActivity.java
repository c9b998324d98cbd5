/*
 * Shows a paged list of content items for one category, whose id and title come from the launching
 * Intent. loadDataFromServer serves a page from a short-lived cache when that is allowed and an
 * entry exists; otherwise it sends a request through AsyncWebRequest, whose reply arrives in
 * postListener.onPost. Both paths fill the shared contentList, which ContentAdapter renders.
 * Scrolling to the last row advances curPageIndex by PAGE_SIZE and loads the next offset, while
 * pull-to-refresh reloads offset 0 without the cache and replaces the list. isFromPullToFresh and
 * curPageIndex are shared by the request, its reply and rollBackPage, which undoes the offset step
 * when a load yields nothing.
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.IndexContents;
import cn.solretec.healthmanager.fragment.ChildMainFragment;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 子女主页的分类列表
 */
public class ChildMainNewsListActivity extends BaseActivity {

	private ContentAdapter contentAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Used both as the page size sent to the server and as the step added to curPageIndex, so
	 * offsets run 0, 10, 20.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Request type sent along with the request and matched in onPost's switch.
	 */
	private final int LOAD_PAGE_DATA = 101;
	/**
	 * ContentAdapter reads this field on every call, so a new adapter sees the list even after
	 * onPost replaces the reference.
	 */
	private List<IndexContents> contentList = new ArrayList<IndexContents>();
	/**
	 * An item offset, not a page number: it holds the offset of the last page asked for and also
	 * names that page's cache entry.
	 */
	private int curPageIndex = 0;
	private AlertDialog progressDialog;
	/**
	 * Set only when a refresh starts a request, so that onPost replaces the rows instead of
	 * appending.
	 */
	private boolean isFromPullToFresh;
	private ImageView vertical_line;
	private AlertDialog alertDialog2;//网络连接设置对话框
	private int groupId;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initView so that the title and groupId are set when the view and
		// the first request use them.
		getDataFromIntent();
		setContentView(R.layout.activity_news_list);
		initView();
		// Starts at offset 0 and takes the cached first page when one is stored.
		loadDataFromServer(0, true);
	}
	/**
	 * 加载数据
	 * 
	 * @param pageIndex
	 * @param isLoadCache 是否使用缓存
	 */
	private void loadDataFromServer(final int pageIndex, boolean isLoadCache) {
		// A dialog already on screen is reused, so overlapping loads do not stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogUtil.startProgressDialog(this,
					R.layout.progress_dialog, null);
		}
		// Cache key is the method name, then the offset, then the user and the category, e.g.
		// offset 10 gives "GetMoreIndexContents10" followed by userId, "_" and groupId; onPost
		// stores results under the same pattern built from curPageIndex.
		String urlCache = CacheUtils.getUrlCache("GetMoreIndexContents"
				+ pageIndex + userId + "_" + groupId,
				CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT, this);
		if (urlCache != null && isLoadCache) {
			if (progressDialog != null && progressDialog.isShowing()) {
				DialogUtil.endProgressDialog(progressDialog);
			}
			List<IndexContents> tempList = JSONArray.parseArray(urlCache,
					IndexContents.class);
			if (tempList != null && tempList.size() > 0) {
				contentList.addAll(tempList);
				// After addAll, a list longer than the new page means rows were already shown and
				// the adapter exists; otherwise this is the first fill and the adapter is created.
				// Example: 10 shown plus 10 cached gives 20, which is more than 10.
				if (contentList.size() > tempList.size()) {
					contentAdapter.notifyDataSetChanged();
				} else {
					contentAdapter = new ContentAdapter(this);
					actualListView.setAdapter(contentAdapter);
				}
				vertical_line.setVisibility(View.VISIBLE);
				LogUtil.info(ChildMainFragment.class, "用的是缓存");
			} else {
				CommonUtil.showToast("哎呀，网络出问题了，下拉刷新一下吧", Toast.LENGTH_SHORT);
			}

		} else if (!checkNet()) {
			rollBackPage();
			if (progressDialog != null && progressDialog.isShowing()) {
				DialogUtil.endProgressDialog(progressDialog);
			}
		} else {
			AsyncWebRequest asyncWebRequest = AsyncWebRequest.getInstance(
					"GetMoreIndexContents", new String[] { "PageIndex",
							"PageSize", "AppID", "GroupID" }, postListener);
			// The first row carries the values in the order of the parameter names, with AppID
			// fixed at 1; the second row holds the request type that onPost receives.
			asyncWebRequest.execute(new Object[][] {
					{ pageIndex, PAGE_SIZE, 1, groupId },
					{ LOAD_PAGE_DATA },
					});
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		TextView cateTitle = (TextView) findViewById(R.id.tv_catt_title);
		cateTitle.setText(title);
		vertical_line = (ImageView) findViewById(R.id.vertical_line);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 显示最后更新时间
						String label = DateUtils.formatDateTime(
								ChildMainNewsListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						pullToFreshPageData();
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ChildMainNewsListActivity.this,
						CategoryDetailActivity.class);
				// getItem ignores the position and returns the ids of every item, so the detail
				// screen gets the whole list plus an index into it.
				@SuppressWarnings("unchecked")
				ArrayList<String> contentids = (ArrayList<String>) parent
						.getItemAtPosition(position);
				intent.putStringArrayListExtra("contentIdList", contentids);
				// The index passed is one less than the clicked position: position 3 sends index
				// 2, and the logged id uses the same index.
				intent.putExtra("position", position - 1);
				startActivity(intent);
				LogUtil.info(ChildMainNewsListActivity.class, "被点击的ContentId: "
						+ contentids.get(position - 1));
			}
		});
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More items load only once scrolling has come to rest (state 0, idle) with the
				// last visible row at the adapter's last index.
				if ((lastItem == actualListView.getAdapter().getCount() - 1)
						&& scrollState == 0) {
					// curPageIndex is advanced before the call, so the request and the cache key
					// both use the new offset; rollBackPage undoes this if nothing comes back.
					loadDataFromServer(curPageIndex += PAGE_SIZE, true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last row on screen; for example, first visible 5 with 6 visible
				// gives 10.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				LogUtil.info(ChildMainNewsListActivity.class, "lastItem: "
						+ lastItem);
			}
		});
	}

	/*
	 * 处理PullToFreshPage
	 */
	private void pullToFreshPageData() {
		// checkNet also shows the retry dialog when offline.
		if (checkNet()) {
			isFromPullToFresh = true;
			// The result replaces the whole list and rewrites the cache entry for offset 0; passing
			// false skips the cached copy.
			loadDataFromServer(0, false);
		} else {
			// Offline, the refresh still has to be closed, so after 100 ms a message goes to
			// handler, which was created on the main thread and ends the refresh there with a
			// toast.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(100);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
					}
				}
			}).start();
		}
	}

	/**
	 * For a load that brought nothing: a refresh keeps the offset the list already had, and a
	 * further load steps back, so the next scroll asks for the same offset again.
	 */
	private void rollBackPage() {
		if (!isFromPullToFresh) {
			curPageIndex -= PAGE_SIZE;
		}
		isFromPullToFresh = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getDataFromIntent reads getIntent, so the new Intent must be stored first or the old
		// category would be reloaded.
		setIntent(intent);
		getDataFromIntent();
		((TextView) findViewById(R.id.tv_catt_title)).setText(title);
		// Reloads offset 0 for the new category and replaces the list.
		pullToFreshPageData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Used only by the offline refresh path; it acts the same whatever the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
			}
			CommonUtil.showToast("网络不可用", Toast.LENGTH_SHORT, ChildMainNewsListActivity.this);
		};
	};

	private boolean checkNet() {
		// The result is stored in the inherited isNetConnected field as well as returned.
		isNetConnected = CommonUtil.isNetConnected(this);
		if (!isNetConnected) {
			// 显示重试框
			alertDialog2 = DialogUtil.showNetConnectionDialog(this,
					version_id, new OnCallBackListener() {

						@Override
						public void clickRightButton() {
							// 直接关闭
							alertDialog2.dismiss();
						}

						@Override
						public void clickLeftButton() {
							// 重试
							alertDialog2.dismiss();
							// Retry runs the check again, which opens a new dialog if the device
							// is still offline.
							checkNet();
						}
					});
		}
		return isNetConnected;
	}
	/**
	 * 获取Intent传过来的数据
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		// A missing extra gives -1, which is then sent as GroupID and used in the cache keys.
		groupId = intent.getIntExtra("GroupId", -1);
		title = intent.getStringExtra("title");
	}

	/**
	 * Renders contentList rows with date, summary and picture; picture files are cached on disk
	 * under content_pic below MyConst.CACHE_PATH.
	 */
	public class ContentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private BitmapUtils bitmapUtils;
		private BitmapDisplayConfig config;

		public ContentAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 照片的缓存
			String imageCachePath = MyConst.CACHE_PATH + "/content_pic/";
			File sdCardDir = new File(imageCachePath);
			// mkdirs also creates missing parents, so the directory exists before BitmapUtils uses
			// it as its disk cache.
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}
			bitmapUtils = new BitmapUtils(context, sdCardDir.getAbsolutePath());
			config = new BitmapDisplayConfig();
			config.setLoadingDrawable((context
					.getResources().getDrawable(R.drawable.banner_default)));
		}

		@Override
		public int getCount() {
			return contentList == null ? 0 : contentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Builds a new list of every item's id in order, independent of position, or returns
			// null when the list is empty.
			ArrayList<String> contentIds=null;
			if (contentList != null&&contentList.size()>0) {
				contentIds=new ArrayList<String>();
				for (IndexContents content : contentList) {
					contentIds.add(content.getContenId());
				}
			}
			return contentIds;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			IndexContents curContent = contentList.get(position);
			// Reused rows carry their ViewHolder as a tag, so the view lookups happen only when a
			// row is inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.list_item_child_main_content, null);
				holder = new ViewHolder();
				holder.tv_item_time = (TextView) convertView
						.findViewById(R.id.tv_item_time);
				holder.tv_item_subject = (TextView) convertView
						.findViewById(R.id.tv_item_subject);
				holder.iv_item_pic = (ImageView) convertView
						.findViewById(R.id.iv_item_pic);
				convertView.setTag(holder);
			}
			// Takes the date before the first space, drops its first five characters and turns '-'
			// into '.', so "yyyy-MM-dd HH:mm" yields "MM.dd"; the date part needs at least five
			// characters.
			String[] year_time = curContent.getUpdateTime().split(" ");
			holder.tv_item_time
					.setText(year_time[0].substring(5).replace('-', '.'));
			holder.tv_item_subject.setText(curContent.getSummary());
			bitmapUtils.display(holder.iv_item_pic, curContent.getPicUrl(),
					config);
			return convertView;
		}

		public final class ViewHolder {
			public TextView tv_item_time;
			public TextView tv_item_subject;
			public ImageView iv_item_pic;
		}
	}

	OnPostListener postListener = new OnPostListener() {

		@Override
		public void onPost(String result, int requestTpye,
				Context activity) {
			// The base handler is given this activity rather than the supplied context.
			super.onPost(result, requestTpye, ChildMainNewsListActivity.this);
			if (progressDialog != null && progressDialog.isShowing()) {
				DialogUtil.endProgressDialog((progressDialog));
			}
			switch (requestTpye) {
			case LOAD_PAGE_DATA:
				// 请求完成，关闭下拉刷新
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				if (result != null) {
					vertical_line.setVisibility(View.VISIBLE);
					LogUtil.info(ChildMainFragment.class, "子女主页获取内容：" + result);
					List<IndexContents> tempList = null;
					// A parse failure shows a toast and leaves tempList null, which then takes the
					// empty-page branch below with its own toast.
					try {
						tempList = JSONArray.parseArray(result,
								IndexContents.class);
					} catch (Exception e) {
						CommonUtil.showToast("服务器忙，请稍后再试", Toast.LENGTH_SHORT);
					}
					if (tempList != null && tempList.size() > 0) {
						if (isFromPullToFresh) {
							// A refresh result is the page at offset 0, so the offset resets and
							// the old rows are dropped.
							curPageIndex = 0;
							contentList.clear();
							contentList.addAll(tempList);
							if (contentAdapter != null) {
								contentAdapter.notifyDataSetChanged();
							} else {
								contentAdapter = new ContentAdapter(ChildMainNewsListActivity.this);
								actualListView.setAdapter(contentAdapter);
							}
							// Cleared here once a non-empty page has replaced the list, or by rollBackPage.
							isFromPullToFresh = false;
						} else if (contentList.size() > 0) {
							contentList.addAll(tempList);
							contentAdapter.notifyDataSetChanged();
						} else {
							// For a first page with no earlier rows, the parsed list becomes
							// contentList and a new adapter is attached.
							contentList = tempList;
							contentAdapter = new ContentAdapter(ChildMainNewsListActivity.this);
							actualListView.setAdapter(contentAdapter);
						}
						// curPageIndex here is the offset that was requested (0 after a refresh),
						// so the key matches the one loadDataFromServer looks up for that offset.
						CacheUtils.setUrlCache(result, "GetMoreIndexContents"
								+ curPageIndex + userId + "_" + groupId);
					} else {
						// An empty page undoes the offset step and clears the refresh flag, so a
						// later scroll asks for the same offset again.
						rollBackPage();
						CommonUtil.showToast("没有更多内容了哦!", Toast.LENGTH_SHORT);
					}
				} else {
					rollBackPage();
					CommonUtil.showToast("网络异常", Toast.LENGTH_SHORT);
				}
				break;
			}
		}


	};

	@Override
	public String setPageName() {
		return null;
	}
}
