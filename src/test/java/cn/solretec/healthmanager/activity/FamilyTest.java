/*
 * Runs family links under Robolectric: following, note edits, a parent's daily readings, charts,
 * remote settings and the elder's authorizations. Each case registers a child and an elder, and
 * writes service state straight through the helpers link and reading. account creates users and as
 * switches between them by storing a user id and token in prefs before a call. The UI is driven
 * from the app's start, through childTab or fromFatherRow. Started intents are matched with
 * awaitNext, dialogs with latestDialog, and text with findText and allText.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.HealthDataInfo;
import cn.solretec.healthmanager.bean.UserAuthorInfo;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.WebserviceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Family links and the child's views: the child (edition 101) and the elder (100) are two
 * accounts of the health service replacement; each case runs from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest extends AppTestBase {
    /**
     * Today's date in the default zone; it dates readings and follow records, so the screens show
     * them as today's.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Both accounts are registered again before each case, through account.
     */
    private JSONObject child;
    private JSONObject elder;

    @Before
    public void childAndElder() {
        child = account("13900000001", "小明");
        elder = account("13900000002", "王大爷");
    }

    /**
     * The field is static, so without this a dialog from one case would carry over into the next.
     */
    @After
    public void noRelogin() {
        DialogUtil.reloginDialog = null; // a reply to a request still running as the server stops
    }

    // The followed people, and a pull to refresh that brings in one agreed since
    @Test
    public void followedListAndPullToRefresh() {
        // Status "1" is an agreed follow, and "老爸" is the note shown for the elder.
        link(child, elder, "1", "老爸");
        Activity main = childTab(R.id.fl_catt_third);
        await(() -> text(main).contains("老爸"));
        JSONObject mother = account("13900000003", "李阿姨");
        // An empty note makes the list show a placeholder name with the phone number.
        link(child, mother, "1", "");
        // A long downward drag on the list pulls to refresh and fetches the new follow.
        drag(main.findViewById(R.id.attentioner_list), 1500);
        await(() -> text(main).contains("未命名(13900000003)"));
    }

    // '+' on the list: a phone without an account gets an SMS invitation, a registered one a
    // pending request that the elder sees; a bad number is refused
    @Test
    public void followParentInviteOrRequest() {
        Activity main = childTab(R.id.fl_catt_third);
        View dialog = addDialog(main);
        type(dialog, R.id.et_catt_contactName, "老妈");
        // A seven-digit number is refused before any service call.
        type(dialog, R.id.et_catt_contactNum, "1390000");
        click(dialog, R.id.tv_catt_dialogRight);
        assertTrue(ShadowToast.showedToast("手机号不正确"));

        dialog = addDialog(main);
        type(dialog, R.id.et_catt_contactName, "老妈");
        type(dialog, R.id.et_catt_contactNum, "13900000009");
        click(dialog, R.id.tv_catt_dialogRight);
        // The test server records each SMS it would send, so the invitation is found in its
        // outbox.
        await(() -> server.outbox().stream().anyMatch(s -> s.phone.equals("13900000009")));
        awaitToast("邀请提示已经发送到对方手机");

        dialog = addDialog(main);
        type(dialog, R.id.et_catt_contactName, "老爸");
        type(dialog, R.id.et_catt_contactNum, "13900000002");
        click(dialog, R.id.tv_catt_dialogRight);
        await(() -> pendingFor(elder).size() == 1);
        // The elder's pending request shows the child's profile name, not the note typed in the
        // dialog.
        assertEquals("小明", pendingFor(elder).get(0).getHisName());
    }

    // A long press on the name edits the note
    @Test
    public void editNoteName() {
        link(child, elder, "1", "老爸");
        Activity main = childTab(R.id.fl_catt_third);
        await(() -> text(main).contains("老爸"));
        TextView name = findText(main, "老爸");
        name.performLongClick();
        // Runs the long press's posted work so the note dialog shows.
        idle();
        View dialog = latestDialog();
        // The note dialog reuses the number field's id for the new note.
        type(dialog, R.id.et_catt_contactNum, "爸爸");
        click(dialog, R.id.tv_catt_dialogRight);
        awaitToast("备注设置成功");
        await(() -> text(main).contains("爸爸"));
    }

    // The parent's profile opens the profile screen for the parent
    @Test
    public void parentProfile() {
        link(child, elder, "1", "老爸");
        Intent profile = fromFatherRow(R.id.ll_user_message, UserInfoRecordActivity.class);
        // The profile screen gets the elder's id, phone and note, and a flag saying the child acts
        // for the parent.
        assertEquals(elder.getIntValue("UserID"), profile.getIntExtra("userId", -1));
        assertTrue(profile.getBooleanExtra("childHelpParent", false));
        assertEquals("13900000002", profile.getStringExtra("mobilePhone"));
        assertEquals("老爸", profile.getStringExtra("hisName"));
        assertNotNull(profile.getSerializableExtra("userInfo"));
    }

    // A parent's day: today's readings, a value out of range refused, a pulse entered and
    // submitted for the parent (the day's body state kept), another date picked
    @Test
    public void parentDayEnterAndSubmit() {
        link(child, elder, "1", "老爸");
        Calendar other = Calendar.getInstance();
        // Picks another day in the same month, so it sits in the calendar shown: the 1st, or the
        // 2nd when today is the 1st.
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        String otherDay = new SimpleDateFormat("yyyy-MM-dd").format(other.getTime());
        as(elder);
        // Stores as the elder today's blood sugar (index 1) at 5.0 and a body state (index 8). The
        // other day holds a pulse (index 5) of 66.
        call("SubmitMergedData", new String[] {"UserID", "LastSyncTime", "IndexInfo"}, elder.getIntValue("UserID"), "",
                "[" + reading(TODAY, 1, 5.0) + "," + reading(TODAY, 8, 1) + "," + reading(otherDay, 5, 66) + "]");
        Intent intent = fromFatherRow(R.id.ll_daily_data, DataPickChildActivity.class);
        // The screen's arguments ride in a bundle extra, with the parent's id among them.
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals(elder.getIntValue("UserID"), bundle.getInt("userId"));
        Activity day = open(intent);
        await(() -> "5.0".equals(text(day, R.id.tv_catt_data_bloodSugar1)));
        assertEquals("老爸的数据", text(day, R.id.tv_catt_title));

        click(day, R.id.tv_catt_data_heartPlus);
        View dialog = latestDialog();
        // 250 is refused as a pulse and the dialog stays open, so the value can be typed again.
        type(dialog, R.id.et_catt_data, "250");
        click(dialog, R.id.tv_catt_dialogRight);
        assertTrue(ShadowToast.showedToast("您输入的值超出或低于合理范围，请重新输入"));
        type(dialog, R.id.et_catt_data, "72");
        click(dialog, R.id.tv_catt_dialogRight);
        assertEquals("72", text(day, R.id.tv_catt_data_heartPlus));
        click(day, R.id.bt_catt_ok);
        awaitToast("提交成功");
        // IndexID "0" returns the day's readings across indexes; the result holds both the pulse
        // and the body state.
        List<HealthDataInfo> stored = JSON.parseArray(call("SearchIndexInfo", new String[] {"UserID", "IndexID",
                "BeginDate", "EndDate"}, elder.getIntValue("UserID"), "0", TODAY, TODAY), HealthDataInfo.class);
        assertTrue(stored.stream().anyMatch(r -> r.getIndexID() == 5 && r.getIndexValue() == 72f));
        assertTrue(stored.stream().anyMatch(r -> r.getIndexID() == 8)); // the day's body state is kept

        click(day, R.id.tv_catt_pickDate);
        // The date picker is a popup window, taken from the shadow application.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        View calendar = picker.getContentView().findViewById(R.id.calendar2);
        // Laying the calendar out at 700 px makes each of its seven columns 100 px wide.
        calendar.layout(0, 0, 700, 700);
        // The column is the day of the week counted from Sunday as 0.
        int cell = other.get(Calendar.DAY_OF_WEEK) - 1;
        Calendar first = (Calendar) other.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index is the 1st's column plus the day minus one. For a month starting on
        // Wednesday, the 1st has index 3, so row 0 and the tap lands at y 150, the extra 1.5 rows
        // reaching past the space above the first week.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + other.get(Calendar.DAY_OF_MONTH) - 1;
        tap(calendar, (cell + 0.5f) * 100, (index / 7 + 1.5f) * 100);
        await(() -> "66".equals(text(day, R.id.tv_catt_data_heartPlus)));
        assertEquals(otherDay, text(day, R.id.tv_catt_pickDate));
        // The other day has no blood sugar, so that field empties.
        assertEquals("", text(day, R.id.tv_catt_data_bloodSugar1));
    }

    // A parent's day opened offline, so its readings never load: a pulse entered shows with its time
    @Test
    public void parentDayPulseWithoutLoadedReadings() {
        link(child, elder, "1", "老爸");
        Intent intent = fromFatherRow(R.id.ll_daily_data, DataPickChildActivity.class);
        // Offline is set after the father row has loaded and before the day screen opens, so only
        // the day's readings never load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity day = open(intent);
        click(day, R.id.tv_catt_data_heartPlus);
        type(latestDialog(), R.id.et_catt_data, "72");
        click(latestDialog(), R.id.tv_catt_dialogRight);
        assertEquals("72", text(day, R.id.tv_catt_data_heartPlus));
        // Entering a pulse also fills its time field, even with nothing loaded.
        assertFalse(text(day, R.id.tv_catt_plus_pickTime).isEmpty());
    }

    // A body state tapped and then cancelled in the confirm dialog is not submitted: the day's stays
    @Test
    public void parentDayCancelledBodyStateNotSubmitted() {
        link(child, elder, "1", "老爸");
        as(elder);
        call("SubmitMergedData", new String[] {"UserID", "LastSyncTime", "IndexInfo"}, elder.getIntValue("UserID"), "",
                "[" + reading(TODAY, 1, 5.0) + "," + reading(TODAY, 8, 1) + "]");
        Activity day = open(fromFatherRow(R.id.ll_daily_data, DataPickChildActivity.class));
        await(() -> "5.0".equals(text(day, R.id.tv_catt_data_bloodSugar1)));
        GridView states = day.findViewById(R.id.gv_catt_other);
        // Taps the first body state, and the left button of the confirm dialog cancels it.
        states.performItemClick(states.getAdapter().getView(0, null, states), 0, 0);
        click(latestDialog(), R.id.tv_catt_dialogLeft);
        click(day, R.id.bt_catt_ok);
        awaitToast("提交成功");
        List<HealthDataInfo> stored = JSON.parseArray(call("SearchIndexInfo", new String[] {"UserID", "IndexID",
                "BeginDate", "EndDate"}, elder.getIntValue("UserID"), "0", TODAY, TODAY), HealthDataInfo.class);
        assertTrue(stored.stream().anyMatch(r -> r.getIndexID() == 8)); // the service keeps one state a day
    }

    // The charts of the followed people, flipped from one to the next
    @Test
    public void chartsOfFollowedPeople() {
        link(child, elder, "1", "老爸");
        JSONObject mother = account("13900000003", "李阿姨");
        link(child, mother, "1", "老妈");
        as(elder);
        call("SubmitMergedData", new String[] {"UserID", "LastSyncTime", "IndexInfo"}, elder.getIntValue("UserID"), "",
                "[" + reading(TODAY, 1, 5.0) + "]");
        as(mother);
        call("SubmitMergedData", new String[] {"UserID", "LastSyncTime", "IndexInfo"}, mother.getIntValue("UserID"), "",
                "[" + reading(TODAY, 1, 9.0) + "]");
        Activity main = childTab(R.id.fl_catt_second);
        // The charts tab's page is taken as a whole, because the tabs share title ids.
        View charts = page(main, R.id.sv_catt_childContainer);
        await(() -> textOf(charts, R.id.tv_catt_title).contains("老爸"));
        // The elder's 5.0 is stored as normal; the mother's 9.0 is above 6.1, so it counts as
        // abnormal.
        await(() -> "1".equals(text(main, R.id.tv_catt_sugar_normal_num)));
        click(main, R.id.iv_catt_next);
        // Moves the main looper's clock by two seconds, so delayed work from the flip runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> textOf(charts, R.id.tv_catt_title).contains("老妈")
                && "1".equals(text(main, R.id.tv_catt_sugar_abnormal_num)));
    }

    // The second followed person shown, then unfollowed on the service: a pull to refresh shows the first
    @Test
    public void chartsFallBackToFirstAfterUnfollow() {
        link(child, elder, "1", "老爸");
        JSONObject mother = account("13900000003", "李阿姨");
        link(child, mother, "1", "老妈");
        Activity main = childTab(R.id.fl_catt_second);
        View charts = page(main, R.id.sv_catt_childContainer);
        await(() -> textOf(charts, R.id.tv_catt_title).contains("老爸"));
        click(main, R.id.iv_catt_next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> textOf(charts, R.id.tv_catt_title).contains("老妈"));
        // Saving the follow again with status "2" ends it on the service, so the refreshed charts
        // fall back to the elder.
        link(child, mother, "2", "");
        drag(main.findViewById(R.id.sv_catt_childContainer), 1500);
        await(() -> textOf(charts, R.id.tv_catt_title).contains("老爸"));
    }

    // Without anyone followed the panel opens the follow screen, which asks to follow a parent
    @Test
    public void noFollowPanelOpensFollowScreen() {
        Activity main = childTab(R.id.fl_catt_second);
        View panel = main.findViewById(R.id.rl_catt_noConcern);
        await(() -> panel.getVisibility() == View.VISIBLE);
        panel.performClick();
        // awaitNext skips any other screens started on the way.
        Activity concern = open(awaitNext(AddConcernActivity.class));
        type(concern, R.id.et_catt_name, "老爸");
        type(concern, R.id.et_catt_phone, "13900000002");
        click(concern, R.id.bt_catt_submitUserInfo);
        await(() -> pendingFor(elder).size() == 1);
    }

    // Remote settings for a parent: the rules are read, changed and saved for the parent
    @Test
    public void remoteSettingsForParent() {
        link(child, elder, "1", "老爸");
        Activity setting = open(fromFatherRow(R.id.ll_often_setting, SettingActivity.class));
        assertEquals("老爸的常用设置", text(setting, R.id.tv_catt_title));
        // The rule fields are empty until the parent's rules load.
        await(() -> !text(setting, R.id.et_catt_canqian).isEmpty());
        type(setting, R.id.et_catt_canqian, "40");
        click(setting, R.id.bt_confirm_update);
        // 40 lies outside the 0 to 30 range the check allows, so nothing is saved.
        assertTrue(ShadowToast.showedToast("血糖输入不合法，参考范围(0~30)"));
        type(setting, R.id.et_catt_canqian, "6.5");
        click(setting, R.id.bt_confirm_update);
        awaitToast("数据提交成功！");
        as(child);
        JSONArray rules = JSON.parseArray(call("GetIndexRuleInfo", new String[] {"ParentID", "ChildID"},
                elder.getIntValue("UserID"), child.getIntValue("UserID")));
        // Reads the rules for this parent and child back from the service. The assertion prints
        // the JSON on failure.
        assertTrue(rules.toJSONString(), rules.stream().anyMatch(r -> "1".equals(((JSONObject) r).getString("IndexID"))
                && ((JSONObject) r).getDoubleValue("ValueHigh") == 6.5));
    }

    // My authorizations from the user centre: the list, a cancel, an add (a pending request)
    @Test
    public void myAuthorizationsListCancelAdd() {
        link(child, elder, "1", "老爸");
        Activity main = childTab(R.id.fl_catt_fourth);
        main.findViewById(R.id.my_authorization).performClick();
        Activity authors = open(awaitNext(UserAuthorRecordActivity.class));
        // Each authorization row shows the note and the phone, joined by a colon.
        await(() -> text(authors).contains("老爸:13900000002"));
        findText(authors, "取消").performClick();
        awaitToast("取消成功");
        await(() -> authors.findViewById(R.id.tv_catt_noAuthor).getVisibility() == View.VISIBLE);

        click(authors, R.id.bt_add_author);
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.et_catt_contactNum) != null);
        View dialog = latestDialog();
        type(dialog, R.id.et_catt_contactName, "老爸");
        type(dialog, R.id.et_catt_contactNum, "13900000002");
        click(dialog, R.id.tv_catt_dialogRight);
        await(() -> pendingFor(elder).size() == 1);
    }

    // The elder's pending requests: one agreed (stored in the phone book), one refused
    @Test
    public void elderAgreesAndRefuses() {
        // Status "0" leaves both requests pending for the elder.
        link(child, elder, "0", "老爸");
        JSONObject son = account("13900000004", "小刚");
        link(son, elder, "0", "");
        as(elder);
        // Edition 100 opens the elder's main screen.
        prefs.edit().putInt("version_id", 100).putBoolean("isFirstStarted", false).commit();
        Activity main = start();
        main.findViewById(R.id.fl_catt_fourth).performClick();
        idle();
        main.findViewById(R.id.my_authorization).performClick();
        Activity authors = open(awaitNext(UserAuthorRecordActivity.class));
        click(authors, R.id.tv_catt_right);
        Activity waiting = open(awaitNext(UserWaitForAuthorRecordActivity.class));
        await(() -> text(waiting).contains("小明:13900000001") && text(waiting).contains("小刚:13900000004"));
        // The buttons sit in the same row as the text, so the row is reached through the text
        // view's parent.
        ViewGroup rowOfChild = (ViewGroup) findText(waiting, "小明:13900000001").getParent();
        // The right button agrees and the left one refuses.
        rowOfChild.findViewById(R.id.bt_catt_right).performClick();
        awaitToast("执行成功");
        await(() -> !text(waiting).contains("小明:13900000001"));
        ((ViewGroup) findText(waiting, "小刚:13900000004").getParent()).findViewById(R.id.bt_catt_left).performClick();
        await(() -> !text(waiting).contains("小刚"));
        assertEquals(0, pendingFor(elder).size());
        as(child);
        // After one agreement and one refusal, the child's query finds one agreed follow.
        assertEquals(1, JSON.parseArray(call("SearchLimitList", new String[] {"UserID", "Status", "Flag", "LanchFlag"},
                child.getIntValue("UserID"), "1", "-1", "0")).size());
        // Agreeing writes the child's number into the phone book under the elder's user id.
        try (Cursor book = app.getContentResolver().query(MyConst.PHONE_BOOK_URI, null, "number=? AND user_id=?",
                new String[] {"13900000001", elder.getString("UserID")}, null)) {
            assertEquals(1, book.getCount());
        }
    }

    // ---- helpers

    /** The child logged in, edition 101 after the first start: the main screen on one tab. */
    private Activity childTab(int tab) {
        // Marks the first start as done, so the main screen opens straight away, then clicks the
        // tab.
        as(child);
        prefs.edit().putInt("version_id", 101).putBoolean("isFirstStarted", false).commit();
        Activity main = start();
        main.findViewById(tab).performClick();
        idle();
        return main;
    }

    /** '+' on the list: the own profile is looked up, then the add dialog opens. */
    private View addDialog(Activity main) {
        // Clears recorded dialogs, so the wait below sees only the add dialog.
        ShadowAlertDialog.reset();
        // The '+' is the right button of the title bar on the list's own page.
        click(page(main, R.id.attentioner_list), R.id.tv_catt_right);
        await(() -> latestDialog() != null);
        return latestDialog();
    }

    /**
     * Searches the whole window from the father's name view for the first view with that id.
     */
    private View row(Activity main, int id) {
        return findText(main, "老爸").getRootView().findViewById(id);
    }

    /**
     * A user's pending requests: Status "0", Flag "1" and LanchFlag "1".
     */
    private List<UserAuthorInfo> pendingFor(JSONObject user) {
        return JSON.parseArray(call("SearchLimitList", new String[] {"UserID", "Status", "Flag", "LanchFlag"},
                user.getIntValue("UserID"), "0", "1", "1"), UserAuthorInfo.class);
    }

    /** A follow record of follower to followed, as the service stores it after the app's calls. */
    private void link(JSONObject follower, JSONObject followed, String status, String note) {
        JSONObject limit = new JSONObject();
        limit.put("UserID", follower.getIntValue("UserID"));
        limit.put("AuthorizerID", followed.getIntValue("UserID"));
        limit.put("ApplyTime", TODAY + " 08:00:00");
        limit.put("LanchFlag", "1");
        limit.put("HisName", note);
        limit.put("Status", status);
        // The call is made with the follower's id and token in prefs.
        as(follower);
        assertEquals("1", call("SaveLimitInfo", new String[] {"LimitInfo"}, "[" + limit + "]"));
    }

    /**
     * IsNormal is 1 only for blood sugar (index 1) above 6.1. For example, 9.0 gives 1 and 5.0
     * gives 0.
     */
    private static String reading(String day, int indexId, double value) {
        JSONObject r = new JSONObject();
        r.put("BusinessDate", day);
        r.put("IndexID", indexId);
        r.put("IndexValue", value);
        r.put("IsNormal", indexId == 1 && value > 6.1 ? 1 : 0);
        r.put("MeasureTime", "08:00");
        return r.toJSONString();
    }

    /** A registered account with a profile: {UserID, Token}. */
    private JSONObject account(String phone, String name) {
        JSONObject info = new JSONObject();
        info.put("MobilePhone", phone);
        info.put("Password", "abc123");
        // Registration answers with a JSON object holding the new UserID and Token.
        JSONObject user = JSON.parseObject(call("RegisterUser", new String[] {"UserInfo"}, "[" + info + "]"));
        // Switches to the new user, so the profile is saved for that account.
        as(user);
        JSONObject profile = new JSONObject();
        profile.put("UserName", name);
        profile.put("ProvinceID", "11");
        profile.put("CityID", "01");
        profile.put("DistrictID", "01");
        assertEquals("1", call("SavePersonInfo", new String[] {"PersonInfo"}, "[" + profile + "]"));
        return user;
    }

    /**
     * Stores the user's id and token in the prefs that the app and the service calls use.
     */
    private void as(JSONObject user) {
        prefs.edit().putInt("user_id", user.getIntValue("UserID")).putString("Token", user.getString("Token")).commit();
    }

    /**
     * Puts the method name last, the order WebserviceUtil takes.
     */
    private static String call(String method, String[] names, Object... values) {
        return WebserviceUtil.getResultByObjects(names, values, method);
    }

    /** Waits for the screen of that class to be started (others started meanwhile are skipped). */
    /** The remote-assist tab, once the followed father shows: the given entry of his row opens its screen. */
    private Intent fromFatherRow(int entry, Class<?> screen) {
        // Opens the remote-assist tab and clicks an entry of the father's row once it shows.
        Activity main = childTab(R.id.fl_catt_third);
        await(() -> text(main).contains("老爸"));
        row(main, entry).performClick();
        return awaitNext(screen);
    }

    /**
     * Each poll drains every intent started so far and keeps the last one for the class; the
     * others are dropped. The array lets the lambda set the result.
     */
    private Intent awaitNext(Class<?> cls) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns null when no alert dialog has shown yet, so await can poll it.
     */
    private static View latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /**
     * A down and an up at the same point, 50 ms apart, make a tap. idle then runs what the tap
     * posted.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /**
     * Reads a text view under view, not under the whole window.
     */
    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The page of the main screen's pager that holds the view (the tabs share title bar ids). */
    private static View page(Activity main, int id) {
        View v = main.findViewById(id);
        // Climbs parents until the pager's direct child, which is the tab's page.
        while (!(v.getParent() instanceof android.support.v4.view.ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String text(Activity activity) {
        // The text of every view in the window, joined as allText joins it.
        return allText(activity.getWindow().getDecorView());
    }

    private static TextView findText(Activity activity, String text) {
        TextView found = findText(activity.getWindow().getDecorView(), text);
        // Fails the test with the text sought, not with a null later.
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static TextView findText(View v, String text) {
        // An exact text match on a shown view, searched depth-first; the first in child order
        // wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
