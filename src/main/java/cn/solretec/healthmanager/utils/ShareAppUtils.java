/*
 * Sends share text to one of four targets picked by ShareType. Weibo goes through its SDK and
 * returns at once. SMS opens a composer with the text filled in. Both WeChat types open a chooser
 * limited to one package. The last two paths share the final startActivity call.
 */
package cn.solretec.healthmanager.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享应用：新浪微博、微信好友与朋友圈、短信
 */
public class ShareAppUtils {

	/**
	 * @param text   分享的文字
	 * @param typeId 分享类别（01 应用分享，02 签到分享）
	 */
	public static void ShareApp(Activity activity, ShareType shareType, String text, String typeId) {
		Intent intent;
		switch (shareType) {
		case SINA:
			// 经微博分享发出，结果由微博客户端交给SinaShareActivity
			IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
			weiboShareAPI.registerApp();
			weiboShareAPI.sendText(activity, text);
			// Returns here because the SDK starts its own screen, so the shared startActivity
			// below is skipped.
			return;
		case MESSAGE:
			// "smsto:" with no number opens an empty-recipient message with sms_body prefilled.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
			break;
		default:
			// 微信好友与朋友圈都交给微信的分享界面
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			// Limits the chooser to that one package; FRIEND only changes the chooser title.
			send.setPackage("com.tencent.mm");
			send.putExtra(Intent.EXTRA_TEXT, text);
			intent = Intent.createChooser(send, shareType == ShareType.FRIEND ? "分享到朋友圈" : "分享给微信好友");
			break;
		}
		activity.startActivity(intent);
	}
}
