/*
 * Stand-in for the pull-to-refresh library's MyScrollView (the app's build of the library has a
 * ScrollView of its own as PullToRefreshScrollView's refreshable view): a plain ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
