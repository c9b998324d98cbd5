package cn.solretec.healthmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * A month calendar: a row of weekday names (Sunday first) over the days of the shown month. The
 * selected date is drawn on a filled circle. With a listener set, tapping a day selects it and
 * reports it.
 */
public class CalendarView extends View {

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/** The first day of the shown month, at midnight. */
	protected final Calendar month = Calendar.getInstance();

	private Date selectedDate;

	private OnItemClickListener onItemClickListener;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private GestureDetector gestureDetector;

	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		showMonth(new Date());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Date date = getDateAt(e.getX(), e.getY());
				if (date != null && onItemClickListener != null) {
					selectedDate = date;
					invalidate();
					onItemClickListener.OnItemClick(date);
				}
				return true;
			}
		});
	}

	/**
	 * Selects date and shows its month.
	 */
	public void setInitDate(Date date) {
		selectedDate = date;
		showMonth(date);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Shows the month before and returns it as "year-month", month from 1.
	 */
	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearMonth();
	}

	/**
	 * Shows the month after and returns it as "year-month", month from 1.
	 */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearMonth();
	}

	protected String getYearMonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	private void showMonth(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	/**
	 * The colour of the circle behind day, or 0 for none.
	 */
	protected int getDayCircleColor(Calendar day) {
		if (selectedDate != null) {
			Calendar selected = Calendar.getInstance();
			selected.setTime(selectedDate);
			if (selected.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& selected.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				return Color.parseColor("#3A8EDB");
			}
		}
		return 0;
	}

	/** Index of the first day's cell: 0 when the month starts on a Sunday. */
	private int getFirstCell() {
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private Date getDateAt(float x, float y) {
		int column = (int) (x / (getWidth() / 7f));
		int row = (int) (y / (getHeight() / 7f)) - 1;
		int day = row * 7 + column - getFirstCell() + 1;
		if (row < 0 || column > 6 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		Calendar date = (Calendar) month.clone();
		date.set(Calendar.DAY_OF_MONTH, day);
		return date.getTime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width * 4 / 5, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 7f;
		paint.setTextSize(Math.min(cellWidth, cellHeight) * 0.45f);
		float textOffset = -(paint.ascent() + paint.descent()) / 2;
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_DAYS[i], (i + 0.5f) * cellWidth, cellHeight / 2 + textOffset, paint);
		}
		Calendar day = (Calendar) month.clone();
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			int cell = getFirstCell() + d - 1;
			float x = (cell % 7 + 0.5f) * cellWidth;
			float y = (cell / 7 + 1.5f) * cellHeight;
			int circleColor = getDayCircleColor(day);
			if (circleColor != 0) {
				paint.setColor(circleColor);
				canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) * 0.42f, paint);
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.parseColor("#333333"));
			}
			canvas.drawText(String.valueOf(d), x, y + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
