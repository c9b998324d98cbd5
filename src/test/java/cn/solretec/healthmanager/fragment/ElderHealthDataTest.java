/*
 * Runs the elder edition's main screen under Robolectric against a HealthServer started on
 * loopback for each test. A user is registered through WebserviceUtil and its user_id and Token
 * are stored in catt_config. Tests seed tbData, the phone book and the reminder table through the
 * content resolver, or seed the server through direct web-service calls. They then launch from the
 * launcher intent and poll with await until the screen, the tables or the server reach the
 * expected state. rows renders a day's tbData rows as one comparable string, and clearTables
 * empties the three tables before and after each test.
 */
package cn.solretec.healthmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.HealthDataInfo;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import cn.solretec.healthmanager.view.WheelView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechRecognizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.health.HealthServer;

/**
 * The elder's health data, from the launcher in edition 100, logged in, against the health
 * service replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ElderHealthDataTest {
    /**
     * Milliseconds in a day, 86,400,000, used to date rows on earlier days.
     */
    private static final long DAY = 24 * 3600000L;
    private HealthServer server;
    private Application app;
    private ContentResolver resolver;
    /**
     * The id the server gave the user registered in startServerAndLogIn. count and rows filter on
     * it.
     */
    private int uid;

    @Before
    public void startServerAndLogIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        server = new HealthServer().start();
        server.presetPrefs(app);
        // Registers directly on the server. UserInfo is a JSON array string holding one user, and
        // the reply carries UserID and Token.
        JSONObject user = JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserInfo"},
                new Object[] {"[{\"MobilePhone\":\"13800000021\",\"Password\":\"abc123\"}]"}, "RegisterUser"));
        uid = user.getIntValue("UserID");
        // Edition 100, isFirstStarted false and a stored user make the launcher open the main
        // screen.
        app.getSharedPreferences("catt_config", 0).edit().putInt("version_id", 100).putBoolean("isFirstStarted", false)
                .putInt("user_id", uid).putString("Token", user.getString("Token")).commit();
        // Clearing the tables before the test removes rows left by any earlier test.
        clearTables();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing again after stopping the server leaves empty tables behind.
        clearTables();
    }

    /** The database helper is a singleton that outlives a test: each test starts and leaves the tables empty. */
    private void clearTables() {
        // Deletes every row of the three tables, whatever user it belongs to.
        for (Uri table : new Uri[] {MyConst.HEALTH_DATA_URI, MyConst.PHONE_BOOK_URI, MyConst.REMIND_URI}) {
            resolver.delete(table, null, null);
        }
    }

    // A value out of range is refused with its toast; a valid one and the body state go to tbData
    @Test
    public void entersReadingAndBodyStateOnFirstTab() {
        FragmentActivity main = start();
        // 35 is outside the accepted sugar range. The refusal toast shows and the dialog stays
        // open for another value.
        AlertDialog dialog = enter(main, R.id.tv_catt_data_bloodSugar1, "35");
        assertEquals("您输入的值超出或低于合理范围，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_catt_data)).setText("5.6");
        // 5.6 is accepted from the same dialog.
        click(dialog.findViewById(R.id.tv_catt_dialogRight));
        GridView states = (GridView) main.findViewById(R.id.gv_catt_other);
        // Tapping grid position 2 opens the body-state confirm dialog.
        states.performItemClick(states.getChildAt(2), 2, 2);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_catt_dialogRight));

        // Sugar is index 1 with value 5.6. The state chosen at position 2 is stored as index 8
        // with value 2.0. Both rows have is_normal 0.
        assertEquals("1:5.6:0 8:2.0:0", rows(DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")));
        assertEquals("5.6", text(main, R.id.tv_catt_data_bloodSugar1));
        // the second tab charts it
        click(main.findViewById(R.id.fl_catt_second));
        // The fragment for tab 1 has been created by the pager, so its view can be searched.
        View chart = page(main, 1);
        // The chart's normal sugar count reaches 1 once it has loaded the row.
        await(() -> "1".equals(text(chart, R.id.tv_catt_sugar_normal_num)));
    }

    // The last 7 days from tbData: counts, the sugar line, the body-state strip; then 15 days
    @Test
    public void chartsShowStoredReadingsAndCounts() throws Exception {
        long now = System.currentTimeMillis();
        // Today holds sugar 5.0. Yesterday holds sugar 7.5 with is_normal 1 and state row index 7
        // with value 1. A 6.0 ten days ago lies outside the 7-day range.
        store(now, 1, 5.0f, 0);
        store(now - DAY, 1, 7.5f, 1);
        store(now - DAY, 7, 1, 0);
        store(now - 10 * DAY, 1, 6.0f, 0);
        FragmentActivity main = start();
        click(main.findViewById(R.id.fl_catt_second));
        View chart = page(main, 1);
        // Within 7 days, 7.5 counts as abnormal and 5.0 as normal. The 6.0 is not counted.
        await(() -> "1".equals(text(chart, R.id.tv_catt_sugar_abnormal_num)));
        assertEquals("1", text(chart, R.id.tv_catt_sugar_normal_num));
        // Series 0 holds the sugar values oldest first: yesterday's 7.5, then today's 5.0.
        assertEquals("[7.5, 5.0]", Arrays.toString(ys(chart, R.id.ll_catt_sugar_chart_view, 0)));
        // the abnormal day is overlaid
        assertEquals("[7.5]", Arrays.toString(ys(chart, R.id.ll_catt_sugar_chart_view, 2)));
        // the body-state strip, oldest day first
        ViewGroup strip = (ViewGroup) chart.findViewById(R.id.catt_hor_list);
        // Child 0 shows yesterday's stored state 1. Child 1, today, has no state row and shows
        // BODY_STATES[0].
        assertEquals(MyConst.BODY_STATES[1], text(strip.getChildAt(0), R.id.tv_catt_state));
        assertEquals(MyConst.BODY_STATES[0], text(strip.getChildAt(1), R.id.tv_catt_state));

        // The right header text opens the popup for choosing the time range.
        click(chart.findViewById(R.id.tv_catt_right));
        View picker = DataChartFragment.getPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.time_scope)).setCurrentItem(1);
        click(picker.findViewById(R.id.tv_catt_ok));
        assertEquals("近15天", text(chart, R.id.tv_catt_right));
        // With 15 days, the 6.0 from ten days ago is counted too, so the normal count rises to 2.
        await(() -> "2".equals(text(chart, R.id.tv_catt_sugar_normal_num)));
    }

    // The start syncs both ways: readings, phone book and reminders
    @Test
    public void startSyncsHealthDataPhoneBookAndReminders() {
        String today = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
        String yesterday = DateFormatUtils.format(System.currentTimeMillis() - DAY, "yyyy-MM-dd");
        // A reading only the app holds: today, index 3, value 130.
        store(System.currentTimeMillis(), 3, 130, 0);
        HealthDataInfo other = new HealthDataInfo();
        other.setBusinessDate(yesterday);
        other.setIndexID(5);
        other.setIndexValue(72f);
        other.setMeasureTime("07:30");
        other.setCreateDate(DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        // A reading only the server holds: yesterday, index 5, value 72. The server replies "1"
        // when it accepts it.
        assertEquals("1", call("SubmitMergedData", new String[] {"UserID", "LastSyncTime", "IndexInfo"},
                uid, "", Arrays.asList(other)));

        // a contact and a reminder on each side
        String now = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // A contact only the server holds, accepted with reply "1".
        assertEquals("1", call("SubmitContactData", new String[] {"UserID", "ContactInfo", "UpdateLatestTime"}, uid,
                "[{\"ContactName\":\"女儿\",\"ContactPhone\":\"13900000001\",\"EnergyFlag\":1,\"DeletedFlag\":0,"
                        + "\"UpdateLatestTime\":\"" + now + "\"}]", ""));
        // A contact only the app holds, inserted straight into the phone book table.
        ContentValues phone = new ContentValues();
        phone.put("name", "儿子");
        phone.put("number", "13900000002");
        phone.put("isEM", 0);
        phone.put("is_Delete", 0);
        phone.put("UpdateLatestTime", now);
        phone.put("user_id", uid);
        resolver.insert(MyConst.PHONE_BOOK_URI, phone);
        // The reminder's config is a JSON object covering today, with one time. It is embedded
        // below as a JSON string value.
        String config = "{\"beginTime\":\"" + today + "\",\"endTime\":\"" + today + "\",\"remindTimes\":[\"08:00\"]}";
        // The server answers with the new reminder's id: "P", the user id, then a five-digit
        // sequence. E.g. for uid 5, the first is "P500001".
        assertEquals("P" + uid + "00001", call("SaveMedicalCfgInfo", new String[] {"MedicalUserCfgInfo"},
                "[{\"RemindName\":\"量血压\",\"TypeId\":\"2\",\"State\":\"01\",\"DeleteFlag\":\"0\",\"UserId\":" + uid
                        + ",\"OperId\":\"-1\",\"LastUpdateTime\":\"" + now + "\",\"RemindConfigInfo\":" + JSON.toJSONString(config) + "}]"));
        // A reminder only the app holds, inserted straight into the reminder table.
        ContentValues remind = new ContentValues();
        remind.put("remindname", "吃药");
        remind.put("typeid", "1");
        remind.put("state", "01");
        remind.put("deleteflag", "0");
        remind.put("operid", "" + uid);
        remind.put("remindconfiginfo", config);
        remind.put("lastupdatetime", now);
        remind.put("user_id", uid);
        resolver.insert(MyConst.REMIND_URI, remind);

        start();
        // Syncing down puts yesterday's reading in tbData. Syncing up gives the server both
        // readings.
        await(() -> rows(yesterday).equals("5:72.0:0") && JSON.parseArray(call("GetHealthData",
                new String[] {"UserID", "LastSyncTime"}, uid, ""), HealthDataInfo.class).size() == 2);
        // Today's local reading is unchanged.
        assertEquals("3:130.0:0", rows(today));
        // Both contacts end up in the local table, and the local one reaches the server.
        await(() -> count(MyConst.PHONE_BOOK_URI) == 2 && call("GetContactInfo", new String[] {"UserID", "UpdateLatestTime"},
                uid, "").contains("13900000002"));
        // Both reminders end up locally, and the uploaded local reminder gets the next server id,
        // ending 00002.
        await(() -> count(MyConst.REMIND_URI) == 2 && call("GetMedicalCfgData", new String[] {"UserID", "lastSyncTime"},
                uid, "").contains("P" + uid + "00002"));
    }

    // A day's body state synced down before that day's sugar keeps its own row
    @Test
    public void startSyncKeepsBodyStateBesideReading() {
        String today = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
        // The server holds today's state (index 8) and today's sugar (index 1), with the state
        // listed first.
        assertEquals("1", call("SubmitMergedData", new String[] {"UserID", "LastSyncTime", "IndexInfo"}, uid, "",
                "[{\"BusinessDate\":\"" + today + "\",\"IndexID\":8,\"IndexValue\":1,\"MeasureTime\":\"07:00\"},"
                        + "{\"BusinessDate\":\"" + today + "\",\"IndexID\":1,\"IndexValue\":5.0,\"MeasureTime\":\"08:00\"}]"));
        start();
        // After syncing down, both rows exist side by side. The state is stored with value 2.0,
        // although the server holds 1.
        await(() -> rows(today).equals("1:5.0:0 8:2.0:0"));
    }

    private int count(Uri table) {
        // Counts only the current user's rows.
        try (Cursor c = resolver.query(table, null, "user_id = ?", new String[] {"" + uid}, null)) {
            return c.getCount();
        }
    }

    // The recogniser's text in Chinese numerals becomes the reading
    @Test
    public void voiceEntryFillsTheReading() {
        FragmentActivity main = start();
        click(main.findViewById(R.id.tv_catt_data_pressture1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The recogniser returns this text when the sound button is pressed. Clearing it in
        // finally keeps it from reaching later tests.
        SpeechRecognizer.setSuppliedText("一百二十");
        try {
            click(dialog.findViewById(R.id.iv_catt_soundBtn));
        } finally {
            SpeechRecognizer.setSuppliedText(null);
        }
        // The Chinese numeral text becomes 120 in the field.
        assertEquals("120", ((EditText) dialog.findViewById(R.id.et_catt_data)).getText().toString());
        click(dialog.findViewById(R.id.tv_catt_dialogRight));
        // pressture1 is stored as index 3.
        assertEquals("3:120.0:0", rows(DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")));
        // a low pressure above the high one is refused
        enter(main, R.id.tv_catt_data_pressture2, "130");
        assertEquals("低压不能大于高压,请检查！", ShadowToast.getTextOfLatestToast());
        assertEquals("3:120.0:0", rows(DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")));
    }

    /** The launcher, its fade, then the screen it opens (the main screen). */
    private FragmentActivity start() {
        // The launcher is the package's launch intent, so the test follows the same route as a
        // real start.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // Advances the main looper 4 s, past the splash delay, so it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The screen the splash opened is built and set up in turn. With the prefs set in
        // startServerAndLogIn, this is the main screen.
        return (FragmentActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the dialog so the caller can check whether it is still showing after a refusal.
     */
    private AlertDialog enter(Activity main, int field, String value) {
        click(main.findViewById(field));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_catt_data)).setText(value);
        click(dialog.findViewById(R.id.tv_catt_dialogRight));
        return dialog;
    }

    /** A row as the first tab writes it. */
    private void store(long day, int indexId, float value, int isNormal) {
        ContentValues v = new ContentValues();
        v.put("index_id", indexId);
        v.put("index_value", value);
        // Every stored row uses time 08:00 and a last_modify_date of now. Only the day varies.
        v.put("pick_time", "08:00");
        v.put("pick_date", DateFormatUtils.format(day, "yyyy-MM-dd"));
        v.put("user_id", uid);
        v.put("is_normal", isNormal);
        v.put("last_modify_date", DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        resolver.insert(MyConst.HEALTH_DATA_URI, v);
    }

    /** The user's rows of a day as "index_id:index_value:is_normal", by index_id. */
    private String rows(String date) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = resolver.query(MyConst.HEALTH_DATA_URI, null, "pick_date = ? AND user_id = ?",
                new String[] {date, "" + uid}, "index_id")) {
            // Rows are joined with single spaces, e.g. "1:5.6:0 8:2.0:0". The value is read as a
            // float, so 130 prints as 130.0.
            while (c.moveToNext()) {
                out.append(out.length() > 0 ? " " : "").append(c.getInt(c.getColumnIndex("index_id"))).append(':')
                        .append(c.getFloat(c.getColumnIndex("index_value"))).append(':')
                        .append(c.getInt(c.getColumnIndex("is_normal")));
            }
        }
        return out.toString();
    }

    /** The y values of one series of the chart in a chart box. */
    private static double[] ys(View page, int box, int series) throws Exception {
        // The chart is the first child of its box. Its dataset field is private, so it is read
        // through reflection.
        GraphicalView view = (GraphicalView) ((ViewGroup) page.findViewById(box)).getChildAt(0);
        Field f = GraphicalView.class.getDeclaredField("dataset");
        f.setAccessible(true);
        XYSeries s = ((XYMultipleSeriesDataset) f.get(view)).getSeriesAt(series);
        double[] y = new double[s.getItemCount()];
        for (int k = 0; k < y.length; k++) {
            y[k] = s.getY(k);
        }
        return y;
    }

    /** The page of the main screen's tab (FragmentPagerAdapter's tag). */
    private static View page(FragmentActivity main, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the tab's fragment.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_catt_viewPager + ":" + tab)
                .getView();
    }

    /**
     * Calls the web service with the method name last, as WebserviceUtil expects, and returns its
     * reply string.
     */
    private static String call(String method, String[] argNames, Object... values) {
        return WebserviceUtil.getResultByObjects(argNames, values, method);
    }

    /**
     * Gives up after 10 s. Each round advances the main looper 50 ms and sleeps 20 ms of real
     * time, so both posted work and background network threads can progress.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void click(View v) {
        v.performClick();
        // Idling runs whatever the click posted to the main looper before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window through its decor view, so it also finds views inside fragments.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
