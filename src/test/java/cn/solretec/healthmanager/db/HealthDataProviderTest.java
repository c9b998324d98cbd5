/*
 * Checks that a reading inserted through the content provider declared for HealthDataProvider
 * comes back from a query filtered on pick_date.
 */
package cn.solretec.healthmanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reading stored in tbData through the manifest's provider is read back by date. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataProviderTest {

  /**
   * The provider authority and the tbData path are spelled out here, so they must match the
   * manifest's provider.
   */
  private static final Uri DATA =
      Uri.parse("content://cn.solretec.healthmanager.db.HealthDataProvider/tbData");

  @Test
  public void readingStoredAndQueriedByDate() {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues v = new ContentValues();
    v.put("index_id", 1);
    v.put("index_value", 5.6f);
    v.put("pick_date", "2026-12-17");
    v.put("pick_time", "08:30");
    v.put("is_normal", 0);
    v.put("last_modify_date", "2026-12-17 08:30:00");
    Uri row = resolver.insert(DATA, v);
    // The last path segment of the returned uri is the new row id, which must be positive. The
    // segment is also the failure message.
    assertTrue(row.getLastPathSegment(), Long.parseLong(row.getLastPathSegment()) > 0);

    // The date is bound as a selection argument rather than written into the selection string.
    try (Cursor c = resolver.query(DATA, null, "pick_date = ?", new String[] {"2026-12-17"}, null)) {
      assertEquals(1, c.getCount());
      c.moveToFirst();
      // 5.6f widened to a double is about 5.5999999, so the comparison needs a tolerance.
      assertEquals(5.6, c.getDouble(c.getColumnIndex("index_value")), 0.001);
      assertEquals("08:30", c.getString(c.getColumnIndex("pick_time")));
    }
  }
}
