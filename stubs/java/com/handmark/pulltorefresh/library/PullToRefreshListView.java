/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView: the pull-to-refresh widget
 * over a ListView, whose first row is the header.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// like the library, the list's first row is the (here empty) loading header, so list
		// positions run one ahead of the adapter's
		ListView list = new ListView(context);
		list.addHeaderView(new android.view.View(context), null, false);
		return list;
	}
}
