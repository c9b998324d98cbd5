/*
 * Shows one redeemable goods item and lets the user exchange points for it. onCreate takes the
 * item id and the user's address, name and phone from the launching Intent, and initView binds the
 * views, countdown and image loader; this has to happen before freshView, which writes into them.
 * requestData either renders a short-lived cached JSON reply or fetches it through
 * AsyncWebRequest, and mPostListener routes each reply by its request code to freshView or
 * showResultMsg. Tapping the trade button checks the network, then either asks for a missing
 * address or confirms the contact details and posts an Exchange request.
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.ProductBean;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.utils.StringUtils;
import cn.solretec.healthmanager.view.CustomDigitalClock;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductDetailActivity extends BaseActivity {

	/**
	 * Several of these views start with layout text holding placeholder words ("score", "price",
	 * "quantity") that setTextToView swaps for live values.
	 */
	private TextView tv_score_cost, tv_quantity_left, tv_pro_trade_notice,
			tv_pro_trade_rule, tv_pro_name, tv_price, tv_quantity;
	private ImageView iv_product_pic, iv_change_end;
	private Button bt_trade;

	private CustomDigitalClock time_left;
	private String goodsID;

	/**
	 * progressDialog is shared by the detail and exchange requests and is closed by mPostListener
	 * on every reply; alertDialog holds the no-network dialog so checkNet can show it again
	 * instead of building a new one.
	 */
	private AlertDialog progressDialog, alertDialog;
	/**
	 * Request codes go in the second row of the execute argument and come back as requestTpye,
	 * which is how mPostListener tells replies apart.
	 */
	private static final int GET_PRO_DETAIL = 122;
	private static final int START_TRADE = 123;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	/**
	 * An empty or null familyAddr blocks the exchange and routes the user to the address prompt;
	 * onActivityResult can replace it.
	 */
	private String familyAddr = null;
	private String username;
	private String phonenum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		Intent intent = getIntent();
		goodsID = intent.getStringExtra("goodsID");
		familyAddr = intent.getStringExtra("familyAddr");
		username = intent.getStringExtra("username");
		phonenum = intent.getStringExtra("phonenum");

		initView();
		requestData();
	}

	private void requestData() {
		// Without an item id there is nothing to fetch, so the screen keeps its layout defaults.
		if (goodsID == null || goodsID.isEmpty()) {
			return;
		}
		// The cache key joins the method name, the inherited userId and goodsID, so each user and
		// item gets its own entry; mPostListener stores fresh replies under the same key.
		String urlCache = CacheUtils.getUrlCache("GetFoodsDetail" + userId + goodsID,
				CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT, this);
		if (urlCache == null) {
			progressDialog = DialogUtil.startProgressDialog(this,
					R.layout.progress_dialog, "");
			// The first row carries values in the same order as the parameter names AppID and
			// FoodID; the second row carries the request code.
			AsyncWebRequest
					.getInstance("GetFoodsDetail", new String[] {
							"AppID", "FoodID" }, mPostListener)
					.execute(
							new Object[][] { { MyConst.APP_ID_SIGN, goodsID },
									{ GET_PRO_DETAIL } });
		} else {
			freshView(urlCache);
		}
	}

	@Override
	public String setPageName() {
		return "商品兑换详情页面";
	}

	@SuppressLint("SimpleDateFormat")
	private void freshView(String result) {
		// The reply is a JSON array and only its first element is used. Any parse error, or an
		// empty array whose get(0) throws, is caught and leaves the screen unchanged.
		ProductBean goods = null;
		try {
			goods = JSONArray.parseArray(result, ProductBean.class).get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// A sold-out item gets the same ended look and disabled button that the countdown's
		// timeEnd applies.
		if (goods.RemainFoodCount < 1) {
			iv_change_end.setVisibility(View.VISIBLE);
			bt_trade.setEnabled(false);
			bt_trade.setText("兑换结束");
		}

		tv_pro_trade_rule.setText(goods.ExchangeRules);
		tv_pro_name.setText(goods.GoodsName);
		tv_pro_trade_notice.setText(goods.Notes);

		bitmapUtils.display(iv_product_pic, goods.FoodsPicturePath, config);

		Date endDate = new Date();
		try {
			// The single-letter fields accept a day, hour, minute or second with or without zero
			// padding.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d H:m:s");
			endDate = sdf.parse(goods.EndDate);
		} catch (ParseException e) {
			// an unparsable end date falls back to the current time
		}
		time_left.setEndTime(endDate.getTime());

		setTextToView(tv_score_cost, goods.ExchangePoints + "", "score");
		setTextToView(tv_price, goods.GoodsPrice, "price");
		setTextToView(tv_quantity, goods.ExchangCount + "", "quantity");

		// For example, ExchangCount 50 and RemainFoodCount 12 give "38人兑换（剩余12）". The first span
		// runs from 0 to the index of "人" and colours "38"; the second starts two characters past
		// "剩余" and stops at "）", colouring "12".
		String quantity_left = (goods.ExchangCount - goods.RemainFoodCount)
				+ "人兑换（剩余" + goods.RemainFoodCount + "）";
		SpannableStringBuilder style = new SpannableStringBuilder(quantity_left);
		// Two span objects are needed because setting the same span object a second time moves it
		// rather than adding another one.
		ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getResources()
				.getColor(R.color.red_text));
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getResources()
				.getColor(R.color.red_text));
		style.setSpan(redSpan1, 0, quantity_left.indexOf("人"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(redSpan2, quantity_left.indexOf("剩余") + 2,
				quantity_left.indexOf("）"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_quantity_left.setText(style);
	}

	/**
	 * Replaces every occurrence of sTgt in the view's current text. If the placeholder is absent,
	 * the text is set back unchanged.
	 */
	private void setTextToView(TextView tv, String text, String sTgt) {
		String str = tv.getText().toString().replace(sTgt, text);
		tv.setText(str);
	}

	private OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			// The progress dialog is closed before any checks, so it also goes away on failed
			// replies.
			if (progressDialog != null) {
				DialogUtil.endProgressDialog(progressDialog);
			}
			// A null reply or the literal "-3" counts as a failure: only a toast is shown and
			// nothing is cached or rendered.
			if (result == null || "-3".equals(result)) {
				LogUtil.info(SplashActivity.class, "服务器异常");
				CommonUtil.showToast("网络异常，请检查后再试...", Toast.LENGTH_SHORT);
				return;
			}
			switch (requestTpye) {
			case GET_PRO_DETAIL:
				// Saving the raw reply lets requestData skip the network when the page reopens
				// within the short cache period.
				CacheUtils.setUrlCache(result, "GetFoodsDetail" + userId
						+ String.valueOf(goodsID));
				freshView(result);
				break;
			case START_TRADE:
				showResultMsg(result);
				break;
			}
		}

	};

	private void showResultMsg(String result) {
		// "01" shows the success dialog and fetches the details again so the counts refresh. "02"
		// disables the button with an insufficient-points label. Any other reply changes nothing.
		if ("01".equals(result)) {
			showResultDialog();
			AsyncWebRequest
					.getInstance("GetFoodsDetail", new String[] {
							"AppID", "FoodID" }, mPostListener)
					.execute(
							new Object[][] { { MyConst.APP_ID_SIGN, goodsID },
									{ GET_PRO_DETAIL } });
		} else if ("02".equals(result)) {
			CommonUtil.showToast("不好意思，您的积分不够", Toast.LENGTH_SHORT);
			bt_trade.setEnabled(false);
			bt_trade.setText("积分不足");
		}
	}

	@SuppressLint("InflateParams")
	private void showResultDialog() {
		// Uses the shared notice layout, filled with success text. "返回" only closes the dialog;
		// "查看订单" opens the order list and finishes this screen.
		LayoutInflater inflater = (LayoutInflater) HealthApplication
				.getInstance().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_notice_child, null);
		TextView tv_title = (TextView) dialogView
				.findViewById(R.id.tv_catt_NoticeContent);
		tv_title.setText("恭喜您，兑换成功！我们会尽快安排给您进行发货，请随时关注个人中心->我的礼品，查看您的订单配送情况");
		final TextView leftBtn = (TextView) dialogView
				.findViewById(R.id.tv_catt_dialogLeft);
		leftBtn.setText("返回");
		final TextView rightBtn = (TextView) dialogView
				.findViewById(R.id.tv_catt_dialogRight);
		rightBtn.setText("查看订单");

		final AlertDialog alertDialog = DialogUtil.showDialog(this, dialogView,
				true);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				Intent intent = new Intent(ProductDetailActivity.this,
						MyOrderListActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.bt_trade:
			// When offline, checkNet has already shown the network dialog, so the click simply
			// ends.
			if (!checkNet()) {
				return;
			}
			LayoutInflater inflater = (LayoutInflater) HealthApplication
					.getInstance().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			if (StringUtils.isEmpty(familyAddr)) {
				showNoAddrDialog(inflater);
			} else {
				showUserInfoDialog(inflater);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void showUserInfoDialog(LayoutInflater inflater) {
		View dialogView = inflater.inflate(R.layout.dialog_product_trade, null);

		TextView tv_username = (TextView) dialogView
				.findViewById(R.id.tv_username);
		TextView tv_address = (TextView) dialogView
				.findViewById(R.id.tv_address);
		TextView tv_phonenum = (TextView) dialogView
				.findViewById(R.id.tv_phonenum);
		// username and phonenum must be non-null here, because String.replace throws
		// NullPointerException on a null replacement. familyAddr has already been checked
		// non-empty by onClick.
		tv_username.setText(tv_username.getText().toString()
				.replace("username", username));
		tv_address.setText(tv_address.getText().toString()
				.replace("family_addr", familyAddr));
		tv_phonenum.setText(tv_phonenum.getText().toString()
				.replace("phone_num", phonenum));

		final TextView leftBtn = (TextView) dialogView
				.findViewById(R.id.tv_catt_dialog_left);
		final TextView rightBtn = (TextView) dialogView
				.findViewById(R.id.tv_catt_dialog_right);
		final AlertDialog alertDialog = DialogUtil.showDialog(this, dialogView,
				true);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				// The progress dialog is stored in the field so mPostListener can close it when
				// the Exchange reply arrives.
				progressDialog = DialogUtil.startProgressDialog(
						ProductDetailActivity.this, R.layout.progress_dialog, "");
				// Values are sent in the order AppID, UserID, FoodID, tagged START_TRADE so the
				// reply reaches showResultMsg.
				AsyncWebRequest
						.getInstance("Exchange", new String[] {
								"AppID", "UserID",
								"FoodID" }, mPostListener)
						.execute(
								new Object[][] {
										{ MyConst.APP_ID_SIGN,
												ProductDetailActivity.this.userId,
												goodsID }, { START_TRADE } });
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showNoAddrDialog(LayoutInflater inflater) {
		View dialogView = inflater.inflate(R.layout.dialog_notice_child, null);
		TextView tv_title = (TextView) dialogView
				.findViewById(R.id.tv_catt_NoticeContent);
		tv_title.setText("您的收货地址或家庭住址还未填写完成，请填写后继续兑换！");
		final TextView leftBtn = (TextView) dialogView
				.findViewById(R.id.tv_catt_dialogLeft);
		leftBtn.setText("算了");
		final TextView rightBtn = (TextView) dialogView
				.findViewById(R.id.tv_catt_dialogRight);
		rightBtn.setText("马上填写");

		final AlertDialog alertDialog = DialogUtil.showDialog(this, dialogView,
				true);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				Intent infoIntent = new Intent(ProductDetailActivity.this,
						UserInfoRecordActivity.class);
				// The needInfo flag is passed to the info screen, and code 1010 is the one
				// onActivityResult checks when it returns.
				infoIntent.putExtra("needInfo", true);
				startActivityForResult(infoIntent, 1010);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned Intent under code 1010 replaces all three fields, whatever the resultCode.
		// A missing extra becomes null and sends the next trade click back to the address prompt.
		if (requestCode == 1010 && data != null) {
			familyAddr = data.getStringExtra("familyAddr");
			username = data.getStringExtra("username");
			phonenum = data.getStringExtra("phonenum");
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_catt_title)).setText("商品兑换");
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		bt_trade = (Button) findViewById(R.id.bt_trade);
		bt_trade.setOnClickListener(this);

		tv_pro_trade_rule = (TextView) findViewById(R.id.tv_pro_trade_rule);
		tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);

		iv_product_pic = (ImageView) findViewById(R.id.iv_product_pic);
		iv_change_end = (ImageView) findViewById(R.id.iv_change_end);
		tv_pro_trade_notice = (TextView) findViewById(R.id.tv_pro_trade_notice);

		time_left = (CustomDigitalClock) findViewById(R.id.time_left);
		// When the countdown finishes, the item is shown as ended in the same way as a sold-out
		// item.
		time_left.setClockListener(new CustomDigitalClock.ClockListener() {

			@Override
			public void timeEnd() {
				iv_change_end.setVisibility(View.VISIBLE);
				bt_trade.setEnabled(false);
				bt_trade.setText("兑换结束");
			}

			@Override
			public void remainFiveMinutes() {
			}
		});

		tv_quantity_left = (TextView) findViewById(R.id.tv_quantity_left);
		tv_score_cost = (TextView) findViewById(R.id.tv_score_cost);
		tv_quantity = (TextView) findViewById(R.id.tv_quantity);
		tv_price = (TextView) findViewById(R.id.tv_price);

		// Product pictures are cached on disk in their own folder under the app cache path, and a
		// failed load shows the default banner.
		File dir = new File(MyConst.CACHE_PATH + "/product_score_pic/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		bitmapUtils = new BitmapUtils(this, dir.getAbsolutePath());
		bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(
				R.drawable.banner_default));
		bitmapUtils.configDiskCacheEnabled(true);
		config = new BitmapDisplayConfig();
	}

	private boolean checkNet() {
		// Updates the inherited isNetConnected flag as well as returning it.
		isNetConnected = CommonUtil.isNetConnected(this);
		if (!isNetConnected) {
			if (alertDialog != null) {
				alertDialog.show();
			} else {
				alertDialog = DialogUtil.showNetConnectionDialog(this,version_id,
						new OnCallBackListener() {

							@Override
							public void clickLeftButton() {
								// The retry button checks again, which may show this same dialog
								// once more. A later success does not resume the trade click; the
								// user has to tap again.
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
}
