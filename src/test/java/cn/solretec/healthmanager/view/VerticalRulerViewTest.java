package cn.solretec.healthmanager.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile wizard's height ruler: the value its scroll view reports is the one the ruler was
 * scrolled to, so a preset height reads back unchanged and a scroll reads as a height.
 */
@RunWith(RobolectricTestRunner.class)
public class VerticalRulerViewTest {

	@Test
	public void heightRulerReadsBackTheHeightItIsScrolledTo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VerticalRulerView ruler = new VerticalRulerView(activity);
		activity.setContentView(ruler);
		final int[] reported = { -1 };
		ruler.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int value) {
				reported[0] = value;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		for (int height : new int[] { 170, 55 }) {
			ruler.scrollToParam(height);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(height, reported[0]);
		}
	}
}
