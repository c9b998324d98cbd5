/*
 * Robolectric tests of the push flow, run by broadcasting the push library's own intents into the
 * app and checking the preferences, dialogs and started activities that result. The push helper
 * sends each broadcast and then idles, so every check after it sees the receivers' work. A further
 * test drives the guard service through the service intent started at launch. The last test shows
 * that a device record gathered offline is held in the DevInfo provider and sent to the test
 * server at the next start. Login, startup, the server, open, next, click and await all come from
 * AppTestBase.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.receiver.CattPushGuardService;
import cn.solretec.healthmanager.utils.DeviceInfoGatherUtil;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push binding, messages, clicks and the guard; device records. */
@RunWith(RobolectricTestRunner.class)
public class PushDeviceTest extends AppTestBase {

    /**
     * Extras are name and value pairs read two at a time, so the array must have an even length.
     * The action is appended to the library's action prefix, so "MESSAGE" becomes the library's
     * message action.
     */
    private void push(String action, String... extras) {
        // Setting the package limits delivery to this app's receivers.
        Intent intent = new Intent("com.baidu.android.pushservice.action." + action).setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Lets the main looper run the receiver before the caller asserts anything.
        idle();
    }

    // A push binding hands the channel to the service; a message opens the dialog, whose
    // button opens the data of the person named; a notification click opens the recommended apps
    @Test
    public void pushBindMessagesAndClicks() {
        login("13900000031", 101);
        start();
        // A method_bind result carries the channel id that the app passes on to the service, so
        // 4321 is the value checked in the preferences below.
        push("RECEIVE", "method", "method_bind", "app_id", "1234", "user_id", "5678", "channel_id", "4321",
                "request_id", "1");
        // This is polled, because the flag is set only after the channel reaches the service.
        await(() -> prefs.getBoolean("isPushIdCommitted", false));
        assertEquals("4321", prefs.getString("channelId", null));

        // The description packs a type id and a user id before '@', and the text after '@' is
        // shown. "TypeID:01UserID:7@…" gives messageTypeId "01", userId "7" and the tip text.
        push("MESSAGE", "message", "{\"description\":\"TypeID:01UserID:7@您的父亲上传了新数据\",\"notification_builder_id\":0}");
        Activity dialog = open(next());
        assertEquals(PushMessageActivity.class, dialog.getClass());
        assertEquals("您的父亲上传了新数据", text(dialog, R.id.tv_tips_info));
        click(dialog, R.id.tv_catt_dialog_left);
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("7", main.getStringExtra("userId"));
        assertEquals("01", main.getStringExtra("messageTypeId"));

        // The custom content's childId ("3") reaches MainActivity as childrenId. Its updatetime
        // reaches the recommended apps screen as dateTime.
        push("notification.CLICK", "title", "应用推荐", "description", "为您推荐了应用",
                "custom_content", "{\"typeid\":\"1\",\"childId\":\"3\",\"updatetime\":\"2014-03-01 08:00:00\"}");
        main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", main.getStringExtra("childrenId"));
        // The hop to the recommended apps screen happens only once MainActivity itself runs, so it
        // has to be opened here.
        open(main);
        Intent recommended = next();
        assertEquals(AppChildRecommendToParent.class.getName(), recommended.getComponent().getClassName());
        assertEquals("2014-03-01 08:00:00", recommended.getStringExtra("dateTime"));
    }

    // a notification click with no custom content opens the main screen, with no child named
    @Test
    public void notificationClickWithoutCustomContent() {
        login("13900000033", 101);
        start();
        // With no custom_content extra there is no child id, so childrenId stays null.
        push("notification.CLICK", "title", "健康提醒", "description", "该量血压了");
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra("childrenId"));
    }

    // The splash's service intent reaches the guard, which turns push back on when it is off
    @Test
    public void guardResumesPush() {
        login("13900000032", 101);
        start();
        Intent service;
        // Other services started during launch are skipped until the one with the action
        // cn.solretec.service turns up.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!"cn.solretec.service".equals(service.getAction()));
        // Resolving the action through the package manager shows that the manifest maps it to the
        // guard service.
        assertEquals(CattPushGuardService.class.getName(),
                app.getPackageManager().resolveService(service, 0).serviceInfo.name);
        Robolectric.buildService(CattPushGuardService.class, service).create();
        // Push is stopped by hand so that the guard has something to resume.
        PushManager.stopWork(app);
        assertFalse(PushManager.isPushEnabled(app));
        // Each poll advances the main looper by 300 ms, so any delayed check the guard posts gets
        // a chance to run.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return PushManager.isPushEnabled(app);
        });
    }

    // A record stored offline goes to the service with the next start's own, and is then deleted
    @Test
    public void offlineDeviceRecordSentLater() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the gatherer treat the device as offline, so its record is
        // stored locally.
        shadowOf(cm).setActiveNetworkInfo(null);
        new DeviceInfoGatherUtil(app).doGet_Submit(app);
        // The original network is restored before start(), so the next gathering runs online.
        shadowOf(cm).setActiveNetworkInfo(online);

        start();
        // There are two records: the one stored offline and the one from this start.
        await(() -> server.deviceRecords().size() == 2);
        List<JSONObject> sent = server.deviceRecords();
        // deviceRuntime strings are compared as text, and the first one sent must not sort before
        // the second.
        assertTrue(sent.get(0).getString("deviceRuntime").compareTo(sent.get(1).getString("deviceRuntime")) >= 0);
        assertEquals("001", sent.get(1).getString("productID"));
        // The stored record is removed only after it has been sent, so the provider is polled
        // until it is empty.
        await(() -> {
            try (Cursor c = app.getContentResolver().query(MyConst.DevInfo_URI, null, null, null, null)) {
                return c.getCount() == 0;
            }
        });
    }
}
