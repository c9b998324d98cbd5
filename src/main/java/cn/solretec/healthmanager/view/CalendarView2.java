package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Date;

/**
 * The month calendar of the child edition. Besides the month buttons, a sideways fling turns to
 * the next month (to the left) or the one before (to the right) and tells the month listener.
 */
public class CalendarView2 extends CalendarView {

	private OnMonthChangeListener monthChangeListener;

	private GestureDetector flingDetector;

	public interface OnItemClickListener2 extends OnItemClickListener {
	}

	public interface OnMonthChangeListener {
		/**
		 * @param ym the year and the month, from 1
		 */
		void onMonthChange(String[] ym);
	}

	public CalendarView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				String yearMonth = velocityX < 0 ? clickRightMonth() : clickLeftMonth();
				if (monthChangeListener != null) {
					monthChangeListener.onMonthChange(yearMonth.split("-"));
				}
				return true;
			}
		});
	}

	/**
	 * Selects date and shows its month.
	 */
	public void setExtraData(Date date) {
		setInitDate(date);
	}

	public void setMonthChangeListener(OnMonthChangeListener monthChangeListener) {
		this.monthChangeListener = monthChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A fling's last event is kept from the calendar, so it is not also taken as a tap.
		return flingDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
