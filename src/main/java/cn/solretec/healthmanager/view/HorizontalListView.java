/*
 * Builds a view for every adapter row at once, with no recycling, and lays them out left to right.
 * The whole row is scrolled via the view's scroll offset. Drags move it directly and flings run a
 * Scroller that computeScroll advances each frame. Every scroll passes through the clamped
 * scrollTo, which keeps the offset between 0 and the content overflow. Adapter changes call reset,
 * which drops all children so the next measure rebuilds them from the adapter.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's rows out side by side and scrolls them horizontally by drag or
 * fling. It is as tall as its tallest row unless its height is given.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;

	private Scroller scroller;

	private GestureDetector gestureDetector;

	/**
	 * Either kind of data change rebuilds all rows and returns to the start.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling so the finger takes over.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps the parent from taking over the gesture once a drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which scrolls the content
				// further right.
				scrollTo(getScrollX() + (int) distanceX, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because content moves opposite to the finger; the fling is
				// bounded to 0..getMaxScrollX.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				invalidate();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is removed from the old adapter so it no longer resets this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		// No row is ever selected.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		// Removing the children makes onMeasure build fresh views from the adapter.
		removeAllViewsInLayout();
		scroller.forceFinished(true);
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Views are created only while there are none, so measure passes after the first reuse the
		// same children.
		if (getChildCount() == 0 && adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each row take its natural width; height follows the
			// parent's spec minus vertical padding and the row's own height param.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
							child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The height is that of the tallest row plus padding, unless the spec fixes it; the width
		// is whatever the parent gives.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Re-clamps the current offset, since the content may now be narrower.
		scrollTo(getScrollX(), 0);
	}

	private int getMaxScrollX() {
		int width = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		// Three 200 px rows with no padding in a 450 px view give 600 - 450 = 150; content
		// narrower than the view gives 0.
		return Math.max(width - getWidth(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including flings and re-layout, is kept within 0..getMaxScrollX.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// Each frame while the fling runs, the offset moves to the scroller's position and another
		// frame is requested.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		}
	}
}
