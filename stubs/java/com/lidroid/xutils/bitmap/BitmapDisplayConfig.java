/*
 * Stand-in for the xUtils library's BitmapDisplayConfig: what a view shows while BitmapUtils
 * loads its image, written from the app's calls.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {
	private Drawable loadingDrawable;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}
}
