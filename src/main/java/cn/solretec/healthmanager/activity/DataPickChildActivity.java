/*
 * Shows and edits one day's health readings for the user whose id comes from the intent's "bundle"
 * extra. initView fetches the day's records, MyPostListener feeds each one to
 * fillVariableWithResult, and refreshView paints the sugar, pressure and pulse fields from that
 * shared state. Tapping a reading opens an input dialog whose DataDialogListener checks the text
 * with isDataValid, then rememberUserInput and setPickTimeAndAdivse store the value, the measure
 * time and the advice; values can also be spoken through the iFlytek recognizer. A body-state grid
 * item is chosen through a confirm dialog, and submitDataByChild posts every nonzero reading
 * together with that state. Throughout, a reading of 0 means "no value", so it is neither shown
 * nor submitted.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.HealthDataInfo;
import cn.solretec.healthmanager.fragment.DataPickFragment;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.JsonParser;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.NumberUtils;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.GetPickResultListener;
import cn.solretec.healthmanager.view.MyGridView;
import cn.solretec.healthmanager.view.MyPopupWindow;
import cn.solretec.healthmanager.view.MyTextView;
import cn.solretec.healthmanager.view.TextAdapter;

import com.alibaba.fastjson.JSONArray;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataPickChildActivity extends BaseActivity {

	/**
	 * Static, so the date popup is shared by every instance of this activity.
	 */
	private static MyPopupWindow window;
	private View mainView;

	private TextView tv_catt_booldSugar_advise, tv_catt_booldSugar_pickTime,
			tv_catt_plus_pickTime, tv_catt_plus_advise, tv_catt_pickDate,
			tv_catt_data_heartPlus, tv_catt_data_pressture1, tv_catt_data_pressture2,
			tv_catt_pressure_pickTime, tv_catt_pressure_advise, tv_catt_data_bloodSugar1,
			tv_catt_data_bloodSugar2;

	private AlertDialog alertDialog;
	private AlertDialog progressDialog;
	/**
	 * Add types select the reading in dialogs, validation and advice. ADDTYPE_SUGAR (315) is the
	 * combined before-and-after-meal case, used once both sugar values are known.
	 */
	public static final int ADDTYPE_SUGAR_BEFOREMEAL = 31,
			ADDTYPE_SUGAR_AFTERMEAL = 32, ADDTYPE_PLUS = 33,
			ADDTYPE_PRESSURE_HIGH = 34, ADDTYPE_PRESSURE_LOW = 35,
			ADDTYPE_BODY_STATE = 36, ADDTYPE_SUGAR = 315;
	/**
	 * Drawable ids: the *_data_bg values style a field holding a normal value, alert_data_bg
	 * styles one out of range, and the plain *_bg values restore an empty field.
	 */
	private int plus_data_bg, pressure_data_bg, sugar_data_bg, alert_data_bg,
			sugar_bg, puls_bg, pressure_bg;
	/**
	 * Current readings. 0 means not entered or not loaded, and refreshView and submitDataByChild
	 * both skip such values.
	 */
	private float beforeMealSugar = 0, afterMealSugar = 0;
	/**
	 * The *_isNormal flags hold what CommonUtil.isNormal or the server returned for each reading;
	 * they are sent with the matching value on submit.
	 */
	private int highPressure = 0, lowPressure = 0, plus = 0,
			sugar_be_isNormal, sugar_af_isNormal, pressure_high_isNormal,
			pressure_low_isNormal, plus_isNormal;
	private String comment_sugar = "", comment_pressure = "", comment_plus = "",
			plus_pickTime = "", sugar_pickTime = "",pressure_pickTime = "",selectedDate = "";
	private ScaleAnimation myAnimation_Scale;
	private EditText et_catt_data;
	private ImageView iv_catt_soundBtn;
	private SpeechRecognizer mIat;
	private TextView title_right_view;
	private MyGridView gv_catt_other;
	private int lastSelectedPosition = 0;
	private MyTextView myTextView;
	/**
	 * Per-group switches for sugar, pressure and pulse, in that order. When the array is null,
	 * refreshView and resetDataAndBackgroud treat all three groups as enabled.
	 */
	private boolean[] initContainers;
	/**
	 * Request types passed to AsyncWebRequest and handed back to MyPostListener.onPost, which uses
	 * them to tell a fetch from a submit.
	 */
	private final int CHILD_SUBMIT = 21, GET_DATA = 11;
	private RelativeLayout ll_catt_booldSugar_advise_pickTime,
			ll_catt_plus_advise_pickTime, ll_catt_pressure_advise_pickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_pick_child);
		initView();
	}

	/**
	 * Looks up the views and wires click handlers, then starts the first fetch. The fetch must run
	 * after the views exist because its callback writes into them.
	 */
	private void initView() {
		mainView = findViewById(R.id.main);
		// selectedDate is empty only before the first load, so the screen opens on today's date in
		// yyyy-MM-dd form.
		if (selectedDate.isEmpty()) {
			selectedDate = DateFormatUtils.format(
					System.currentTimeMillis(), "yyyy-MM-dd");
		}TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		title_right_view = (TextView) findViewById(R.id.tv_catt_right);
		title_right_view.setOnClickListener(this);
		tv_catt_title.setText(getBundle().getString("hisName") +"的数据");
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		findViewById(R.id.bt_catt_ok).setOnClickListener(this);
		sugar_bg = R.drawable.add_sugar_bg_child_selector;
		pressure_bg = R.drawable.add_pressure_bg_child_selector;
		puls_bg = R.drawable.add_plus_bg_child_selector;
		plus_data_bg = R.drawable.plus_data_child_bg;
		pressure_data_bg = R.drawable.pressure_data_child_bg;
		sugar_data_bg = R.drawable.sugar_data_child_bg;
		alert_data_bg = R.drawable.alert_data_bg_child;
		
		gv_catt_other = (MyGridView) findViewById(R.id.gv_catt_other);
		// The adapter is built with lastSelectedPosition so that the grid highlights the
		// body-state item currently chosen.
		gv_catt_other.setAdapter(new TextAdapter(lastSelectedPosition,this,version_id));
		gv_catt_other.setOnItemClickListener(bodySelectlistener);
		gv_catt_other.setSelector(new ColorDrawable(0));
		tv_catt_pickDate = (TextView)findViewById(R.id.tv_catt_pickDate);
		tv_catt_pickDate.setOnClickListener(this);
		
		tv_catt_data_bloodSugar1 = (TextView) findViewById(R.id.tv_catt_data_bloodSugar1);
		tv_catt_data_bloodSugar1.setOnClickListener(this);
		tv_catt_data_bloodSugar2 = (TextView) findViewById(R.id.tv_catt_data_bloodSugar2);
		tv_catt_data_bloodSugar2.setOnClickListener(this);
		tv_catt_data_heartPlus = (TextView) findViewById(R.id.tv_catt_data_heartPlus);
		tv_catt_data_heartPlus.setOnClickListener(this);
		tv_catt_data_pressture1 = (TextView) findViewById(R.id.tv_catt_data_pressture1);
		tv_catt_data_pressture1.setOnClickListener(this);
		tv_catt_data_pressture2 = (TextView) findViewById(R.id.tv_catt_data_pressture2);
		tv_catt_data_pressture2.setOnClickListener(this);
		ll_catt_booldSugar_advise_pickTime = (RelativeLayout) findViewById(R.id.ll_catt_booldSugar_advise_pickTime);
		ll_catt_plus_advise_pickTime = (RelativeLayout) findViewById(R.id.ll_catt_plus_advise_pickTime);
		ll_catt_pressure_advise_pickTime = (RelativeLayout) findViewById(R.id.ll_catt_pressure_advise_pickTime);
		tv_catt_booldSugar_pickTime = (TextView)findViewById(R.id.tv_catt_booldSugar_pickTime);
		tv_catt_booldSugar_advise = (TextView) findViewById(R.id.tv_catt_booldSugar_advise);
		tv_catt_pressure_pickTime = (TextView) findViewById(R.id.tv_catt_pressure_pickTime);
		tv_catt_pressure_advise = (TextView) findViewById(R.id.tv_catt_pressure_advise);
		tv_catt_plus_pickTime = (TextView) findViewById(R.id.tv_catt_plus_pickTime);
		tv_catt_plus_advise = (TextView) findViewById(R.id.tv_catt_plus_advise);
		tv_catt_pickDate.setText(selectedDate);
		getHealthDataByDate();
	}

	/**
	 * Loads every index for selectedDate alone. While offline it shows a connection dialog instead
	 * and makes no request.
	 */
	private void getHealthDataByDate() {
		// 下载数据
		LogUtil.info(DataPickFragment.class, "根据日期查询数据，当前日期为：" + selectedDate);
		if (!CommonUtil.isNetConnected(DataPickChildActivity.this)) {
			alertDialog = DialogUtil.showNetConnectionDialog(
					DataPickChildActivity.this, version_id,
					new OnCallBackListener() {

						@Override
						public void clickRightButton() {
							alertDialog.dismiss();
						}

						// The left button closes the dialog only once the network is back, so the
						// user stays on the dialog until they are connected.
						@Override
						public void clickLeftButton() {
							if (CommonUtil.isNetConnected(DataPickChildActivity.this)) {
								alertDialog.dismiss();
							}
						}
					});
		} else {
			progressDialog = DialogUtil
					.startProgressDialog(DataPickChildActivity.this,
							R.layout.progress_dialog, "");
			// Sends UserID from the bundle, IndexID "0" and selectedDate as both BeginDate and
			// EndDate. The second row {GET_DATA} is the request type that onPost receives.
			AsyncWebRequest.getInstance(
					"SearchIndexInfo",
					new String[] { "UserID", "IndexID", "BeginDate", "EndDate" },
					new MyPostListener()).execute(
					new Object[][] {
							{ getBundle().getInt("userId"), "0", selectedDate,
									selectedDate }, { GET_DATA } });
		}
	}

	/**
	 * Paints the fields from the stored readings. It runs after fillVariableWithResult has handled
	 * every record of a fetch.
	 */
	private void refreshView() {
		LogUtil.info(DataPickFragment.class, "初始化数据后把数据显示到界面");
		boolean[] containers = initContainers;
		if(containers==null){
			containers = new boolean[] { true, true, true };
		}
		if(containers[0]){
			if (sugar_pickTime != null && !sugar_pickTime.isEmpty()) {
				ll_catt_booldSugar_advise_pickTime.setVisibility(View.VISIBLE);
				tv_catt_booldSugar_pickTime.setText(sugar_pickTime);
			}
			// After-meal sugar is flagged when it is below 3.9 or more than 0.05 above 9.4. For
			// example, 9.4 shows as normal and 9.5 (difference 0.1) is flagged.
			if(afterMealSugar!=0){
				tv_catt_data_bloodSugar2.setText(""+afterMealSugar);
				if(afterMealSugar<3.9||(afterMealSugar-9.4)>0.05){
					showAlert(tv_catt_data_bloodSugar2);
				}else {
					tv_catt_data_bloodSugar2.setBackgroundResource(sugar_data_bg);
					tv_catt_data_bloodSugar2.setTextColor(getResources().getColor(R.color.title_text));
				}
				ll_catt_booldSugar_advise_pickTime.setVisibility(View.VISIBLE);
				comment_sugar = CommonUtil.getAdviseByData(32, 0, afterMealSugar);
				tv_catt_booldSugar_advise.setText(comment_sugar);
			}
			// The before-meal advice is written after the after-meal advice, so it replaces it
			// when only the before-meal value is present.
			if(beforeMealSugar!=0){
				tv_catt_data_bloodSugar1.setText(""+beforeMealSugar);
				if(beforeMealSugar<3.9||beforeMealSugar>6.1){
					showAlert(tv_catt_data_bloodSugar1);
				}else {
					tv_catt_data_bloodSugar1.setBackgroundResource(sugar_data_bg);
					tv_catt_data_bloodSugar1.setTextColor(getResources().getColor(R.color.title_text));
				}
				ll_catt_booldSugar_advise_pickTime.setVisibility(View.VISIBLE);
				comment_sugar = CommonUtil.getAdviseByData(31, beforeMealSugar, 0);
				tv_catt_booldSugar_advise.setText(comment_sugar);
			}
			// With both sugar values present, the combined ADDTYPE_SUGAR advice replaces the
			// single-value advice written above.
			if(beforeMealSugar!=0&&afterMealSugar!=0){
				ll_catt_booldSugar_advise_pickTime.setVisibility(View.VISIBLE);
				comment_sugar = CommonUtil.getAdviseByData(ADDTYPE_SUGAR, beforeMealSugar, afterMealSugar);
				tv_catt_booldSugar_advise.setText(comment_sugar);
			}
		}
		
		if(containers[1]){
			if (pressure_pickTime!= null && !pressure_pickTime.isEmpty()) {
				ll_catt_pressure_advise_pickTime.setVisibility(View.VISIBLE);
				tv_catt_pressure_pickTime.setText(pressure_pickTime);
			}
			if(highPressure!=0){
				tv_catt_data_pressture1.setText(""+highPressure);
				if(highPressure>140||highPressure<90){
					showAlert(tv_catt_data_pressture1);
				}else {
					tv_catt_data_pressture1.setBackgroundResource(pressure_data_bg);
					tv_catt_data_pressture1.setTextColor(getResources().getColor(R.color.title_text));
				}
			}
			if(lowPressure!=0){
				tv_catt_data_pressture2.setText(""+lowPressure);
				if(lowPressure>90||lowPressure<60){
					showAlert(tv_catt_data_pressture2);
				}else {
					tv_catt_data_pressture2.setBackgroundResource(pressure_data_bg);
					tv_catt_data_pressture2.setTextColor(getResources().getColor(R.color.title_text));
				}
			}
			// Pressure advice needs both numbers and is shown only when high and low are both
			// nonzero. Each number alone only gets its normal or alert styling.
			if(highPressure!=0&&lowPressure!=0){
				ll_catt_pressure_advise_pickTime.setVisibility(View.VISIBLE);
				comment_pressure = CommonUtil.getAdviseByData(ADDTYPE_PRESSURE_LOW, highPressure, lowPressure);
				tv_catt_pressure_advise.setText(comment_pressure);
			}
		}
	
		if(containers[2]){
			if (plus_pickTime != null && !plus_pickTime.isEmpty()) {
				ll_catt_plus_advise_pickTime.setVisibility(View.VISIBLE);
				tv_catt_plus_pickTime.setText(plus_pickTime);
			}
			if(plus!=0){
				tv_catt_data_heartPlus.setText(""+plus);
				if(plus>100||plus<60){
					showAlert(tv_catt_data_heartPlus);
				}else {
					tv_catt_data_heartPlus.setBackgroundResource(plus_data_bg);
					tv_catt_data_heartPlus.setTextColor(getResources().getColor(R.color.title_text));
				}
				comment_plus = CommonUtil.getAdviseByData(ADDTYPE_PLUS, plus,0);
				ll_catt_plus_advise_pickTime.setVisibility(View.VISIBLE);
				tv_catt_plus_advise.setText(comment_plus);
			}
		}
		// A new adapter is set so that a lastSelectedPosition restored from a body-state record
		// becomes the highlighted grid item.
		gv_catt_other.setAdapter(new TextAdapter(lastSelectedPosition,this,version_id));
		TextAdapter adapter = (TextAdapter) gv_catt_other.getAdapter();
		adapter.notifyDataSetChanged();
		tv_catt_pickDate.setText(selectedDate);
	}

	/**
	 * Marks a reading as out of range by giving it the emergency text color and the alert
	 * background.
	 */
	private void showAlert(TextView dataView) {
		dataView.setTextColor(getResources().getColor(R.color.emergency_text));
		dataView.setBackgroundResource(alert_data_bg);
	}

	/**
	 * Copies one server record into the fields, keyed by index id: 1 before-meal sugar, 2
	 * after-meal sugar, 3 high pressure, 4 low pressure, 5 pulse. Any other id is a body-state
	 * record. Measure times are taken only from records 2, 4 and 5, so the sugar time comes from
	 * the after-meal record and the pressure time from the low-pressure record.
	 */
	public void fillVariableWithResult(HealthDataInfo healthDataInfo) {
		int index_id = healthDataInfo.getIndexID();
		Float index_value = healthDataInfo.getIndexValue();
		String pickTime = healthDataInfo.getMeasureTime();
		int isNormal = healthDataInfo.getIsNormal();
		switch (index_id) {
		case 1:
			beforeMealSugar = index_value;
			sugar_be_isNormal = isNormal;
			break;
		case 2:
			afterMealSugar = index_value;
			sugar_pickTime = pickTime;
			sugar_af_isNormal = isNormal;
			break;
		case 3:
			// Pressure and pulse are held as ints, so intValue drops any fraction the server
			// sends, for example 120.7 becomes 120.
			highPressure = index_value.intValue();
			pressure_high_isNormal = isNormal;
			break;
		case 4:
			lowPressure = index_value.intValue();
			pressure_pickTime = pickTime;
			pressure_low_isNormal = isNormal;
			break;
		case 5:
			plus = index_value.intValue();
			plus_pickTime = pickTime;
			plus_isNormal = isNormal;
			break;
		default:
			// Index IDs above 5 are body-state items; ID 6 maps to grid position 0, so ID 8
			// becomes position 2. This must stay the inverse of the currentPosition+6 used when
			// submitting. The loaded state is also the one a submit sends until another is chosen.
			lastSelectedPosition = currentPosition = index_id-5-1;
			break;
		}
	}

	/**
	 * Handles the screen's own buttons. Each reading field opens an input dialog pre-filled with
	 * its current text, which is shown once after the switch.
	 */
	@Override
	public void onClick(View v) {
		View dialogView = null;
		String trim;
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_pickDate:
			// The uid of the person whose data is shown is saved with commit before the date popup
			// opens.
			sharedPref.edit()
					.putInt("currentPickDateUid",
							getDataUserId())
					.commit();
			// The popup reports the picked date through MyPickResultListener. It receives
			// currentDate, so it opens on the last date picked.
			window = new MyPopupWindow(this, new MyPickResultListener(),
					R.layout.pick_date_layout_child,
					101, currentDate, null);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_catt_data_bloodSugar1:// 餐前血糖
			trim = tv_catt_data_bloodSugar1.getText().toString().trim();

			dialogView = initDataInputDialog(
					DataPickChildActivity.ADDTYPE_SUGAR_BEFOREMEAL,
					R.layout.dialog_input_data_parent, new DataDialogListener(),
					trim);
			break;
		case R.id.tv_catt_data_bloodSugar2:// 餐后血糖
			trim = tv_catt_data_bloodSugar2.getText().toString().trim();

			dialogView = initDataInputDialog(
					DataPickChildActivity.ADDTYPE_SUGAR_AFTERMEAL,
					R.layout.dialog_input_data_parent, new DataDialogListener(),
					trim);
			break;

		case R.id.tv_catt_data_pressture1:// 血压高
			trim = tv_catt_data_pressture1.getText().toString().trim();

			dialogView = initDataInputDialog(
					DataPickChildActivity.ADDTYPE_PRESSURE_HIGH,
					R.layout.dialog_input_data_parent, new DataDialogListener(),
					trim);
			break;
		case R.id.tv_catt_data_pressture2:// 血压低
			trim = tv_catt_data_pressture2.getText().toString().trim();

			dialogView = initDataInputDialog(
					DataPickChildActivity.ADDTYPE_PRESSURE_LOW,
					R.layout.dialog_input_data_parent, new DataDialogListener(),
					trim);
			break;
		case R.id.tv_catt_data_heartPlus:// 脉搏
			trim = tv_catt_data_heartPlus.getText().toString().trim();

			dialogView = initDataInputDialog(
					DataPickChildActivity.ADDTYPE_PLUS,
					R.layout.dialog_input_data_parent, new DataDialogListener(),
					trim);
			break;
		case R.id.bt_catt_ok://提交数据
			// Submitting needs the network. Offline, the same connection dialog as for fetching
			// appears and nothing is sent.
			if(!CommonUtil.isNetConnected(DataPickChildActivity.this)){
				alertDialog = DialogUtil.showNetConnectionDialog(DataPickChildActivity.this, version_id, new OnCallBackListener() {
					@Override
					public void clickRightButton() {
						alertDialog.dismiss();
					}
					@Override
					public void clickLeftButton() {
						if(CommonUtil.isNetConnected(DataPickChildActivity.this)){
							alertDialog.dismiss();
						}						
					}
				});
			}else{
				submitDataByChild();
			}
			break;
		default:
			break;
		}
		// dialogView stays null for the back, date and submit cases, so only the reading fields
		// open a dialog here.
		if (dialogView != null) {
			alertDialog = DialogUtil.showDialog(DataPickChildActivity.this,
					dialogView, true);
		}
	}

	/**
	 * Uses the sound button's window token to hide the keyboard. Before any input dialog exists
	 * that button is null, and the NullPointerException is swallowed.
	 */
	public void hideSoftkeyboard() {
		InputMethodManager imm;
		IBinder iBinder;
		try {
			iBinder = iv_catt_soundBtn.getWindowToken();
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(iBinder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Stores a value already accepted by isDataValid, restyles its field and refreshes the advice.
	 * Sugar parses as float; pulse and pressure parse as int.
	 */
	public void rememberUserInput(String trim, int addType) {

		switch (addType) {
		case DataPickChildActivity.ADDTYPE_SUGAR_BEFOREMEAL:// 餐前血糖
			tv_catt_data_bloodSugar1.setText(trim);
			beforeMealSugar = Float.parseFloat(trim);
			if (beforeMealSugar < 3.9|| beforeMealSugar > 6.1) {
				showAlert(tv_catt_data_bloodSugar1);
			} else {
				tv_catt_data_bloodSugar1
						.setBackgroundResource(sugar_data_bg);
				tv_catt_data_bloodSugar1.setTextColor(getResources().getColor(R.color.title_text));
			}
			// When the after-meal field already has text, the combined advice is used. Otherwise
			// "0" stands in for the missing value, because setPickTimeAndAdivse parses both
			// strings.
			if(!tv_catt_data_bloodSugar2.getText().toString().trim().isEmpty()){
				setPickTimeAndAdivse(ADDTYPE_SUGAR, trim, tv_catt_data_bloodSugar2.getText().toString().trim());
			}else {
				setPickTimeAndAdivse(addType, trim, "0");
			}
			break;
		case DataPickChildActivity.ADDTYPE_SUGAR_AFTERMEAL:// 餐后血糖
			tv_catt_data_bloodSugar2.setText(trim);
			afterMealSugar = Float.parseFloat(trim);
			if (afterMealSugar < 3.9|| afterMealSugar > 9.4) {
				showAlert(tv_catt_data_bloodSugar2);
			} else {
				tv_catt_data_bloodSugar2
						.setBackgroundResource(sugar_data_bg);
				tv_catt_data_bloodSugar2.setTextColor(getResources().getColor(R.color.title_text));
			}
			if(!tv_catt_data_bloodSugar1.getText().toString().trim().isEmpty()){
				setPickTimeAndAdivse(ADDTYPE_SUGAR, tv_catt_data_bloodSugar1.getText().toString().trim(),trim);
			}else {
				setPickTimeAndAdivse(addType, "0", trim);
			}
			break;
		case DataPickChildActivity.ADDTYPE_PLUS:// 脉搏
			tv_catt_data_heartPlus.setText(trim);
			plus = Integer.parseInt(trim);
			if (plus >100|| plus < 60) {
				showAlert(tv_catt_data_heartPlus);
			} else {
				tv_catt_data_heartPlus.setBackgroundResource(plus_data_bg);
				tv_catt_data_heartPlus.setTextColor(getResources().getColor(R.color.title_text));
			}
			setPickTimeAndAdivse(addType, trim,null);
			break;
		case DataPickChildActivity.ADDTYPE_PRESSURE_HIGH:// 血压高
			tv_catt_data_pressture1.setText(trim);
			highPressure = Integer.parseInt(trim);
			if (highPressure >140|| highPressure<90) {
				showAlert(tv_catt_data_pressture1);
			} else {
				tv_catt_data_pressture1
						.setBackgroundResource(pressure_data_bg);
				tv_catt_data_pressture1.setTextColor(getResources().getColor(R.color.title_text));
			}
			// Pressure advice and time are updated only once the other pressure field has text;
			// setPickTimeAndAdivse parses both numbers.
			if(!tv_catt_data_pressture2.getText().toString().trim().isEmpty()){
				setPickTimeAndAdivse(addType, trim, tv_catt_data_pressture2.getText().toString().trim());
			}
			break;
		case DataPickChildActivity.ADDTYPE_PRESSURE_LOW:// 血压低
			tv_catt_data_pressture2.setText(trim);
			lowPressure = Integer.parseInt(trim);
			if (lowPressure > 90 || lowPressure <60) {
				showAlert(tv_catt_data_pressture2);
			} else {
				tv_catt_data_pressture2
						.setBackgroundResource(pressure_data_bg);
				tv_catt_data_pressture2.setTextColor(getResources().getColor(R.color.title_text));
			}
			if(!tv_catt_data_pressture1.getText().toString().trim().isEmpty()){
				setPickTimeAndAdivse(addType, tv_catt_data_pressture1.getText().toString().trim(),trim);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Stamps the current HH:mm as the group's measure time, recomputes the isNormal flags and
	 * writes the advice text. For sugar and pressure both data strings must be parseable numbers;
	 * pulse reads only data1.
	 */
	private void setPickTimeAndAdivse(int addType,String data1,String data2) {
		String currentTime = DateFormatUtils.format(System.currentTimeMillis(),"HH:mm");
		int pluss;
		int high,low;
		switch (addType) {
		case DataPickChildActivity.ADDTYPE_SUGAR_AFTERMEAL:
		case DataPickChildActivity.ADDTYPE_SUGAR_BEFOREMEAL:
		case DataPickChildActivity.ADDTYPE_SUGAR:
			ll_catt_booldSugar_advise_pickTime.setVisibility(View.VISIBLE);
			float float1 = Float.parseFloat(data1);
			float float2 = Float.parseFloat(data2);
			// Both sugar readings share a single measure time, so entering either one moves the
			// time for both.
			sugar_pickTime = currentTime;
			// A value of 0 is the "missing" marker passed by rememberUserInput, so only the
			// readings that are present get a new isNormal flag.
			if (float1>0 && float2>0) {
				sugar_be_isNormal = CommonUtil.isNormal(ADDTYPE_SUGAR_BEFOREMEAL, float1);
				sugar_af_isNormal = CommonUtil.isNormal(ADDTYPE_SUGAR_AFTERMEAL,float2);
			} else if (float1>0) {
				sugar_be_isNormal = CommonUtil.isNormal(ADDTYPE_SUGAR_BEFOREMEAL, float1);
			} else if(float2>0){
				sugar_af_isNormal = CommonUtil.isNormal(ADDTYPE_SUGAR_AFTERMEAL,float2);
			}
			tv_catt_booldSugar_pickTime.setText(currentTime);
			comment_sugar = CommonUtil.getAdviseByData(addType, float1,
					float2);
			tv_catt_booldSugar_advise.setText(comment_sugar);
			break;
		case DataPickChildActivity.ADDTYPE_PLUS:
			// Unlike the sugar and pressure cases, data2 is never read here, which is why
			// rememberUserInput passes null for pulse.
			ll_catt_plus_advise_pickTime.setVisibility(View.VISIBLE);
			pluss = Integer.parseInt(data1);
			tv_catt_plus_pickTime.setText(currentTime);
			comment_plus = CommonUtil.getAdviseByData(addType,
					pluss, 0);
			tv_catt_plus_advise.setText(comment_plus);
			plus_pickTime = currentTime;
			plus_isNormal = CommonUtil.isNormal(ADDTYPE_PLUS, pluss);
			break;
		case DataPickChildActivity.ADDTYPE_PRESSURE_HIGH:
		case DataPickChildActivity.ADDTYPE_PRESSURE_LOW:
			high = Integer.parseInt(data1);
			low = Integer.parseInt(data2);
			pressure_pickTime = currentTime;
			pressure_high_isNormal = CommonUtil.isNormal(ADDTYPE_PRESSURE_HIGH, high);
			ll_catt_pressure_advise_pickTime.setVisibility(View.VISIBLE);
			pressure_low_isNormal = CommonUtil.isNormal(ADDTYPE_PRESSURE_LOW, low);
			tv_catt_pressure_pickTime.setText(currentTime);
			comment_pressure = CommonUtil.getAdviseByData(addType, high,
					low);
			tv_catt_pressure_advise.setText(comment_pressure);
			break;
		default:
			break;
		}
	}

	/**
	 * 查看用户输入的数据是否有效
	 * 
	 * @return 数据有效时返回1，其他情况返回 -1：超出或低于合理范围，请重新输入 -2：高压不能小于低压 -3：低压不能大于高压
	 */
	public int isDataValid(String trim, int addType) {
		int all;
		switch (addType) {
		case DataPickChildActivity.ADDTYPE_SUGAR_BEFOREMEAL:
		case DataPickChildActivity.ADDTYPE_SUGAR_AFTERMEAL:
			try {
				// Sugar text starting with "." is rejected outright.
				if(trim.startsWith(".")){
					all = -1;
				}else if (trim.length() > 4|| trim.length() < 1||(Float.parseFloat(trim) < 10 && trim.length() > 3)) {
					all = -1;
				} else if (Float.parseFloat(trim) <= 0
						|| Float.parseFloat(trim) > 30) {
					all = -1;
				} else {
					all = 1;
				}
			} catch (NumberFormatException e) {
				all = -1;
			}
			break;
		case DataPickChildActivity.ADDTYPE_PLUS:
			try {
				// Pulse must be two or three digits and between 1 and 200. For example, "9" fails
				// on length.
				if (trim.length() > 3 || trim.length() < 2) {
					all = -1;
				} else if (Integer.parseInt(trim) <= 0
						|| Integer.parseInt(trim) > 200) {
					all = -1;
				} else {
					all = 1;
				}
			} catch (NumberFormatException e) {
				all = -1;
			}
			break;
		case DataPickChildActivity.ADDTYPE_PRESSURE_HIGH:
			try {
				if (trim.length() > 3 || trim.length() < 1) {
					all = -1;
				} else if (Integer.parseInt(trim) <= 0
						|| Integer.parseInt(trim) > 300) {
					all = -1;
				} else {
					all = 1;
					// High pressure is checked against the low value already shown. Equal values
					// pass, and only high below low gives -2.
					if (!tv_catt_data_pressture2.getText().toString().trim().isEmpty()) {
						String lowBlood = tv_catt_data_pressture2.getText().toString().trim();
						int highPre = Integer.parseInt(trim);
						int lowPre = Integer.parseInt(lowBlood);
						if(highPre<lowPre){
							all = -2;
						}
					}
				}
			} catch (NumberFormatException e) {
				all = -1;
			}
			break;
		case DataPickChildActivity.ADDTYPE_PRESSURE_LOW:
			try {
				if (trim.length() > 3 || trim.length() < 1) {
					all = -1;
				} else if (Integer.parseInt(trim) <= 0
						|| Integer.parseInt(trim) > 300) {
					all = -1;
				} else {
					all = 1;
					// The mirror of the high-pressure check: a low value above the shown high
					// value gives -3.
					if (!tv_catt_data_pressture1.getText().toString().trim().isEmpty()) {
						String highBlood = tv_catt_data_pressture1.getText().toString().trim();
						int lowPre = Integer.parseInt(trim);
						int highPre = Integer.parseInt(highBlood);
						if(highPre<lowPre){
							all = -3;
						}
					}
				}
			} catch (NumberFormatException e) {
				all = -1;
			}
			break;
		default:
			all = -1;
			break;
		}
		return all;
	}

	/**
	 * Receives the date popup's result. results[0] is the date string, and results[2] is a Date
	 * only when at least three items come back.
	 */
	class MyPickResultListener implements GetPickResultListener {

		@Override
		public void onGetResult(Object[] results, final int layoutId) {
			if (results.length > 0) {
				switch (layoutId) {
				case R.layout.pick_date_layout_child:
				case R.layout.pick_date_layout:
					selectedDate = (String) results[0];
					if(results.length>2){
						currentDate = (Date) results[2];
					}
					// The old day's values are cleared before the fetch, because onPost only sets
					// fields for records that arrive.
					resetDataAndBackgroud();
					getHealthDataByDate();
					break;
				default:
					break;
				}
			} else {
				CommonUtil.showToast("没有选上，再试一次吧",Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * 初始化数据时重置跟数据相关的变量
	 */
	private void resetDataAndBackgroud() {
		beforeMealSugar = 0;
		afterMealSugar = 0;
		highPressure = 0;
		lowPressure = 0;
		plus = 0;
		plus_pickTime = "";
		sugar_pickTime = "";
		pressure_pickTime = "";
		lastSelectedPosition = 0;
		currentPosition = 0;
		boolean[] containers = initContainers;
		if(containers==null){
			containers = new boolean[] { true, true, true };
		}
		if(containers[0]){
			tv_catt_data_bloodSugar1.setText("");
			tv_catt_data_bloodSugar1.setBackgroundResource(sugar_bg);
			tv_catt_data_bloodSugar2.setText("");
			tv_catt_data_bloodSugar2.setBackgroundResource(sugar_bg);
			ll_catt_booldSugar_advise_pickTime.setVisibility(View.GONE);
		}
		if(containers[1]){
			tv_catt_data_pressture1.setText("");
			tv_catt_data_pressture1.setBackgroundResource(pressure_bg);
			tv_catt_data_pressture2.setText("");
			tv_catt_data_pressture2.setBackgroundResource(pressure_bg);
			ll_catt_pressure_advise_pickTime.setVisibility(View.GONE);
		}
		if(containers[2]){
			tv_catt_data_heartPlus.setText("");
			tv_catt_data_heartPlus.setBackgroundResource(puls_bg);
			ll_catt_plus_advise_pickTime.setVisibility(View.GONE);
		}
		TextAdapter adapter = (TextAdapter) gv_catt_other
				.getAdapter();
		adapter.notifyDataSetChanged();
	}
	/**
	 * 提交数据
	 */
	private void submitDataByChild() {
		List<HealthDataInfo> dataInfos = new ArrayList<HealthDataInfo>();
		String now = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		HealthDataInfo dataInfo = new HealthDataInfo();
		dataInfo.setBusinessDate(selectedDate);
		dataInfo.setCreateDate(now);
		// Grid position p is sent as index id p+6, the inverse of the mapping in
		// fillVariableWithResult. bodyState_pickTime stays null until a grid choice is confirmed.
		dataInfo.setIndexID(currentPosition+6);
		dataInfo.setIndexValue(1f);
		dataInfo.setMeasureTime(bodyState_pickTime);
		dataInfos.add(dataInfo);
		if (beforeMealSugar>0) {
			HealthDataInfo dataInfo1 = new HealthDataInfo();
			dataInfo1.setBusinessDate(selectedDate);
			dataInfo1.setCreateDate(now);
			dataInfo1.setIndexID(1);
			dataInfo1.setIndexValue(beforeMealSugar);
			dataInfo1.setMeasureTime(sugar_pickTime);
			dataInfo1.setIsNormal(sugar_be_isNormal);
			dataInfos.add(dataInfo1);
		} 
		if(afterMealSugar>0) {
			HealthDataInfo dataInfo1= new HealthDataInfo();
			dataInfo1.setBusinessDate(selectedDate);
			dataInfo1.setCreateDate(now);
			dataInfo1.setIndexID(2);
			dataInfo1.setIndexValue(afterMealSugar);
			dataInfo1.setMeasureTime(sugar_pickTime);
			dataInfo1.setIsNormal(sugar_af_isNormal);
			dataInfos.add(dataInfo1);
		}
		if (highPressure>0) {
			HealthDataInfo dataInfo1 = new HealthDataInfo();
			dataInfo1.setBusinessDate(selectedDate);
			dataInfo1.setCreateDate(now);
			dataInfo1.setIndexID(3);
			dataInfo1.setIndexValue((float) highPressure);
			dataInfo1.setMeasureTime(pressure_pickTime);
			dataInfo1.setIsNormal(pressure_high_isNormal);
			dataInfos.add(dataInfo1);

		} 
		if(lowPressure>0) {
			HealthDataInfo dataInfo1 = new HealthDataInfo();
			dataInfo1.setBusinessDate(selectedDate);
			dataInfo1.setCreateDate(now);
			dataInfo1.setIndexID(4);
			dataInfo1.setIndexValue((float) lowPressure);
			dataInfo1.setMeasureTime(pressure_pickTime);
			dataInfo1.setIsNormal(pressure_low_isNormal);
			dataInfos.add(dataInfo1);
		} 
		if(plus>0){
			HealthDataInfo dataInfo1 = new HealthDataInfo();
			dataInfo1.setBusinessDate(selectedDate);
			dataInfo1.setCreateDate(now);
			dataInfo1.setIndexID(5);
			dataInfo1.setIndexValue((float) plus);
			dataInfo1.setMeasureTime(plus_pickTime);
			dataInfo1.setIsNormal(plus_isNormal);
			dataInfos.add(dataInfo1);
		}
		if(dataInfos.size()>1){
			// Before submitting, deletes the cached SearchIndexInfo response for this user and
			// month. The key is built from the first two strings CommonUtil.getYearMonth returns
			// for currentDate.
			String[] start_end = CommonUtil.getYearMonth(currentDate);
			String str = "SearchIndexInfo"+getDataUserId()+start_end[0]+start_end[1];
			CacheUtils.deleteCacheFileByUrl(str);
			// UserID is the bundle's user, LastSyncTime is empty, IndexInfo is the record list and
			// OperID is the inherited userId. {CHILD_SUBMIT} selects the submit branch in onPost.
			AsyncWebRequest.getInstance("SubmitMergedData",
					new String[] { "UserID", "LastSyncTime", "IndexInfo","OperID" },
					new MyPostListener()).execute(
							new Object[][] { 
									{ getBundle().getInt("userId") , "", dataInfos,userId}, { CHILD_SUBMIT } });
			
		}else{
			CommonUtil.showToast("您尚未添加数据", Toast.LENGTH_SHORT);
		}
	}
	/**
	 * The grid position sent on submit. It is set by a loaded body-state record or a confirmed
	 * grid tap, and reset to 0 with the data.
	 */
	private int currentPosition = 0;
	public String bodyState_pickTime;
	private Bundle getBundle() {
		return getIntent().getBundleExtra("bundle");
	}
	/**
	 * With version_id 101 the bundle's user is used, otherwise the inherited userId.
	 */
	private int getDataUserId(){
		return version_id == 101?getBundle().getInt("userId"):userId;
	}
	/**
	 * 创建数据输入对话框视图
	 */
	private View initDataInputDialog(int addType, int id, DataDialogListener dataListener,String trim) {
		if (trim==null) {
			trim = "";
		}
		LayoutInflater inflater = (LayoutInflater) HealthApplication
				.getInstance().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(id, null);
		et_catt_data = (EditText) v.findViewById(R.id.et_catt_data);
		et_catt_data.setText(trim);
		et_catt_data.setSelection(et_catt_data.length());
		TextView tv_catt_noticeTile = (TextView) v
				.findViewById(R.id.tv_catt_noticeTile);
		TextView tv_catt_dataTile = (TextView) v
				.findViewById(R.id.tv_catt_dataTile);
		TextView tv_catt_datatips = (TextView) v
				.findViewById(R.id.tv_catt_datatips);
		iv_catt_soundBtn = (ImageView) v.findViewById(R.id.iv_catt_soundBtn);
		// The voice button is hidden while offline. When online, the recognizer is prepared now so
		// that the button can start listening at once.
		if(CommonUtil.isNetConnected(this)){
			initSpeechRecognizer();
		}else {
			iv_catt_soundBtn.setVisibility(View.GONE);
		}
		dataListener.setAddType(addType);
		iv_catt_soundBtn.setOnClickListener(dataListener);
		v.findViewById(R.id.tv_catt_dialogLeft)
				.setOnClickListener(dataListener);
		v.findViewById(R.id.tv_catt_dialogRight)
				.setOnClickListener(dataListener);
		switch (addType) {
		// The before-meal case keeps the layout's own titles and tips.
		case DataPickChildActivity.ADDTYPE_SUGAR_BEFOREMEAL:
			break;
		case DataPickChildActivity.ADDTYPE_SUGAR_AFTERMEAL:
			tv_catt_noticeTile.setText("添加血糖");
			tv_catt_dataTile.setText("餐后：");
			tv_catt_datatips.setText("参考范围值：3.9~9.4");
			break;
		case DataPickChildActivity.ADDTYPE_PLUS:
			tv_catt_noticeTile.setText("添加心率");
			tv_catt_dataTile.setText("心率：");
			// Pulse and pressure are limited to whole numbers. The sugar cases keep the layout's
			// input type, since isDataValid accepts decimal sugar values.
			et_catt_data.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_catt_datatips.setText("参考范围值：60~100次/分");
			break;
		case DataPickChildActivity.ADDTYPE_PRESSURE_HIGH:
			tv_catt_noticeTile.setText("添加血压");
			tv_catt_dataTile.setText("高压：");
			et_catt_data.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_catt_datatips.setText("参考范围值：90~140mmHg");
			break;
		case DataPickChildActivity.ADDTYPE_PRESSURE_LOW:
			tv_catt_noticeTile.setText("添加血压");
			tv_catt_dataTile.setText("低压：");
			et_catt_data.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_catt_datatips.setText("参考范围值：60~90mmHg");
			break;
		default:
			break;
		}
		return v;
	}
	/**
	 * 为添加数据建立语音识别器
	 */
	private void initSpeechRecognizer() {
		// The recognizer is built once and reused by later dialogs until onStop frees it.
		if (mIat == null) {
			// The app id is read from the "sound_app_id" meta value, with a fixed fallback when
			// that is null.
			String app_id = CommonUtil.getMetaValue(this, "sound_app_id");
			// 语音识别
			if(app_id==null){
				app_id = "YOUR_IFLYTEK_APP_ID";
			}
			SpeechUtility.createUtility(this, "appid="+app_id);
			mIat = SpeechRecognizer.createRecognizer(this, null);
			//设置听写参数
			mIat.setParameter("domain", "iat");
			mIat.setParameter("language", "zh_cn");
			mIat.setParameter("accent", "mandarin ");
			//设置语音前端点:音频静音超时时间，即用户多长时间不说话则当做超时处理
			mIat.setParameter("vad_bos", "5000");
			//设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
			mIat.setParameter("vad_eos", "1000");
			//设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
			mIat.setParameter("asr_ptt", "0");
			String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/iflytek/wavaudio.pcm";
			//设置音频保存路径
			mIat.setParameter("asr_audio_path",cacheDir);
		}
	}

	/**
	 * Collects the recognizer's partial results in sb and acts only on the last one of a session.
	 */
	private RecognizerListener mRecoListener = new RecognizerListener(){
		StringBuilder sb = new StringBuilder();
		//一般情况下会通过onResult接口多次返回结果，完整的识别内容是多次结果的累加；
		//isLast等于true时会话结束。
		public void onResult(RecognizerResult results, boolean isLast) {
			LogUtil.info(DataPickFragment.class, results.getResultString());
			String text = JsonParser.parseIatResult(results.getResultString());
			sb.append(text);
			if(isLast){
				iv_catt_soundBtn.clearAnimation();
				String trim = sb.toString();
				// Text that is not numeric goes through NumberUtils.numberCN2Arab. A result of 0
				// shows a "didn't catch that" toast but is still written into the field.
				if (!CommonUtil.isNumeric(trim)) {
					try {
						int number = NumberUtils.numberCN2Arab(trim);
						if (number==0) {
							CommonUtil.showToast("不好意思，没听清……请再试试", Toast.LENGTH_SHORT);
						}
						et_catt_data.setText(number+"");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					et_catt_data.setText(trim);
				}
				// The builder is emptied so the next listening session starts from an empty
				// string.
				sb.delete(0, sb.length());
				et_catt_data.setSelection(et_catt_data.length());
			}
		}

		public void onVolumeChanged(int volume) {
		}

		public void onBeginOfSpeech() {
			CommonUtil.showToast("请对着手机说出测量结果……", Toast.LENGTH_SHORT);
		}

		public void onEndOfSpeech() {
			// Stops the pulsing started on the voice button once speech ends.
			iv_catt_soundBtn.clearAnimation();
		}

		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}

		public void onError(SpeechError error) {
			error.getPlainDescription(true); //获取错误码描述
		}
	};
	/**
	 * 提交/添加数据侦听器
	 * 
	 * 
	 */
	public class DataDialogListener implements View.OnClickListener {

		private int addType;

		public void setAddType(int addType) {
			this.addType = addType;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_catt_dialogLeft:
				alertDialog.dismiss();
				break;
			case R.id.tv_catt_dialogRight:
				String trim = et_catt_data.getText().toString().trim();
				int result = isDataValid(trim, addType);
				// Only a valid value is stored and closes the dialog. Each error case shows a
				// toast and breaks out before the dismiss, so the dialog stays open for another
				// try.
				if (result > 0) {
					rememberUserInput(trim, addType);
				} else if (result==-1) {
					CommonUtil.showToast("您输入的值超出或低于合理范围，请重新输入", Toast.LENGTH_SHORT);
					break;
				} else if (result==-2) {// 高压不能小于低压
					CommonUtil.showToast("高压不能小于低压,请检查！", Toast.LENGTH_LONG, DataPickChildActivity.this);
					break;
				}else if (result==-3) {// 低压不能大于高压
					CommonUtil.showToast("低压不能大于高压,请检查！", Toast.LENGTH_LONG, DataPickChildActivity.this);
					break;
				}
				alertDialog.dismiss();
				break;
			case R.id.iv_catt_soundBtn:// 语音录入
				et_catt_data.setText(null);
				hideSoftkeyboard();
				// The recognizer may have been freed by onStop or never built while offline, so it
				// is rebuilt here before listening starts.
				initSpeechRecognizer();
				mIat.startListening(mRecoListener);
				// The button shrinks to 0.6 around its center and back, 300 ms per run, repeated
				// 20 times in reverse. That is 21 runs, about 6.3 s, unless speech ends first.
				myAnimation_Scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				myAnimation_Scale.setDuration(300);
				myAnimation_Scale.setRepeatCount(20);
				myAnimation_Scale.setRepeatMode(Animation.REVERSE);
				iv_catt_soundBtn.startAnimation(myAnimation_Scale);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The date shown when the picker opens, and the month whose cache is cleared on submit.
	 */
	private Date currentDate = new Date();
	private AdapterView.OnItemClickListener bodySelectlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
			// The view is stored before the confirm dialog because
			// OtherClicklistener reads myTextView when confirmed.
			myTextView = (MyTextView) view;
			View popView;
			if (myTextView.isChosed()) {
				popView = initStatusSelectDialog("是否要取消此项", 
						R.layout.dialog_status_chose_confirm_parent, new OtherClicklistener(parent,position));
			} else {
				popView = initStatusSelectDialog("是否要选中此项", 
						R.layout.dialog_status_chose_confirm_parent, new OtherClicklistener(parent,position));
			}
			alertDialog = DialogUtil.showDialog(
					DataPickChildActivity.this,popView, true);
		}

	};
	/**
	 * Confirms a body-state grid tap at position, using myTextView as stored by
	 * bodySelectlistener.
	 */
	private class OtherClicklistener implements View.OnClickListener{
		private int position;
		private AdapterView<?> parent;
		public OtherClicklistener(AdapterView<?> parent,int position) {
			this.parent = parent;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clears the previously selected child when a different item is picked, which keeps a
			// single item selected.
			if(position != lastSelectedPosition){
				parent.getChildAt(lastSelectedPosition).setSelected(false);
			}
			boolean chosed = myTextView.isChosed();
			myTextView.setSelected(!chosed);
			currentPosition = position;
			// Cancelling a chosen item falls back to position 0 and selects that child, so one
			// state is always chosen.
			if (chosed) {
				currentPosition = 0;
				parent.getChildAt(0).setSelected(true);
			}
			lastSelectedPosition = currentPosition;
			// Records the confirm time as the body state's measure time for the next submit.
			bodyState_pickTime = DateFormatUtils.format(new Date(), "HH:mm");
			alertDialog.dismiss();
		}
	}

	/**
	 * 创建状态选择确认对话框视图
	 */
	private View initStatusSelectDialog(String notice,int id,View.OnClickListener onClickListener) {
		LayoutInflater inflater = (LayoutInflater) HealthApplication
				.getInstance().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(id,
				null);
		TextView noticeView = (TextView) v
				.findViewById(R.id.tv_catt_NoticeContent);
		noticeView.setText(notice);
		TextView tv_catt_left = (TextView) v
				.findViewById(R.id.tv_catt_dialogLeft);
		TextView tv_catt_right  = (TextView) v
				.findViewById(R.id.tv_catt_dialogRight);
		tv_catt_right.setOnClickListener(onClickListener);
		tv_catt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		return v;
	}
	/**
	 * Handles every web response from this screen. The progress dialog is ended first, whichever
	 * request it was.
	 */
	private class MyPostListener extends OnPostListener {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, DataPickChildActivity.this);
			if (DataPickChildActivity.this.progressDialog != null) {
				DialogUtil.endProgressDialog(DataPickChildActivity.this.progressDialog);
			}
			// A "-3" result is ignored without any message, and a null result shows a "server
			// busy" toast.
			if (!"-3".equals(result)) {
				if (result!=null) {
					switch (requestTpye) {
					case GET_DATA:
						// The fetch result is a JSON array of HealthDataInfo. Each record updates
						// the fields before a single refreshView repaints them.
						List<HealthDataInfo> HealthDataArray = JSONArray.parseArray(result, HealthDataInfo.class);
						for (HealthDataInfo healthDataInfo : HealthDataArray) {
							fillVariableWithResult(healthDataInfo);
						}
						refreshView();
						break;
					case CHILD_SUBMIT:
						// Any response text containing "1" is counted as a successful submit.
						if (result.contains("1")) {
							CommonUtil.showToast("提交成功", Toast.LENGTH_SHORT);						
						} else {
							CommonUtil.showToast("提交失败", Toast.LENGTH_SHORT);
						}
						break;
					default:
						break;
					}
				}else{
					CommonUtil.showToast("服务器忙，请稍后再提交", Toast.LENGTH_SHORT);					
				}
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if(mIat!=null){
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}
	@Override
	public String setPageName() {
		return "子女数据采集";
	}

}
