/*
 * Runs the daily check-in screen. It shows the user's total points, count of check-in days, a
 * calendar of checked days, and a list of products that can be redeemed with points. onResume
 * fires the calendar, product and points requests through AsyncWebRequest, and every reply comes
 * back to mPostListener, which branches on the request code. Tapping the arc button sends CheckIn.
 * A "true" reply marks the user as signed, flies a "+points" label into the total, then adds today
 * to the calendar and refetches without cache. Points, day count and share text are saved to
 * sharedPref, so the next launch can show them before the network answers.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.DialogCityInfo;
import cn.solretec.healthmanager.bean.ProductBean;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.db.DialogCityDBUtil;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.view.VerticalRulerView;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.utils.ShareAppUtils;
import cn.solretec.healthmanager.utils.ShareType;
import cn.solretec.healthmanager.view.CalendarView3;
import cn.solretec.healthmanager.view.SignBtnArcView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到界面
 */
public class SignUpActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Request codes passed with each AsyncWebRequest and matched by the switch in
	 * mPostListener.onPost.
	 */
	private static final int GET_SOCRES_SIGNDAYS = 102;
	private static final int DO_SIGN_UP = 103;
	private static final int GET_SIGN_DAYS_MONTH = 104;
	private static final int SEARCH_USER_INFO = 106;
	private static final int GET_PRO_LIST = 107;
	private SignBtnArcView btnArc;
	private CalendarView3 calendarView;
	private TextView tv_total_score, tv_share_to_weibo;
	private TextView tv_anchor_point, tv_signs, tv_username;
	private RelativeLayout rl_pageContainer;
	// 当前日期
	private String format_today;
	// 数据集合
	private List<String> dateList;
	/**
	 * Both default to 1 here, but onCreate overwrites them from the intent extras, with a fallback
	 * of 2 for tomorrow.
	 */
	private int numPlus = 1, numPlus_tommorow = 1; // 今日与明日签到积分
	/**
	 * Kept as text but parsed with Integer.parseInt when the check-in animation ends, so it must
	 * hold a whole number.
	 */
	private String totalScore = "0";
	/**
	 * Built in displayUserName from the area lookup plus the street address, and forwarded to the
	 * product detail screen.
	 */
	String familyAddr = null;
	/**
	 * This initial value is replaced in initView by the saved "signNum", which may be null.
	 */
	private String signNums = "1000";
	private AlertDialog progressDialog;
	private List<ProductBean> productArray;
	private ListView ll_product_list;
	private ProductListAdapter adapter;
	private AlertDialog alertDialog;
	private String shareContents = "";
	private String username;
	private String phonenum;

	private OnPostListener mPostListener = new OnPostListener() {

		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			// A null or "-3" reply is treated as a failed request: a toast is shown, the progress
			// dialog is closed, and no case below runs.
			if (result == null || "-3".equals(result)) {
				LogUtil.info(SplashActivity.class, "服务器异常");
				CommonUtil.showToast("网络异常，请检查后再试...", Toast.LENGTH_SHORT);
				if(progressDialog != null)
					DialogUtil.endProgressDialog(progressDialog);
				return;
			}

			switch (requestTpye) {
			case GET_SOCRES_SIGNDAYS:
				// The dialog opened in getDataFromServer is closed only when the points reply
				// arrives (or on failure), not by the other replies.
				if (progressDialog != null)
					DialogUtil.endProgressDialog(progressDialog);
				onGetResult(result);
				break;
			case DO_SIGN_UP:
				// Only the literal reply "true" counts as success; any other reply leaves the
				// button, flag and share link as they were.
				if ("true".equals(result)) {
					// With the flag at 1, later taps on the arc button send nothing, and onResume
					// puts the button in state 3.
					HealthApplication.getInstance().setisSigned(1);
					// 启动动画
					startAnim(
							getViewPosition(tv_anchor_point)[0],
							getViewPosition(tv_anchor_point)[1]);
					tv_share_to_weibo.setVisibility(View.VISIBLE);
				}
				break;
			case GET_SIGN_DAYS_MONTH:
				// true marks this as a network reply, so it is written to the calendar cache.
				onGetCalendarResult(result, true);
				break;
			case SEARCH_USER_INFO:
				// Stored under the same key that getUserInfo reads back.
				CacheUtils.setUrlCache(result,
						"GetPersonInfo" + userId);
				displayUserName(result);
				break;
			case GET_PRO_LIST:
				productArray = JSONArray.parseArray(result, ProductBean.class);
				initProductList();
				break;
			default:
				break;
			}
		}

	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int layoutId = 0;
		// version_id 101 picks the child layout; every other value picks the parents layout.
		if(version_id == 101) {
			layoutId = R.layout.activity_sign_up_child;
		} else {
			layoutId = R.layout.activity_sign_up_parents;
		}
		
		// 获取活动传递参数
		Intent intent=getIntent();
		numPlus = intent.getIntExtra("todayScore", 1);
		numPlus_tommorow = intent.getIntExtra("tommoScore", 2);
		
		// The layout must be set before initView, because initView looks up its views by id.
		setContentView(layoutId);

		initView();
	}

	private void initView() {
		TextView tv_year_month_day = (TextView) findViewById(R.id.tv_year_month_day);
		TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		rl_pageContainer = (RelativeLayout) findViewById(R.id.rl_pageContainer);
		tv_catt_title.setText("签到");
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		tv_share_to_weibo = (TextView) findViewById(R.id.tv_share_to_weibo);	
		// The share link gets a trailing icon with a 3dp gap and stays invisible until a check-in
		// succeeds.
		Drawable img = getResources().getDrawable(R.drawable.icon_add_one);
		img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
		tv_share_to_weibo.setCompoundDrawables(null, null, img, null);
		tv_share_to_weibo.setCompoundDrawablePadding(VerticalRulerView.dip2px(this, 3));
		tv_share_to_weibo.setOnClickListener(this);
		tv_share_to_weibo.setVisibility(View.INVISIBLE);
				
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		
		// signNum is null until onGetResult() has saved it once. tv_signs keeps in its tag a format
		// pattern that needs an int, so a saved value must be numeric.
		signNums = sharedPref.getString("signNum",null);
		totalScore = sharedPref.getString("totalScore","0");
		tv_total_score = (TextView) findViewById(R.id.tv_total_score);
		tv_total_score.setText(totalScore);

		tv_signs = (TextView) findViewById(R.id.tv_signs);

		if (signNums == null) {
			tv_signs.setVisibility(View.INVISIBLE);
		} else {
			// The tag holds the format pattern; for example, a saved "12" is parsed to 12 and
			// substituted into it.
			String format = String.format(tv_signs.getTag().toString(),Integer.parseInt(signNums));
			tv_signs.setText(format);
		}


		tv_username = (TextView) findViewById(R.id.tv_username);

		tv_anchor_point = (TextView) findViewById(R.id.tv_anchor_point);
		LinearLayout arcContainer = (LinearLayout) findViewById(R.id.ll_arc);
		// view 需要传入今日与明日签到积分
		btnArc = new SignBtnArcView(this, numPlus, numPlus_tommorow);
		// 签到按钮
		btnArc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, checkNet shows the network dialog and returns false, so nothing is
				// sent.
				if (checkNet()) {
					if (HealthApplication.getInstance().getisSigned()<1) {					
						AsyncWebRequest.getInstance(
								"CheckIn",
								new String[] { "AppID", "UserID" }, mPostListener)
								.execute(
										new Object[][] {
												{ MyConst.APP_ID_SIGN, userId },
												{ DO_SIGN_UP } });

					}
				}
			}
		});
		
		arcContainer.addView(btnArc);
		// Used for the calendar query, where splitting on "-" gives the year at index 0 and the
		// month at index 1, and appended to dateList after a check-in.
		format_today = DateFormatUtils.format(new Date(),
				"yyyy-MM-dd");
		calendarView = (CalendarView3) findViewById(R.id.calendarView);
		tv_year_month_day.setText(calendarView.getYearAndmonth());


		ll_product_list = (ListView) findViewById(R.id.ll_product_list);

		
	}

	@Override
	protected void onResume() {
		// The button starts in state 3 when offline and 1 when online, and the signed check below
		// can still override it with 3.
		if(!checkNet()) {
			btnArc.setCurStatus(3);
		} else {
			btnArc.setCurStatus(1);
		}
		
		if(HealthApplication.getInstance().getisSigned()>0)
		{
			btnArc.setCurStatus(3);// 设置按钮状态。可签到：1；不可签到：3
			Calendar cal= new GregorianCalendar();
			// The default of -1 never equals a day of month, so without a saved share the icon
			// stays.
			int savedShareDay = sharedPref.getInt("sharedDay", -1);
			// 当天已分享过则去掉加分图标
			if(savedShareDay == cal.get(Calendar.DAY_OF_MONTH))
			{
				tv_share_to_weibo.setCompoundDrawables(null, null, null, null);//清除
				tv_share_to_weibo.setText("分享到微博");
			}
			tv_share_to_weibo.setVisibility(View.VISIBLE);
		}

		// Passing true lets a fresh cached calendar stand in for the month request.
		getDataFromServer(true);

		// With false, the cached profile is never shown and GetPersonInfo is always requested.
		getUserInfo(false);
		super.onResume();
	}

	/** 获取服务器端数据 */
	private void getDataFromServer(boolean isCacheable) {
		// 启动加载对话框
		progressDialog = DialogUtil.startProgressDialog(this,R.layout.progress_dialog, "");

		// 获取日历显示数据
		String urlCache = CacheUtils.getUrlCache(userId + "CalendarSignInfo",
				CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM,this);
		// The cache is used only when it exists and caching is allowed; after a check-in the
		// caller passes false, so today shows up from the server. The product and points requests
		// below are sent in both cases.
		if (urlCache != null && isCacheable ){
			onGetCalendarResult(urlCache, false);
		} else {
			AsyncWebRequest.getInstance("GetCheckInInfoByMonth",
					new String[] { "AppID", "UserID", "Year", "Month" }, mPostListener).execute(
					new Object[][] { { MyConst.APP_ID_SIGN, userId,format_today.split("-")[0], format_today.split("-")[1] },
							{ GET_SIGN_DAYS_MONTH } });
		}

		// 获取产品列表数据
		AsyncWebRequest.getInstance("GetFoodsList",
				new String[] { "AppID" }, mPostListener).execute(
				new Object[][] { { MyConst.APP_ID_SIGN },
						{ GET_PRO_LIST } });

		// 获取用户签到积分信息
		AsyncWebRequest.getInstance("GetPointsByUserID",new String[] { "AppID", "UserID" }, mPostListener)
				.execute(new Object[][] { { MyConst.APP_ID_SIGN, userId },{ GET_SOCRES_SIGNDAYS } });

	}

	/**
	 * 获取用户昵称
	 */
	private void getUserInfo(boolean isLoadCache) {
		String urlCache = CacheUtils.getUrlCache("GetPersonInfo"
				+ userId,
				CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM, this);
		// The cache is read in all cases but displayed only when the caller asks for it.
		if (urlCache != null && isLoadCache) {
			displayUserName(urlCache);
		} else {
			AsyncWebRequest.getInstance("GetPersonInfo",
					MyConst.getUserInfo_args, mPostListener).execute(
					new Object[][] { { userId }, { SEARCH_USER_INFO } });
		}
	}

	/**
	 * Fills the "userName" placeholder in tv_username's text. A profile name of "未命名", or no
	 * usable profile, falls back to the user id. It also sets username, familyAddr and phonenum
	 * for the detail screen.
	 */
	private void displayUserName(String urlCache) {
		UserInfo userInfo = JSON.parseObject(urlCache,
				UserInfo.class);
		String userName = null;
		if (userInfo != null && userInfo.getUserName() != null &&
				!"".equals(userInfo.getUserName())) {
			if("未命名".equals(userInfo.getUserName())) {
				userName = tv_username.getText().toString().replace("userName", userId+"");
				username = userId+"";
			} else {
				userName = tv_username.getText().toString().replace("userName", 
						userInfo.getUserName());
				username = userInfo.getUserName();
			}
			
			// The area code is the province, city and district ids joined together. The first
			// match's description, with dashes removed, is followed by the street address. Any
			// exception leaves familyAddr unchanged, and the database is shut down in every case.
			try {
				DialogCityDBUtil.initDialogCityDB(this);
				List<DialogCityInfo> infos = DialogCityDBUtil.
						getAreaInfoByCode(
								this,
								userInfo.getProvinceID()
								+userInfo.getCityID()
								+userInfo.getDistrictID());
				String desc = infos.get(0).getDesc();
				familyAddr = desc.replace("-", "") + userInfo.getAddress();
			} catch (Exception e) {
				LogUtil.info(UserInfoListActivity.class, "数据异常"+e.toString());
				e.printStackTrace();
			} finally {
				DialogCityDBUtil.shutDownDatabase();
			}
			
			phonenum = userInfo.getMobilePhone();
			
		} else {
			userName = tv_username.getText().toString().replace("userName", userId+"");
		}

		SpannableStringBuilder spb = new SpannableStringBuilder(userName);
		// Colors everything from the fourth character to the end red, so the template text before
		// the name must be at least three characters long.
		spb.setSpan(new ForegroundColorSpan(Color.RED), 3, 
				userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		tv_username.setText(spb);
	}

	/**
	 * 获取签到结果，并更新用户界面
	 */
	private void onGetResult(String result) {

		try {
			// Only the first object of the array is read. A parse error keeps the previous values
			// of the three fields.
			org.json.JSONArray array = new org.json.JSONArray(result);

			totalScore =  ((JSONObject) array.get(0)).getString("points");//总积分

			signNums = ((JSONObject) array.get(0)).getString("CheckedCount");//累计天 

			shareContents = ((JSONObject) array.get(0)).getString("Contents");//分享内容 

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tv_total_score.setText("" + totalScore);
		// signNums can be null here only if nothing was saved earlier and parsing failed, and then
		// nothing is saved.
		if (signNums == null) {
			return;
		}
		String format = String.format(tv_signs.getTag().toString(),
				Integer.parseInt(signNums));
		tv_signs.setText(format);
		tv_signs.setVisibility(View.VISIBLE);
		// Saved so that initView can show these values on the next launch before any reply
		// arrives.
		sharedPref.edit().putString("signNum", signNums).commit();
		sharedPref.edit().putString("totalScore", totalScore).commit();
		sharedPref.edit().putString("shareContents", shareContents).commit();
		
	}

	/**
	 * 获取已签到日期列表，所获日期列表用以创建calendarView
	 */
	private void onGetCalendarResult(String result, boolean isNeedSave) {
		if(isNeedSave) {
			CacheUtils.setUrlCache(result, userId + "CalendarSignInfo");
		}

		// A new list is built each time; inserting at i is the same as appending, since i runs in
		// order.
		dateList = new ArrayList<String>();
		try {
			org.json.JSONArray jsonArray = new org.json.JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				dateList.add(i,
						((JSONObject) jsonArray.get(i)).getString("checkedday"));
			}
			calendarView.setDataSource(dateList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设置 签到积分增加动画效果 */
	private void startAnim(float x, float y) {
		long animDuration = 1800;
		// The set shares one interpolator, so scale, fade and move all run in step for 1800 ms.
		AnimationSet animationSet = new AnimationSet(true);

		// 1.0 设置缩放动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.2f, 1.0f,
				2.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(animDuration);
		animationSet.addAnimation(scaleAnimation);

		// 1.1 设置透明度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.05f);
		alphaAnimation.setDuration(animDuration);
		animationSet.addAnimation(alphaAnimation);

		// 2.0 设置位移动画
		TranslateAnimation translateAnimation = new TranslateAnimation(0,
				getViewPosition(tv_total_score)[0] - x
						+ tv_total_score.getWidth() * .65f, 0,
				getViewPosition(tv_total_score)[1] - y
						+ tv_total_score.getHeight());
		translateAnimation.setDuration(animDuration);
		animationSet.addAnimation(translateAnimation);
		final TextView flyNum = generateFlyNum(y);
		// 动画监听，结束后隐藏闪现的积分数字，然后更新总积分
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flyNum.setVisibility(View.GONE);
				// 设置 总积分加
				tv_total_score
						.setText(""
								+ (Integer.parseInt(totalScore) + numPlus));

				// Adds today at once, before the refetch with caching disabled replaces the
				// calendar data.
				dateList.add(format_today);
				calendarView.setDataSource(dateList);

				getDataFromServer(false);
			}
		});
		flyNum.startAnimation(animationSet);
	}

	/**
	 * Adds a centered "+numPlus" label to the page container. Its top margin is y minus 1.7 times
	 * the score view's screen top; e.g. y 600 and top 200 give 260. The label is hidden when the
	 * animation ends but stays in the container.
	 */
	private TextView generateFlyNum(float y) {
		TextView tvv = new TextView(this);
		tvv.setText("+" + numPlus);
		tvv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0,
				(int) (y - getViewPosition(tv_total_score)[1] * 1.7), 0, 0);
		rl_pageContainer.addView(tvv, params);
		return tvv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_share_to_weibo:

			// The text is empty until the points reply arrives. It then falls back to the last
			// saved text, and after that to the app's default share string.
			if(shareContents.isEmpty()) {
				shareContents = sharedPref.getString("shareContents",
						getResources().getString(R.string.app_share_text));
			}			
			
			ShareAppUtils.ShareApp(SignUpActivity.this, ShareType.SINA,
					shareContents, "02");

			break;
		default:
			break;
		}
	}

	/**
	 * familyAddr, username and phonenum stay null if the profile has not loaded yet.
	 */
	private void goToDeatil(String goodsID) {
		// 跳转到详情界面
		Intent intent = new Intent(SignUpActivity.this,
				ProductDetailActivity.class);
		intent.putExtra("goodsID", goodsID);
		intent.putExtra("familyAddr", familyAddr);
		intent.putExtra("username", username);
		intent.putExtra("phonenum", phonenum);
		startActivity(intent);
	}

	protected void initProductList() {
		// An empty list leaves the current adapter and rows untouched. Later replies reuse the
		// existing adapter instead of building a new one.
		if (productArray.size() >= 1) {
			if(adapter!=null)
			{
				adapter.setDataSource(productArray);
				adapter.notifyDataSetChanged();
			}else
			{
				// 采用自定义适配器来实现列表显示
				adapter = new ProductListAdapter(productArray);
				ll_product_list.setAdapter(adapter);
			}
			// Gives the list an explicit height covering all rows, so every product is laid out at
			// once.
			setListViewHeightBasedOnChildren(ll_product_list);
			ll_product_list.setOnItemClickListener(this);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(checkNet()){
			// productArray is indexed directly, because the adapter's getItem returns only the
			// position.
			ProductBean productBean = productArray.get(position);
			goToDeatil(productBean.GoodsID);
		}		
	}

	/** 按所有子项高度之和设置列表高度 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ProductListAdapter listAdapter = (ProductListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int count = listAdapter.getCount();
		// measure(0, 0) passes unspecified specs, so each row reports its natural height.
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 100 px with a 2 px divider give 300 + 2*2 + 10 = 314.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		params.height += 10;
		listView.setLayoutParams(params);
	}

	/**
	 * Holds a row's views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	public final class ViewHolder {
		public TextView tv_item_subject;
		public Button tv_deal_btn;
		public TextView tv_need_scores;
		public TextView tv_product_quantity;
		public TextView tv_orig_price;
		public ImageView product_pic;
		public ProductBean productData;
	}

	private class ProductListAdapter extends BaseAdapter {

		private List<ProductBean> proList;

		private BitmapDisplayConfig config;

		private BitmapUtils bitmapUtils;

		/**
		 * Creates the image cache folder under CACHE_PATH if it is missing, and gives BitmapUtils
		 * that folder for its disk cache.
		 */
		public ProductListAdapter(List<ProductBean> proList) {
			this.proList = proList;
			String imageCachePath = MyConst.CACHE_PATH + "/product_score_pic/";
			File sdCardDir = new File(imageCachePath);
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}

			bitmapUtils = new BitmapUtils(SignUpActivity.this,  
					sdCardDir.getAbsolutePath());
			config = new BitmapDisplayConfig();
		}

		/**
		 * Swaps the list only; the caller must call notifyDataSetChanged afterwards.
		 */
		public void setDataSource(List<ProductBean> array) {
			this.proList = array;
		}

		@Override
		public int getCount() {

			return proList.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			final ProductBean productBean = proList.get(position);
			final String goodsId = productBean.GoodsID;
			if (convertView == null) {
				convertView = View.inflate(SignUpActivity.this, R.layout.item_score_product, null);
				holder = new ViewHolder();
				holder.tv_item_subject = (TextView) convertView.findViewById(R.id.tv_item_subject);
				holder.tv_product_quantity = (TextView) convertView.findViewById(R.id.tv_product_quantity);
				holder.tv_need_scores = (TextView) convertView.findViewById(R.id.tv_need_scores);
				holder.product_pic = (ImageView) convertView.findViewById(R.id.product_pic);
				holder.tv_deal_btn = (Button) convertView.findViewById(R.id.tv_deal_btn);
				holder.tv_orig_price = (TextView) convertView.findViewById(R.id.tv_orig_price);
				holder.productData = productBean;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_item_subject.setText(productBean.GoodsName);
			holder.tv_product_quantity.setText("限量" +
					productBean.ExchangCount + "份");
			holder.tv_need_scores.setText(productBean.ExchangePoints + " 积分");
			holder.tv_orig_price.setText("￥" + productBean.GoodsPrice);

			bitmapUtils.display(holder.product_pic, productBean.SmallIconPath,
					config);

			// setFlags replaces all paint flags, so the original price is drawn struck through and
			// antialiased.
			holder.tv_orig_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG
							| Paint.ANTI_ALIAS_FLAG);

			// State 2 shows "已下线" and state 3 shows "兑换结束", both disabled. Any other state enables
			// the button, which opens the detail screen when online.
			switch (productBean.State) {
			case 2:
				holder.tv_deal_btn.setEnabled(false);
				holder.tv_deal_btn.setText("已下线");
				break;
			case 3:
				holder.tv_deal_btn.setEnabled(false);
				holder.tv_deal_btn.setText("兑换结束");
				break;
			default:
				holder.tv_deal_btn.setEnabled(true);
				holder.tv_deal_btn.setText("马上兑换");
				holder.tv_deal_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(checkNet()){
							goToDeatil(goodsId);
						}
					}
				});
				break;
			}
			return convertView;

		}

	}

	/**
	 * Refreshes the inherited isNetConnected flag. When offline, it shows the network dialog,
	 * creating it once and reshowing it later. The left button dismisses the dialog and checks
	 * again, so it reappears if still offline. The right button only dismisses it.
	 */
	private boolean checkNet() {

		isNetConnected = CommonUtil.isNetConnected(this);
		if (!isNetConnected) {
			if (alertDialog != null) {
				alertDialog.show();
			} else {
				alertDialog = DialogUtil.showNetConnectionDialog(this,
						version_id, new OnCallBackListener() {
							@Override
							public void clickLeftButton() {
								alertDialog.dismiss();

								checkNet();
							}

							@Override
							public void clickRightButton() {
								alertDialog.dismiss();
							}
						});
			}
		}
		return isNetConnected;
	}

	/**
	 * Returns the view's top-left corner in screen coordinates as {x, y}.
	 */
	private int[] getViewPosition(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return location;
	}

	@Override
	public String setPageName() {
		return "签到页面";
	}
}
