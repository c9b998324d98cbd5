/*
 * Collects a new password twice, checks network, format and match, then sends it to the server in
 * one or two asynchronous calls. When the intent carries a "phoneNum" extra, a
 * "GetUserIDByAccount" request runs first, and its numeric reply becomes the UserID of a following
 * "UpdatePassword" request; otherwise the inherited userId is used directly. MyPostListener
 * handles both replies and tells them apart by the request-type tag passed as the second execute
 * argument. A text watcher keeps the submit button disabled while either field is empty.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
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
 * 重置密码界面
 */
public class ResetPwdActivity extends BaseActivity {
	private EditText et_catt_newPwd1;
	private EditText et_catt_newPwd2;
	/**
	 * Request-type tags: each is passed in the second array given to execute and comes back as
	 * requestTpye in onPost, which is how the listener picks its branch.
	 */
	private static final int GET_USER_ID = 114;
	private static final int UPDATE_PWD = 115;
	private Button bt_catt_doReset;
	private AlertDialog progressDialog;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A version_id of 101 selects the child layout and 100 the parent layout; setPageName uses
		// the same split.
		if (version_id == 101) {
			setContentView(R.layout.activity_reset_pwd_child);
		} else if (version_id == 100) {
			setContentView(R.layout.activity_reset_pwd_parent);
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_catt_title)).setText("修改密码");
		et_catt_newPwd1 = (EditText) findViewById(R.id.et_catt_newPwd1);
		et_catt_newPwd2 = (EditText) findViewById(R.id.et_catt_newPwd2);
		// Both fields share one watcher, so the button state is checked again whenever either
		// field changes.
		et_catt_newPwd1.addTextChangedListener(watcher);
		et_catt_newPwd2.addTextChangedListener(watcher);
		bt_catt_doReset = (Button) findViewById(R.id.bt_catt_doReset);
		findViewById(R.id.bt_catt_doReset).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.bt_catt_doReset:
			if (!CommonUtil.isNetConnected(this)) {
				// Without a connection only this dialog appears and nothing is validated or sent;
				// its left button dismisses only once the network is back, its right button always
				// dismisses.
				alertDialog = DialogUtil.showNetConnectionDialog(this,version_id, new OnCallBackListener() {
					@Override
					public void clickRightButton() {
						alertDialog.dismiss();
					}
					
					@Override
					public void clickLeftButton() {
						if (CommonUtil.isNetConnected(ResetPwdActivity.this)) {
							alertDialog.dismiss();
						}
					}
				});
				return;
			}
			// Both values are trimmed before comparing, so "abc " and "abc" count as equal; only
			// the first field goes through the format check, and the second must then match it.
			boolean validPwd = CommonUtil.isValidatePasswd(et_catt_newPwd1.getText().toString().trim());
			boolean equals = et_catt_newPwd1.getText().toString().trim().equals(et_catt_newPwd2.getText().toString().trim());
			if (!validPwd) {
				CommonUtil.showToast("密码不符合要求", Toast.LENGTH_SHORT);
			} else if (validPwd && !equals) {
				CommonUtil.showToast("两次输入不一致", Toast.LENGTH_SHORT);
			} else if (validPwd && equals) {
				// Kept in a field so updatePwd or the listener can close it once a reply arrives.
				progressDialog = DialogUtil.startProgressDialog(this,R.layout.progress_dialog,"正在提交信息");
				updatePwd();
			}
			break;
		default:
			break;
		}
	}

	private void updatePwd() {
		// The phone-number path resolves the account to an ID first; the password is read later,
		// in onPost, from the second field.
		if (getIntent().hasExtra("phoneNum")) {
			String phoneNum = getIntent().getStringExtra("phoneNum");
			AsyncWebRequest.getInstance("GetUserIDByAccount",MyConst.getUserIdByAccount_args, new MyPostListener())
							.execute(new Object[][] { new Object[] { phoneNum },new Object[] { GET_USER_ID } });
		} else {
			// 调用修改密码接口修改密码
			if (userId > 0) {
				AsyncWebRequest.getInstance("UpdatePassword",new String[] { "UserID", "Password" }, new MyPostListener())
					.execute(new Object[][] { new Object[] { userId,et_catt_newPwd2.getText().toString().trim() },new Object[] { UPDATE_PWD } });
			} else {
				// With a userId of zero or less no request is made, so the dialog opened in
				// onClick must be closed here.
				DialogUtil.endProgressDialog(progressDialog);
				CommonUtil.showToast("密码修改失败,请重试", Toast.LENGTH_SHORT);
			}
		}
	}

	private class MyPostListener extends OnPostListener {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			// Passes the activity itself to the base handler rather than the context it was given.
			super.onPost(result, requestTpye, ResetPwdActivity.this);
			// Closed before the reply is examined, so the dialog is gone on every outcome,
			// including the GET_USER_ID step, where the second request then runs without it.
			DialogUtil.endProgressDialog(progressDialog);
			if (result != null) {
				int parseInt = 0;
				try {
					// Every reply must be an integer: "12" for GET_USER_ID becomes user ID 12,
					// while non-numeric text stops here with a busy message.
					parseInt = Integer.parseInt(result);
				} catch (Exception e) {
					LogUtil.info(ResetPwdActivity.class, ""+e.toString());
					CommonUtil.showToast("服务器忙，请稍后再试",Toast.LENGTH_SHORT);
					return;
				}
				switch (requestTpye) {
				case GET_USER_ID: {
					// 得到用户ID，调用修改密码
					AsyncWebRequest.getInstance("UpdatePassword",
							new String[] { "UserID", "Password" }, new MyPostListener())
							.execute(
									new Object[][] {
											new Object[] {
													parseInt,
													et_catt_newPwd2.getText()
															.toString().trim() },
											new Object[] { UPDATE_PWD } });
					break;
				}
				case UPDATE_PWD: {
					// 1 means success and closes the screen, and 0 shows a failure message; any
					// other number shows nothing and leaves the screen open.
					if (1 == parseInt) {
						CommonUtil.showToast("修改成功", Toast.LENGTH_SHORT);
						finish();
					} else if (parseInt == 0) {
						CommonUtil.showToast("密码修改失败", Toast.LENGTH_SHORT);
					}
					break;
				}
				default:
					break;
				}
			} else {
				CommonUtil.showToast("与服务器连接失败", Toast.LENGTH_SHORT);
			}
		}
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads both fields rather than s, because s is only the field that changed; lengths
			// are untrimmed, so spaces alone enable the button.
			if ((et_catt_newPwd1.getText().length() == 0) || (et_catt_newPwd2.getText().length() == 0)) {
				bt_catt_doReset.setEnabled(false);
			} else {
				bt_catt_doReset.setEnabled(true);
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

	@Override
	public String setPageName() {
		// Any version other than 101 reports the parent page name.
		return version_id == 101 ? "子女重置密码界面" : "老人重置密码界面";
	}
}
