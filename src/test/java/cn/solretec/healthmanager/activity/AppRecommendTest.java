/*
 * Runs the app-recommend screens under Robolectric through four cases: a user downloads a listed
 * app, an offline user sees the list last loaded, a child sends checked apps to a followed parent,
 * and the parent installs them from the message centre. Service-side records are written straight
 * through WebserviceUtil, and the screens are reached by clicks from the main screen. Every case
 * waits on the shared helpers: appList for the list to fill, and installed for the install intent.
 * In the two family cases the parent logs in again before anything the parent sees is read or
 * opened.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.WebserviceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommended apps, and a child's recommendation to a parent, against the health service replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendTest extends AppTestBase {

    /** The app list of screen once loaded: the list's first row is a spacer. */
    private static ListView appList(Activity screen, int apps) {
        // The row count only settles once the screen's load has finished.
        ListView list = (ListView) screen.findViewById(R.id.lv_catt_applist);
        // The list has one spacer row plus the apps, so two apps means three rows. Returning
        // earlier would let getView on an app row fail or show stale data.
        await(() -> list.getAdapter().getCount() == 1 + apps);
        return list;
    }

    /** Waits for the install screen of the downloaded APK: its file. */
    private File installed() {
        // The download ends by starting an activity, and its intent is the next one started.
        Intent install = awaitNext();
        // A VIEW intent with the APK MIME type is the platform's request to install a package.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's path is where the app wrote the download, so the caller can read the
        // bytes back.
        return new File(install.getData().getPath());
    }

    // From the user centre, the list, a download and its install
    @Test
    public void downloadAndInstallRecommendedApp() throws Exception {
        login("13900000021", 100);
        Activity main = start();
        // Opens the fourth tab first, because that tab holds the app-recommend entry.
        click(main, R.id.fl_catt_fourth);
        click(main, R.id.app_recommend);
        // The entry's click only records an intent; open starts the screen from it.
        Activity apps = open(next());
        ListView list = appList(apps, 2);
        // Position 0 is the spacer, so 1 is the first app. A null convertView makes the adapter
        // build a fresh row.
        View row = list.getAdapter().getView(1, null, list);
        // allText ends each text with a newline, so this checks name, size, download count and
        // description in that order.
        assertTrue(allText(row).contains("大字计算器\n1.2M\n1200人下载\n字大键大的计算器。\n"));
        click(row, R.id.bt_catt_download);
        File apk = installed();
        // The file is named after the app, with ".apk" added, and holds what the service serves
        // for the first app.
        assertEquals("大字计算器.apk", apk.getName());
        assertEquals("placeholder app1.apk\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    // Offline, the list shown is the one last loaded
    @Test
    public void offlineShowsLastLoadedList() {
        login("13900000022", 101);
        // The first open is online, so the list is loaded and kept for the offline open below.
        appList(open(new Intent(app, AppRecommendActivity.class)), 2);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = appList(open(new Intent(app, AppRecommendActivity.class)), 2);
        // Row 2 is the second app, shown from the kept copy.
        assertTrue(allText(list.getAdapter().getView(2, null, list)).contains("手电筒\n0.5M\n3400人下载\n一键打开闪光灯。\n"));
    }

    // From the launcher, the remote-assist tab: a child recommends the checked apps to a followed
    // parent, who gets a message naming them
    @Test
    public void childRecommendsAppsToParent() {
        int parent = login("13900000023", 100);
        int child = login("13900000024", 101);
        // Status "1" marks the follow as agreed, so the parent shows on the child's remote-assist
        // tab.
        JSONObject limit = new JSONObject(); // the follow as the service stores it once the parent agreed
        limit.put("UserID", child);
        limit.put("AuthorizerID", parent);
        limit.put("ApplyTime", "2026-01-01 08:00:00");
        limit.put("LanchFlag", "1");
        limit.put("HisName", "老爸");
        limit.put("Status", "1");
        // The service takes the records as a JSON array string and answers "1" on success.
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"LimitInfo"}, new Object[] {"[" + limit + "]"},
                "SaveLimitInfo"));
        Activity main = start();
        click(main, R.id.fl_catt_third);
        // The entry is built after the tab's content loads, so the test waits for it before
        // clicking.
        await(() -> main.findViewById(R.id.ll_app_recommend) != null);
        click(main, R.id.ll_app_recommend);
        Activity screen = open(next());
        // From this tab the entry opens the child-to-parent screen, not the plain list.
        assertEquals(AppChildRecommendToParent.class, screen.getClass());
        ListView list = appList(screen, 2);
        View torch = list.getAdapter().getView(2, null, list);
        // The torch row starts checked. The click below changes that, and the message expected
        // later counts one app.
        assertTrue(((CheckBox) torch.findViewById(R.id.cb_catt_checkbox)).isChecked());
        list.performItemClick(torch, 2, 2);
        click(screen, R.id.bt_app_recommend);
        awaitToast("应用推荐成功");
        // Logs the parent back in before the parent's messages are read.
        login("13900000023", 100);
        // The message names the child by phone number and counts the apps recommended.
        assertEquals("13900000024为您推荐了1个应用", message(parent).getString("Contents"));
    }

    // From the launcher, the message centre: the parent installs the recommended apps not yet installed
    @Test
    public void parentInstallsRecommendedApps() {
        int parent = login("13900000025", 100);
        int child = login("13900000026", 101);
        // Saves two recommendations, apps 1 and 2, from the child to the parent as one JSON array.
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"RecommenAppInfo"}, new Object[] {
                "[{\"AppID\":\"1\",\"ParentsId\":\"" + parent + "\",\"ChildrenId\":\"" + child + "\"},"
                + "{\"AppID\":\"2\",\"ParentsId\":\"" + parent + "\",\"ChildrenId\":\"" + child + "\"}]"},
                "SaveRecommenAppInfo"));
        login("13900000025", 100);
        // The torch package is registered with the shadow package manager, so the screen finds it
        // installed.
        PackageInfo torchApp = new PackageInfo();
        torchApp.packageName = "org.example.torch";
        shadowOf(app.getPackageManager()).installPackage(torchApp);
        Activity main = start();
        click(main, R.id.fl_catt_fourth);
        click(main, R.id.message_center);
        ListView messages = (ListView) open(next()).findViewById(R.id.message_center_list);
        // The message list fills asynchronously; the wait ends once any row names a
        // recommendation.
        await(() -> allText(messages).contains("为您推荐了"));
        // The recommendation is the row at index 1 or 2, depending on how the service orders
        // messages. The test takes the one whose text matches.
        int row = allText(messages.getChildAt(1)).contains("为您推荐了") ? 1 : 2;
        messages.performItemClick(messages.getChildAt(row), row, row);
        Activity screen = open(next());
        ListView list = appList(screen, 2);
        View calc = list.getAdapter().getView(1, null, list);
        View torch = list.getAdapter().getView(2, null, list);
        // The calculator is not installed, so it is checked for install.
        assertTrue(((CheckBox) calc.findViewById(R.id.cb_catt_checkbox)).isChecked());
        // The torch is already installed, so it is unchecked and its already-downloaded label
        // shows.
        assertFalse(((CheckBox) torch.findViewById(R.id.cb_catt_checkbox)).isChecked());
        assertEquals(View.VISIBLE, torch.findViewById(R.id.tv_catt_already_download).getVisibility());
        click(screen, R.id.bt_app_install);
        // The install button closes the screen and starts one install, for the calculator only.
        assertTrue(screen.isFinishing());
        assertEquals("大字计算器.apk", installed().getName());
    }

    /** The parent's app recommendation message (GroupID "0") as the message centre lists it. */
    private JSONObject message(int parent) {
        // Asks GetMessageinfo for the parent's messages with Typeid "2", AppID "0" and no
        // position, then walks the JSON array it returns.
        for (Object m : JSON.parseArray(WebserviceUtil.getResultByObjects(new String[] {"Typeid", "AppID", "PositionID",
                "UserID"}, new Object[] {"2", "0", "", "" + parent}, "GetMessageinfo"))) {
            if ("0".equals(((JSONObject) m).getString("GroupID"))) {
                return (JSONObject) m;
            }
        }
        // Fails with a plain message, rather than a null error in the caller, when no row has
        // GroupID "0".
        throw new AssertionError("no recommendation message");
    }
}
