/*
 * Shows blood sugar, blood pressure and "plus" charts for a chosen number of recent days, with
 * counts of normal and abnormal days, in one of two modes picked by version_id. With 100 it reads
 * data locally through HealthDataEngine. With 101 it first gets a list of followed people (from
 * cache or a SearchLimitList request), then fetches and caches each person's SearchIndexInfo data,
 * and the user can flip between people with arrows or horizontal swipes. Both paths end in
 * refreshWithResult, which builds the chart arrays and counters. The shared fields timeScope,
 * isloadCache, parentList, currentParentUidIndex and currentUserid link the request, cache and
 * display steps, and loading starts from either onCreateView or setUserVisibleHint, whichever runs
 * second.
 */
package cn.solretec.healthmanager.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.AddConcernActivity;
import cn.solretec.healthmanager.activity.LoginActivity;
import cn.solretec.healthmanager.activity.MainActivity;
import cn.solretec.healthmanager.activity.UserInfoRecordActivity;
import cn.solretec.healthmanager.bean.ChartDataBean;
import cn.solretec.healthmanager.bean.HealthDataInfo;
import cn.solretec.healthmanager.bean.UserAuthorInfo;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.dataprocess.HealthDataEngine;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.view.VerticalRulerView;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.NetCheckUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.ChartViewProdutor;
import cn.solretec.healthmanager.view.GetPickResultListener;
import cn.solretec.healthmanager.view.HorizontalAdapter;
import cn.solretec.healthmanager.view.HorizontalListView;
import cn.solretec.healthmanager.view.MyPopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.achartengine.GraphicalView;

/**
 * 数据图表显示界面
 */
public class DataChartFragment extends BaseFragment implements View.OnTouchListener {

	private GraphicalView mChartView;
	private View mainView;
	private RelativeLayout rl_catt_noConcern;

	private TextView tv_catt_sugar_normal_num;
	private TextView tv_catt_sugar_abnormal_num;
	private TextView tv_catt_pressure_normal_num;
	private TextView tv_catt_pressure_abnormal_num;
	private TextView tv_catt_plus_normal_num;
	private TextView tv_catt_plus_abnormal_num;

	private LinearLayout ll_catt_sugar_chart_view;
	private LinearLayout ll_catt_pressure_chart_view;
	private LinearLayout ll_catt_plus_chart_view;
	public TextView tv_catt_right;
	private TextView tv_catt_title;
	private TextView tv_catt_time_scope;

	private HorizontalListView catt_hor_list;
	private ImageView iv_catt_last;
	private ImageView iv_catt_next;
	private AlertDialog progressDialog;
	private AlertDialog alertDialog;
	private AlertDialog alertDialog2;
	private AlertDialog alertDialog3;

	/**
	 * Set by setUserVisibleHint; broadcast refreshes and the onResume timestamp act only while it
	 * is true.
	 */
	private boolean isVisibleToUser;
	/**
	 * True once onCreateView has found the views; setUserVisibleHint calls initPage only while it
	 * holds, and onDestroy (and onStop in mode 101) clear it.
	 */
	private boolean isInitViewCompleted;
	/**
	 * Number of days before today where the range starts; the window includes today, so 6 covers 7
	 * days and the range button reads 近7天.
	 */
	private int timeScope = 6;
	/**
	 * AuthorizerID of the person on screen; health-data responses for any other id are cached but
	 * not drawn.
	 */
	private int currentUserid;
	// 获取某个用户关注的人
	List<UserAuthorInfo> parentList;
	// 下拉刷新
	private PullToRefreshScrollView mPullRefreshScrollView;
	// 是否加载缓存
	private boolean isloadCache = true;

	// 向服务发详情请求
	private static final int REQUEST_HEALTH_DATA = 104;
	// 获取关注人列表
	private static final int REQUEST_USERID_LIST = 106;
	// 向服务器发起单个关联人详情请求
	private final int GETPERSONINFO = 112;
	// 向服务器请求用户账号
	private final int GETACOUNTBYUSERID = 113;

	// 根据请求的时间跨度显示相应的时间
	private String timeScopeIndex = "0";

	// 各图表是否显示
	private boolean[] isChartShows;
	private CommonToolsFragment.InnerReceiver receiver;

	// 翻转动画
	private View flipView;
	/**
	 * -1 means no start point is recorded; ACTION_MOVE fills it in when no ACTION_DOWN was seen.
	 */
	private int lastX = -1;
	/**
	 * Minimum horizontal velocity, in pixels per second, for a swipe to flip; 1E08F is assigned
	 * where flipping must not happen, since no real fling gets near it.
	 */
	private float speed;
	// The scale-based swipe threshold, used when swiping becomes possible again
	private float flingSpeed;
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();
	private VelocityTracker mVelocityTracker;
	/**
	 * Index into parentList of the person shown; it wraps around at both ends when flipping.
	 */
	private int currentParentUidIndex = 0;

	private HealthDataEngine dataEngine;

	private int lastY = -1;

	/**
	 * Used by the offline pull-to-refresh path to get back onto the main thread: it ends the
	 * refresh animation, turns cache use back on and shows a network-unavailable toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mPullRefreshScrollView != null) {
				isloadCache = true;
				mPullRefreshScrollView.onRefreshComplete();
			}
			CommonUtil.showToast("网络不可用", Toast.LENGTH_SHORT, getActivity());
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.info(DataChartFragment.class, "onCreateView()....run");
		dataEngine = new HealthDataEngine(getActivity());
		int layout_id;
		// Mode 101 uses the child layout, which holds the pull-to-refresh scroll view, the arrows
		// and the no-concern panel that initTitleBar looks up.
		if (version_id == 101) {
			layout_id = R.layout.fragment_data_chart_child;
		} else {
			layout_id = R.layout.fragment_data_chart;
		}

		View rootView = inflater.inflate(layout_id, container, false);

		initView(rootView);
		// isAllowLoadData comes from BaseFragment; when it is false, loading waits until
		// setUserVisibleHint reports the page visible.
		if (isAllowLoadData) {
			initPage();
		}
		// Set last, so that a visibility change arriving later knows the views exist and can be
		// filled.
		isInitViewCompleted = true;
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.info(DataChartFragment.class, "onCreate()....run");
		// The receiver reacts to the app-wide pull-to-refresh broadcast only while this page is
		// visible. It is registered on the application context and unregistered in onDestroy.
		receiver = Objects.requireNonNull(new CommonToolsFragment()).new InnerReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.info(DataChartFragment.class,
						"收到下拉刷新的通知 ，执行下拉刷新");
				MainActivity activity = (MainActivity) getActivity();
				if (activity != null && isVisibleToUser) {
					pullToFreshChart(activity);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.solretec.health.pullToRefresh");
		getActivity().getApplicationContext().registerReceiver(
				receiver, intentFilter);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 获得关注者列表
	 */
	private void getParentUidList(int uid, Context context) {
		// Cache key is the method name plus the user id, for example SearchLimitList42 for uid 42.
		String start_fix = "SearchLimitList";
		String urlCache = CacheUtils.getUrlCache(start_fix + uid,
				CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT,
				getActivity());
		// The cached list is used unless a pull-to-refresh has cleared isloadCache.
		if (urlCache != null && isloadCache) {
			if (progressDialog != null && progressDialog.isShowing()) {
				DialogUtil.endProgressDialog(progressDialog);
			}
			parentList = JSONArray.parseArray(urlCache, UserAuthorInfo.class);
			processParentList();
		} else {
			// Offline with no usable cache: checkNet shows the network dialog, the title falls
			// back to a generic label, the range button hides and swipe flipping is disabled.
			if (!checkNet()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.endProgressDialog(progressDialog);
				}
				tv_catt_title.setText("关注人");
				tv_catt_right.setVisibility(View.GONE);
				speed = 1E08F;
				return;
			}
			// Values line up with the parameter names by position; the second row carries the
			// request code that MyPostListener.onPost switches on.
			AsyncWebRequest.getInstance(start_fix, new String[] { "UserID",
					"Status", "Flag", "LanchFlag" }, new MyPostListener())
					.execute(new Object[][] { { uid, "1", "-1", "" },
							{ REQUEST_USERID_LIST } });
		}
	}

	private void initView(View rootView) {
		mainView = rootView.findViewById(R.id.main);
		tv_catt_sugar_abnormal_num = (TextView) rootView
				.findViewById(R.id.tv_catt_sugar_abnormal_num);
		tv_catt_sugar_normal_num = (TextView) rootView
				.findViewById(R.id.tv_catt_sugar_normal_num);
		tv_catt_pressure_abnormal_num = (TextView) rootView
				.findViewById(R.id.tv_catt_pressure_abnormal_num);
		tv_catt_pressure_normal_num = (TextView) rootView
				.findViewById(R.id.tv_catt_pressure_normal_num);
		tv_catt_plus_abnormal_num = (TextView) rootView
				.findViewById(R.id.tv_catt_plus_abnormal_num);
		tv_catt_plus_normal_num = (TextView) rootView
				.findViewById(R.id.tv_catt_plus_normal_num);
		initTitleBar(rootView);

		ll_catt_sugar_chart_view = (LinearLayout) rootView
				.findViewById(R.id.ll_catt_sugar_chart_view);
		ll_catt_pressure_chart_view = (LinearLayout) rootView
				.findViewById(R.id.ll_catt_pressure_chart_view);
		ll_catt_plus_chart_view = (LinearLayout) rootView
				.findViewById(R.id.ll_catt_plus_chart_view);

		tv_catt_time_scope = (TextView) rootView
				.findViewById(R.id.tv_catt_time_scope);

		// Prints the range as earliest-latest, because element 0 of the list is today and element
		// 1 is the start day.
		List<String> days = getDateStringByDays(timeScope);
		tv_catt_time_scope.setText(days.get(days.size() - 1) + "-"
				+ days.get(0));

		catt_hor_list = (HorizontalListView) rootView
				.findViewById(R.id.catt_hor_list);

		// Each container wraps one chart with its counters and is hidden when the matching
		// isChartShows entry is false.
		sugar_container = rootView.findViewById(R.id.sugar_container);
		pressure_container = rootView.findViewById(R.id.pressure_container);
		plus_container = rootView.findViewById(R.id.plus_container);
	}

	// 初始化标题栏
	private void initTitleBar(View rootView) {
		tv_catt_title = (TextView) rootView.findViewById(R.id.tv_catt_title);
		tv_catt_right = (TextView) rootView.findViewById(R.id.tv_catt_right);
		// Mode 100 gets a fixed title and an icon drawn left of the range button, and has no
		// arrows, pull-to-refresh or swipe handling.
		if (version_id == 100) {
			// 老人身份不要返回图标
            View view = rootView.findViewById(R.id.tv_catt_left);
			view.setVisibility(View.GONE);
			tv_catt_title.setText("健康图表");

			Drawable img_rightText = getResources().getDrawable(
					R.drawable.line_vertical_login_parent);
			img_rightText.setBounds(0, 0, img_rightText.getIntrinsicWidth(),
					img_rightText.getIntrinsicHeight());
			tv_catt_right
					.setCompoundDrawables(img_rightText, null, null, null);
			tv_catt_right.setCompoundDrawablePadding(VerticalRulerView.dip2px(
					getActivity(), 5));
		} else {
			// Only this branch sets up arrows, the no-concern panel, pull-to-refresh and swipe
			// detection, so those fields stay null in mode 100.
			iv_catt_last = (ImageView) rootView.findViewById(R.id.iv_catt_last);
			iv_catt_last.setOnClickListener(this);
			iv_catt_next = (ImageView) rootView.findViewById(R.id.iv_catt_next);
			iv_catt_next.setOnClickListener(this);
			rl_catt_noConcern = (RelativeLayout) rootView
					.findViewById(R.id.rl_catt_noConcern);
			rl_catt_noConcern.setOnClickListener(this);
			mPullRefreshScrollView = (PullToRefreshScrollView) rootView
					.findViewById(R.id.sv_catt_childContainer);
			// Shows the time of the last successful health-data fetch, which onPost stores, and
			// then forces a network reload.
			mPullRefreshScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<MyScrollView> refreshView) {
							String lastTime = sharedPref.getString(
									"lastPullFreshTime_chart", null);
							if (lastTime != null) {
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(lastTime);
							}
							pullToFreshChart(getActivity());
						}
					});
			// Swipes are detected on the scroll view's content; onTouch returns false, so
			// scrolling still works.
			flipView = mPullRefreshScrollView.getRefreshableView();
			flipView.setOnTouchListener(this);
            Log.i("AppTrack", "设置滑动监听");

			// Threshold grows with screen scale so that a similar physical swipe qualifies: scale
			// 3.0 gives 400, 1.75 gives 300 and 1.0 gives 200.
			float currentScale = CommonUtil.getCurrentScale(getActivity());
			if (currentScale > 2) {
				speed = 400;
			} else if (currentScale > 1.5) {
				speed = 300;
			} else {
				speed = 200;
			}
			// Kept so that processParentList can restore the threshold after it has been disabled
			// with 1E08F.
			flingSpeed = speed;

		}
		tv_catt_right.setOnClickListener(this);
		// With the default timeScope of 6 this reads 近7天.
		tv_catt_right.setText("近" + (timeScope + 1) + "天");
	}

	/**
	 * 下拉刷新
	 * 
	 */
	private void pullToFreshChart(Context context) {
		// A pull-to-refresh shows all three charts again.
		isChartShows = new boolean[] { true, true, true };
		if (NetCheckUtil.checkNet(context)) {
			// Clearing isloadCache makes both the list lookup and the health-data lookup skip the
			// cache. It is set back to true when health data arrives or when the offline handler
			// runs.
			isloadCache = false;
			getParentUidList(userId, context);
		} else {
			// Offline: a background thread waits 100 ms and then posts to handler, which ends the
			// refresh on the main thread.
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
	 * 初始化界面
	 */
	private void initPage() {

		// Mode 101 starts again at the first followed person and opens a progress dialog, which
		// the cache, offline or response path then closes.
		if (version_id == 101) {
			currentParentUidIndex = 0;
			// 是否有数据显示
			isChartShows = new boolean[] { true, true, true };
			progressDialog = DialogUtil.startProgressDialog(getActivity(),
					R.layout.progress_dialog, null);
			getParentUidList(userId, getActivity());
		} else {
			// 是否有数据显示
			isChartShows = new boolean[] { sharedPref.getBoolean("isBloodSugarOpen", true),
                    sharedPref.getBoolean("isBloodPressureOpen", true), sharedPref.getBoolean("isPlusOpen", true) };
			// Mode 100 reads each chart's on/off switch from preferences, default on, and sets the
			// container visibility before loading.
			if (!isChartShows[0]) {
				sugar_container.setVisibility(View.GONE);
			} else {
				sugar_container.setVisibility(View.VISIBLE);
			}
			if (!isChartShows[1]) {
				pressure_container.setVisibility(View.GONE);
			} else {
				pressure_container.setVisibility(View.VISIBLE);
			}
			if (!isChartShows[2]) {
				plus_container.setVisibility(View.GONE);
			} else {
				plus_container.setVisibility(View.VISIBLE);
			}
			loadDataAndFresh();
		}

	}

	// 检查网络是否连上
	private boolean checkNet() {
		// Stores the result in isNetConnected. Offline, the dialog's left button checks again and
		// may reopen the dialog; the right button only closes it.
		isNetConnected = CommonUtil.isNetConnected(getActivity());
		if (!isNetConnected) {
			alertDialog2 = DialogUtil.showNetConnectionDialog(getActivity(),
					version_id, new OnCallBackListener() {

						@Override
						public void clickLeftButton() {
							alertDialog2.dismiss();
							checkNet();
						}

						@Override
						public void clickRightButton() {
							alertDialog2.dismiss();
						}

					});
		}
		return isNetConnected;
	}

	/**
	 * 根据数据的条数计算出对应的日期的月和日期
	 * 
	 * @param result
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private List<String> getDateStringByDays(List<ChartDataBean> result) {
		// Returns one M.d label per bean, in list order, so index i labels charBeans[i] in
		// refreshWithResult.
		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < result.size(); i++) {
			String date = result.get(i).getDate();
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				dates.add(DateFormatUtils.format(
						simpleFormat.parse(date).getTime(), "M.d"));
			} catch (ParseException e) {
				// An unparsable date is logged and skipped, so the returned list can be shorter
				// than result.
				LogUtil.info(DataChartFragment.class, "格式化M.d型日期时出错");
			}
		}
		return dates;
	}

	/**
	 * 计算今天和指定天数之前的日期（M.d格式）
	 * 
	 * @param days
	 * @return
	 */
	private List<String> getDateStringByDays(int days) {
		// Element 0 is today and element 1 is the day that lies the given number of days earlier.
		List<String> dates = new ArrayList<String>();
		long now = System.currentTimeMillis();
		dates.add(DateFormatUtils.format(now, "M.d"));
		// days*24*60*60 stays an int and is then widened to long by 1000L, so 59 days (5097600000
		// ms) does not overflow.
		dates.add(DateFormatUtils.format(
				now - days * 24 * 60 * 60 * 1000L, "M.d"));
		return dates;
	}

	/**
	 * Same window in yyyy-MM-dd form for the server: [0] is today and becomes EndDate, [1] is the
	 * start and becomes BeginDate.
	 */
	private String[] getScaleDateByDays(int days) {
		String[] dates = new String[2];
		long now = System.currentTimeMillis();
		dates[0] = DateFormatUtils.format(now, "yyyy-MM-dd");
		dates[1] = DateFormatUtils.format(
				now - days * 24 * 60 * 60 * 1000L, "yyyy-MM-dd");
		return dates;
	}

	/**
	 * These three are assigned in initView and toggled in initPage and refreshWithResult.
	 */
	private View sugar_container;
	private View pressure_container;
	private View plus_container;
	/**
	 * Static, so other classes can reach the open picker through getPopupWindow and release it
	 * with clearWindow.
	 */
	private static MyPopupWindow window;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_right:
			// The two branches differ only in the mode passed to the picker; timeScopeIndex
			// preselects the current range.
			if (version_id == 101) {
				window = new MyPopupWindow(getActivity(),
						new MyPickResultListener(),
						R.layout.pick_time_scope_layout,
						101, null,
						new String[] { timeScopeIndex });
				window.setBackgroundDrawable(new BitmapDrawable());
				window.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			} else {
				window = new MyPopupWindow(getActivity(),
						new MyPickResultListener(),
						R.layout.pick_time_scope_layout,
						100, null,
						new String[] { timeScopeIndex });
				window.setBackgroundDrawable(new BitmapDrawable());
				window.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.iv_catt_last:
			flipitLast();
			break;
		case R.id.iv_catt_next:
			flipitNext();
			break;
		// The empty-list panel first asks for the user's personal info. onPost then opens either
		// the add-follow screen or a dialog asking the user to complete the info.
		case R.id.rl_catt_noConcern:
			if (checkNet()) {
				AsyncWebRequest.getInstance("GetPersonInfo",
						new String[] { "UserID" }, new MyPostListener())
						.execute(new Object[][] { { userId },
								{ GETPERSONINFO } });
			}
			break;
		}
	}

	/**
	 * 加载或者刷新数据
	 */
	private void loadDataAndFresh() {
		if (version_id == 100) {
			// Mode 100 queries local data off the main thread, passing timeScope as the only
			// parameter.
			new AsyncTask<Integer, Void, List<ChartDataBean>>() {

				@Override
				protected List<ChartDataBean> doInBackground(Integer... params) {
					return dataEngine.queryRecentHealthDatas(params);
				}

				@Override
				protected void onPostExecute(List<ChartDataBean> result) {
					// Closes the dialog for both the data case and the empty case.
					DialogUtil.endProgressDialog(progressDialog);
					if (result != null && result.size() > 0) {
						refreshWithResult(result);
					} else {
						CommonUtil.showToast("您指定的日期范围内没有数据", Toast.LENGTH_LONG);
						alterChartWhenNoData();
					}

				}

			}.execute(timeScope);
		} else if (version_id == 101) {
			// Mode 101 needs parentList set and currentParentUidIndex in range, which
			// processParentList ensures before it calls here.
			currentUserid = parentList.get(currentParentUidIndex)
					.getAuthorizerID();
			getHealthDataByUId(currentUserid);
		}

	}

	private void getHealthDataByUId(int uid) {
		// The key includes uid and timeScope, so each person and range has its own entry; uid 42
		// with timeScope 14 gives SearchIndexInfo4214.
		String urlCache = CacheUtils.getUrlCache(
				"SearchIndexInfo" + uid + timeScope,
				CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT,
				getActivity());
		if (urlCache != null && isloadCache) {
			if (progressDialog != null && progressDialog.isShowing()) {
				DialogUtil.endProgressDialog(progressDialog);
			}
			refreshWithResult(urlCache);
		} else if (!CommonUtil.isNetConnected(getActivity())) {
			if (progressDialog != null && progressDialog.isShowing()) {
				DialogUtil.endProgressDialog(progressDialog);
			}
			// The left button closes the dialog only once the network is back; otherwise the
			// dialog stays open.
			alertDialog = DialogUtil.showNetConnectionDialog(getActivity(),
					version_id, new OnCallBackListener() {

						@Override
						public void clickLeftButton() {
							if (CommonUtil.isNetConnected(getActivity())) {
								alertDialog.dismiss();
							}
						}

						@Override
						public void clickRightButton() {
							alertDialog.dismiss();
						}

					});
			return;
		} else {
			// requestUid lets onPost tell whether the response still belongs to the person on
			// screen.
			String Dates[] = getScaleDateByDays(timeScope);
			MyPostListener healthListener = new MyPostListener();
			healthListener.requestUid = uid;
			// IndexID 0 with the range from the start date to today.
			AsyncWebRequest.getInstance(
					"SearchIndexInfo",
					new String[] { "UserID", "IndexID", "BeginDate", "EndDate" }, healthListener).execute(
					new Object[][] {
							{ uid, "0", Dates[1], Dates[0] },
							{ REQUEST_HEALTH_DATA } });
		}
	}

	// 补充个人信息对话框的按钮监听
	public class DataDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Left closes the dialog. Right closes it and asks for the account of userId, and that
			// response opens the info record screen.
			switch (v.getId()) {
			case R.id.tv_catt_dialogLeft:
				alertDialog.dismiss();
				break;
			case R.id.tv_catt_dialogRight:
				alertDialog.dismiss();
				AsyncWebRequest.getInstance("GetAcountByUserID",
						new String[] { "UserID" }, new MyPostListener())
						.execute(new Object[][] { { userId },
								{ GETACOUNTBYUSERID } });
				break;
			default:
				break;
			}

		}
	}

	// 初始化alertDialog
	private View initAlertDialog(int layoutId,
			DataChartFragment.DataDialogListener dataListener,
			String title, String left, String right, String action) {
		LayoutInflater inflater;
		View view;
		// The view is inflated with no parent and is then handed to DialogUtil.showDialog by the
		// caller.
		inflater = (LayoutInflater) HealthApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(layoutId, null);
		TextView tv_catt_NoticeContent = (TextView) view
				.findViewById(R.id.tv_catt_NoticeContent);
		tv_catt_NoticeContent.setText(title);
		TextView leftButton = (TextView) view.findViewById(R.id.tv_catt_dialogLeft);
		leftButton.setText(left);
		TextView rightButton = (TextView) view
				.findViewById(R.id.tv_catt_dialogRight);
		rightButton.setText(right);

		rightButton.setTag("UserInfoRecordActivity");
		leftButton.setOnClickListener(dataListener);
		rightButton.setOnClickListener(dataListener);
		// The right button's tag ends up as action, since this call replaces the earlier tag.
		rightButton.setTag(action);
		return view;
	}

	/**
	 * 处理他的关注列表
	 */
	public void processParentList() {
		// With one person there is nothing to flip to, so the arrows hide and the 1E08F threshold
		// blocks swipes.
		if (parentList.size() > 1) {
			speed = flingSpeed;
			iv_catt_next.setVisibility(View.VISIBLE);
			iv_catt_last.setVisibility(View.VISIBLE);
		} else {
			speed = 1E08F;
			iv_catt_next.setVisibility(View.GONE);
			iv_catt_last.setVisibility(View.GONE);
		}

		// userIdOfAttener on MainActivity names a person to open directly. That person's cached
		// data is deleted so it is fetched fresh; with no match the current index is kept.
		String userId = ((MainActivity) getActivity()).userIdOfAttener;

		if (userId != null && !"".equals(userId)) {
			for (int i = 0; i < parentList.size(); i++) {
				if (parentList.get(i).getAuthorizerID() == Integer
						.parseInt(userId)) {
					CacheUtils.deleteCacheFileByUrl("SearchIndexInfo"
							+ parentList.get(i).getAuthorizerID() + timeScope);
					currentParentUidIndex = i;
					break;
				}
			}
		}

		// This expects at least one entry. If no match is found, the previous
		// currentParentUidIndex is used while it is still in range, else the first entry.
		if (currentParentUidIndex >= parentList.size()) {
			currentParentUidIndex = 0;
		}
		// A blank name is replaced by a placeholder label.
		String name = parentList.get(currentParentUidIndex).getHisName();
		if (name == null || "".equals(name)) {
			name = "未命名";
		}
		tv_catt_title.setText(name);
		loadDataAndFresh();
	}

	public void refreshWithResult(String result) {
		// Rows that share a business date are merged into one ChartDataBean through dataEngine,
		// giving one bean per date in first-seen order.
		List<HealthDataInfo> HealthDataArray = JSONArray.parseArray(result,
				HealthDataInfo.class);
		List<ChartDataBean> toPageResult = new ArrayList<ChartDataBean>();
		if (HealthDataArray != null && HealthDataArray.size() > 0) {
			for (HealthDataInfo hdi : HealthDataArray) {
				String date = hdi.getBusinessDate();
				// isContains returns the index of the bean holding this date, or a negative value
				// when there is none.
				int i = dataEngine.isContains(toPageResult, date);
				if (i >= 0) {
					dataEngine.transferListType(hdi, toPageResult.get(i), date);
				} else {
					ChartDataBean chartData = new ChartDataBean();
					chartData = dataEngine.transferListType(hdi, chartData, date);
					toPageResult.add(chartData);
				}
			}
			refreshWithResult(toPageResult);
		} else {
			CommonUtil.showToast("您指定的日期范围内没有数据", Toast.LENGTH_LONG);
			alterChartWhenNoData();
		}
	}

	/**
	 * 当图表中没有数据的时候，移除所有View
	 */
	private void alterChartWhenNoData() {
		ll_catt_pressure_chart_view.removeAllViews();
		ll_catt_plus_chart_view.removeAllViews();
		ll_catt_sugar_chart_view.removeAllViews();
		// An adapter with zero items clears the per-day status strip.
		catt_hor_list.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 0;
			}
		});
		tv_catt_sugar_abnormal_num.setText("0");
		tv_catt_sugar_normal_num.setText("0");
		tv_catt_pressure_abnormal_num.setText("0");
		tv_catt_pressure_normal_num.setText("0");
		tv_catt_plus_abnormal_num.setText("0");
		tv_catt_plus_normal_num.setText("0");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			LogUtil.info(DataChartFragment.class,
					"setUserVisibleHint....可见 ");
			// Every time the page becomes visible, cached data is preferred again.
			isloadCache = true;

			if (isInitViewCompleted) {
				// Clearing isAllowLoadData makes a later onCreateView skip its own load, leaving
				// loading to this path.
				isAllowLoadData = false;
				initPage();
			}
		} else {
			LogUtil.info(DataChartFragment.class,
					"setUserVisibleHint...不可见 ");
		}
	}


	/**
	 * 服务器返回数据之后刷新图表
	 * 
	 * @param charBeans
	 */
	private void refreshWithResult(List<ChartDataBean> charBeans) {
		// Any data hides the no-followed-person panel in mode 101.
		if (version_id == 101) {
			if (rl_catt_noConcern != null
					&& rl_catt_noConcern.getVisibility() == View.VISIBLE) {
				rl_catt_noConcern.setVisibility(View.GONE);
			}
		}

		// Shared x-axis labels for all three charts and the status strip.
		List<String> dates = getDateStringByDays(charBeans);
		// 添加血糖图表
		if (isChartShows[0]) {
			// values holds before-meal, after-meal and then two 0/1 arrays marking abnormal days,
			// in the order getBloodChart receives them.
			ArrayList<double[]> values = new ArrayList<double[]>();
			double[] sugarBefore = new double[charBeans.size()];
			double[] sugarAfter = new double[charBeans.size()];
			double[] isBeNormals = new double[charBeans.size()];
			double[] isAfNormals = new double[charBeans.size()];
			int abnormalNum = 0;
			int amount = 0;
			for (int i = 0; i < charBeans.size(); i++) {
				isBeNormals[i] = 0;
				isAfNormals[i] = 0;
				sugarBefore[i] = charBeans.get(i).getBeforeMeal();
				sugarAfter[i] = charBeans.get(i).getAfterMeal();
				// A day counts once as abnormal even when both of its readings are flagged.
				if (!charBeans.get(i).isSugarAfNormal()
						&& !charBeans.get(i).isSugarBeNormal()) {
					abnormalNum++;
					isBeNormals[i] = 1;
					isAfNormals[i] = 1;
				} else if (!charBeans.get(i).isSugarBeNormal()) {
					abnormalNum++;
					isBeNormals[i] = 1;
				} else if (!charBeans.get(i).isSugarAfNormal()) {
					abnormalNum++;
					isAfNormals[i] = 1;
				}
				// amount counts days with any positive reading, and normal is amount minus
				// abnormal: 5 days with readings, 2 of them flagged, show 2 abnormal and 3 normal.
				if (sugarBefore[i] > 0 || sugarAfter[i] > 0) {
					amount++;
				}
			}
			values.add(sugarBefore);
			values.add(sugarAfter);
			values.add(isBeNormals);
			values.add(isAfNormals);
			tv_catt_sugar_abnormal_num.setText(abnormalNum + "");
			tv_catt_sugar_normal_num.setText(amount - abnormalNum + "");
			mChartView = new ChartViewProdutor(getActivity())
					.getBloodChart(values, dates);
			ll_catt_sugar_chart_view.removeAllViews();
			ll_catt_sugar_chart_view.addView(mChartView,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			sugar_container.setVisibility(View.GONE);
		}

		// 添加血压图表
		if (isChartShows[1]) {
			ArrayList<double[]> values = new ArrayList<double[]>();
			double[] highs = new double[charBeans.size()];
			double[] lows = new double[charBeans.size()];
			double[] abnormalHigh = new double[charBeans.size()];
			double[] abnormalLows = new double[charBeans.size()];
			int abnormalNum = 0;
			// 标示出有数据的高压和低压的个数
			int highSize = 0;
			int lowSize = 0;
			for (int i = 0; i < charBeans.size(); i++) {
				abnormalHigh[i] = 0;
				abnormalLows[i] = 0;
				highs[i] = charBeans.get(i).getHigh();
				lows[i] = charBeans.get(i).getLow();
				if (!charBeans.get(i).isPressureHighNoarmal()
						&& !charBeans.get(i).isPressureLowNoarmal()) {
					abnormalNum++;
					abnormalHigh[i] = 1;
					abnormalLows[i] = 1;
				} else if (!charBeans.get(i).isPressureHighNoarmal()) {
					abnormalNum++;
					abnormalHigh[i] = 1;
				} else if (!charBeans.get(i).isPressureLowNoarmal()) {
					abnormalNum++;
					abnormalLows[i] = 1;
				}

				if (highs[i] > 0) {
					highSize++;
				}
				if (lows[i] > 0) {
					lowSize++;
				}

			}

			// Normal uses the larger of the high and low counts: 5 highs, 4 lows and 1 flagged day
			// show 1 abnormal and 4 normal.
			int i = highSize > lowSize ? highSize : lowSize;
			tv_catt_pressure_abnormal_num.setText(abnormalNum + "");
			tv_catt_pressure_normal_num.setText(i - abnormalNum + "");
			values.add(highs);
			values.add(lows);
			values.add(abnormalHigh);
			values.add(abnormalLows);
			mChartView = new ChartViewProdutor(getActivity()).getPressureChar(
					values, dates);
			ll_catt_pressure_chart_view.removeAllViews();
			ll_catt_pressure_chart_view.addView(mChartView,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			pressure_container.setVisibility(View.GONE);
		}

		// 添加plus图表
		if (isChartShows[2]) {
			ArrayList<double[]> values = new ArrayList<double[]>();
			double[] pluss = new double[charBeans.size()];
			double[] isNormals = new double[charBeans.size()];
			int abnormalNum = 0;
			int plusSize = 0;
			for (int i = 0; i < charBeans.size(); i++) {
				pluss[i] = charBeans.get(i).getPlus();
				isNormals[i] = 0;
				// plus has a single flag per day, so each abnormal day adds exactly one.
				if (!charBeans.get(i).isPlusNormal()) {
					abnormalNum++;
					isNormals[i] = 1;
				}
				if (pluss[i] > 0) {
					plusSize++;
				}
			}
			tv_catt_plus_abnormal_num.setText(abnormalNum + "");
			// Normal is the number of days with a positive value minus the flagged days.
			tv_catt_plus_normal_num.setText(plusSize - abnormalNum + "");
			values.add(pluss);
			values.add(isNormals);
			mChartView = new ChartViewProdutor(getActivity())
					.getPlusChart(values, dates);
			ll_catt_plus_chart_view.removeAllViews();
			ll_catt_plus_chart_view.addView(mChartView,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			plus_container.setVisibility(View.GONE);
		}
		// Body states are collected in bean order and paired with the date labels for the strip
		// under the charts.
		List<String> states = new ArrayList<String>();
		for (ChartDataBean data : charBeans) {
			states.add(data.getBodyState());
		}
		catt_hor_list.setAdapter(new HorizontalAdapter(states, dates));
	}

	@Override
	public String setPageName() {
		// The page name depends only on the mode.
		return version_id == 101 ? "子女图表"
				: "老人图表";
	}

	public static Fragment newInstance() {
		DataChartFragment fragment = new DataChartFragment();
		return fragment;
	}

	// 选取结果后获得结果的时间跨度
	private class MyPickResultListener implements GetPickResultListener {

		@Override
		public void onGetResult(Object[] results, int layoutId) {
			// The chosen label is shown on the button. The checks run in order, 7 first, and a
			// label that matches none leaves timeScope and timeScopeIndex unchanged.
			tv_catt_right.setText((CharSequence) results[0]);
			if (((String) results[0]).contains("7")) {
				// timeScope is one less than the day count on the label because the window
				// includes today.
				timeScope = 6;
				timeScopeIndex = "0";
			} else if (((String) results[0]).contains("15")) {
				timeScope = 14;
				timeScopeIndex = "1";
			} else if (((String) results[0]).contains("30")) {
				timeScope = 29;
				timeScopeIndex = "2";
			} else if (((String) results[0]).contains("60")) {
				timeScope = 59;
				timeScopeIndex = "3";
			}
			List<String> days = getDateStringByDays(timeScope);
			tv_catt_time_scope.setText(days.get(days.size() - 1) + "-"
					+ days.get(0));
			// Reloads with the new range; in mode 101 the cache key changes with timeScope.
			loadDataAndFresh();

		}

	}

	private class MyPostListener extends OnPostListener {

		// The person whose health data this listener's request asks for
		private int requestUid;

		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			// The progress dialog is closed for every response, whatever its type.
			super.onPost(result, requestTpye, getActivity());
			DialogUtil.endProgressDialog(progressDialog);
			// null means the request failed; the pull-to-refresh animation is stopped so it does
			// not keep spinning.
			if (result == null) {
				CommonUtil.showToast("网络错误，请检查……", Toast.LENGTH_SHORT);
				if (mPullRefreshScrollView != null) {
					mPullRefreshScrollView.onRefreshComplete();
				}
				return;
			}
			// -1 sends the user to login; -3 ends handling with no message.
			if ("-1".equals(result)) {
				CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
				return;
			}

			if ("-3".equals(result)) {
				return;
			}
			switch (requestTpye) {

			case REQUEST_HEALTH_DATA:
				// Cached before the person check, so the response can be reused later even if the
				// user has already flipped to someone else.
				CacheUtils.setUrlCache(result,
						"SearchIndexInfo" + requestUid + timeScope);
				// A late response for a person shown earlier does not replace the current charts.
				if (requestUid != currentUserid) {
					break;
				}
				// Data came from the network, so the cache is preferred again and the fetch time
				// is saved for the pull-to-refresh label.
				isloadCache = true;
				String now = DateFormatUtils.format(new Date(),
						"yyyy-MM-dd HH:mm:ss");
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("lastPullFreshTime_chart", now).commit();
				if (mPullRefreshScrollView != null) {
					mPullRefreshScrollView.onRefreshComplete();
				}
				refreshWithResult(result);
				break;

			case REQUEST_USERID_LIST:// 获取关注列表
				try {
					// A parse error shows a busy toast and stops the refresh without touching the
					// current charts.
					parentList = JSONArray.parseArray(result,
							UserAuthorInfo.class);
				} catch (Exception e) {
					LogUtil.info(DataChartFragment.class,"解析服务器返回关注人列表Jason时出异常："
							+ e.toString());
					CommonUtil.showToast("服务器忙，请稍后再试……", Toast.LENGTH_SHORT,
							getActivity());
					if (mPullRefreshScrollView != null) {
						mPullRefreshScrollView.onRefreshComplete();
					}
					break;
				}

				// An empty list removes the cached list, shows the no-concern panel, hides the
				// range button and disables swipes.
				if (parentList == null || parentList.size() == 0) {
					DialogUtil.endProgressDialog(progressDialog);
					CacheUtils.deleteCacheFileByUrl("SearchLimitList" + userId);
					rl_catt_noConcern.setVisibility(View.VISIBLE);
					tv_catt_title.setText("关注人");
					tv_catt_right.setVisibility(View.GONE);
					speed = 1E08F;
					if (mPullRefreshScrollView != null) {
						mPullRefreshScrollView.onRefreshComplete();
					}
				} else {
					// Cached under the same key that getParentUidList reads.
					CacheUtils.setUrlCache(result, "SearchLimitList" + userId);
					processParentList();
				}
				break;

			case GETPERSONINFO:
				// 获得用户的个人信息
				UserInfo userInfo;
				try {
					// A null result means no personal info is on record, so a dialog asks the user
					// to fill it in; otherwise the add-follow screen opens.
					userInfo = JSONArray.parseObject(result, UserInfo.class);
				} catch (Exception e) {
					CommonUtil.showToast("服务器忙，请稍后再试……", Toast.LENGTH_SHORT,
							getActivity());
					e.printStackTrace();
					return;
				}
				if (userInfo == null) {
					String title = "此功能需要您补充个人信息后使用";
					int res_id = R.layout.dialog_status_chose_confirm_parent;
					String left = "算了算了";
					String Right = "马上补充";
					View dialogView = initAlertDialog(res_id,
							new DataChartFragment.DataDialogListener(), title, left,
							Right, "UserInfoRecordActivity");
					alertDialog = DialogUtil.showDialog(getActivity(),
							dialogView, true);
				} else {
					Intent intent = new Intent(getActivity(), AddConcernActivity.class);
					intent.putExtra("addCrnBtn", "addCrnBtn");
					startActivity(intent);
				}
				break;

			case GETACOUNTBYUSERID:
				// The raw response is passed on as the cellNum extra.
				Intent intent = new Intent(getActivity(), UserInfoRecordActivity.class);
				intent.putExtra("formOtherPage", "formCommonTool");
				intent.setAction("cn.solretec.healthmanager.activity.RegistActivity");
				intent.putExtra("cellNum", result);
				startActivity(intent);
				break;

			}
		}

	}

	public static MyPopupWindow getPopupWindow() {
		return window;
	}

	public static void clearWindow() {
		window = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// One tracker spans a gesture: it is obtained at the first event, fed every event and
		// recycled on ACTION_UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// Units of 1000 give velocity in pixels per second, the same unit as speed.
		mVelocityTracker.computeCurrentVelocity(1000);
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastX < 0) {
				lastX = (int) event.getX();
			}
			if (lastY < 0) {
				lastY = (int) event.getY();
			}

			break;
			
		case MotionEvent.ACTION_UP:
			int dx = (int) event.getX() - lastX;
			int dy = (int) event.getY() - lastY;
			dy = Math.abs(dy);
			// A fast rightward swipe that is mostly horizontal (dx above three times |dy|) shows
			// the previous person, and leftward shows the next. With speed 300, velocity 500, dx
			// 120 and dy 30, 120 > 90, so flipitLast runs.
			if (mVelocityTracker.getXVelocity() > speed && dx > dy * 3) {
				flipitLast();
			} else if (mVelocityTracker.getXVelocity() < (-speed)
					&& dx < dy * (-3)) {
				flipitNext();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		// Returning false lets the scroll view handle the same events.
		return false;
	}

	private void flipitNext() {
		// First turns the content from 0 to -90 degrees while accelerating, then from 90 back to 0
		// while decelerating; the next person loads after the second half ends.
		ObjectAnimator visToInvis = ObjectAnimator.ofFloat(flipView,
				"rotationY", 90f, 0f);
		visToInvis.setDuration(400);
		visToInvis.setInterpolator(decelerator);
		ObjectAnimator invisToVis = ObjectAnimator.ofFloat(flipView,
				"rotationY", 0f, -90f);
		invisToVis.setDuration(400);
		invisToVis.setInterpolator(accelerator);
		invisToVis.start();

		invisToVis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				visToInvis.start();
			}
		});

		visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
                Log.i("AppTrack", "vis动画结束");
                showNextConcernPerson();
			}
		});
	}

	private void flipitLast() {
		// Mirror of flipitNext: 0 to 90 degrees, then -90 back to 0, and the previous person loads
		// after the second half ends.
		ObjectAnimator visToInvis = ObjectAnimator.ofFloat(flipView,
				"rotationY", 0f, 90f);
		visToInvis.setDuration(400);
		visToInvis.setInterpolator(accelerator);
		ObjectAnimator invisToVis = ObjectAnimator.ofFloat(flipView,
				"rotationY", -90f, 0f);
		invisToVis.setDuration(400);
		invisToVis.setInterpolator(decelerator);
		visToInvis.start();
		invisToVis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
                Log.i("AppTrack", "invi动画结束");
                showLastConcernPerson();
			}
		});
		visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				invisToVis.start();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.info(DataChartFragment.class,
				"数据图表--onDestroy....run" + tv_catt_sugar_abnormal_num);
		LogUtil.info(DataChartFragment.class, tv_catt_sugar_abnormal_num.toString());

		// Pairs with the registration in onCreate on the same application context.
		if (receiver != null) {
			getActivity().getApplicationContext().unregisterReceiver(receiver);
		}
		isInitViewCompleted = false;

	}

	@Override
	public void onStop() {
		super.onStop();
		// In mode 101, leaving the screen clears the flag, so a later visibility change skips
		// initPage until onCreateView runs again.
		if (version_id == 101) {
			isInitViewCompleted = false;
		}
		LogUtil.info(DataChartFragment.class, "数据图表--onStop()....run");
	}

	@Override
	public void onPause() {
		LogUtil.info(DataChartFragment.class, "数据图表--onPause()....run");
		super.onPause();
		// Dialogs are closed and dropped so that none outlive the paused page.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (alertDialog2 != null) {
			alertDialog2.dismiss();
			alertDialog2 = null;
		}
		if (alertDialog3 != null) {
			alertDialog3.dismiss();
			alertDialog3 = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records when this user last viewed the charts, under a key that includes the user id.
		if (sharedPref != null && isVisibleToUser) {
			sharedPref
					.edit()
					.putString(
							"lastViewDataDate" + userId,
							DateFormatUtils.format(new Date(),
									"yyyy-MM-dd HH:mm:ss")).commit();
		}
	}

	/**
	 * 显示下一个关注的人
	 */
	protected void showNextConcernPerson() {
		if (parentList != null && parentList.size() > 0) {
			iv_catt_last.setVisibility(View.VISIBLE);
			// Wraps past the end: with 3 people, index 2 becomes 0.
			currentParentUidIndex += 1;
			if (currentParentUidIndex > parentList.size() - 1) {
				currentParentUidIndex = 0;
			}
			String name = parentList.get(currentParentUidIndex).getHisName();
			if (name == null || "".equals(name)) {
				name = "未命名";
			}
			tv_catt_title.setText(name);
			currentUserid = parentList.get(currentParentUidIndex)
					.getAuthorizerID();
			getHealthDataByUId(currentUserid);

		}
	}

	/**
	 * 显示上一个关注的人
	 */
	protected void showLastConcernPerson() {
		if (parentList != null && parentList.size() > 0) {
			iv_catt_next.setVisibility(View.VISIBLE);
			currentParentUidIndex -= 1;
			// Wraps below zero: with 3 people, index 0 becomes 2.
			if (currentParentUidIndex < 0) {
				currentParentUidIndex = parentList.size() - 1;
			}
			String name = parentList.get(currentParentUidIndex).getHisName();
			if (name == null || "".equals(name)) {
				name = "未命名";
			}

			tv_catt_title.setText(name);
			currentUserid = parentList.get(currentParentUidIndex)
					.getAuthorizerID();
			getHealthDataByUId(currentUserid);

		}
	}
}
