/*
 * Recovers a forgotten password through a phone number and an SMS code. Tapping the get-code
 * button checks the network and the number's format, then looks the account up with
 * GetUserIDByAccount. A non-negative answer starts a 60-second countdown on the button and asks
 * GetRandomNumber to send a code. Tapping the verify button repeats the lookup under a different
 * request tag, then submits the number and the code to CheckRandomNumber; a result of 1 opens
 * ResetPwdActivity with the number. Every reply arrives in MyPostListener, which routes on the
 * integer tag sent with the request, and validCellNum carries the number between these steps.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

/**
 * 找回密码的类
 */
public class GetBackPwdActivity extends BaseActivity {

	private EditText et_catt_cellNum, et_catt_verfyCode;
	private AlertDialog alertDialog;
	/**
	 * These tags travel as the second row of each request's argument array and come back as
	 * requestTpye in MyPostListener.onPost, so they must stay distinct for that switch to route
	 * replies.
	 */
	private final static int REQUEST_GETCODE = 0x68;
	private final static int SUBMIT_PHONE_CODE = 0x69;
	private final static int REQUEST_TYPE_USERID = 0x6a;
	private final static int REQUEST_TYPE_RECHEKNUM = 0x6b;
	/**
	 * Captured when a lookup is sent; the code request, the code check and the reset screen read
	 * this instead of the text field, so edits made after the lookup are not used.
	 */
	private String validCellNum;
	private TimeCount timeCount;
	private Button bt_catt_getVerifyCode, bt_catt_doVerify;
	/**
	 * Suffix shown after the seconds left on the get-code button, chosen in onResume by
	 * version_id.
	 */
	private String codeBtnText;
	private AlertDialog progressDialog;

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The verify button is enabled only once the code field holds six or more characters;
			// typing "12345" keeps it disabled, the sixth character enables it, and deleting back
			// below six disables it again.
			if (s.length() < 6) {
				bt_catt_doVerify.setEnabled(false);
			} else {
				bt_catt_doVerify.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// version_id comes from BaseActivity; 101 selects the child layout and 100 the parent
		// layout.
		if (version_id == 101) {
			setContentView(R.layout.activity_get_back_pwd_child);
		} else if (version_id == 100) {
			setContentView(R.layout.activity_get_back_pwd_parent);
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_catt_title)).setText("找回密码");
		et_catt_cellNum = (EditText) findViewById(R.id.et_catt_cellNum);
		// The verify button is the view with id bt_catt_doRegist, which is the id onClick matches.
		bt_catt_doVerify = (Button) findViewById(R.id.bt_catt_doRegist);
		bt_catt_doVerify.setOnClickListener(this);
		bt_catt_getVerifyCode = (Button) findViewById(R.id.bt_catt_getVerifyCode);
		bt_catt_getVerifyCode.setOnClickListener(this);
		et_catt_verfyCode = (EditText) findViewById(R.id.et_catt_verfyCode);
		et_catt_verfyCode.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.bt_catt_getVerifyCode:
			String phonenum = et_catt_cellNum.getText().toString().trim();
			isCellNumValid_right(phonenum, REQUEST_TYPE_USERID);
			break;
		case R.id.bt_catt_doRegist:
			/*
			 * 步骤： 1.提交手机号 2.返回用户ID 3.提交验证码 4.跳转
			 */
			if (CommonUtil.isNetConnected(this)) {
				// The code's format is checked locally first; the number is then looked up again
				// under REQUEST_TYPE_RECHEKNUM so that a non-negative reply leads to submitting
				// the code.
				boolean flag = CommonUtil.isValidateCode(et_catt_verfyCode
						.getText().toString().trim());
				if (flag) {
					String phonenum2 = et_catt_cellNum.getText().toString()
							.trim();
					isCellNumValid_right(phonenum2, REQUEST_TYPE_RECHEKNUM);// 需要判断手机号码是正确的
				} else {
					CommonUtil.showToast("请输入正确的验证码", Toast.LENGTH_LONG);
				}
			} else {
				alertDialog = DialogUtil.showNetConnectionDialog(this,
						version_id, new OnCallBackListener() {

							@Override
							public void clickRightButton() {
								alertDialog.dismiss();
							}

							@Override
							public void clickLeftButton() {
								// This button closes the dialog only if the network is back;
								// otherwise the dialog stays open.
								if (CommonUtil.isNetConnected(GetBackPwdActivity.this)) {
									alertDialog.dismiss();
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断网络是否已连接
	 */
	private boolean checkNetConnect() {
		boolean flag = true;
		if (!CommonUtil.isNetConnected(this)) {
			alertDialog = DialogUtil.showNetConnectionDialog(this, version_id,
					new OnCallBackListener() {

						@Override
						public void clickRightButton() {
							alertDialog.dismiss();
						}

						@Override
						public void clickLeftButton() {
							// This retry always re-runs the lookup as REQUEST_TYPE_USERID,
							// whichever button led here, so an offline verify attempt resumes as a
							// request for a new code.
							alertDialog.dismiss();

							String phonenum = et_catt_cellNum.getText()
									.toString().trim();
							isCellNumValid_right(phonenum, REQUEST_TYPE_USERID);
						}
					});
			flag = false;
		}
		return flag;
	}

	/**
	 * 判断手机号码是否正确
	 */
	private void isCellNumValid_right(String phonenum, int type) {
		// When offline, the dialog is shown and no request is sent.
		boolean connected = checkNetConnect();
		if (connected) {
			boolean flag = CommonUtil.checkCellPhone(phonenum);
			if (flag) {
				validCellNum = et_catt_cellNum.getText().toString().trim();
				progressDialog = DialogUtil.startProgressDialog(this,
						R.layout.progress_dialog, "正在提交信息");
				// Passing type as the second row makes the reply come back tagged with it.
				AsyncWebRequest
						.getInstance("GetUserIDByAccount",
								MyConst.getUserIdByAccount_args,
								new MyPostListener())
						.execute(new Object[][] { { validCellNum },
								{ type } });
			} else {
				CommonUtil.showToast("手机号不正确", Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timeCount != null) {
			// Stops the countdown so onTick and onFinish no longer update the button after the
			// activity is destroyed.
			timeCount.cancel();
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			bt_catt_getVerifyCode.setText("重新获取");
			bt_catt_getVerifyCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt_catt_getVerifyCode.setEnabled(false);
			// Seconds come from integer division: with 59500 ms left and suffix "秒后重发" the button
			// reads "59秒后重发", while version 101 shows only "59".
			bt_catt_getVerifyCode.setText((millisUntilFinished / 1000) + codeBtnText);
		}
	}

	/**
	 * 异步请求返回结果
	 */
	private class MyPostListener extends OnPostListener {

		@Override
		public void onPost(String r, int requestTpye, Context context) {
			super.onPost(r, requestTpye, GetBackPwdActivity.this);
			// The progress dialog is closed before parsing, so a malformed reply still clears it.
			DialogUtil.endProgressDialog(progressDialog);
			int resultint;
			try {
				// A non-integer reply is logged and shown as a toast, and no branch runs.
				resultint = Integer.parseInt(r);
			} catch (Exception e) {
				LogUtil.info(RegistActivity.class,
						"服务器返结果异常:" + e.toString());
				CommonUtil.showToast("服务器返结果异常", Toast.LENGTH_SHORT);
				return;
			}
			switch (requestTpye) {
			case REQUEST_GETCODE:
				if (resultint == 0) {
					CommonUtil.showToast("获取验证码失败，请重试", Toast.LENGTH_SHORT);
				} else {
					CommonUtil.showToast("获取成功请在短信中查看", Toast.LENGTH_SHORT);
				}
				break;
			case SUBMIT_PHONE_CODE:
				// Only 1 and 0 are handled; any other result leaves the screen unchanged.
				if (resultint == 1) {
					CommonUtil.showToast("验证成功", Toast.LENGTH_SHORT);
					Intent intent = new Intent(GetBackPwdActivity.this,
							ResetPwdActivity.class);
					intent.putExtra("phoneNum", validCellNum);
					startActivity(intent);
					// Finishing here means going back from the reset screen does not return to
					// this one.
					finish();
				} else if (resultint == 0) {
					CommonUtil.showToast("验证失败,请稍后重试", Toast.LENGTH_SHORT);
				}
				break;
			case REQUEST_TYPE_USERID:
				// A negative user id means the number is not registered.
				if (resultint < 0) {
					CommonUtil.showToast("该手机号尚未注册，请检查后重试",
							Toast.LENGTH_SHORT);
				} else {
					// The countdown starts before the code request replies, so the button stays
					// locked for 60 seconds, updated each second, even if sending fails.
					timeCount = new TimeCount(60000, 1000);
					timeCount.start();
					AsyncWebRequest
							.getInstance("GetRandomNumber",
									MyConst.argNameGetCode, new MyPostListener())
							.execute(new Object[][] { { validCellNum },
									{ REQUEST_GETCODE } });
				}
				break;
			case REQUEST_TYPE_RECHEKNUM:// 提交手机号和验证码
				if (resultint < 0) {
					CommonUtil.showToast("该手机号尚未注册，请检查后重试",
							Toast.LENGTH_SHORT);
				} else {
					progressDialog = DialogUtil.startProgressDialog(
							GetBackPwdActivity.this, R.layout.progress_dialog,
							"正在提交信息");
					// The code is read from the field now and paired with the number stored at
					// lookup time.
					AsyncWebRequest
							.getInstance("CheckRandomNumber",
									MyConst.argNameSubmitCode,
									new MyPostListener())
							.execute(new Object[][] {
									{ validCellNum,
											et_catt_verfyCode.getText()
													.toString().trim() },
									{ SUBMIT_PHONE_CODE } });
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (version_id == 101) {
			codeBtnText = "";
		} else if (version_id == 100) {
			codeBtnText = "秒后重发";
		}
	}

	@Override
	public String setPageName() {
		// Any version_id other than 101 reports the elder page name.
		return version_id == 101 ? "子女找回密码界面"
				: "老人找回密码界面";
	}

}
