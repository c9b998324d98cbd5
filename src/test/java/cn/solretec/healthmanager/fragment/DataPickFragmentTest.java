/*
 * Builds the main screen in edition 100 with user_id 7 stored, and enters readings and body states
 * through the item dialogs. It then reads tbData back for today and user 7 to check that each item
 * keeps one row a day. The rows are deleted in finally, because the provider's database is shared
 * with later tests.
 */
package cn.solretec.healthmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.MainActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The data-entry rules: one row a day for each reading and one for the body state, a reading entered again or
 * another state replaces it; a systolic value below the diastolic one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPickFragmentTest {

  /**
   * The tbData table of the provider declared for HealthDataProvider.
   */
  private static final Uri DATA =
      Uri.parse("content://cn.solretec.healthmanager.db.HealthDataProvider/tbData");

  @Test
  public void oneRowADayForEachReadingAndTheBodyState() {
    Context app = RuntimeEnvironment.getApplication();
    // Edition 100 and user 7 are written to catt_config so the main screen opens without a log-in.
    app.getSharedPreferences("catt_config", Context.MODE_PRIVATE).edit()
        .putInt("version_id", 100).putInt("user_id", 7).commit();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    // pressture2 is entered first, so the 70 for pressture1 that follows is compared against 80
    // and refused.
    enter(main, R.id.tv_catt_data_pressture2, "80");
    enter(main, R.id.tv_catt_data_pressture1, "70"); // high below low: refused
    enter(main, R.id.tv_catt_data_bloodSugar1, "5.6");
    // The second sugar value replaces the first. Only one row with index_id 1 is expected, with
    // value 6.5.
    enter(main, R.id.tv_catt_data_bloodSugar1, "6.5"); // the same item again replaces it
    // State 2 is chosen, then state 1. Only one state row remains, holding 1.
    chooseBodyState(main, 2);
    chooseBodyState(main, 1);

    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    // Ordering by index_id makes the three rows come back as 1, 4 and 7.
    try (Cursor c = app.getContentResolver().query(DATA, null, "pick_date = ? AND user_id = ?",
        new String[] {today, "7"}, "index_id")) {
      assertEquals(3, c.getCount());
      c.moveToNext();
      assertEquals(1, c.getInt(c.getColumnIndex("index_id")));
      assertEquals(6.5, c.getDouble(c.getColumnIndex("index_value")), 0.001);
      // 6.5 is stored with a non-zero is_normal flag.
      assertTrue(c.getInt(c.getColumnIndex("is_normal")) != 0);
      c.moveToNext();
      assertEquals(4, c.getInt(c.getColumnIndex("index_id")));
      assertEquals(80, c.getInt(c.getColumnIndex("index_value")));
      c.moveToNext();
      assertEquals(7, c.getInt(c.getColumnIndex("index_id")));
      assertEquals(1, c.getInt(c.getColumnIndex("index_value")));
    } finally {
      // the provider's database outlives a test: leave no rows for the next one
      app.getContentResolver().delete(DATA, "user_id = ?", new String[] {"7"});
    }
  }

  /**
   * Taps an item, fills the latest dialog's field and confirms. The dialog is then dismissed so a
   * refused entry, which leaves it showing, does not stay open. Idling runs whatever the confirm
   * posted.
   */
  private static void enter(MainActivity main, int item, String value) {
    main.findViewById(item).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.et_catt_data)).setText(value);
    dialog.findViewById(R.id.tv_catt_dialogRight).performClick();
    dialog.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void chooseBodyState(MainActivity main, int position) {
    GridView grid = (GridView) main.findViewById(R.id.gv_catt_other);
    // getView builds an item view to pass as the clicked view. The position also serves as the row
    // id.
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    // Choosing a state opens a confirm dialog, whose right button stores the choice.
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogRight).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
