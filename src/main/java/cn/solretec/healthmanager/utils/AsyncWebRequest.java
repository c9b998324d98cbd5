/*
 * Calls a web service method on a background thread through WebserviceUtil, pairing the stored
 * argument names with the values passed to execute. The returned string is delivered with a check
 * type to an OnPostListener on the UI thread.
 */
package cn.solretec.healthmanager.utils;

import android.os.AsyncTask;

/**
 * 执行具体web异步请求
 */
public class AsyncWebRequest extends AsyncTask<Object[], Void, String> {
    private String methodName;
    private String[] argNames;
    private int mCheckType;
    /**
     * Cleared by onCancelled; while it is false, doInBackground skips the call and returns null.
     */
    private boolean isRunning = true;
    private OnPostListener postListener;

    private AsyncWebRequest(String methodName, String[] argNames, OnPostListener postListener) {
        this.methodName = methodName;
        this.argNames = argNames;
        this.postListener = postListener;
    }

    public static AsyncWebRequest getInstance(String methodName, String[] argNames, OnPostListener postListener) {
        return new AsyncWebRequest(methodName, argNames, postListener);
    }

    @Override
    protected String doInBackground(Object[]... contents) {
        String resultByObjects = null;
        if (isRunning) {
            Object[] toWebService = contents[0];
            // The second array is optional; without it mCheckType keeps its default of 0.
            if (contents.length > 1) {
                Object[] addonsParams = contents[1];
                mCheckType = (int) addonsParams[0];
            }
            // argNames and the first array are passed side by side, so their order must match.
            resultByObjects = WebserviceUtil.getResultByObjects(argNames, toWebService, methodName);
        }
        return resultByObjects;
    }

    @Override
    protected void onPostExecute(String result) {
        postListener.onPost(result, mCheckType, null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isRunning = false;
    }
}
