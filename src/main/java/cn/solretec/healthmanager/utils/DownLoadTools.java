/*
 * Downloads an APK from a URL into the app cache's apk folder and shows its progress in one
 * ongoing notification. On success the notification is removed and the system installer is opened
 * on the saved file. On failure it is removed and a toast is shown. All notification updates share
 * one id, so each one replaces the previous one.
 */
package cn.solretec.healthmanager.utils;

import java.io.File;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;

/**
 * 下载新版本安装包，通知栏显示进度，完成后弹出安装界面
 */
public class DownLoadTools {

	/**
	 * One fixed id lets every progress update overwrite the same notification, and lets cancel
	 * remove it.
	 */
	private static final int NOTIFY_ID = 0x4d4c;

	private final Context context;

	public DownLoadTools(Context context) {
		// The application context is kept so the download callbacks do not hold on to the caller's
		// Activity.
		this.context = context.getApplicationContext();
	}

	public void DownLoadApk(String url) {
		File dir = new File(MyConst.CACHE_PATH + "apk/");
		dir.mkdirs();
		// The file name is the text after the last '/'; a URL ending in '/' leaves it empty, and
		// "update.apk" is used instead.
		String name = url.substring(url.lastIndexOf('/') + 1);
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon).setContentTitle("正在下载新版本").setOngoing(true);
		new HttpUtils().download(url, new File(dir, name.isEmpty() ? "update.apk" : name).getPath(),
				false, true, new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Percent of bytes received: total 2,000,000 and current 500,000 give 25.
						// With an unknown total (0 or less) the bar is shown as indeterminate at
						// 0.
						int progress = total > 0 ? (int) (current * 100 / total) : 0;
						manager.notify(NOTIFY_ID, builder.setProgress(100, progress, total <= 0)
								.setContentText(progress + "%").build());
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The notification is cleared before the installer opens, so no ongoing
						// entry is left behind.
						manager.cancel(NOTIFY_ID);
						installApk(responseInfo.result, context);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						manager.cancel(NOTIFY_ID);
						CommonUtil.showToast("新版本下载失败，请稍后重试", Toast.LENGTH_SHORT, context);
					}
				});
	}

	/** 打开安装界面 */
	public static void installApk(File apk, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context passed from the download callback is the
		// application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
