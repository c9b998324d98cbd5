/*
 * Stand-in for the pull-to-refresh library's PullToRefreshScrollView: the pull-to-refresh widget
 * over a MyScrollView. Views declared inside it in a layout go into the scroll view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshScrollView extends PullToRefreshBase<MyScrollView> {
	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyScrollView(context);
	}
}
