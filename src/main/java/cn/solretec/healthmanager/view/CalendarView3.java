/*
 * Shows the current month with signed-in days circled in orange, alongside the base calendar's
 * selection circle. Signed days are matched as "yyyy-MM-dd" strings formatted in the default time
 * zone.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The check-in calendar: this month, with the signed days ("yyyy-MM-dd") drawn on circles.
 */
public class CalendarView3 extends CalendarView {

	/**
	 * Starts as an empty list and must not be set to null, since getDayCircleColor calls contains
	 * on it for every day drawn.
	 */
	private List<String> signedDays = new ArrayList<String>();

	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public CalendarView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the shown month as "yyyy年M月"
	 */
	public String getYearAndmonth() {
		// Month index 0 is shown as "1月".
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	public void setDataSource(List<String> signedDays) {
		// The given list itself is kept, not copied, and the view redraws from it.
		this.signedDays = signedDays;
		invalidate();
	}

	@Override
	protected int getDayCircleColor(Calendar day) {
		// A signed day takes the orange circle even when it is also the selected date; other days
		// fall back to the selection colour or none.
		if (signedDays.contains(dayFormat.format(day.getTime()))) {
			return Color.parseColor("#F08A24");
		}
		return super.getDayCircleColor(day);
	}
}
