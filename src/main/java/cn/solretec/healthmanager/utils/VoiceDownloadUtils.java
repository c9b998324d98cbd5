/*
 * Starts a file download through a new xUtils HttpUtils for each call; progress and the finished
 * File are delivered to the caller's callback.
 */
package cn.solretec.healthmanager.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class VoiceDownloadUtils {
	public static void DownLoadVoice(String httpUrl,String target,boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback){
		HttpUtils http=new HttpUtils();
		http.download(httpUrl, target, autoResume, autoRename, callback);
	}
}
