/*
 * Exercises the user centre and the screens it opens under Robolectric by clicking entries and
 * checking what follows: the intent for the next screen, toasts, alert dialogs, popup windows,
 * preferences and the data the service holds. The @Before step clears tbMessage, logs in and keeps
 * the returned id in userId. Tests use that id both in per-user preference keys and as the UserID
 * of direct service calls made through call(). Most tests seed service data with call(), open the
 * user centre, then poll with await() before asserting, because the screens fill their views
 * asynchronously.
 */
package cn.solretec.healthmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.AboutUsActivity;
import cn.solretec.healthmanager.activity.AdviceFeedbackActivity;
import cn.solretec.healthmanager.activity.AppChildRecommendToParent;
import cn.solretec.healthmanager.activity.AppRecommendActivity;
import cn.solretec.healthmanager.activity.LoginActivity;
import cn.solretec.healthmanager.activity.MessageCenterActivity;
import cn.solretec.healthmanager.activity.MyOrderListActivity;
import cn.solretec.healthmanager.activity.ProductsActivity;
import cn.solretec.healthmanager.activity.SettingActivity;
import cn.solretec.healthmanager.activity.SinaShareActivity;
import cn.solretec.healthmanager.activity.UserAuthorRecordActivity;
import cn.solretec.healthmanager.activity.UserInfoListActivity;
import cn.solretec.healthmanager.db.HealthDataDBHelper;
import cn.solretec.healthmanager.utils.Md5Util;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import cn.solretec.healthmanager.view.WheelView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * User centre and settings: from the launcher, logged in, against the health
 * service replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends AppTestBase {
    /**
     * Id returned by login in logIn; read by the tests in per-user preference keys and as the
     * UserID sent to the service.
     */
    private int userId;

    @Before
    public void logIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the message table outlives a test
        HealthDataDBHelper.getInstance(app).getWritableDatabase().delete("tbMessage", null, null);
        // Every test starts logged in as this account; userCentreLoggedOut undoes it by
        // overwriting user_id and Token in prefs.
        userId = login("13900000001", 100);
    }

    // Welcome by name, the log-out and password buttons, the authorization badge, the entries
    @Test
    public void userCentreWelcomeBadgeAndEntries() {
        // Stores the person's name on the service before the screen opens, so the welcome line
        // built from it carries that name.
        call("SavePersonInfo", new String[] {"PersonInfo"}, "[{\"UserID\":\"" + userId + "\",\"UserName\":\"王芳\"}]");
        // The key is per user, with userId appended to isWaitForListUnRead; 2 is the count the
        // authorization badge must then show.
        prefs.edit().putInt("isWaitForListUnRead" + userId, 2).commit();
        Activity main = userCentre(100);
        // Polls until the title holds the stored name; asserting at once could read the title
        // before the service answer is applied.
        await(() -> "hi，王芳，欢迎回来".equals(text(main, R.id.tv_title_info)));
        assertEquals("退出", text(main, R.id.bt_catt_left));
        assertEquals("修改密码", text(main, R.id.bt_catt_right));
        // badge() reads the second child of the entry's parent, so this relies on the badge
        // sitting beside the entry in the same group.
        assertEquals("2", badge(main, R.id.my_authorization).getText().toString());
        assertTrue(badge(main, R.id.my_authorization).isShown());
        // entries and screens are parallel arrays: a click on entries[i] must start screens[i], so
        // their order and length must match.
        int[] entries = {R.id.my_authorization, R.id.user_msg, R.id.my_present, R.id.app_recommend};
        Class<?>[] screens = {UserAuthorRecordActivity.class, UserInfoListActivity.class, MyOrderListActivity.class,
                AppRecommendActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            // Only the component of each started intent is checked and no screen is built from it,
            // so the user centre stays in front for the next click.
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    // My settings (child): the stored remind switch, frequency and way, changed and saved
    @Test
    public void settingsSwitchAndPickers() {
        Activity main = userCentre(101);
        click(main, R.id.user_setting);
        // open() builds the activity from the intent the click started, whereas next() alone only
        // yields the intent.
        Activity setting = open(next());
        assertEquals(SettingActivity.class, setting.getClass());
        // The frequency and way labels come from the stored settings, so the test waits for them;
        // the checks below rely on the stored remind switch being on.
        await(() -> "每周".equals(text(setting, R.id.tv_clew_frequency)));
        assertEquals("短信,push", text(setting, R.id.tv_clew_way));
        ToggleButton remind = (ToggleButton) setting.findViewById(R.id.tb_my_remain);
        assertTrue(remind.isChecked());
        // The switch writes "0" to prefs synchronously, since the assertion reads it right after
        // the click without waiting.
        remind.performClick();
        assertEquals("0", prefs.getString("RemindSwitch", null));

        click(setting, R.id.rl_clew_way);
        // The way picker is a PopupWindow; getLatestPopupWindow returns the one this click just
        // showed.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ((WheelView) picker.getContentView().findViewById(R.id.way)).setCurrentItem(2);
        picker.getContentView().findViewById(R.id.tv_catt_ok).performClick();
        assertEquals("push", text(setting, R.id.tv_clew_way));
        // The save to the service is asynchronous, so GetConfigInfo is polled until the new way
        // appears in the raw JSON text.
        await(() -> call("GetConfigInfo", new String[] {"UserID", "AppID"}, userId, MyConst.APP_ID)
                .contains("\"RemaindWays\":\"2\""));
        // The same record is parsed as a JSON array and its first entry checked: the switch change
        // reached the service too, and frequency stays 1, the value behind the 每周 label.
        JSONObject stored = JSON.parseArray(call("GetConfigInfo", new String[] {"UserID", "AppID"}, userId,
                MyConst.APP_ID)).getJSONObject(0);
        assertEquals("0", stored.getString("RemindSwitch"));
        assertEquals("1", stored.getString("RemindFrequency"));
    }

    // About: version, the service phone dialled, the product introduction
    @Test
    public void aboutUs() {
        Activity main = userCentre(100);
        click(main, R.id.about_us);
        Activity about = open(next());
        assertEquals(AboutUsActivity.class, about.getClass());
        assertEquals("V1.0", text(about, R.id.tv_catt_version));
        click(about, R.id.tv_service_phone);
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // An ACTION_CALL intent carries the number as a tel: URI, read back with getDataString.
        assertEquals("tel:4000000000", call.getDataString());
        click(about, R.id.tv_products);
        Intent products = next();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        // 0 is only the fallback given to getIntExtra, so a missing resource extra fails this
        // check.
        assertEquals(1, products.getIntExtra("resource", 0));
    }

    // Feedback sent and the screen closed
    @Test
    public void feedbackSent() {
        Activity feedback = feedback();
        type(feedback, R.id.et_catt_suggestion, "希望增加体重的记录和图表。");
        type(feedback, R.id.et_catt_userinfo, "13900000001");
        click(feedback, R.id.bt_catt_submit);
        // The send is asynchronous; the activity is expected to be finishing once the success
        // toast has shown.
        await(() -> ShadowToast.showedToast("提交成功，谢谢"));
        assertTrue(feedback.isFinishing());
    }

    // A text too short or too long, no contact and a bad contact are refused before sending
    @Test
    public void feedbackRefusals() {
        Activity feedback = feedback();
        // Each row is suggestion, contact, expected toast; the second row turns the NUL chars of a
        // fresh char[501] into 501 copies of 字, one above the 500 named in its message.
        String[][] cases = {{"太短了", "13900000001", "意见太短，至少10个字"},
                {new String(new char[501]).replace('\0', '字'), "13900000001", "太多了，已经超过500字"},
                {"希望增加体重的记录和图表。", "", "联系方式没有填"},
                {"希望增加体重的记录和图表。", "123", "手机号或QQ格式不对"},
                {"希望增加体重的记录和图表。", "me@", "邮箱格式不对"}};
        // All cases share one activity; because each is refused before sending, it never finishes,
        // as the final check confirms.
        for (String[] c : cases) {
            type(feedback, R.id.et_catt_suggestion, c[0]);
            type(feedback, R.id.et_catt_userinfo, c[1]);
            click(feedback, R.id.bt_catt_submit);
            // The refusal must be immediate: the latest toast is read right after the click,
            // without awaiting.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(feedback.isFinishing());
    }

    // A newer version: the dialog, its download button, the APK fetched and handed to the installer
    @Test
    public void checkUpdateDownloadsApk() throws Exception {
        Activity main = userCentre(100);
        click(main, R.id.check_update);
        // The version check answers asynchronously, so the test waits until any alert dialog
        // exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("亲，有新版本哦，是否立即下载？", ((TextView) dialog.findViewById(R.id.tv_tips_info)).getText().toString());
        dialog.findViewById(R.id.tv_catt_dialog_left).performClick();
        // awaitNext waits for the install intent that follows the download the left button starts.
        Intent install = awaitNext();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(MyConst.CACHE_PATH + "apk/healthmanager.apk", apk.getPath());
        byte[] served = new URL("http://" + server.httpAddress() + "/files/healthmanager.apk").openStream().readAllBytes();
        assertTrue(served.length > 0);
        // ISO-8859-1 maps each byte to exactly one char, so equal strings mean identical bytes;
        // the length check above keeps two empty files from passing.
        assertEquals(new String(served, "ISO-8859-1"), new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1"));
    }

    // Share: the text from the service, the popup, Weibo posts it and answers "shared" -> the point for
    // sharing; an empty text is refused
    @Test
    public void shareAppThroughWeibo() {
        Activity main = userCentre(100);
        click(main, R.id.app_share);
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        String text = prefs.getString("share_text", null);
        // The popup opens after the share text is fetched, and share_text must hold exactly what
        // GetShareContentsByUserID returns for type 01.
        assertEquals(call("GetShareContentsByUserID", new String[] {"UserID", "TypeID"}, userId, "01"), text);
        popup.findViewById(R.id.tv_catt_weix_share).performClick();
        // The WeChat option is expected to answer with this toast rather than start anything.
        assertEquals("请安装微信后再试!", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.tv_catt_message_share).performClick();
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(text, sms.getStringExtra("sms_body"));
        popup.findViewById(R.id.tv_catt_sina_share).performClick();
        // WeiboShareSDK.POSTED collects posted texts; its last entry must be the share text.
        assertEquals(text, WeiboShareSDK.POSTED.get(WeiboShareSDK.POSTED.size() - 1));
        Activity sina = open(next());
        assertEquals(SinaShareActivity.class, sina.getClass());
        assertEquals(app.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(sina.isFinishing());
        // Waiting for sharedDay to equal today's day of month gives the award time to reach the
        // service before points are read once, unpolled.
        await(() -> prefs.getInt("sharedDay", 0) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        String points = call("GetPointsByUserID", new String[] {"AppID", "UserID"}, MyConst.APP_ID_SIGN, userId);
        assertEquals("1", JSON.parseArray(points).getJSONObject(0).getString("points"));

        // The count of posts is kept so that, after share_text is emptied, the refused share is
        // shown to post nothing while its activity finishes with the fail message.
        int posted = WeiboShareSDK.POSTED.size();
        prefs.edit().putString("share_text", "").commit();
        popup.findViewById(R.id.tv_catt_sina_share).performClick();
        Activity refused = open(next());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.errcode_fail)));
        assertTrue(refused.isFinishing());
        assertEquals(posted, WeiboShareSDK.POSTED.size());
    }

    // Clear cache empties the cache folder (the welcome name is cached there)
    @Test
    public void clearCache() {
        call("SavePersonInfo", new String[] {"PersonInfo"}, "[{\"UserID\":\"" + userId + "\",\"UserName\":\"王芳\"}]");
        Activity main = userCentre(100);
        // The cache file is named by Md5Util.encode of GetPersonInfo joined with userId, so its
        // path follows from the request.
        File cached = new File(MyConst.CACHE_PATH + Md5Util.encode("GetPersonInfo" + userId));
        await(cached::exists);
        settle();
        click(main, R.id.deleteCache);
        // Checked right after the click, so the delete must happen synchronously.
        assertFalse(cached.exists());
    }

    // The help centre shows the page at the stored URL, which the service serves
    @Test
    public void helpCentrePage() throws Exception {
        Activity main = userCentre(101);
        click(main, R.id.help_center);
        Activity help = open(next());
        assertEquals(ProductsActivity.class, help.getClass());
        assertEquals("帮助中心", text(help, R.id.tv_catt_title));
        // The last URL the WebView was asked to load must equal help_center_child_url, and
        // fetching it directly must return HTML.
        String url = shadowOf((WebView) help.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        assertEquals(prefs.getString("help_center_child_url", null), url);
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("<html"));
    }

    // Messages -> tbMessage -> badge -> message centre; the app recommendation opens its screen
    @Test
    public void messageCentreWithRecommendation() {
        // A second account logs in to recommend an app to userId; logging back in as the first
        // account restores the session the user centre needs.
        int child = login("13900000002", 100);
        call("SaveRecommenAppInfo", new String[] {"RecommenAppInfo"},
                "[{\"AppID\":\"1\",\"ParentsId\":\"" + userId + "\",\"ChildrenId\":\"" + child + "\"}]");
        login("13900000001", 100);
        Activity main = userCentre(100);
        TextView badge = badge(main, R.id.message_center);
        await(() -> badge.isShown() && "2".equals(badge.getText().toString()));
        click(main, R.id.message_center);
        Intent centreIntent = next();
        assertEquals(MessageCenterActivity.class.getName(), centreIntent.getComponent().getClassName());
        Activity centre = open(centreIntent);
        ListView list = (ListView) centre.findViewById(R.id.message_center_list);
        await(() -> list.getCount() == 3); // the header and two messages
        // The order of the two messages is not fixed, so the row whose text contains 为您推荐了 is
        // chosen; row 0 is the header.
        int row = allText(list.getChildAt(1)).contains("为您推荐了") ? 1 : 2;
        // performItemClick gets the row as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent recommend = next();
        assertEquals(AppChildRecommendToParent.class.getName(), recommend.getComponent().getClassName());
        assertEquals(String.valueOf(child), recommend.getStringExtra("childrenId"));
        assertNotNull(recommend.getStringExtra("dateTime"));
        centre.finish();
        // Finishing the centre and delivering RESULT_OK to main imitates the return; idle() runs
        // the queued work, after which the badge must be hidden.
        shadowOf(main).receiveResult(centreIntent, Activity.RESULT_OK, null);
        idle();
        assertFalse(badge.isShown());
    }

    // Logged out: no welcome and no re-login prompt; the entries that need a user ask to log in
    @Test
    public void userCentreLoggedOut() {
        // Logged out is set as user_id -1 and an empty Token, written before the screen opens.
        prefs.edit().putInt("user_id", -1).putString("Token", "").commit();
        Activity main = userCentre(100);
        // Any text in the message badge is taken as the sign that the screen has finished loading.
        await(() -> !badge(main, R.id.message_center).getText().toString().isEmpty());
        assertEquals(app.getString(R.string.user_not_login), text(main, R.id.tv_title_info));
        assertEquals("登录", text(main, R.id.bt_catt_left));
        // No alert dialog may appear, so any re-login prompt would fail here.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        // Each entry that needs a user must both show the toast and start LoginActivity.
        for (int entry : new int[] {R.id.user_setting, R.id.app_share, R.id.message_center}) {
            click(main, entry);
            assertEquals("亲，您还有没登录哦！", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        }
    }

    // ---- helpers

    private Activity feedback() {
        Activity main = userCentre(100);
        click(main, R.id.feed_back);
        Activity feedback = open(next());
        assertEquals(AdviceFeedbackActivity.class, feedback.getClass());
        return feedback;
    }

    /** The badge BadgeView puts beside an entry. */
    private static TextView badge(Activity activity, int entry) {
        // A ClassCastException follows if child 1 of the entry's parent is not a TextView, and
        // null if the parent has no such child.
        return (TextView) ((ViewGroup) activity.findViewById(entry).getParent()).getChildAt(1);
    }

    /**
     * Sets the text directly with setText, so no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A call to the service as the app makes it (with the Token of prefs). */
    private static String call(String method, String[] names, Object... values) {
        // names[i] pairs with values[i]; the method name goes last in WebserviceUtil's argument
        // order.
        return WebserviceUtil.getResultByObjects(names, values, method);
    }
}
