/*
 * Horizontal scroll view that turns its scroll offset into a ruler value and reports it to a
 * listener on every scroll change.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import cn.solretec.healthmanager.R;

public class HorizontalRulerScrollView extends HorizontalScrollView {

	private OnScrollChangedListener listener;

	private int width;
	
	private Context context;
	
	public HorizontalRulerScrollView(Context paramContext) {
		super(paramContext);
		
		context = paramContext;
	}

	public HorizontalRulerScrollView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		context = paramContext;
	}

	public HorizontalRulerScrollView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		context = paramContext;
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	
		if(listener!=null){
			float dimension = context.getResources().getDimension(R.dimen.h_ruler_width);
			
			// param is pixels per ruler unit, width / 300. The value is (scrollX / 2 + dimension /
			// 4) / param, rounded to the nearest integer; e.g. width 3000, scrollX 400 and
			// dimension 40 give (200 + 10) / 10 = 21.
			double param = width / 30d / 10d;
			int paramWidth = (int)Math.rint( (getScrollX() * 0.5  + dimension / 2*0.5) / param);
			listener.onScrollChanged(paramWidth);
		}
	}

	/**
	 * width must be the ruler's pixel width, the same one HorizontalRulerView uses when scrolling
	 * back to a value.
	 */
	public void setOnScrollChangedListener(
			OnScrollChangedListener paramOnScrollChangedListener, int width) {
		this.listener = paramOnScrollChangedListener;
		this.width = width;
	}
}
