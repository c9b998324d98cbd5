/*
 * Uploads one local file to an FTP server on a background thread through CommonUtil.ftpUpload. It
 * then hands the result text, with the caller's check type, to an OnPostListener on the UI thread.
 * The server address comes from the catt_config preferences; port, path and account are fixed in
 * the code.
 */
package cn.solretec.healthmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cn.solretec.healthmanager.HealthApplication;

/**
 * 执行ftpUpload异步请求
 */
public class AsyncFtpUploadRequest extends AsyncTask<Object[], Void, String> {
    private String fileName;
    private String fileNamePath;
    private int mCheckType;
    private OnPostListener postListener;

    /**
     * Private, so instances come only from getInstance; each AsyncTask instance can be executed
     * once.
     */
    private AsyncFtpUploadRequest(String fileNamePath, String fileName, OnPostListener postListener) {
        this.fileNamePath = fileNamePath;
        this.fileName = fileName;
        this.postListener = postListener;
    }

    public static AsyncFtpUploadRequest getInstance(String fileNamePath, String fileName, OnPostListener postListener) {
        return new AsyncFtpUploadRequest(fileNamePath,fileName,postListener);
    }

    @Override
    protected String doInBackground(Object[]... contents) {
        String results;
        // execute must receive at least two arrays. Only the second is read, and its first element
        // must be an Integer check type.
        Object[] addonsParams = contents[1];
        mCheckType = (int) addonsParams[0];

        SharedPreferences prefs = HealthApplication.getInstance().getSharedPreferences("catt_config", Context.MODE_PRIVATE);
        String ip = prefs.getString("ftp_url", "ftp.example");//获取配置的ftp地址
        String ftpPort = "21";
        String ftpPath = "/";

        String ftpUser = "ftpUser";
        String ftpPassword = "FTP_PASSWORD";
        results = CommonUtil.ftpUpload(ip, ftpPort, ftpUser, ftpPassword, ftpPath, fileNamePath, fileName);
        Log.i("remind", "ftp上传结果：" + results);
        return results;
    }

    @Override
    protected void onPostExecute(String result) {
        // The check type lets one listener tell several requests apart; the third argument is
        // always null here.
        postListener.onPost(result, mCheckType, null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
