/*
 * Runs phone-number registration as two server round trips chained through one callback class.
 * Tapping the code button checks the network and the number, then asks the server whether the
 * number has an account. Only on a -1 reply does it start a 60-second countdown and request a
 * verification code. Tapping the register button checks the number and the code and submits them;
 * on a reply of 1 it sends a filled UserInfo to RegisterUser, whose JSON reply is saved to shared
 * preferences before moving to the user info screen. validCellNum and progressDialog are shared
 * between the click handlers and MyPostListener, so the number is stored before each request is
 * sent.
 */
package cn.solretec.healthmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import java.util.List;

public class RegistActivity extends BaseActivity {
	private EditText et_catt_invitationCode;// 推广码
	private EditText et_catt_cellNum;// 手机号
	private EditText et_catt_verfyCode;// 验证码
	private CheckBox cb_catt_acceptMark; // 相互承诺
	private Button bt_catt_getVerifyCode;// 获取验证码
	private Button bt_catt_doRegist;// 注册按钮
	/**
	 * Last number that passed checkCellPhone. The callbacks read it to request the code, build the
	 * UserInfo and save preferences, so it must be set before each request goes out.
	 */
	private String validCellNum = "";
	/**
	 * Read from the isFirstStarted preference, default true. When true the register button reads
	 * 下一步, and in version 100 the guide text changes and the right title button stays visible.
	 */
	private boolean isFirstStarted;
	private AlertDialog progressDialog;
	private AlertDialog alertDialog;
	private TimeCount timeCount;

	/**
	 * Request codes go in the second row of each AsyncWebRequest argument array, and
	 * MyPostListener.onPost switches on them to tell which reply arrived.
	 */
	private static final int REQUEST_GETCODE = 1001;
	private static final int REQUEST_REGIST = 1002;
	private static final int SUBMIT_PHONE_CODE = 1003;
	private static final int SUBMIT_PHONE = 1004;
	private String codeBtnText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 101 loads the child layout and 100 the parent layout; any other value sets no content
		// view.
		switch (version_id) {
		case 101:
			setContentView(R.layout.activity_regist_child);
			break;
		case 100:
			setContentView(R.layout.activity_regist_parent);
			break;
		}
		isFirstStarted = sharedPref.getBoolean("isFirstStarted", true);
		initView();
	}

	private void initView() {
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_catt_title)).setText("用户注册");
		et_catt_invitationCode = (EditText) findViewById(R.id.et_catt_invitationCode);
		et_catt_cellNum = (EditText) findViewById(R.id.et_catt_cellNum);
		bt_catt_doRegist = (Button) findViewById(R.id.bt_catt_doRegist);
		bt_catt_doRegist.setOnClickListener(this);
		bt_catt_getVerifyCode = (Button) findViewById(R.id.bt_catt_getVerifyCode);
		bt_catt_getVerifyCode.setOnClickListener(this);
		et_catt_verfyCode = (EditText) findViewById(R.id.et_catt_verfyCode);
		et_catt_verfyCode.addTextChangedListener(watcher);
		cb_catt_acceptMark = (CheckBox) findViewById(R.id.cb_catt_acceptMark);
		cb_catt_acceptMark
				.setOnCheckedChangeListener(new MyCheckChangeListener());
		// 声明按钮
		findViewById(R.id.tv_catt_ploicy).setOnClickListener(this);

		TextView title_right_view = (TextView) findViewById(R.id.tv_catt_right);

		title_right_view.setOnClickListener(this);
		// 登录按钮
		TextView tv_catt_goLogin = (TextView) findViewById(R.id.tv_catt_goLogin);
		// 默认隐藏
		if (this.getIntent()
				.getBooleanExtra("show_to_login", false))
			tv_catt_goLogin.setVisibility(View.VISIBLE);
		tv_catt_goLogin.setOnClickListener(this);
		TextView tv_catt_guide = (TextView) findViewById(R.id.tv_catt_guide);
		switch (version_id) {
		case 101:
			title_right_view.setVisibility(View.GONE);
			if (isFirstStarted) {
				bt_catt_doRegist.setText("下一步");
			}
			// Enables register only if six or more code characters are already typed; the checkbox
			// is not consulted here.
			setChildBtnAble();
			break;
		case 100:
			if (isFirstStarted) {
				bt_catt_doRegist.setText("下一步");
				tv_catt_guide.setText(getResources().getString(
						R.string.getpwd_guide2));
			} else {
				title_right_view.setVisibility(View.GONE);
			}
			setParentBtnAble();
			break;
		}
	}

	/**
	 * Rereads the first-start flag and reruns initView, so button text and visibility follow the
	 * current flag when the activity receives a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 获取标识，判断是否是第一次启动
		isFirstStarted = sharedPref.getBoolean("isFirstStarted", true);
		// 初始化界面状态
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
			break;
		case R.id.bt_catt_getVerifyCode: {// 获取验证码
			getVerifyCode();
		}

			break;
		case R.id.bt_catt_doRegist: {// 确认并注册
			// Unlike checkNetConnect, this dialog's left button only dismisses once the network is
			// back, and it does not resubmit.
			if (!CommonUtil.isNetConnected(this)) {
				alertDialog = DialogUtil.showNetConnectionDialog(this,
						version_id, new OnCallBackListener() {
							@Override
							public void clickLeftButton() {
								if (CommonUtil.isNetConnected(RegistActivity.this))
									alertDialog.dismiss();
							}

							@Override
							public void clickRightButton() {
								alertDialog.dismiss();
							}
						});

				return;
			}
			// 验证手机号
			String userInput = et_catt_cellNum.getText().toString().trim();
			boolean validatePhoneNum = CommonUtil.checkCellPhone(userInput);
			if (!validatePhoneNum) {
				CommonUtil.showToast("手机号不正确", Toast.LENGTH_SHORT);
				return;
			} else {
				validCellNum = userInput;
			}
			// 获取验证码并验证
			String code = et_catt_verfyCode.getText().toString().trim();
			// The code is checked locally before sending; the server's verdict on its value comes
			// back in the SUBMIT_PHONE_CODE branch.
			boolean validateCode = CommonUtil.isValidateCode(code);
			if (validateCode) {
				progressDialog = DialogUtil.startProgressDialog(
						RegistActivity.this, R.layout.progress_dialog, "正在提交信息");
				// Sends the number and the code together. A reply of 1 in the SUBMIT_PHONE_CODE
				// branch triggers the actual registration.
				AsyncWebRequest.getInstance("CheckRandomNumber",
						MyConst.argNameSubmitCode, new MyPostListener())
						.execute(new Object[][] {
								{ validCellNum, code },
								{ SUBMIT_PHONE_CODE } });
			} else {
				CommonUtil.showToast("请输入正确的验证码",
						Toast.LENGTH_LONG);
			}
		}
			break;
		case R.id.tv_catt_ploicy:// 声明
			startActivity(new Intent(this, StatementActivity.class));
			break;
		case R.id.tv_catt_goLogin: {// 已有账号
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("fromRegist", "fromRegist");
			startActivity(intent);
		}
			break;

		}
	}
	
	/**
	 * Checks the network, then validates the trimmed number and stores it in validCellNum before
	 * asking the server about it. An invalid number only shows a toast.
	 */
	private void getVerifyCode() {
		// 判断是否联网
		if (!checkNetConnect()) {
			return;
		}
		// 验证手机号
		boolean validatePhoneNum = CommonUtil
				.checkCellPhone(et_catt_cellNum.getText().toString()
						.trim());
		if (validatePhoneNum) {
			validCellNum = et_catt_cellNum.getText().toString().trim();
			progressDialog = DialogUtil.startProgressDialog(
					RegistActivity.this, R.layout.progress_dialog, "正在提交信息");
			// Looks up the user id for the number. The SUBMIT_PHONE branch treats -1 as
			// unregistered and only then requests a code.
			AsyncWebRequest.getInstance("GetUserIDByAccount",
					new String[]{"AcountID"},
					new MyPostListener()).execute(
					new Object[][] { { validCellNum },
							{ SUBMIT_PHONE } });
		} else {
			CommonUtil.showToast("请输入正确的手机号",
					Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 检查网络状态
	 */
	private boolean checkNetConnect(){
		// Returns false and shows a dialog when offline. Its left button dismisses and calls
		// getVerifyCode again, which reruns this check, so the dialog reappears until the network
		// returns or the right button is chosen.
		if (!CommonUtil.isNetConnected(this)) {
			alertDialog = DialogUtil.showNetConnectionDialog(this,
					version_id, new OnCallBackListener() {
						@Override
						public void clickLeftButton() {
							alertDialog.dismiss();
							// 重试
							getVerifyCode();
						}

						@Override
						public void clickRightButton() {
							alertDialog.dismiss();
						}
					});
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 初始化推送服务
	 */
	private void initPush() {
		// Starts push with the api_key meta value, or a fixed fallback when it is absent. It then
		// registers a notification builder under id 1, whose layout and view ids are looked up by
		// name in this package; getIdentifier yields 0 for a name it cannot find.
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		// 通知栏提醒设置
		String api_key = CommonUtil.getMetaValue(this, "api_key");
		if (api_key == null)
			api_key = "YOUR_BAIDU_PUSH_API_KEY";
		PushManager.startWork(getApplicationContext(),
				0, api_key);
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				this, resource.getIdentifier("notification_custom_builder",
						"layout", pkgName), resource.getIdentifier(
						"notification_icon", "id", pkgName), resource
						.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		// Tapped notifications clear themselves and use the default sound and vibration.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	public String setPageName() {
		return version_id == 101 ? "子女注册界面" : "老人注册界面";
	}

	// 验证码输入且勾选承诺后注册按钮才能点击
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// length > 5 means six or more characters. Typing the sixth digit with the box checked
			// enables the button, and deleting one disables it again.
			if (s.length() > 5 && cb_catt_acceptMark.isChecked())
				bt_catt_doRegist.setEnabled(true);
			else {
				bt_catt_doRegist.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Drives the countdown on the code button. With 60000 ms total and 1000 ms steps, each tick
	 * shows whole remaining seconds followed by codeBtnText, e.g. 42500 ms shows 42. The button
	 * stays disabled until onFinish re-enables it as 重新获取.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_catt_getVerifyCode.setText("重新获取");
			bt_catt_getVerifyCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bt_catt_getVerifyCode.setEnabled(false);
			bt_catt_getVerifyCode.setText(millisUntilFinished / 1000
					+ codeBtnText);
		}
	}


	/**
	 * 子女版按钮可点击
	 */
	private void setChildBtnAble() {
		if (et_catt_verfyCode.getText().length() > 5)
			bt_catt_doRegist.setEnabled(true);
	}

	/**
	 * 子女版按钮不可点击
	 */
	private void setChildBtnDisable() {
		bt_catt_doRegist.setEnabled(false);
	}

	/**
	 * 老人版按钮可点击
	 */
	private void setParentBtnAble() {
		if (et_catt_verfyCode.getText().length() > 5)
			bt_catt_doRegist.setEnabled(true);
	}

	/**
	 * 老人版按钮不可点击
	 */
	private void setParentBtnDisable() {
		bt_catt_doRegist.setEnabled(false);
	}

	/**
	 * 勾选框状态监听器
	 */
	private class MyCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Checking calls an enable helper, which still requires six or more code characters;
		 * unchecking disables. Versions other than 101 and 100 fall to the else branch and disable
		 * even when checked.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// 子女版
			if (isChecked && version_id == 101)
				setChildBtnAble();
			else if (!isChecked && version_id == 101)
				setChildBtnDisable();
			else if (isChecked && version_id == 100)
				setParentBtnAble();
			else {
				setParentBtnDisable();
			}
		}

	}

	/**
	 * 提交注册信息的类
	 */
	private class MyPostListener extends OnPostListener {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			// Every reply closes progressDialog first, including the replies of chained requests
			// that opened no new dialog.
			super.onPost(result, requestTpye, RegistActivity.this);
			DialogUtil.endProgressDialog(progressDialog);
			switch (requestTpye) {
			// A numeric reply of 0 means the code was not sent, and any other number counts as
			// success. A non-numeric reply shows an error toast and leaves the countdown running.
			case REQUEST_GETCODE:
				// 解析服务器返回的随机码
				int repCode = 0;
				try {
					repCode = Integer.parseInt(result);
				} catch (Exception e) {
					LogUtil.info(RegistActivity.class, "服务器返结果异常:" + e.toString());
					CommonUtil.showToast("服务器返结果异常",
							Toast.LENGTH_SHORT);
					break;
				}
				if (repCode == 0) {
					CommonUtil.showToast("获取失败",
							Toast.LENGTH_SHORT);
				} else {
					CommonUtil.showToast("获取验证码成功",
							Toast.LENGTH_SHORT);
				}
				break;
			case REQUEST_REGIST:
				// 解析服务器返回的用户id
				if (result == null) {
					LogUtil.info(RegistActivity.class, "服务器返结果异常");
					CommonUtil.showToast("服务器返结果异常",
							Toast.LENGTH_SHORT);
					break;
				}
				int regRepCode = 0;
				try {
					// The reply is JSON with UserID and Token, and a UserID of 0 means failure.
					// Parse errors, including a non-numeric UserID, are only logged and no toast
					// is shown.
					JSONObject json = JSONObject.parseObject(result);
					String userId = json.getString("UserID");
					String token = json.getString("Token");
					regRepCode = Integer.parseInt(userId);
					if (regRepCode == 0) {
						CommonUtil.showToast("注册失败",
								Toast.LENGTH_SHORT);
					} else {
						CommonUtil.showToast("注册成功", Toast.LENGTH_SHORT);
						// 保存信息
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putInt("user_id", regRepCode);
						editor.putString("Token", token);
						// Stores id and number joined by one space; id 42 with number N is saved
						// as "42 N".
						editor.putString("userId_phoneNum",
								regRepCode + " " + validCellNum);
						editor.commit();
						// 跳转
						Intent intent = new Intent(RegistActivity.this,
								UserInfoSelectActivity.class);
						intent.putExtra("cellNum", validCellNum);
						intent.setAction("cn.solretec.healthmanager.activity.RegistActivity");
						startActivity(intent);
						// finish() does not return early, so initPush and the cleanup below still
						// run.
						RegistActivity.this.finish();
						// 初始化推送
						initPush();
						// 关闭VersionChose界面
						List<Activity> activityContainer = HealthApplication
								.getInstance().getActivityContainer();
						// The container is changed only after the for-each, since removing while
						// iterating a standard list throws ConcurrentModificationException. Every
						// matching activity is finished, but only the last match is removed.
						Activity temp = null;
						for (Activity activity2 : activityContainer) {
							if (activity2 instanceof VersionChoseActivity) {
								temp = activity2;
								activity2.finish();
							}
						}
						if (temp != null)
							activityContainer.remove(temp);

					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.info(RegistActivity.class, result + "转换为JSON时出错,"
							+ e.toString());
				}

				break;
			case SUBMIT_PHONE_CODE:
				// 0 means a wrong or expired code and 1 means accepted; any other number does
				// nothing.
				int regCode = 0;
				try {
					regCode = Integer.parseInt(result);
				} catch (Exception e) {
					LogUtil.info(RegistActivity.class, "服务器返结果异常:" + e.toString());
					CommonUtil.showToast("服务器返结果异常",
							Toast.LENGTH_SHORT);
					break;
				}
				if (regCode == 0) {
					CommonUtil.showToast("验证码错误或过期，请检查后重试",
							Toast.LENGTH_SHORT);
				} else if (regCode == 1) {
					UserInfo userInfo = new UserInfo();
					TelephonyManager tm = 
							(TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
					// Concatenating with an empty string turns a null device id into the text null
					// instead of throwing.
					String tmDevice =""+tm.getDeviceId();
					userInfo.setMobilePhone(validCellNum);
					userInfo.setUserName(validCellNum);
					userInfo.setDeviceid( tmDevice);
					// The invitation code travels in the email field, and the UMENG_CHANNEL meta
					// value, or a fixed fallback, travels in the nickname field.
					userInfo.setEmail(et_catt_invitationCode.getText().toString());
					String channelId = CommonUtil.getMetaValue(RegistActivity.this, "UMENG_CHANNEL");
					if(channelId == null)
						channelId = "t1111";
					userInfo.setNickName(channelId);
					int version;
					// Sends 1 for version 101 and 0 for every other version.
					if (version_id == 101) {
						version = 1;
					}else{
						version =0;
					}
					userInfo.setAppidentification(version);
					// 提交注册
					AsyncWebRequest
							.getInstance("RegisterUser",
									MyConst.argNameForRegist, new MyPostListener())
							.execute(
									new Object[][] {
											{ CommonUtil.builtList(userInfo) },
											{ REQUEST_REGIST } });

				}

				break;
			case SUBMIT_PHONE:
				int number = 0;
				try {
					number = Integer.parseInt(result);
				} catch (Exception e) {
					LogUtil.info(RegistActivity.class, "服务器返结果异常:" + e.toString());
					CommonUtil.showToast("服务器返结果异常",
							Toast.LENGTH_SHORT);
					break;
				}
				// -1 means no account exists. The timer starts before the code request so the
				// button is locked at once; any other number means the number is taken.
				if (number == -1) {
					timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
					timeCount.start();// 开始计时
					AsyncWebRequest
							.getInstance("GetRandomNumber",
									MyConst.argNameGetCode, new MyPostListener())
							.execute(
									new Object[][] { { validCellNum },
											{ REQUEST_GETCODE } });
				} else {
					CommonUtil.showToast("该手机号已经注册，请直接登录",
							Toast.LENGTH_SHORT);
				}

				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so its ticks stop updating the button of a destroyed activity.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		// Sets the suffix onTick appends after the seconds. It runs on every resume, before the
		// user can start a countdown.
		super.onResume();
		if (version_id == 101) {
			codeBtnText = "";
		}else if (version_id == 100) {
			codeBtnText = "";
		}
	}
}
