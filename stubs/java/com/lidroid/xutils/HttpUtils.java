/*
 * Stand-in for the xUtils library's HttpUtils: plain HTTP over HttpURLConnection on a background
 * thread, the callbacks delivered on the main thread. Written from the app's calls: send() (the
 * parameters go in the URL's query, the reply text is the result) and download() to a file.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;

	public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		final String fullUrl = params == null ? url : params.appendTo(url);
		new Task<String>(callBack) {
			@Override
			String call() throws Exception {
				HttpURLConnection conn = open(fullUrl);
				try {
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					conn.getOutputStream().close();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(checked(conn), body, -1);
					return body.toString("UTF-8");
				} finally {
					conn.disconnect();
				}
			}
		}.start();
	}

	/**
	 * Downloads url to target. With autoRename a file name that the server gives in
	 * Content-Disposition replaces target's (in the same folder). autoResume is not supported
	 * (the app passes false): a download starts over.
	 */
	public void download(final String url, final String target, boolean autoResume,
			final boolean autoRename, RequestCallBack<File> callBack) {
		new Task<File>(callBack) {
			@Override
			File call() throws Exception {
				HttpURLConnection conn = open(url);
				try {
					InputStream in = checked(conn);
					File file = new File(target);
					String disposition = conn.getHeaderField("Content-Disposition");
					int at = disposition == null ? -1 : disposition.indexOf("filename=");
					if (autoRename && at >= 0) {
						String name = disposition.substring(at + 9).replace("\"", "").trim();
						file = new File(file.getParentFile(), new File(name).getName());
					}
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out, conn.getContentLength());
					} finally {
						out.close();
					}
					return file;
				} finally {
					conn.disconnect();
				}
			}
		}.start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The reply's body; an HTTP error status throws. */
	private static InputStream checked(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status >= 300) {
			throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	/** One request: onStart, then on another thread call(), then onSuccess or onFailure. */
	private abstract static class Task<T> implements Runnable {
		private final RequestCallBack<T> callBack;
		private final Handler main = new Handler(Looper.getMainLooper());

		Task(RequestCallBack<T> callBack) {
			this.callBack = callBack;
		}

		abstract T call() throws Exception;

		void start() {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
			new Thread(this).start();
		}

		@Override
		public void run() {
			try {
				final T result = call();
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<T>(result));
					}
				});
			} catch (Exception e) {
				final HttpException error = new HttpException(e.toString(), e);
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, error.getMessage());
					}
				});
			}
		}

		/** Copies in to out; with a known total (>= 0) it reports onLoading now and then. */
		void copy(InputStream in, OutputStream out, final long total) throws IOException {
			byte[] buffer = new byte[8192];
			long done = 0;
			long lastReport = 0;
			try {
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (total >= 0 && (now - lastReport > 200 || done == total)) {
						lastReport = now;
						final long current = done;
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, current, false);
							}
						});
					}
				}
			} finally {
				in.close();
			}
		}
	}
}
