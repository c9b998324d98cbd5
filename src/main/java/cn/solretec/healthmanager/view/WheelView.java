package cn.solretec.healthmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cn.solretec.healthmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It shows VISIBLE_ITEMS items of its adapter around the current one,
 * which sits on the centre band. Dragging or flinging scrolls it; when it stops it settles on the
 * nearest item. Changing listeners hear each change of the current item, scrolling listeners the
 * start and end of each scroll. A cyclic wheel runs on from the last item to the first.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private static final int JUSTIFY_DURATION = 300;

	/** Item text size in pixels. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;

	private int currentItem;

	private boolean cyclic;

	private String label;

	/** Pixels the items are moved down from their rest position, less than one item. */
	private int scrollingOffset;

	private boolean isScrollingPerformed;

	private float lastTouchY;

	private int lastScrollY;

	private Scroller scroller;

	private VelocityTracker velocityTracker;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The current item is kept within the new adapter's items.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items is wrapped on a cyclic wheel and ignored on another.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		scrollingOffset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * A label shown after the current item; null for none.
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (cyclic && count > 0) {
			index = (index % count + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		int width = (int) (paint.measureText("0") * (length + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * getItemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		Drawable band = getResources().getDrawable(R.drawable.wheel_val);
		band.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		band.draw(canvas);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		float textOffset = -(paint.ascent() + paint.descent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.parseColor("#222222") : Color.parseColor("#999999"));
			float y = centerY + i * itemHeight + scrollingOffset + textOffset;
			canvas.drawText(text, getWidth() / 2, y, paint);
			if (i == 0 && label != null) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, getWidth() / 2 + paint.measureText(text) / 2 + TEXT_SIZE / 4, y, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the items down by delta pixels, stepping the current item once per item height. A
	 * wheel that is not cyclic stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int position = currentItem - steps;
		if (cyclic) {
			position = (position % count + count) % count;
		} else if (position <= 0 && (position < 0 || scrollingOffset % itemHeight > 0)) {
			position = 0;
			steps = currentItem;
			scrollingOffset = steps * itemHeight;
			scroller.forceFinished(true);
		} else if (position >= count - 1 && (position > count - 1 || scrollingOffset % itemHeight < 0)) {
			position = count - 1;
			steps = currentItem - position;
			scrollingOffset = steps * itemHeight;
			scroller.forceFinished(true);
		}
		int offset = scrollingOffset - steps * itemHeight;
		setCurrentItem(position);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * Settles on the nearest item, then ends the scroll.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int delta = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		if (scroller.isFinished()) {
			justify();
		} else {
			invalidate();
		}
	}
}
