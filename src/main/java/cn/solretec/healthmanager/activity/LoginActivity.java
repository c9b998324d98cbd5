/*
 * Logs a user in with phone number and password. doLogin checks the number, the password and the
 * network, then shows a progress dialog and sends the UserLogin request; MyPostListener closes the
 * dialog and parses UserID and Token from the reply. On success it saves them to shared
 * preferences, starts the push and XMPP services, finishes open registration and version-choice
 * screens, and opens MainActivity. version_id 101 picks the child layout and page name, any other
 * value the parents ones.
 */
package cn.solretec.healthmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.xmpp.ServiceManager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;

/**
 * 用户登录：手机号与密码
 */
public class LoginActivity extends BaseActivity {
	private EditText et_catt_nickname;// 手机号
	private EditText et_catt_pwd;// 密码
	/**
	 * Number captured when the request is sent, so the reply handler stores the submitted number
	 * even if the field was edited while waiting.
	 */
	private String validCellNum = "";
	private AlertDialog progressDialog;
	private AlertDialog alertDialog;

	/**
	 * Passed as the request type and handed back to MyPostListener.
	 */
	private static final int REQUEST_LOGIN = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// version_id 101 selects the child layout; any other value selects the parents layout.
		if (version_id == 101) {
			setContentView(R.layout.activity_login_child);
		} else {
			setContentView(R.layout.activity_login_parents);
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_catt_title)).setText("用户登录");
		TextView tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		tv_catt_right.setText("注册");
		tv_catt_right.setOnClickListener(this);
		et_catt_nickname = (EditText) findViewById(R.id.et_catt_nickname);
		et_catt_pwd = (EditText) findViewById(R.id.et_catt_pwd);
		findViewById(R.id.bt_catt_login).setOnClickListener(this);
		findViewById(R.id.tv_catt_forget_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:// 注册：从注册界面来的回到注册界面
			// With "fromRegist" set, the registration screen is still beneath this one, so
			// finishing alone returns to it; otherwise a new one is started first.
			if (getIntent().getStringExtra("fromRegist") == null) {
				startActivity(new Intent(this, RegistActivity.class));
			}
			finish();
			break;
		case R.id.tv_catt_forget_pwd:// 忘记密码
			startActivity(new Intent(this, GetBackPwdActivity.class));
			break;
		case R.id.bt_catt_login:
			doLogin();
			break;
		}
	}

	private void doLogin() {
		String cellNum = et_catt_nickname.getText().toString().trim();
		String pwd = et_catt_pwd.getText().toString().trim();
		if (!CommonUtil.checkCellPhone(cellNum)) {
			CommonUtil.showToast("手机号不正确", Toast.LENGTH_SHORT);
			return;
		}
		if (pwd.isEmpty()) {
			CommonUtil.showToast("请输入密码", Toast.LENGTH_SHORT);
			return;
		}
		if (!CommonUtil.isNetConnected(this)) {
			// Offline: the left button closes the dialog only once the network is back, the right
			// one always closes it; nothing is sent.
			alertDialog = DialogUtil.showNetConnectionDialog(this, version_id, new OnCallBackListener() {
				@Override
				public void clickLeftButton() {
					if (CommonUtil.isNetConnected(LoginActivity.this))
						alertDialog.dismiss();
				}

				@Override
				public void clickRightButton() {
					alertDialog.dismiss();
				}
			});
			return;
		}
		validCellNum = cellNum;
		progressDialog = DialogUtil.startProgressDialog(this, R.layout.progress_dialog, "正在登录");
		// First row holds the values for AcountID and Password in that order, second row the
		// request type returned to onPost.
		AsyncWebRequest.getInstance("UserLogin", new String[] { "AcountID", "Password" }, new MyPostListener())
				.execute(new Object[][] { { validCellNum, pwd }, { REQUEST_LOGIN } });
	}

	private class MyPostListener extends OnPostListener {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, LoginActivity.this);
			DialogUtil.endProgressDialog(progressDialog);
			// A null result is reported as a network error.
			if (result == null) {
				CommonUtil.showToast("网络异常，请稍后再试", Toast.LENGTH_SHORT);
				return;
			}
			int userId;
			String token;
			// A missing or non-numeric UserID makes parseInt throw, so it is reported like
			// unparsable JSON.
			try {
				JSONObject json = JSONObject.parseObject(result);
				userId = Integer.parseInt(json.getString("UserID"));
				token = json.getString("Token");
			} catch (Exception e) {
				LogUtil.info(LoginActivity.class, result + "转换为JSON时出错," + e.toString());
				CommonUtil.showToast("服务器返结果异常", Toast.LENGTH_SHORT);
				return;
			}
			// UserID 0 is the server's answer for a wrong account or password.
			if (userId == 0) {
				CommonUtil.showToast("账号或密码错误", Toast.LENGTH_SHORT);
				return;
			}
			CommonUtil.showToast("登录成功", Toast.LENGTH_SHORT);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("user_id", userId);
			editor.putString("Token", token);
			// Id and number joined by one space, e.g. user 25 with number N gives "25 N".
			editor.putString("userId_phoneNum", userId + " " + validCellNum);
			editor.putBoolean("isFirstStarted", false);
			editor.commit();
			// 与注册成功、启动界面相同：开启推送与XMPP服务（退出登录时关闭了）
			String api_key = CommonUtil.getMetaValue(LoginActivity.this, "api_key");
			// Without an api_key meta-data entry a fixed fallback key is used.
			if (api_key == null)
				api_key = "YOUR_BAIDU_PUSH_API_KEY";
			PushManager.startWork(getApplicationContext(), 0, api_key);
			ServiceManager serviceManager = new ServiceManager(LoginActivity.this);
			serviceManager.setNotificationIcon(R.drawable.icon);
			serviceManager.startService();
			// 关闭登录前的注册、版本选择界面
			for (Activity opened : HealthApplication.getInstance().getActivityContainer()) {
				if (opened instanceof RegistActivity || opened instanceof VersionChoseActivity) {
					opened.finish();
				}
			}
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
	}

	@Override
	public String setPageName() {
		return version_id == 101 ? "子女登录界面" : "老人登录界面";
	}
}
