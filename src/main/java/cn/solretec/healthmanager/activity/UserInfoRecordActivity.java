/*
 * Collects a user's personal details (name, phones, address, medical history, age, sex, birthday,
 * region, height, weight), validates them and uploads them with an asynchronous "SavePersonInfo"
 * web request. onCreate reads optional intent extras and picks one of two layouts by version_id,
 * and initView binds the widgets and, when a UserInfo arrives in the intent, fills both the
 * widgets and the string fields from it. Each picker is a MyPopupWindow whose choice comes back
 * through MyPickResultListener, which updates the display, the string fields later passed as the
 * picker's starting values, and the userInfo being built. Submitting runs saveUserInfo, then
 * gatherUserInfo, then mPostListener, which on a reply of "1" clears the cached profile and calls
 * showNextPage to route onward and finish.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.db.DialogCityDBUtil;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.view.VerticalRulerView;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.GetPickResultListener;
import cn.solretec.healthmanager.view.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class UserInfoRecordActivity extends BaseActivity {
	private EditText et_catt_name;
	private EditText et_catt_teleNum;
	private EditText et_catt_inputAddress;
	private TextView tv_catt_height;
	private TextView tv_catt_weight;
	/**
	 * These strings hold the current picker selections and are handed to each popup as its initial
	 * values; they start empty so a new form opens with nothing preselected.
	 */
	private String province = "";
	private String city = "";
	private String town = "";
	private String age = "";
	private String sex = "";
	private String year = "";
	private String month = "";
	private String day = "";
	private String height = "";
	private String weight = "";
	private Button bt_catt_submitUserInfo;

	private AlertDialog alertDialog;
	public boolean childHelpParent = false;

	// 父母版布局控件
	private TextView tv_catt_province;
	private TextView tv_catt_city;
	private TextView tv_catt_town;
	private TextView tv_catt_year;
	private TextView tv_catt_month;
	private TextView tv_catt_day;

	private TextView tv_catt_pickSex;
	private TextView tv_catt_pickAge;
	private TextView tv_catt_pickCity;
	private TextView tv_catt_pickDate;

	private EditText et_catt_medicalHistory;

	private TextView tv_catt_right;
	private EditText et_catt_cellNum;
	private UserInfo userInfo;
	private MyPopupWindow window;
	/**
	 * True when the "isFirstStarted" preference is missing or true; it decides the header buttons
	 * in initView and whether showNextPage opens MainActivity.
	 */
	private boolean isFirstStarted;

	// 记录从我的信息传来的用户信息
	private UserInfo nowUserInfo;
	/**
	 * areaDesc is split on '-' into province, city and district when prefilling; mobilePhone is
	 * used only when no UserInfo was passed; isNeedInfo makes gatherUserInfo return address, name
	 * and phone as result 1010.
	 */
	private String areaDesc, mobilePhone, hisName;
	private boolean isNeedInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty and is replaced by nowUserInfo in initView when one was passed, so edits
		// and the upload then go into that passed object.
		userInfo = new UserInfo();
		isFirstStarted = sharedPref.getBoolean("isFirstStarted", true);
		// getExtras() returns null when the intent has no extras, so the cast line throws and the
		// catch leaves nowUserInfo, areaDesc, mobilePhone and hisName null and isNeedInfo false.
		try {
			// 从我的信息传来的userinfo
			nowUserInfo = (UserInfo) getIntent().getExtras().getSerializable("userInfo");
			areaDesc = getIntent().getStringExtra("areaDesc");
			mobilePhone = getIntent().getStringExtra("mobilePhone");
			hisName = getIntent().getStringExtra("hisName");
			isNeedInfo = getIntent().getBooleanExtra("needInfo", false);
		} catch (Exception e) {
			LogUtil.info("当前状态为从引导页进入 ，没有传值");
			e.printStackTrace();
		}

		int layoutId;

		// Value 101 selects the childs layout and also reads childHelpParent; any other value
		// selects the parents layout, while initView binds layout-specific widgets only for 100 or
		// 101.
		if (version_id == 101) {
			layoutId = R.layout.activity_userinfo_record_childs;
			childHelpParent = getIntent().getBooleanExtra("childHelpParent", false);
		} else {
			layoutId = R.layout.activity_userinfo_record_parents;
		}
		setContentView(layoutId);

		initView(version_id);

	}

	private void initView(int version_id) {

		// 对于两个布局都有的
		tv_catt_pickAge = (TextView) findViewById(R.id.tv_catt_pickAge);
		// 姓名
		et_catt_name = (EditText) findViewById(R.id.et_catt_name);
		// 移动手机
		et_catt_cellNum = (EditText) findViewById(R.id.et_catt_cellNum);

		// Revalidates the cell number each time this field loses focus, updating validCellNum.
		et_catt_cellNum.setOnFocusChangeListener(editeFocusChangelistener);

		// When started with the registration action, the registered number is shown and made
		// non-focusable so it cannot be edited here.
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals("cn.solretec.healthmanager.activity.RegistActivity")) {
			et_catt_cellNum.setText(getIntent().getStringExtra("cellNum"));

			// 如果是注册发过来的才要让读的
			et_catt_cellNum.setFocusable(false);
		}
		// Coming from remote assist or the user center also locks the cell field; its text then
		// comes from the prefill further down.
		if (getIntent().getStringExtra("formOtherPage") != null
				&& (getIntent().getStringExtra("formOtherPage").equals("formRemoteAssist")
						|| getIntent().getStringExtra("formOtherPage").equals("formUserCenter"))) {
			et_catt_cellNum.setFocusable(false);
		}

		// 固定电话
		et_catt_teleNum = (EditText) findViewById(R.id.et_catt_teleNum);

		// 既往疾病史
		et_catt_medicalHistory = (EditText) findViewById(R.id.et_catt_medicalHistory);
		// 详细地址
		et_catt_inputAddress = (EditText) findViewById(R.id.et_catt_inputAddress);
		// 提交信息
		bt_catt_submitUserInfo = (Button) findViewById(R.id.bt_catt_submitUserInfo);
		bt_catt_submitUserInfo.setOnClickListener(this);

		if (hisName != null) {
			((TextView) (findViewById(R.id.tv_catt_title))).setText(hisName + "的个人信息");
		}

		// 身高按钮
		tv_catt_height = (TextView) findViewById(R.id.tv_catt_height);
		tv_catt_height.setOnClickListener(this);

		// 体重按钮
		tv_catt_weight = (TextView) findViewById(R.id.tv_catt_weight);
		tv_catt_weight.setOnClickListener(this);

		// The parents layout shows province, city, town, year, month and day in separate views and
		// takes sex from a radio group instead of a popup.
		if (version_id == 100) {
			tv_catt_year = (TextView) findViewById(R.id.tv_catt_year);
			tv_catt_city = (TextView) findViewById(R.id.tv_catt_city);
			tv_catt_day = (TextView) findViewById(R.id.tv_catt_day);

			tv_catt_province = (TextView) findViewById(R.id.tv_catt_province);
			tv_catt_town = (TextView) findViewById(R.id.tv_catt_town);

			tv_catt_month = (TextView) findViewById(R.id.tv_catt_month);

			RadioGroup rg_catt_sexgroup = (RadioGroup) findViewById(R.id.rg_catt_sexgroup);
			rg_catt_sexgroup.setOnCheckedChangeListener(radioChangeListener);
			RadioButton rb_catt_male = (RadioButton) findViewById(R.id.rb_catt_male);
			RadioButton rb_catt_female = (RadioButton) findViewById(R.id.rb_catt_female);

			LinearLayout ll_catt_pickDate = (LinearLayout) findViewById(R.id.ll_catt_pickDate);
			ll_catt_pickDate.setOnClickListener(this);

			LinearLayout ll_catt_pickCity = (LinearLayout) findViewById(R.id.ll_catt_pickCity);
			ll_catt_pickCity.setOnClickListener(this);

			tv_catt_pickAge.setOnClickListener(this);

			tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
			tv_catt_right.setVisibility(View.GONE);
			findViewById(R.id.tv_catt_left).setOnClickListener(this);

			tv_catt_right.setOnClickListener(this);

			// After the first start the bottom button is hidden and the header item becomes "完成"
			// with a divider; onClick compares against that exact text to choose saving over
			// opening MainActivity.
			if (!isFirstStarted) {
				bt_catt_submitUserInfo.setVisibility(View.GONE);
				tv_catt_right.setText("完成");
				Drawable drawable = getResources().getDrawable(R.drawable.line_vertical_login_parent);
				// setCompoundDrawables draws with the bounds already set on the drawable, so they
				// are set to its intrinsic size first.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				tv_catt_right.setCompoundDrawables(drawable, null, null, null);
				tv_catt_right.setCompoundDrawablePadding(VerticalRulerView.dip2px(this, 8));
				tv_catt_right.setVisibility(View.VISIBLE);
			}

			if (nowUserInfo != null) {
				// 补充个人信息
				userInfo = nowUserInfo;

				// Birthday is split on '-', e.g. "1950-03-08" gives year "1950", month "03", day
				// "08"; fewer than three parts leaves the date fields empty.
				String[] dateInfos = nowUserInfo.getBirthday().split("-");
				if (dateInfos.length > 2) {
					tv_catt_month.setText(dateInfos[1]);
					month = dateInfos[1];
					tv_catt_year.setText(dateInfos[0]);
					year = dateInfos[0];
					tv_catt_day.setText(dateInfos[2]);
					day = dateInfos[2];
				}
				// For example "A-B-C" gives province A, city B and town C, both on screen and as
				// the city picker's starting values.
				if (areaDesc != null) {
					String[] cityInfos = areaDesc.split("-");
					tv_catt_city.setText(cityInfos[1]);
					city = cityInfos[1];
					tv_catt_province.setText(cityInfos[0]);
					province = cityInfos[0];
					tv_catt_town.setText(cityInfos[2]);
					town = cityInfos[2];
				}

				et_catt_inputAddress.setText(nowUserInfo.getAddress());
				et_catt_name.setText(nowUserInfo.getUserName());
				et_catt_cellNum.setText(nowUserInfo.getMobilePhone());
				et_catt_teleNum.setText(nowUserInfo.getHomePhone());
				et_catt_medicalHistory.setText(nowUserInfo.getMedicalHistory());

				tv_catt_pickAge.setText(nowUserInfo.getAge());

				height = nowUserInfo.getHeight();
				weight = nowUserInfo.getWeight();

				// The unit suffix is added only for a non-empty value; otherwise the view keeps
				// its layout text.
				if (height != null && !"".equals(height)) {
					tv_catt_height.setText(nowUserInfo.getHeight() + " cm");
				}
				if (weight != null && !"".equals(weight)) {
					tv_catt_weight.setText(nowUserInfo.getWeight() + " kg");

				}
				age = nowUserInfo.getAge();

				// Sex "1" checks male and any other value, null included, checks female; because
				// radioChangeListener is already attached, this also writes the code back into
				// userInfo.
				if ("1".equals(nowUserInfo.getSex())) {
					rb_catt_male.setChecked(true);
				} else {
					rb_catt_female.setChecked(true);
				}
			} else if (mobilePhone != null) {
				et_catt_cellNum.setText(mobilePhone);
			}
		} else if (version_id == 101) {
			// The childs layout uses clickable rows that open popups for sex, age, city and date,
			// with one text view per row showing the whole value.
			findViewById(R.id.rl_catt_pickSex).setOnClickListener(this);
			tv_catt_pickSex = (TextView) findViewById(R.id.tv_catt_pickSex);
			findViewById(R.id.rl_catt_pickAge).setOnClickListener(this);

			findViewById(R.id.rl_catt_pickCity).setOnClickListener(this);
			tv_catt_pickCity = (TextView) findViewById(R.id.tv_catt_pickCity);

			findViewById(R.id.rl_catt_pickDate).setOnClickListener(this);
			tv_catt_pickDate = (TextView) findViewById(R.id.tv_catt_pickDate);

			if (nowUserInfo != null) {
				// 补充个人信息
				userInfo = nowUserInfo;

				// The full birthday string is shown as is, and its parts are kept only as the date
				// picker's initial values.
				String birthday = nowUserInfo.getBirthday();
				tv_catt_pickDate.setText(birthday);
				String[] dateInfos = birthday.split("-");
				if (dateInfos.length > 2) {
					month = dateInfos[1];
					year = dateInfos[0];
					day = dateInfos[2];
				}
				if (areaDesc != null) {
					tv_catt_pickCity.setText(areaDesc);
					String[] cityInfos = areaDesc.split("-");
					city = cityInfos[1];
					province = cityInfos[0];
					town = cityInfos[2];
				}

				et_catt_inputAddress.setText(nowUserInfo.getAddress());
				et_catt_name.setText(nowUserInfo.getUserName());
				et_catt_cellNum.setText(nowUserInfo.getMobilePhone());
				et_catt_teleNum.setText(nowUserInfo.getHomePhone());
				et_catt_medicalHistory.setText(nowUserInfo.getMedicalHistory());

				tv_catt_pickAge.setText(nowUserInfo.getAge());

				height = nowUserInfo.getHeight();
				weight = nowUserInfo.getWeight();

				if (height != null && !"".equals(height)) {
					tv_catt_height.setText(nowUserInfo.getHeight() + " cm");
				}
				if (weight != null && !"".equals(weight)) {
					tv_catt_weight.setText(nowUserInfo.getWeight() + " kg");

				}
				age = nowUserInfo.getAge();
				// Here sex holds the display text "男" or "女", which is the sex picker's initial
				// value; userInfo keeps its own code.
				if ("1".equals(nowUserInfo.getSex())) {
					tv_catt_pickSex.setText("男");
					sex = "男";
				} else {
					tv_catt_pickSex.setText("女");
					sex = "女";
				}
			} else if (mobilePhone != null) {
				et_catt_cellNum.setText(mobilePhone);
			}
			// The back button appears only after the first start, so the first-run form has no way
			// back through this view.
			if (!isFirstStarted) {
				TextView tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
				tv_catt_left.setVisibility(View.VISIBLE);
				tv_catt_left.setOnClickListener(this);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_catt_submitUserInfo:
			saveUserInfo();
			break;

		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			// Relies on the label set in initView; any other text, including the layout default,
			// opens MainActivity without saving.
			if ("完成".equals(tv_catt_right.getText())) {
				saveUserInfo();
				CommonUtil.closeKeyBoard(UserInfoRecordActivity.this);
			} else {
				startActivity(new Intent(UserInfoRecordActivity.this, MainActivity.class));
			}
			break;

		// 选择性别
		case R.id.rl_catt_pickSex:

			// Each picker case closes the keyboard, builds a new popup with its layout id,
			// version_id and the current values, and shows it at the bottom of R.id.main; window
			// keeps the latest one so onKeyDown can dismiss it.
			CommonUtil.closeKeyBoard(UserInfoRecordActivity.this);
			window = new MyPopupWindow(UserInfoRecordActivity.this, new MyPickResultListener(),
					R.layout.pick_sex_layout, version_id, null, new String[] { sex });
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 选择年龄
		case R.id.rl_catt_pickAge:
		case R.id.tv_catt_pickAge:
			CommonUtil.closeKeyBoard(UserInfoRecordActivity.this);
			window = new MyPopupWindow(UserInfoRecordActivity.this, new MyPickResultListener(),
					R.layout.pick_age_layout, version_id, null, new String[] { age });
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 选择城市
		case R.id.rl_catt_pickCity:
		case R.id.ll_catt_pickCity:
			CommonUtil.closeKeyBoard(UserInfoRecordActivity.this);
			window = new MyPopupWindow(UserInfoRecordActivity.this, new MyPickResultListener(),
					R.layout.pick_citiy_layout, version_id, null, new String[] { province, city, town });
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		// 选择出生日期
		case R.id.rl_catt_pickDate:
		case R.id.ll_catt_pickDate:
			CommonUtil.closeKeyBoard(UserInfoRecordActivity.this);
			window = new MyPopupWindow(UserInfoRecordActivity.this, new MyPickResultListener(),
					R.layout.pick_birthday_layout, version_id, null, new String[] { year, month, day });
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.tv_catt_height:
			CommonUtil.closeKeyBoard(UserInfoRecordActivity.this);
			window = new MyPopupWindow(UserInfoRecordActivity.this, new MyPickResultListener(),
					R.layout.pick_height_layout, version_id, null, new String[] { height });
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.tv_catt_weight:
			CommonUtil.closeKeyBoard(UserInfoRecordActivity.this);
			window = new MyPopupWindow(UserInfoRecordActivity.this, new MyPickResultListener(),
					R.layout.pick_weight_layout, version_id, null, new String[] { weight });
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * In the parents layout a first start leads to MainActivity, and a later start from
	 * "formCommonTool" leads to GoHomeActivity with address and landline; the childs layout goes
	 * to MainActivity only on first start.
	 */
	private void showNextPage() {
		if (version_id == 100) {
			if (isFirstStarted) {
				startActivity(new Intent(UserInfoRecordActivity.this, MainActivity.class));
			} else if ("formCommonTool".equals(getIntent().getStringExtra("formOtherPage"))) {
				Intent intent = new Intent(UserInfoRecordActivity.this, GoHomeActivity.class);
				intent.putExtra("address_homePhone",
						new String[] { userInfo.getAddress(), userInfo.getHomePhone() });
				startActivity(intent);
			}

		} else {
			if (isFirstStarted) {
				startActivity(new Intent(UserInfoRecordActivity.this, MainActivity.class));
			}

		}
		// When isNeedInfo is set, result 1010 was already set in gatherUserInfo, and skipping
		// setResult(1) keeps it from being overwritten.
		if (!isNeedInfo)
			setResult(1);
		finish();
	}

	/**
	 * Shared by the focus listener and saveUserInfo; saveUserInfo recomputes both before reading
	 * them.
	 */
	private boolean validCellNum;
	protected boolean validPhoneNum = true;

	/**
	 * 检查用户填写的数据,若合法则上传用户信息【检查电话、手机号码，是否有必填项】
	 */
	private void saveUserInfo() {
		// 检测是否网络连接

		if (!CommonUtil.isNetConnected(this)) {

			// Right button closes the dialog; left button closes it only once a connection exists,
			// so it stays up until the network returns, and no validation runs.
			alertDialog = DialogUtil.showNetConnectionDialog(this, version_id, new OnCallBackListener() {

				@Override
				public void clickRightButton() {
					alertDialog.dismiss();
				}

				@Override
				public void clickLeftButton() {
					if (CommonUtil.isNetConnected(UserInfoRecordActivity.this))
						alertDialog.dismiss();
				}

			});
			return;
		} else {
			// 检查手机号码和固定电话
			validCellNum = CommonUtil.checkCellPhone(et_catt_cellNum.getText().toString().trim());
			String phone = et_catt_teleNum.getText().toString().trim();
			// 固定电话为非必填
			if (phone.isEmpty()) {
				validPhoneNum = true;
			} else {
				validPhoneNum = CommonUtil.checkPhone(phone);

			}
			// 检查是否有必填项为空
			if (!isUserCompleted()) {
				CommonUtil.showToast("请填完带*的项目后再点确认", Toast.LENGTH_SHORT);
			} else if (!validCellNum) {
				CommonUtil.showToast("手机号码格式不正确", Toast.LENGTH_SHORT);
			} else if (!validPhoneNum) {
				CommonUtil.showToast("固定电话格式不正确", Toast.LENGTH_SHORT);
			} else {
				gatherUserInfo();
			}

		}

	}

	/*
	 * 检测所有必填项是否完成
	 */
	private boolean isUserCompleted() {
		// The parents layout requires name, age, cell number, city and address; the other layout
		// requires the same except city. Landline, medical history, birthday, height and weight
		// are never required.
		boolean result = false;
		if (version_id == 100) {
			if (et_catt_name.getText().toString().trim().length() == 0
					|| tv_catt_pickAge.getText().toString().trim().length() == 0
					|| et_catt_cellNum.getText().toString().trim().length() == 0
					|| tv_catt_city.getText().toString().trim().length() == 0
					|| et_catt_inputAddress.getText().toString().trim().length() == 0) {

			} else {
				result = true;
			}
		} else {
			if (et_catt_name.getText().toString().trim().length() == 0
					|| tv_catt_pickAge.getText().toString().trim().length() == 0
					|| et_catt_cellNum.getText().toString().trim().length() == 0
					|| et_catt_inputAddress.getText().toString().trim().length() == 0) {

			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 收集用户的输入信息并上传
	 */
	private void gatherUserInfo() {
		// For remote assist the userId extra, defaulting to -1, replaces userId; that value is
		// also used for the upload and the cache key cleared on success.
		String fromOther = getIntent().getStringExtra("formOtherPage");

		if ("formRemoteAssist".equals(fromOther)) {
			userId = getIntent().getIntExtra("userId", -1);
		}
		userInfo.setUserID(userId + "");
		userInfo.setUserName(et_catt_name.getText().toString().trim());
		userInfo.setMobilePhone(et_catt_cellNum.getText().toString().trim());
		userInfo.setAddress(et_catt_inputAddress.getText().toString().trim());
		userInfo.setHomePhone(et_catt_teleNum.getText().toString().trim());
		userInfo.setMedicalHistory(et_catt_medicalHistory.getText().toString().trim());
		// Height and weight come from the pickers or the prefill; sex, age, birthday and region
		// IDs were already written into userInfo by the pickers or the radio group.
		userInfo.setHeight(height);
		userInfo.setWeight(weight);
		// The three two-digit IDs are joined into one code, e.g. "11"+"01"+"02" gives "110102",
		// and the first matching area's description with '-' removed is put before the address; if
		// the lookup throws, familyAddr stays null and the database is still shut in finally.
		if (isNeedInfo) {
			String familyAddr = null;
			// 遍历城市数据表，获取所填政区的完整描述信息，与详细地址拼接成新地址，返回给上一页面。
			try {
				// 根据代码查数据库
				DialogCityDBUtil.initDialogCityDB(this);
				String areaDesc = DialogCityDBUtil.getAreaInfoByCode(this,
						userInfo.getProvinceID() + userInfo.getCityID() + userInfo.getDistrictID()).get(0)
						.getDesc();
				familyAddr = areaDesc.replace("-", "") + userInfo.getAddress();
			} catch (Exception e) {
				LogUtil.info(UserInfoListActivity.class, "数据异常" + e.toString());
				e.printStackTrace();
			} finally {
				DialogCityDBUtil.shutDownDatabase();
			}
			Intent data = new Intent();
			data.putExtra("familyAddr", familyAddr);
			data.putExtra("username", userInfo.getUserName());
			data.putExtra("phonenum", userInfo.getMobilePhone());
			// The result is set before uploading, but the page closes only after a successful
			// upload through showNextPage.
			setResult(1010, data);
		}

		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		userInfos.add(userInfo);
		// The request takes a list holding this single UserInfo, wrapped as the one argument of
		// the call.
		AsyncWebRequest.getInstance("SavePersonInfo", MyConst.submitUserInfo_args, mPostListener).execute(
				new Object[][] { new Object[] { userInfos } });

	}

	/**
	 * A null result shows a server error, "1" is success, and any other reply shows a failure
	 * toast and leaves the form open for another try.
	 */
	OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, UserInfoRecordActivity.this);
			if (result == null) {
				CommonUtil.showToast("服务器响应异常,请检查网络", Toast.LENGTH_SHORT);
			} else if ("1".equals(result)) {
				CommonUtil.showToast("提交成功", Toast.LENGTH_SHORT);
				// Marks the profile as submitted and deletes the cache entry keyed "GetPersonInfo"
				// plus userId, so the next profile read fetches fresh data.
				sharedPref.edit().putBoolean("isUserInfoSubmited", true).commit();

				// 提交成功后删除个人信息缓存，以便重新获取
				CacheUtils.deleteCacheFileByUrl("GetPersonInfo" + userId);
				showNextPage();

			} else {
				CommonUtil.showToast("提交失败", Toast.LENGTH_SHORT);

			}

		}
	};
	/**
	 * Female stores "0" and any other checked id stores "1", the same coding initView reads when
	 * prefilling.
	 */
	private RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rb_catt_female) {
				userInfo.setSex("0");
			} else {
				userInfo.setSex("1");
			}
		}
	};

	/**
	 * 弹出窗口选择结果回调
	 */
	class MyPickResultListener implements GetPickResultListener {

		/**
		 * results[0] is the chosen display text; for the city picker results[1] is a six-digit
		 * area code. Each case updates the view, the field used as the next initial value, and
		 * userInfo where needed.
		 */
		@Override
		public void onGetResult(Object[] results, int layoutId) {
			// An empty result changes nothing and only asks the user to try again.
			if (results.length > 0) {
				switch (layoutId) {
				case R.layout.pick_sex_layout:
					tv_catt_pickSex.setText((String) results[0]);
					sex = (String) results[0];
					if ("男".equals(results[0])) {
						userInfo.setSex("1");
					} else {
						userInfo.setSex("0");
					}
					break;
				case R.layout.pick_age_layout:
					tv_catt_pickAge.setText((String) results[0]);
					userInfo.setAge((String) results[0]);
					age = (String) results[0];
					break;
				case R.layout.pick_citiy_layout:

					// In the parents layout the stored "currentCity" is the city part, unless it
					// contains "辖"; then it is the district when the province contains "省", else
					// the province. E.g. "X省-Y辖-Z" gives Z.
					String[] cityInfos = ((String) results[0]).split("-");
					if (version_id == 100) {
						tv_catt_province.setText(cityInfos[0]);
						tv_catt_city.setText(cityInfos[1]);
						tv_catt_town.setText(cityInfos[2]);
						String currentCity;
						if (cityInfos[1].contains("辖")) {
							if (cityInfos[0].contains("省")) {
								currentCity = cityInfos[2];
							} else {
								currentCity = cityInfos[0];
							}
						} else {
							currentCity = cityInfos[1];
						}
						sharedPref.edit().putString("currentCity", currentCity).commit();
					} else {
						tv_catt_pickCity.setText((String) results[0]);
					}

					province = cityInfos[0];
					city = cityInfos[1];
					town = cityInfos[2];

					// The code is cut into two-digit parts, e.g. "110102" gives province "11",
					// city "01", district "02", which gatherUserInfo later joins for the area
					// lookup.
					userInfo.setProvinceID(((String) results[1]).substring(0, 2));
					userInfo.setCityID(((String) results[1]).substring(2, 4));
					userInfo.setDistrictID(((String) results[1]).substring(4, 6));
					break;
				case R.layout.pick_birthday_layout:
					// The date is split the same way as in initView, so the display, the picker
					// fields and the stored birthday stay in step.
					String[] dateInfos = ((String) results[0]).split("-");
					if (version_id == 100) {
						tv_catt_month.setText(dateInfos[1]);
						tv_catt_year.setText(dateInfos[0]);
						tv_catt_day.setText(dateInfos[2]);
					} else {
						tv_catt_pickDate.setText((String) results[0]);
					}
					year = dateInfos[0];
					month = dateInfos[1];
					day = dateInfos[2];

					userInfo.setBirthday((String) results[0]);
					break;
				case R.layout.pick_height_layout:
					// Height and weight are kept only in the fields here; gatherUserInfo copies
					// them into userInfo at submit time.
					height = (String) results[0];
					tv_catt_height.setText(height + " cm");

					break;
				case R.layout.pick_weight_layout:
					weight = (String) results[0];
					tv_catt_weight.setText(weight + " kg");

					break;
				default:
					break;
				}

			} else {
				Toast.makeText(getApplicationContext(), "没有选上，再试一次吧", Toast.LENGTH_LONG).show();

			}

		}

	}

	/**
	 * 重写返回键方法
	 * 
	 * <p>
	 * 弹出窗口显示时按返回键关闭弹出窗口
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open picker and consumes the key; otherwise the normal back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && window != null && window.isShowing()) {
			window.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String setPageName() {

		return "个人信息填写或修改";
	}

	/******************************************************************************/
	/**
	 * 手机、固定电话 失去焦点时检查填写内容是否合法
	 */
	View.OnFocusChangeListener editeFocusChangelistener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Runs only on losing focus; an empty landline leaves the previous validPhoneNum as it
			// was.
			if (hasFocus == false) {
				String cellPhone;
				switch (v.getId()) {
				case R.id.et_catt_cellNum:
					EditText cellNum = (EditText) v;
					cellPhone = cellNum.getText().toString().trim();
					validCellNum = CommonUtil.checkCellPhone(cellPhone);
					break;
				case R.id.et_catt_teleNum:
					EditText phoneNum = (EditText) v;
					String phone = phoneNum.getText().toString().trim();
					if (!phone.isEmpty()) {
						validPhoneNum = CommonUtil.checkPhone(phone);
					}
					break;

				}
			}
		}
	};
}
