/*
 * Shows the user's live position on a Baidu map, finds a route from there to a home address passed
 * in the launching intent, and offers an emergency contact list that can call a number and text it
 * the current address. onCreate sets up the map manager and views and configures the location
 * client. onResume starts location through startLocate, which clears the static isRouteDisplay
 * flag. The first fix that arrives while that flag is false starts a transit search and stops
 * location updates. MyMKSearchListener either retries with the first suggested points, falls back
 * from transit to walking, or draws the route and lists its steps through showRouteNodes. Each
 * final outcome sets isRouteDisplay and restarts location, so later fixes only move the marker.
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.view.VerticalRulerView;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.FocusCheat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GoHomeActivity extends BaseActivity{
	
	/**
	 * Set in initView only from a non-empty second element of the intent array; onCreate then adds
	 * it as the first emergency entry.
	 */
	private String homePhone = null;	// 家里电话

	private BMapManager mBMapManager = null;
	
	public boolean isFirstLocate = true;	// 是否是第一次定位
	
	MKSearch mSearch = null;	// 搜索模块，也可去掉地图模块独立使用
	
	/**
	 * 定位SDK的核心类
	 */
	private LocationClient mLocClient;
	// 定位图层
	private MyLocationOverlay myLocationOverlay = null;
	//接收位置的Data
	private LocationData locData = null;
	
	private FocusCheat tv_catt_address;	// 当前位置地址
	private ImageView iv_catt_help;	// 紧急求助
	private TextView tv_home_address;	// 家庭住址
	private MapView mMapView;	// 地图
	private MapController mMapController;
	private PopupWindow window;	// 弹出列表框
	private List<PhoneBook> emList;	// 紧急联系人号码列表
	/**
	 * Milliseconds between fixes: 5000 until a fix carries an address, then the listener raises it
	 * to 30000.
	 */
	private int scanSpan = 5000;	// 定位时间间隔
	/**
	 * Stays null until a fix carries an address; the help SMS is only sent once it is set.
	 */
	private String curAddr = null;	// 当前位置
	
	private LinearLayout ll_catt_routes; // 显示路线的容器
	
	private MKPlanNode nodeHome;		// 终点
	private MKPlanNode nodeMyposition;	// 起点
	private String mCity;	// 搜索路线的城市
	private MyMKSearchListener myMKSearchListener;
	private RouteOverlay routeOverlay;
	private TransitOverlay transitOverlay;
	/**
	 * Static, so the value is shared by every instance of this activity; startLocate resets it to
	 * false on each resume, so a new route search runs on the next fix.
	 */
	private static boolean isRouteDisplay = false;

	private AlertDialog alertDialog;
	
	public ArrayList<String> busLineIDList;

	/**
	 * 1 after a transit result and 2 after a walking result; the initial -1 matches no branch in
	 * showRouteNodes or onClick.
	 */
	private int searchType = -1;    // 搜索的类型，在显示时区分
	
	MKRoute route = null;    // 保存驾车/步行路线数据的变量，供浏览节点时使用
	
	/**
	 * The starting -2 makes showRouteNodes return at once in walking mode; the result handlers set
	 * it to 0 for transit or -1 for walking before listing steps.
	 */
	int nodeIndex = -2;    // 节点索引,供浏览节点时使用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.info(GoHomeActivity.class, "onCreate()");
		initBDMapManager();
		// Element 0 is the home address, which becomes the route's end point; an optional element
		// 1 is the home phone.
		String[] userAddr_phone = getIntent().getStringArrayExtra("address_homePhone");
		setContentView(R.layout.activity_go_home);
		initView(userAddr_phone);
		emList = getEmList();
		// Index 0 places the home line first in the help list.
		if(null != homePhone){		// 把固话加入到紧急求助列表中
			PhoneBook phoneBook = new PhoneBook();
			phoneBook.setContactName("家里固话");
			phoneBook.setContactPhone(homePhone);
			emList.add(0, phoneBook);
		}
		// Records that this screen has been opened at least once.
		sharedPref.edit().putBoolean("isGoHomeUsed", true).commit();
	}
	
	private void initBDMapManager() {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(getApplicationContext());
		}
		
		// The manager must be initialised before the map view from setContentView and before the
		// search module, which initRouteSearch binds to it.
		if (!mBMapManager.init(new MyGeneralListener())) {
			CommonUtil.showToast("BMapManager  初始化错误!", Toast.LENGTH_SHORT);
		}
		myMKSearchListener = new MyMKSearchListener();
	}

	private void initView(String[] userAddr_phone) {
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_catt_title)).setText("我要回家");
		// 返回上级界面
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		tv_catt_address = (FocusCheat) findViewById(R.id.tv_catt_address);
		ll_catt_routes = (LinearLayout) findViewById(R.id.ll_catt_routes);
		tv_home_address = (TextView) findViewById(R.id.tv_home_address);
		iv_catt_help = (ImageView) findViewById(R.id.iv_catt_help);
		iv_catt_help.setOnClickListener(this);
		tv_home_address.setText(userAddr_phone[0]);
		// initView needs a non-null array with at least one element; the phone is taken only if
		// the second element is non-empty.
		if(userAddr_phone.length > 1 && userAddr_phone[1].length() > 0){
			homePhone = userAddr_phone[1];
		}
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		final ScrollView sv_catt_scrollview = (ScrollView) findViewById(R.id.sv_catt_scrollview);
		// While a finger is down on the map, the enclosing ScrollView is told not to intercept, so
		// dragging pans the map instead of scrolling the page; ACTION_UP hands touches back.
		// Returning false lets the map still handle the event.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sv_catt_scrollview.requestDisallowInterceptTouchEvent(false);
				} else {
					sv_catt_scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		
		mMapController=mMapView.getController();
		// 得到mMapView的控制权
		mMapController.enableClick(true);
        // 设置地图是否响应点击事件
		mMapController.setZoom(15);
        
        // 设置 地图 中心点
        String latitude = sharedPref.getString("latitude", "");
        // These strings are written by the location listener on each fix, so the map opens centred
        // on the last known position.
        String longitude = sharedPref.getString("longitude", "");
		
        // Empty strings mean no fix has been stored yet; the map then keeps its default centre.
        if (!"".equals(latitude) && !"".equals(longitude)) {
        	// GeoPoint takes micro-degrees: 39.915 × 1E6 gives 39915000.
        	GeoPoint init_point = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6), (int) (Double.parseDouble(longitude) * 1E6));
        	mMapController.setCenter(init_point);
		}
        
    	// The client is only configured here; updates begin when onResume calls startLocate.
    	startGetLocation();
	}

	/**
	 * 开启定位
	 */
	private void startGetLocation() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setScanSpan(scanSpan);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true); // 需要得到地址信息
		option.setNeedDeviceDirect(true);	// 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		// The overlay shares the locData object that the listener fills, and each fix refreshes
		// the overlay.
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
	}
	
	private void initRouteSearch() {
		mSearch = HealthApplication.getMKSearch();
		// Gets the search instance from the application and binds it to this activity's listener;
		// this runs again before each new search because a successful result destroys the
		// instance.
		mSearch.init(mBMapManager, myMKSearchListener);
	}

	public void showRouteNodes() {
		// Icons for up to 20 list entries; for a higher index marks[i] throws, the catch in
		// generateRouteText skips the icon and the text is still shown.
		int[] marks = {R.drawable.a, R.drawable.b, R.drawable.c, 
				R.drawable.d, R.drawable.e, R.drawable.f, R.drawable.g, 
				R.drawable.h, R.drawable.i, R.drawable.j, R.drawable.k, 
				R.drawable.l, R.drawable.m, R.drawable.n, R.drawable.o,
				R.drawable.p, R.drawable.q, R.drawable.r, R.drawable.s, 
				R.drawable.t};
		TextView routeView;
		// Walking mode lists the steps of the saved MKRoute, using each step's index as both tag
		// and icon index.
		if (searchType == 2) { // 步行
			if (nodeIndex < -1 || route == null ||nodeIndex >= route.getNumSteps()) {
				return;
			}
			int count = route.getNumSteps();
			ll_catt_routes.removeAllViews();
			for (int i = 0; i < count; i++) {
				// 添加路线文本信息
				String content = route.getStep(i).getContent();
				if (null == content) {
					continue;
				}
				routeView = new TextView(GoHomeActivity.this);
				routeView.setGravity(Gravity.TOP);
				routeView.setTag(Integer.valueOf(i));
				routeView.setOnClickListener(this);
				generateRouteText(routeView, marks, i);
				routeView.setText(content);
				// Inserts at position i, so the list order follows the step order.
				ll_catt_routes.addView(routeView, i);
			}
		}
		// Transit mode reads titles from the overlay items; the loop starts at 1 and shifts the
		// icon and insert position down by one, so item 1 gets the first icon.
		if (searchType == 1) {
			if (nodeIndex >= -1 && transitOverlay != null 
					&& nodeIndex < transitOverlay.getAllItem().size()) {
				int count = transitOverlay.getAllItem().size();
				ll_catt_routes.removeAllViews();
				for (int i = 1; i < count; i++) {
					String content = transitOverlay.getItem(i).getTitle();
					if (null == content) {
						continue;
					}
					// 添加路线文本信息
					routeView = new TextView(GoHomeActivity.this);
					routeView.setGravity(Gravity.TOP);
					// onClick reads this tag back as the overlay item index and pans the map to
					// that item's point.
					routeView.setTag(Integer.valueOf(i)); // 设置文本标签为 i
					routeView.setOnClickListener(this);
					generateRouteText(routeView, marks, i - 1);
					routeView.setText(content);
					ll_catt_routes.addView(routeView, i - 1);
				}
			}
		}
	}

	/**
	 * 生成“路线文本”
	 */
	@SuppressLint("NewApi") 
	private void generateRouteText(TextView route, int[] marks, int i) {
		// 设置路线文本基本样式
		route.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.regist_notice));

		try {
			// 添加路线文本图标
			Drawable drawable = getResources().getDrawable(marks[i]);
			// setCompoundDrawables needs explicit bounds; intrinsic size keeps the icon's own
			// dimensions.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			route.setCompoundDrawables(drawable, null, null, null);
			route.setCompoundDrawablePadding(VerticalRulerView.dip2px(this, 5));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(GoHomeActivity.class, "是跨市区么？");
		}

		// 设置文本布局参数
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = VerticalRulerView.dip2px(this, 10);
		route.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onClick(View v) {
		// Only route entries built by showRouteNodes carry an Integer tag; header buttons and the
		// dialog's cancel button are handled by view id.
		if (v.getTag() instanceof Integer) {
			int index = (Integer) v.getTag();
			if (searchType == 2) {
				// In walking mode the tag is the step index and is used directly as the
				// RouteOverlay item index.
				mMapView.getController().animateTo(routeOverlay.getItem(index).getPoint());
			} else {
				if (searchType == 1) {
					mMapView.getController().animateTo(transitOverlay.getItem(index).getPoint());
				}
			}
		} else {
			switch (v.getId()) {
			case R.id.tv_catt_left:
				finish();
				break;
			case R.id.iv_catt_help:
				// The home phone counts as an entry, so a home number alone is enough to open the
				// list.
				if (emList.size() < 1) {
					CommonUtil.showToast("您没有紧急联系人", Toast.LENGTH_SHORT);
				} else {
					showNumListWindow();
				}
				break;
			case R.id.bt_catt_cancle:
				dismissWindow();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each reference is cleared after dismissal, so repeated calls, such as from cancel, do
	 * nothing.
	 */
	private void dismissWindow() {
		if (null != window && window.isShowing()) {
			window.dismiss();
			window = null;
		}
		if (null != alertDialog && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	
	private List<PhoneBook> getEmList() {	// 获取紧急联系人信息
		List<PhoneBook> emList = null;
		ContentResolver resolver = getContentResolver();
		// Selects rows flagged as emergency (isEM=1), not deleted (is_Delete=0) and owned by the
		// current user; only name and number are read.
		Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, new String[] { "name",
				"number" }, "isEM=? AND is_Delete=? AND user_id = ?",
				new String[] { "1", "0", (userId + "") }, null);
		// A null cursor leaves the result null instead of an empty list.
		if (null != cursor) {
			emList = new ArrayList<PhoneBook>();
			while (cursor.moveToNext()) {
				PhoneBook pb = new PhoneBook();
				pb.setContactName(cursor.getString(cursor.getColumnIndex("name")));
				pb.setContactPhone(cursor.getString(cursor.getColumnIndex("number")));
				emList.add(pb);
			}
			cursor.close();
		}
		return emList;
	}
	
	private void showNumListWindow() {
		// The view is built each time the help button is pressed, so each dialog gets a fresh
		// adapter over the current emList.
		View windowView = View.inflate(this, R.layout.gohome_num_list_layout, null);
		handleWindowView(windowView);
		alertDialog = DialogUtil.showDialog(this, windowView, true);
	}

	private void handleWindowView(View windowView) {
		ListView numList = (ListView) windowView.findViewById(R.id.lv_catt_em_contact_list);
		Button bt_catt_cancle = (Button) windowView.findViewById(R.id.bt_catt_cancle);
		bt_catt_cancle.setOnClickListener(this);
		numList.setAdapter(new EmListAdapter());
		numList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView contactItem = (TextView) view;
				// Row text is "name:phone" from EmListAdapter, so for "A:123" index 1 yields
				// "123".
				String num = contactItem.getText().toString().trim().split(":")[1];
				// Without a known address no SMS is sent, but the call below is still placed.
				if ( curAddr != null ) {
					String userId_phoneNum = sharedPref.getString("userId_phoneNum", null);
					if (userId_phoneNum == null) {
						userId_phoneNum = getIntent().getStringExtra("cellNumber");
					} else {
						// The stored value holds the user id and phone number separated by a
						// space; the second token is the phone.
						userId_phoneNum = userId_phoneNum.split(" ")[1];
					}
					String myName = getIntent().getStringExtra("myName");
					if (userId_phoneNum != null) {
						String sms  = myName + "(" + userId_phoneNum + ")在  " + curAddr + "  正在寻求您的帮助，请及时回应";
						// The SMS goes out through the SendMessage web request and the toast
						// appears only when the reply is exactly "ok".
						AsyncWebRequest.getInstance("SendMessage", new String[] {"PhoneNumber","Message"}, new OnPostListener () {
							public void onPost(String result, int requestTpye, Context activity) {
								super.onPost(result, requestTpye, GoHomeActivity.this);
								if ("ok".equals(result)) {
									CommonUtil.showToast("求助信息已发送成功", Toast.LENGTH_SHORT);
								}
							}
						}).execute(new Object[][] {{num,sms}});
					}
				}
				// Runs for every tap, whether or not an SMS was sent.
				CommonUtil.makeAcall(num,GoHomeActivity.this);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		mMapView.destroy();
		// 退出时销毁搜索模块
		mSearch.destory();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		LogUtil.info(GoHomeActivity.class, "onPause()");
		mMapView.onPause();
		if (null != mBMapManager) {
			// The map manager and location client stop while paused; onResume restarts them and
			// starts a new route search cycle.
			mBMapManager.stop();
		}
		if (null != mLocClient) {
			mLocClient.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.info(GoHomeActivity.class, "onResume()");
		mMapView.onResume();
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		// Search must be bound before startLocate, because the first fix may start a transit
		// search straight away.
		initRouteSearch();
		startLocate();
	}

	private void startLocate() {
		isRouteDisplay = false;
		if (mLocClient != null)
			mLocClient.start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves the map and stored coordinates as they were.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// Saved as decimal strings; initView parses them back to centre the map on the next
			// launch.
			sharedPref.edit().putString("latitude",locData.latitude + "").commit();
			sharedPref.edit().putString("longitude",locData.longitude + "").commit();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();

			// 设置跟随模式
			myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
			String address;
			// A fix without an address keeps the 5-second interval and leaves curAddr as it was,
			// so the help SMS keeps waiting for an address.
			if (location.getAddrStr() == null) {
				address = "无法获取当前地址，请退出重试";
			} else {
				address = "我的位置：" + location.getAddrStr();
				curAddr = location.getAddrStr();
				scanSpan = 30000;
				// Changes the interval on the client's current option object.
				mLocClient.getLocOption().setScanSpan(scanSpan);
			}
			tv_catt_address.setText(address);
			
			// A search only starts when no route search is running or shown; the handlers set the
			// flag once a route or a failure is reported.
			if (isRouteDisplay == false) {
				Log.d("LocationOverlay", "receive location, animate to it");
				mMapController
						.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
								(int) (locData.longitude * 1e6)));
				
				// 开始搜索路线
				int mLat1 = (int) (location.getLatitude() * 1E6);
				int mLon1 = (int) (location.getLongitude() * 1E6);
				GeoPoint pt1 = new GeoPoint(mLat1, mLon1);
				// The start is the raw fix in micro-degrees; the end has only a name, the home
				// address text, and the search resolves it within the fix's city.
				nodeMyposition = new MKPlanNode();	// 起点
		    	nodeMyposition.pt = pt1;
		    	
		    	nodeHome = new MKPlanNode();	// 终点
		    	nodeHome.name = tv_home_address.getText().toString();
		    	mCity = location.getCity();	// 搜索路线的城市
		    	// Restarts the manager and rebinds search in case a previous successful search
		    	// destroyed the search instance.
		    	mBMapManager.start();
		    	initRouteSearch();
		    	// The returned code is only logged; the result arrives later in
		    	// onGetTransitRouteResult.
		    	int i = mSearch.transitSearch(mCity, nodeMyposition, nodeHome); // 先搜公交方式	
		    	LogUtil.info(GoHomeActivity.class,"开始线路查询，transitSearch:" + i);
		    	LogUtil.info(GoHomeActivity.class,"开始线路查询，mCity:" + mCity);
		    	LogUtil.info(GoHomeActivity.class,"开始线路查询，nodeMyposition:" + nodeMyposition.pt);
		    	LogUtil.info(GoHomeActivity.class,"开始线路查询，nodeHome:" + nodeHome.name);
				// Location updates pause while the route search runs. Each final result handler
				// restarts them after setting isRouteDisplay, so the search is not repeated on
				// every fix.
				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 are handled; code 2 shows a toast and code 3 is only logged.
			if (iError == 2) {
				CommonUtil.showToast("连不上网啊！", Toast.LENGTH_SHORT);
			}
			else if (iError == 3) { 
				LogUtil.info(GoHomeActivity.class, "查询不到线路 请输入正确的检索条件！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 非零值表示key验证未通过
			if (iError != 0) {
				// 授权Key错误：
				CommonUtil.showToast("检查您的网络连接是否正常!", Toast.LENGTH_LONG);
				LogUtil.info(GoHomeActivity.class, "网络连接是否正常  error: "+iError);
			}
		}
	}
	
	@Override
	public String setPageName() {
		return "我要回家 ";
	}
	
	private class EmListAdapter extends BaseAdapter {
		/**
		 * Keeps one inflated row per position and ignores convertView, so each row is built and
		 * labelled only once and then reused as is.
		 */
		private SparseArray<View> itemViews = new SparseArray<View>();

		@Override
		public int getCount() {
			return emList.size();
		}

		@Override
		public Object getItem(int position) {
			return emList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null != itemViews.get(position)) {
				convertView = itemViews.get(position);
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GoHomeActivity.this).inflate(R.layout.item_gohome_em_list, null);
				holder.tv_catt_contactItem = (TextView) convertView.findViewById(R.id.tv_catt_contactItem);
				String name = emList.get(position).getContactName();
				String phoneNum = emList.get(position).getContactPhone();
				// The "name:phone" format is what the item click handler splits on ":" to get the
				// number.
				holder.tv_catt_contactItem.setText(name + ":" + phoneNum);
				itemViews.append(position, convertView);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the row's text view and is read back from a cached row's tag; getView never sets that
	 * tag.
	 */
	public final class ViewHolder {
		public TextView tv_catt_contactItem;
	}
	
	class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			LogUtil.info(GoHomeActivity.class,"GetPoiDetailSearchResult，此时的error:" + error);
		}

		// 以下是搜索的回调函数
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			LogUtil.info(GoHomeActivity.class,"GetPoiResult，此时的error:" + error);
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			LogUtil.info(GoHomeActivity.class,"GetDrivingRouteResult，此时的error:" + error);
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			LogUtil.info(GoHomeActivity.class,"线路查询返回结果，此时的error:" + error);
			// 起点或终点有歧义，检索结果以poiList形式返回
			if (error == 4) {
				// Retries with the first candidate point on each side; that search is sent on the
				// existing instance without rebinding.
				ArrayList<MKPoiInfo> stPois = res.getAddrResult().mStartPoiList;
				ArrayList<MKPoiInfo> enPois = res.getAddrResult().mEndPoiList;
				if (stPois != null && stPois.size() > 0
						&& enPois != null && enPois.size() > 0) {
					MKPlanNode stNode = new MKPlanNode();
					stNode.pt = stPois.get(0).pt;
					MKPlanNode enNode = new MKPlanNode();
					enNode.pt = enPois.get(0).pt;
					mSearch.transitSearch(mCity, stNode, enNode);
				} else {
					CommonUtil.showToast("抱歉，无法到线路，建议打车回家……", Toast.LENGTH_LONG, GoHomeActivity.this);
					// Setting the flag before restarting location keeps the next fixes from
					// starting another search.
					isRouteDisplay = true;
					mLocClient.start();
				}
			} else if (error == 0 && res != null) {
				searchType = 1;
				// Draws the first plan; clearing the overlays first also takes the location marker
				// off the map.
				transitOverlay = new TransitOverlay(GoHomeActivity.this, mMapView);
				transitOverlay.setData(res.getPlan(0));
				transitOverlay.setStMarker(getResources().getDrawable(R.drawable.ico_my_position));
				transitOverlay.setEnMarker(getResources().getDrawable(R.drawable.ico_myhome));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(transitOverlay);
				mMapView.refresh();
				mMapView.getController().zoomToSpan(transitOverlay.getLatSpanE6(), transitOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
				route = res.getPlan(0).getRoute(0);
				nodeIndex = 0;
				showRouteNodes();
				isRouteDisplay = true;
				mLocClient.start();
				// Destroys the search instance after a success; initRouteSearch fetches and binds
				// it again before the next search.
				mSearch.destory();
			} else {	// 没有找到公交线路就尝试步行
				CommonUtil.showToast("没有找到公交线路,尝试查询步行线路……", Toast.LENGTH_LONG);
				initRouteSearch();
				// Walking search uses the original start and home nodes and names the same city
				// for both ends.
				mSearch.walkingSearch(mCity, nodeMyposition, mCity, nodeHome);
			}
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			// Same retry rule as transit: the first candidate on each side, after rebinding the
			// search instance.
			if ( error == 4 ) {
				ArrayList<MKPoiInfo> stPois =res.getAddrResult().mStartPoiList;
				ArrayList<MKPoiInfo> enPois =res.getAddrResult().mEndPoiList;
				if (stPois != null && stPois.size() > 0
						&& enPois != null && enPois.size() > 0) {
					MKPlanNode stNode = new MKPlanNode();
					stNode.pt = stPois.get(0).pt;
					MKPlanNode enNode = new MKPlanNode();
					enNode.pt = enPois.get(0).pt;
					initRouteSearch();
					mSearch.walkingSearch(mCity, stNode, mCity, enNode);
				} else {
					CommonUtil.showToast("抱歉，没有公共交通方式……", Toast.LENGTH_LONG);
					isRouteDisplay = true;
					mLocClient.start();
				}
			} else if (error == 0 && res != null) {
				searchType = 2;
				routeOverlay = new RouteOverlay(GoHomeActivity.this, mMapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				routeOverlay.setStMarker(getResources().getDrawable(R.drawable.ico_my_position));
				routeOverlay.setEnMarker(getResources().getDrawable(R.drawable.ico_myhome));
				// Added on top of the existing overlays, so the location marker stays visible with
				// the walking route.
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
				route = res.getPlan(0).getRoute(0);
				// -1 passes the walking check in showRouteNodes, which lists every step from index
				// 0.
				nodeIndex = -1;
				showRouteNodes();
				isRouteDisplay = true;
				mLocClient.start();
				mSearch.destory();
			} else {
				// Any other error ends the search cycle: the flag is set and location resumes, so
				// the marker keeps moving with no route shown.
				CommonUtil.showToast("抱歉，没有公共交通方式……", Toast.LENGTH_LONG);
				isRouteDisplay = true;
				mLocClient.start();
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) { 
			LogUtil.info(GoHomeActivity.class,"GetAddrResult，此时的error:" + error);
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
			LogUtil.info(GoHomeActivity.class,"GetBusDetailResult，此时的error:" + error);
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			LogUtil.info(GoHomeActivity.class,"onGetSuggestionResult，此时的error:" + error);
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
			LogUtil.info(GoHomeActivity.class,"onGetShareUrlResult，此时的error:" + error);
		}

	}
	
}
