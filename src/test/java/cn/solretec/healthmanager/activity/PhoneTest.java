/*
 * Drives the phone book and the remote phone screens end to end under Robolectric, with a
 * HealthServer started before each test and stopped after it, and a PushServer in the two remote
 * phone tests. Each test registers users through WebserviceUtil and writes edition, user id and
 * token into the "catt_config" preferences. It then builds each activity from the intent the
 * previous screen started. Checks read the local phone book table through the content resolver or
 * the service's contact list. Web calls finish on a background thread, so the helpers poll with
 * await, which sleeps and idles the main looper until a condition holds or 15 seconds pass.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import cn.solretec.healthmanager.xmpp.NotificationService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.health.HealthServer;
import stubs.push.PushServer;

/**
 * Phone book and remote phone management, against the health service replacement on
 * loopback: the elder's own book (grid), a child managing a parent's book (list), and the child's
 * phone-management screen driving the parent's phone through the push server and XMPP.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server object.
     */
    private final HealthServer health = new HealthServer();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Leftovers from an earlier run are cleared before the server starts.
        forget();
        health.start().presetPrefs(app);
        prefs = app.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
        // The flag is cleared so that launch() goes straight to the main screen rather than the
        // first-start flow.
        prefs.edit().putBoolean("isFirstStarted", false).commit();
    }

    @After
    public void stopServer() {
        health.stop();
        // Clearing again after the test leaves nothing behind for other test classes.
        forget();
    }

    /** The phone book table and the app's file cache outlive a test: each test starts and ends without them. */
    private void forget() {
        // A null selection deletes every row of the phone book table.
        app.getContentResolver().delete(MyConst.PHONE_BOOK_URI, null, null);
        CacheUtils.clearCache(new File(MyConst.CACHE_PATH));
    }

    // Common tools -> own phone book: add, SOS mark, call, delete; each pause syncs with the service
    @Test
    public void elderPhoneBookFromCommonTools() {
        // Cell 0 of the grid is the add cell, so the first contact added lands in cell 1.
        int uid = logIn(100, "13800000301");
        AdapterView<?> grid = openBook().findViewById(R.id.gv_catt_contact_list);
        cell(grid, 0, R.id.ll_catt_addphone).performClick();
        addContact("儿子", "13900000001");
        // The grid groups the number 3-4-4 with dashes, while the table stores it bare, which is
        // why column() looks it up without dashes.
        assertEquals("139-0000-0001", text(cell(grid, 1, R.id.tv_catt_phonenum)));
        cell(grid, 1, R.id.tv_catt_sos).performClick();
        // The SOS tap sets the isEM flag of the local row to 1.
        assertEquals(1, column("13900000001", "isEM"));
        cell(grid, 1, R.id.ll_catt_callphone).performClick();
        // The call intent is read from the application's shadow, where the started activity is
        // recorded.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://13900000001", call.getDataString());
        // book is the controller saved by openBook; resume keeps the same screen usable for the
        // delete below.
        book.pause().resume();
        await(() -> contacts(uid).size() == 1 && contacts(uid).get(0).getEnergyFlag() == 1);
        // The upload just made and the delete that follows must carry timestamps a second or more
        // apart.
        settle();

        // The title button is tapped through the 810 ms wait, so PhoneBookActivity's guard does
        // not swallow it.
        click(book.get(), R.id.tv_catt_right);
        cell(grid, 1, R.id.iv_catt_delete).performClick();
        // The delete only sets is_Delete to 1 on the row, while the grid drops back to the add
        // cell alone, so its count is 1.
        assertEquals(1, column("13900000001", "is_Delete"));
        assertEquals(1, grid.getCount());
        book.pause();
        // The delete only has to reach the service on this pause, so the service's list must end
        // up empty.
        await(() -> contacts(uid).isEmpty());
    }

    // A contact without a number or with a bad one is refused, and a sixth SOS mark too
    @Test
    public void elderPhoneBookRefusals() {
        logIn(100, "13800000302");
        AdapterView<?> grid = openBook().findViewById(R.id.gv_catt_contact_list);
        click(book.get(), R.id.bt_catt_addContact);
        // With a name but no number, the save is refused with the incomplete-input toast.
        type(R.id.et_catt_contactName, "空号");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogRight));
        assertEquals("输入不完整", ShadowToast.getTextOfLatestToast());
        // A 7-digit number is refused as a bad phone number, and the dialog stays open for the
        // loop below.
        type(R.id.et_catt_contactNum, "1390000");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogRight));
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first pass reuses the dialog that is still open. After each of the first five saves
        // the add cell opens a new one. No dialog is opened after the sixth because nothing
        // follows.
        for (int i = 1; i <= 6; i++) {
            type(R.id.et_catt_contactNum, "1390000000" + i);
            type(R.id.et_catt_contactName, "亲友" + i);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogRight));
            if (i < 6) {
                cell(grid, 0, R.id.ll_catt_addphone).performClick();
            }
        }
        // Cells 1 to 6 hold the six contacts, and the sixth SOS tap goes past the limit of five.
        for (int i = 1; i <= 6; i++) {
            cell(grid, i, R.id.tv_catt_sos).performClick();
        }
        assertEquals("紧急联系人最多可设置5人，达到上限", ShadowToast.getTextOfLatestToast());
        // The number shown in cell 6 is read back, with its dashes stripped, rather than assumed,
        // so that the sixth contact in grid order is checked whatever its number.
        assertEquals(0, column(text(cell(grid, 6, R.id.tv_catt_phonenum)).replace("-", ""), "isEM"));
    }

    // a short service number synced from the service shows in the grid as it is, on the next visit too
    @Test
    public void elderPhoneBookShowsShortNumber() {
        int uid = logIn(100, "13800000311");
        // The service answers "1" when it has saved the contact for uid.
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"ContactInfo", "UserID"},
                new Object[] {"[{\"ContactName\":\"客服\",\"ContactPhone\":\"10086\"}]", uid}, "SaveContactInfo"));
        // The first visit pulls the contact from the service. openBook then builds a new main
        // screen and replaces book, so the second visit is a fresh activity.
        openBook();
        book.pause();
        AdapterView<?> grid = openBook().findViewById(R.id.gv_catt_contact_list);
        // The five-digit number is shown without the 3-4-4 dash grouping.
        assertEquals("10086", text(cell(grid, 1, R.id.tv_catt_phonenum)));
    }

    // Remote assist -> a parent's phone book: add, SOS mark, delete, batch delete, all on the service
    @Test
    public void childManagesParentPhoneBook() {
        int parent = logIn(100, "13800000303");
        // The child logs in last, so the preferences hold the child's id and edition when the main
        // screen launches.
        int child = logIn(101, "13800000304");
        // A LimitInfo row with Status and LanchFlag "1" ties the child to the parent under the
        // name the title later shows.
        follow(child, parent, "爸爸");
        Activity main = launch();
        click(main, R.id.fl_catt_third);
        click(followed(main, R.id.ll_phone_book));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The entry of the followed person passes the parent's user id to the phone book.
        assertEquals(parent, intent.getIntExtra("userId", -1));
        book = Robolectric.buildActivity(PhoneBookActivity.class, intent).setup();
        Activity page = book.get();
        AdapterView<?> list = page.findViewById(R.id.lv_catt_contact_list);
        // The title is only checked once rl_catt_main is gone.
        await(() -> page.findViewById(R.id.rl_catt_main).getVisibility() == View.GONE);
        assertEquals("爸爸的电话本", text(page.findViewById(R.id.tv_catt_title)));
        assertEquals("添加", text(page.findViewById(R.id.tv_catt_right)));
        // The list always holds one row more than the service has contacts. Row 0 is therefore not
        // a contact, and list row n matches service contact n-1.
        for (String[] c : new String[][] {{"女儿", "13900000011"}, {"老伴", "13900000012"}, {"邻居", "13900000013"}}) {
            click(page, R.id.tv_catt_right);
            addContact(c[0], c[1]);
            await(() -> list.getCount() == 1 + contacts(parent).size());
        }
        assertEquals(3, contacts(parent).size());

        // A swipe reveals the row's buttons. The left dialog button confirms, and the first
        // service contact, which is row 1, gets EnergyFlag 1.
        swipeLeft(list, 1);
        click(list.getChildAt(1).findViewById(R.id.iv_catt_emergency));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogLeft));
        await(() -> contacts(parent).get(0).getEnergyFlag() == 1);
        // Deleting row 2 leaves 2 contacts on the service and 3 rows in the list.
        swipeLeft(list, 2);
        click(list.getChildAt(2).findViewById(R.id.iv_catt_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogLeft));
        await(() -> contacts(parent).size() == 2 && list.getCount() == 3);

        // In edit mode the two checked rows are submitted through bt_catt_addContact, and the
        // success toast and an empty service list must both appear.
        click(page, R.id.tv_catt_edit);
        click(list.getChildAt(1).findViewById(R.id.cb_catt_checkbox));
        click(list.getChildAt(2).findViewById(R.id.cb_catt_checkbox));
        click(page, R.id.bt_catt_addContact);
        await(() -> ShadowToast.showedToast("修改成功") && contacts(parent).isEmpty());
        await(() -> page.findViewById(R.id.tv_catt_noContact).isShown());
    }

    // A sixth emergency contact is refused
    @Test
    public void childPhoneBookRefusesSixthSos() {
        int parent = logIn(100, "13800000307");
        // Builds a JSON array of six contacts with numbers ending 21 to 26: the first five carry
        // EnergyFlag 1 and the sixth carries 0.
        StringBuilder book6 = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            book6.append(i == 1 ? "[" : ",").append("{\"ContactName\":\"亲友").append(i).append("\",\"ContactPhone\":\"1390000002")
                    .append(i).append("\",\"EnergyFlag\":").append(i < 6 ? 1 : 0).append("}");
        }
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"ContactInfo", "UserID"},
                new Object[] {book6 + "]", parent}, "SaveContactInfo"));
        AdapterView<?> list = childBookOf(parent, "13800000308");
        // Seven children means the six contacts plus the extra row are all laid out, so
        // getChildAt(6) is the sixth contact.
        await(() -> list.getChildCount() == 7);
        swipeLeft(list, 6);
        click(list.getChildAt(6).findViewById(R.id.iv_catt_emergency));
        assertEquals("紧急联系人最多可设置5人，达到上限", ShadowToast.getTextOfLatestToast());
        // Index 5 is the sixth contact, whose flag must stay 0 after the refusal.
        assertEquals(0, contacts(parent).get(5).getEnergyFlag());
    }

    // a delete the child cancels leaves the contact: a later SOS mark keeps it on the service
    @Test
    public void childPhoneBookCancelledDeleteKeepsContact() {
        int parent = logIn(100, "13800000312");
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"ContactInfo", "UserID"},
                new Object[] {"[{\"ContactName\":\"女儿\",\"ContactPhone\":\"13900000031\"}]", parent}, "SaveContactInfo"));
        AdapterView<?> list = childBookOf(parent, "13800000313");
        await(() -> list.getChildCount() == 2);
        swipeLeft(list, 1);
        click(list.getChildAt(1).findViewById(R.id.iv_catt_delete));
        // Here the right dialog button cancels the delete, while the left one confirms it
        // elsewhere; the row then has to stay fully usable.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogRight));
        click(list.getChildAt(1).findViewById(R.id.iv_catt_emergency));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogLeft));
        // iv_catt_ermy showing on the row marks it as an emergency contact.
        await(() -> list.getChildAt(1).findViewById(R.id.iv_catt_ermy).isShown());
        assertEquals(1, contacts(parent).size());
        assertEquals(1, contacts(parent).get(0).getEnergyFlag());
    }

    // a contact deleted after the list was scrolled down and back: its own row plays the removal
    @Test
    public void childPhoneBookDeleteAfterScrolling() {
        int parent = logIn(100, "13800000314");
        StringBuilder many = new StringBuilder();
        // i runs from 10 to 29, giving twenty contacts whose numbers end in i, so the list has 21
        // rows with the extra one.
        for (int i = 10; i < 30; i++) {
            many.append(i == 10 ? "[" : ",").append("{\"ContactName\":\"亲友").append(i)
                    .append("\",\"ContactPhone\":\"139000000").append(i).append("\"}");
        }
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"ContactInfo", "UserID"},
                new Object[] {many + "]", parent}, "SaveContactInfo"));
        ListView list = (ListView) childBookOf(parent, "13800000315");
        await(() -> list.getCount() == 21);
        // Three 61 px scrolls down and three back give a net offset of zero. Idling after each
        // lets the list recycle rows, so the row at child 1 may be a different view object than
        // before.
        for (int dy : new int[] {61, 61, 61, -61, -61, -61}) {
            list.scrollListBy(dy);
            idle();
        }
        // The view is captured before the delete so that its own animations can be checked after
        // the row is removed.
        View row = list.getChildAt(1);
        swipeLeft(list, 1);
        click(list.getChildAt(1).findViewById(R.id.iv_catt_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogLeft));
        // One of the twenty contacts is gone: 19 on the service and 20 rows in the list.
        await(() -> contacts(parent).size() == 19 && list.getCount() == 20);
        assertFalse(shadowOf(row).getAnimations().isEmpty());
    }

    // The parent's phone (the app's XMPP client, started by the splash) managed from the child's
    // phone-management screen: status, Wi-Fi, Bluetooth, ring volume, brightness, charge reminder
    @Test
    public void childManagesParentPhoneThroughPushServer() throws Exception {
        PushServer push = new PushServer();
        // The try/finally stops the push server even when an assertion fails.
        try {
            push.presetPrefs(app);
            int parent = logIn(100, "13800000305");
            launch();
            Intent started;
            // Robolectric only records started services, so the queue is drained up to the
            // NotificationService intent, and that service is then created and started by hand.
            do {
                started = shadowOf(app).getNextStartedService();
            } while (!new ComponentName(app, NotificationService.class).equals(started.getComponent()));
            ServiceController<NotificationService> xmpp = Robolectric.buildService(NotificationService.class, started)
                    .create().startCommand(0, 1);
            // uuidOf returns "-1" until the parent's client has reported its account.
            await(() -> !"-1".equals(uuidOf("13800000305")));
            // A sticky battery broadcast at level 25 of scale 100 is what the manage screen later
            // shows as 25%.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 25)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100));
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);

            // The child logs in after the parent's client is running, and the main screen is built
            // directly, without the splash.
            follow(logIn(101, "13800000306"), parent, "妈妈");
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            click(main, R.id.fl_catt_third);
            click(followed(main, R.id.ll_phone_manage));
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Activity manage = Robolectric.buildActivity(UserPhoneManage.class, shadowOf(app).getNextStartedActivity())
                    .setup().get();
            await(() -> "当前电量：25%".equals(text(manage.findViewById(R.id.tv_catt_power))));
            SeekBar ring = manage.findViewById(R.id.sb_catt_ring_volume);
            // Ring volume 5 shows as progress 50, and progress 30 later gives volume 3, so
            // progress is ten times the volume in both directions.
            assertEquals(50, ring.getProgress());

            CheckBox wifi = manage.findViewById(R.id.cb_catt_wifi);
            // Each control has to change the parent's device state, so await compares that state
            // with the control instead of assuming a direction.
            click(wifi);
            WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            await(() -> wifiManager.isWifiEnabled() == wifi.isChecked());
            CheckBox bluetooth = manage.findViewById(R.id.cb_catt_bluetooth);
            click(bluetooth);
            await(() -> BluetoothAdapter.getDefaultAdapter().isEnabled() == bluetooth.isChecked());
            ring.setProgress(30);
            // setProgress does not call onStopTrackingTouch, so the test calls it as a finished
            // drag would.
            shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
            await(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == 3);
            SeekBar light = manage.findViewById(R.id.sb_catt_screen_light);
            light.setProgress(100);
            shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
            await(() -> Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) == 100);
            click(manage.findViewById(R.id.bt_catt_power));
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            await(() -> shadowOf(notifications).size() == 1);
            assertEquals("充电提醒", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
            // The XMPP service is destroyed before the finally block stops the push server.
            xmpp.destroy();
        } finally {
            push.stop();
        }
    }

    // A parent whose phone never reported its XMPP account is "too old"; one that is offline is refused
    @Test
    public void phoneManageRefusesOldOrOfflinePhone() throws Exception {
        PushServer push = new PushServer();
        try {
            push.presetPrefs(app);
            int parent = logIn(100, "13800000309");
            follow(logIn(101, "13800000310"), parent, "爸爸");
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            click(main, R.id.fl_catt_third);
            click(followed(main, R.id.ll_phone_manage));
            // The parent has no reported account yet, so the first tap only shows the "too old"
            // toast.
            await(() -> ShadowToast.showedToast("对方版本过低"));
            // Gives the parent a UUID, so the next tap opens the manage screen; the test then
            // expects it to refuse and finish.
            assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"RemoteControlInfo"}, new Object[] {
                    "[{\"MobilePhone\":\"13800000309\",\"UUID\":\"offlineparent\",\"UserID\":" + parent + "}]"},
                    "SaveRemoteControlInfo"));
            click(followed(main, R.id.ll_phone_manage));
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Activity manage = Robolectric.buildActivity(UserPhoneManage.class, shadowOf(app).getNextStartedActivity())
                    .setup().get();
            await(() -> ShadowToast.showedToast("对方不在线"));
            assertTrue(manage.isFinishing());
        } finally {
            push.stop();
        }
    }

    // ---- helpers

    private static String uuidOf(String phone) {
        // Looks up the UUID the service keeps for a phone number.
        return WebserviceUtil.getResultByObjects(new String[] {"MobilePhone"}, new Object[] {phone}, "GetUUIDByMobilePhone");
    }

    /**
     * Kept by openBook so that tests can pause and resume the same phone book activity.
     */
    private ActivityController<PhoneBookActivity> book;

    /** From the launcher, as the splash leaves things: the common tools tab's phone book. */
    /** A child, logged in with the given phone, opens the parent's phone book ("妈妈"); its contact list. */
    private AdapterView<?> childBookOf(int parent, String childPhone) {
        // Logs in as a child (edition 101) and opens the parent's book directly, without saving a
        // follow relation.
        logIn(101, childPhone);
        Activity page = Robolectric.buildActivity(PhoneBookActivity.class, new Intent(app, PhoneBookActivity.class)
                .putExtra("userId", parent).putExtra("hisName", "妈妈")).setup().get();
        return page.findViewById(R.id.lv_catt_contact_list);
    }

    private Activity openBook() {
        Activity main = launch();
        click(main, R.id.fl_catt_third);
        click(main, R.id.iv_icon_phonBook);
        // The phone book is built from the intent the tools tab started, then settle() lets its
        // first requests finish.
        book = Robolectric.buildActivity(PhoneBookActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        settle();
        return book.get();
    }

    /** Starts the app from the launcher, waits out the splash's fade; opens the screen it starts. */
    private Activity launch() {
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Four seconds of looper time passes the splash's delay, so its next activity has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    private int logIn(int edition, String phone) {
        prefs.edit().remove("Token").commit();
        JSONObject user = JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserInfo"},
                new Object[] {"[{\"MobilePhone\":\"" + phone + "\",\"Password\":\"abc123\"}]"}, "RegisterUser"));
        // userId_phoneNum is "<uid> <phone>", for example uid 42 gives "42 13800000301".
        int uid = user.getIntValue("UserID");
        prefs.edit().putInt("version_id", edition).putInt("user_id", uid).putString("Token", user.getString("Token"))
                .putString("userId_phoneNum", uid + " " + phone).commit();
        return uid;
    }

    private static void follow(int child, int parent, String hisName) {
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"LimitInfo"}, new Object[] {"[{\"UserID\":"
                + child + ",\"AuthorizerID\":" + parent + ",\"Status\":\"1\",\"LanchFlag\":\"1\",\"HisName\":\""
                + hisName + "\"}]"}, "SaveLimitInfo"));
    }

    /** The live contacts the service keeps for the user. */
    private static List<PhoneBook> contacts(int uid) {
        return JSON.parseArray(WebserviceUtil.getResultByObjects(new String[] {"UserID", "UpdateLatestTime"},
                new Object[] {uid, ""}, "GetContactInfo"), PhoneBook.class);
    }

    private int column(String number, String column) {
        // Reads one column of the row whose number matches. It fails if there is no such row,
        // takes the first row when there are several, and the try block closes the cursor.
        try (Cursor c = app.getContentResolver().query(MyConst.PHONE_BOOK_URI, new String[] {column}, "number=?",
                new String[] {number}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /** Fills the open add dialog and saves. */
    private static void addContact(String name, String number) {
        type(R.id.et_catt_contactName, name);
        type(R.id.et_catt_contactNum, number);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_catt_dialogRight));
    }

    /** A view of the remote assist tab's (first) followed person. */
    private static View followed(Activity main, int id) {
        // PullToRefreshListView wraps a ListView. The view is looked up there after await finds it
        // laid out, and the first match belongs to the first followed person.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.attentioner_list)).getRefreshableView();
        await(() -> list.findViewById(id) != null);
        return list.findViewById(id);
    }

    private static View cell(AdapterView<?> grid, int position, int id) {
        idle();
        // A position past the last visible one is scrolled into view first.
        if (position > grid.getLastVisiblePosition()) {
            grid.setSelection(position);
            idle();
        }
        // The child index is the position minus the first visible position; for example, position
        // 6 with position 2 first visible is child 4.
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(id);
    }

    private static void swipeLeft(AdapterView<?> list, int child) {
        idle();
        View row = list.getChildAt(child);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down 10 px from the right edge, a move to the middle, and up at x = 10, all at the row's
        // vertical centre within 100 ms, form a leftward swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
        // The swipe counts only if it revealed the row's button container.
        assertTrue(row.findViewById(R.id.ll_catt_itemButtonContainer).isShown());
    }

    private static void type(int id, String text) {
        // Only fills the field of the latest dialog; saving is left to the caller.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** A tap on a screen's button, past PhoneBookActivity's double-click guard (800 ms). */
    private static void click(Activity activity, int id) {
        try {
            Thread.sleep(810);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Only this overload waits; click(View) taps dialog buttons and rows at once.
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Idling after the tap runs the work the click posted to the main looper.
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Lets the requests in flight end and the clock pass the second (the sync compares times to the second). */
    private static void settle() {
        // 1100 ms is just over one second, so the next timestamp lands in a later second.
        long end = System.currentTimeMillis() + 1100;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The web requests run on a background thread: idles the main looper until done. */
    private static void await(BooleanSupplier done) {
        // The 15 second deadline is wall-clock time, and the failure message carries the latest
        // toast.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms and runs what falls due; await pairs each 20
        // ms sleep with one such step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
