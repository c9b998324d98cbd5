/*
 * Shows a countdown to endTime, refreshed about once a second by a Runnable reposted on the view.
 * setEndTime resets the five-minute flag, cancels any pending tick and ticks at once, so only one
 * chain runs. Once the time is up, ticking stops. Detaching the view also stops it until
 * setEndTime is called again.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down to an end time once a second, shown as "[d天]HH:mm:ss". The listener hears once
 * when five minutes or less are left, and once when the time is up.
 */
public class CustomDigitalClock extends TextView {

	private static final long FIVE_MINUTES = 5 * 60 * 1000L;

	private long endTime;

	private ClockListener clockListener;

	/**
	 * Keeps remainFiveMinutes to one call per end time; it fires on the first tick if less than
	 * five minutes are left already.
	 */
	private boolean fiveMinutesTold;

	private final Runnable ticker = new Runnable() {

		@Override
		public void run() {
			tick();
		}
	};

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		fiveMinutesTold = false;
		removeCallbacks(ticker);
		tick();
	}

	private void tick() {
		// Clamped at 0, so a past end time shows "00:00:00" and ends at once.
		long left = Math.max(endTime - System.currentTimeMillis(), 0);
		long seconds = left / 1000;
		long days = seconds / 86400;
		// 90,061,000 ms left gives 90061 s: 1 day, 25 % 24 = 1 h, 1 min, 1 s, shown as
		// "1天01:01:01".
		setText((days > 0 ? days + "天" : "")
				+ String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60));
		if (left == 0) {
			if (clockListener != null) {
				clockListener.timeEnd();
			}
			// No repost here, so timeEnd is called once per end time.
			return;
		}
		if (left <= FIVE_MINUTES && !fiveMinutesTold) {
			fiveMinutesTold = true;
			if (clockListener != null) {
				clockListener.remainFiveMinutes();
			}
		}
		postDelayed(ticker, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(ticker);
	}
}
