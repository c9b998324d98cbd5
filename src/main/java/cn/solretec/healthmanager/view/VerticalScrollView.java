package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.solretec.healthmanager.R;

/**
 * The scroll view of VerticalRulerView. On each scroll it reports the ruler value at the marker,
 * the inverse of VerticalRulerView.scrollToParam: the ruler runs from 290 at the top down to 0.
 * With height 2900 (10 px per value), scrollY 1000 and dimension 40, the value is
 * rint((2900 - 1000 - 20) / 10) = 188.
 */
public class VerticalScrollView extends ScrollView {

	private OnScrollChangedListener listener;

	private int height;

	private Context context;

	public VerticalScrollView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		context = paramContext;
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (listener != null) {
			float dimension = context.getResources().getDimension(R.dimen.v_ruler_height);

			double param = height / 29d / 10d;
			int paramHeight = (int) Math.rint((height - getScrollY() - dimension / 2) / param);
			listener.onScrollChanged(paramHeight);
		}
	}

	/**
	 * height must be the ruler's measured pixel height. It is only set together with the listener.
	 */
	public void setOnScrollChangedListener(
			OnScrollChangedListener paramOnScrollChangedListener, int height) {
		this.listener = paramOnScrollChangedListener;
		this.height = height;
	}
}
