/*
 * Base for post-request listeners: when a result is "-3" and a context is given, it shows a single
 * relogin dialog through DialogUtil. Pressing that dialog's left button dismisses it, resets
 * DialogUtil.reloginDialog, clears the stored XMPP credentials and starts LoginActivity.
 */
package cn.solretec.healthmanager.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.solretec.healthmanager.activity.LoginActivity;

public abstract class OnPostListener {
	
	private AlertDialog alertDialog;
	
	/**
	 * Subclasses can override this method, so an override must call super.onPost for the "-3"
	 * handling to happen; requestTpye is not read here.
	 */
	public void onPost(String result, int requestTpye, Context activity) {
		// -3表示需要重新登录
		if ("-3".equals(result)&& activity != null) {
			showReLonginDialog(activity);
		}
	}

	/**
	 * 弹出重新登录提示框
	 */
	private void showReLonginDialog(Context activity) {
		// The dialog is shown only while DialogUtil.reloginDialog is null, so repeated "-3"
		// results do not stack dialogs.
		if (DialogUtil.reloginDialog == null) {
			alertDialog = DialogUtil.showReloginDialog(activity, "确定", "您的账号已经在其它终端登录",
					new OnCallBackListener() {
						@Override
						public void clickRightButton() {
						}
						
						@Override
						public void clickLeftButton() {
							alertDialog.dismiss();
							// Resetting the static field lets the check above pass again on the
							// next "-3" result.
							DialogUtil.reloginDialog = null;
							SharedPreferences sharedPref = activity.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.remove("XMPP_USERNAME");
							editor.remove("XMPP_PASSWORD");
							// commit writes synchronously, so both keys are gone before
							// LoginActivity starts.
							editor.commit();
							activity.startActivity(new Intent(activity,LoginActivity.class));
						}
					});
		}
	}
}
