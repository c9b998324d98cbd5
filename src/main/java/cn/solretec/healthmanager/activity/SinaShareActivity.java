/*
 * Receives the result of a Weibo share and shows a toast for success, cancel or failure. On
 * success it also sends a share check-in request to the server. onCreate creates and registers the
 * share API, then passes the launching intent to it, and onNewIntent passes each later intent the
 * same way. A valid response reaches onResponse, which finishes the activity after every response.
 * The check-in reply arrives in mPostListener, which on "1" saves today's day of month under
 * "sharedDay" in sharedPref.
 */
package cn.solretec.healthmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SinaShareActivity extends BaseActivity implements IWeiboHandler.Response {
	/**
	 * Set in onCreate and used again by onNewIntent, so it must exist before any later intent
	 * arrives.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/** 签到 */
	private static final int DO_SIGN_UP = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(SinaShareActivity.this,
				"YOUR_WEIBO_APP_KEY");

		// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
		// NOTE：请务必提前注册，即界面初始化的时候或是应用程序初始化时，进行注册
		mWeiboShareAPI.registerApp();

		// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
		// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		// 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
		// 失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 接收微客户端博请求的数据。
		// 当微博客户端唤起当前应用并进行分享时，该方法被调用。
		// 如果请求信息不合法，则会直接回调 {@link IWeiboHandler.Response#onResponse}
		// 请求成功，必须返回 true，并调用 {@link IWeiboHandler.Response#onResponse}
		// 。失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, SinaShareActivity.this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// A code other than 0, 1 or 2 shows no toast but still reaches finish() below.
		switch (baseResp.errCode) {
		// 微博分享成功
		case 0:
			// 签到
			Toast.makeText(SinaShareActivity.this, R.string.errcode_success,
					Toast.LENGTH_LONG).show();
			// Only a successful share sends the check-in request.
			doSignUp();
			break;
		// 微博分享取消
		case 1:
			Toast.makeText(SinaShareActivity.this, R.string.errcode_cancel,
					Toast.LENGTH_LONG).show();
			break;
		// 微博分享异常
		case 2:
			Toast.makeText(
					SinaShareActivity.this,
					getString(R.string.errcode_fail) + "Error Message: "
							+ baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
		// Reached on every path through the switch, so the activity closes after any response.
		finish();
	}
	/**
	 * 签到
	 */
	private void doSignUp() {
		// -1 is used when no user id is stored, and the request is still sent with it.
		int userId = sharedPref.getInt("user_id", -1);
		AsyncWebRequest sinaCheckIn = AsyncWebRequest.getInstance(
				"ShareCheckInInfo", new String[] { "AppID", "UserID" },
				mPostListener);
		// The first row holds the values for AppID and UserID. The second row, DO_SIGN_UP, comes
		// back to onPost as requestTpye, which lets the listener recognise this request.
		sinaCheckIn.execute(new Object[][] { { MyConst.APP_ID_SIGN, userId },
				{ DO_SIGN_UP } });
	}
	private OnPostListener mPostListener = new OnPostListener() {
		public void onPost(String result, int requestTpye, Context activity) {
			// A null result or "-3" is ignored, and nothing is stored.
			if (result != null && !"-3".equals(result)) {
				switch (requestTpye) {
				case DO_SIGN_UP:
					// Only "1" records the day. It stores the day of month alone (1 to 31), so the
					// same number comes round again each month.
					if ("1".equals(result)) {
						Calendar cal = new GregorianCalendar();
						sharedPref.edit().putInt("sharedDay", cal.get(Calendar.DAY_OF_MONTH)).commit();
					}
					break;
				}
			}
		}
	};

	@Override
	public String setPageName() {
		// This page reports no page name.
		return null;
	}

	@Override
	public void onClick(View v) {

	}
}
