/*
 * Stand-in for the xUtils library's BitmapUtils, written from the app's calls: display() shows
 * the loading drawable, fetches the image from its URL on a background thread (through the disk
 * cache folder, unless that is turned off), and puts it into the ImageView, or behind any other
 * view, on the main thread; if that fails the configured load-failed drawable is shown.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final int TIMEOUT = 15 * 1000;

	private final Context context;
	private final File diskCacheDir;
	private boolean diskCacheEnabled = true;
	private Drawable loadFailedDrawable;
	/** The last URL asked for each view, so that a late image does not land in a reused view. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext();
		this.diskCacheDir = new File(diskCachePath);
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		loadFailedDrawable = drawable;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void display(View view, String url) {
		display(view, url, null);
	}

	public void display(final View view, final String url, BitmapDisplayConfig config) {
		wanted.put(view, url);
		if (config != null && config.getLoadingDrawable() != null) {
			show(view, config.getLoadingDrawable());
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url == null ? wanted.get(view) != null : !url.equals(wanted.get(view))) {
							return;
						}
						if (bitmap != null) {
							show(view, new BitmapDrawable(context.getResources(), bitmap));
						} else if (loadFailedDrawable != null) {
							show(view, loadFailedDrawable);
						}
					}
				});
			}
		}).start();
	}

	private static void show(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/** The image from the disk cache, else from the URL (then kept in the cache); null if none. */
	private Bitmap load(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			File cached = new File(diskCacheDir, new BigInteger(1, MessageDigest.getInstance(
					"MD5").digest(url.getBytes("UTF-8"))).toString(16));
			if (diskCacheEnabled && cached.isFile()) {
				Bitmap bitmap = BitmapFactory.decodeFile(cached.getPath());
				if (bitmap != null) {
					return bitmap;
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			} finally {
				conn.disconnect();
			}
			byte[] data = bytes.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && diskCacheEnabled && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
				FileOutputStream out = new FileOutputStream(cached);
				out.write(data);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
