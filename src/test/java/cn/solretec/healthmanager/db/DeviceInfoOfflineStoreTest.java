/*
 * Checks that with no active network, gathering device information stores exactly one device
 * record, read back through the provider at MyConst.DevInfo_URI.
 */
package cn.solretec.healthmanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.utils.DeviceInfoGatherUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline, the start stores the device record in DeviceInfoDB through DeviceInfoProvider. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoOfflineStoreTest {

  @Test
  public void offlineRecordStoredInDeviceInfoTable() {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the app see itself as offline.
    shadowOf(cm).setActiveNetworkInfo(null);

    // The query below runs right after this call, so the record must be written before
    // doGet_Submit returns.
    new DeviceInfoGatherUtil(app).doGet_Submit(app);

    try (Cursor c = app.getContentResolver().query(MyConst.DevInfo_URI, null, null, null, null)) {
      assertEquals(1, c.getCount());
      c.moveToFirst();
      // The stored ProductID is expected to be the string 001.
      assertEquals("001", c.getString(c.getColumnIndex("ProductID")));
      assertNotNull(c.getString(c.getColumnIndex("DeviceRuntime")));
    }
  }
}
