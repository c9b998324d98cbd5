/*
 * Exercises the profile screens, the common tools tab and the going-home screen under Robolectric.
 * The login helper records the user id in userId and writes userId_phoneNum to prefs. Where a
 * screen must show an existing profile, the test stores it with SavePersonInfo before start() so
 * the screen can read it on opening. Actions go through real views and pickers, and results are
 * read back from the screens and also from the service via GetPersonInfo, so a form passes only if
 * the service actually stored its values. HomeGeocoder replaces the geocoder in the going-home
 * tests that need a readable address for the GPS fix.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.WebserviceUtil;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.health.HealthServer;

/**
 * Profile, common tools and going home, against the health service replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileToolsTest extends AppTestBase {
    /**
     * Set by login(phone) and read by profile() and by the phone-book rows. It stays 0 in tests
     * that never log in, so those must not rely on profile().
     */
    private int userId;

    @Before
    public void elderAfterFirstStart() {
        // Runs before every test and sets version_id to 100 with the first-start flag cleared.
        // Tests that need otherwise overwrite these values after it.
        prefs.edit().putInt("version_id", 100).putBoolean("isFirstStarted", false).commit();
    }

    // The user centre's profile entry shows the saved profile, the address behind its area
    @Test
    public void ownProfileFromUserCentre() {
        login("13800000101");
        saveProfile("{\"UserName\":\"张大爷\",\"Sex\":\"1\",\"Age\":\"66\",\"Address\":\"和平里1号\",\"Height\":\"170\","
                + "\"ProvinceID\":\"11\",\"CityID\":\"01\",\"DistrictID\":\"01\",\"MobilePhone\":\"13800000101\"}");
        Activity main = start();
        main.findViewById(R.id.fl_catt_fourth).performClick();
        // idle() runs the work the tab click posted, and the await then waits until the fetched
        // profile name appears in the window text.
        idle();
        await(() -> allText(main.getWindow().getDecorView()).contains("张大爷"));
        click(main, R.id.user_msg);
        Activity list = open(next());
        assertEquals(UserInfoListActivity.class, list.getClass());
        assertEquals("男", text(list, R.id.sex));
        // The province, city and district IDs are resolved to names and placed before the street
        // address. The height gets a cm suffix, and Sex "1" shows as 男.
        assertEquals("北京北京市东城区和平里1号", text(list, R.id.adress));
        assertEquals("170 cm", text(list, R.id.height));
        click(list, R.id.tv_catt_right);
        Intent edit = next();
        // The edit intent carries the same area names, joined with hyphens.
        assertEquals("北京-北京市-东城区", edit.getStringExtra("areaDesc"));
    }

    // No profile yet: the form, its pickers (city database, age, birthday, height, weight) -> SavePersonInfo
    @Test
    public void fillProfileWithPickers() {
        login("13800000102");
        Activity main = start();
        main.findViewById(R.id.fl_catt_fourth).performClick();
        idle();
        click(main, R.id.user_msg);
        // No profile exists yet, so user_msg leads to the form. awaitNext is needed because that
        // start happens only after the service reports no profile.
        Intent formIntent = awaitNext();
        assertEquals("13800000102", formIntent.getStringExtra("mobilePhone"));
        Activity form = open(formIntent);
        type(form, R.id.et_catt_name, "李阿姨");
        form.findViewById(R.id.rb_catt_female).performClick();
        // Each pick accepts the picker's initial value, so the stored values below are those
        // defaults: age 55, height 170, weight 60, and area IDs 11, 01 and 05 joined into 110105.
        pick(form, R.id.tv_catt_pickAge);
        pick(form, R.id.ll_catt_pickCity);
        pick(form, R.id.ll_catt_pickDate);
        pick(form, R.id.tv_catt_height);
        pick(form, R.id.tv_catt_weight);
        type(form, R.id.et_catt_inputAddress, "朝阳路2号");
        type(form, R.id.et_catt_teleNum, "010-65550000");
        assertEquals("北京市", text(form, R.id.tv_catt_city));
        click(form, R.id.tv_catt_right);
        awaitToast("提交成功");
        assertTrue(form.isFinishing());
        // A successful submit finishes the form with result code 1 for its caller.
        assertEquals(1, shadowOf(form).getResultCode());
        UserInfo saved = profile();
        assertEquals("李阿姨", saved.getUserName());
        // The female button is stored as "0"; the male sex is "1" elsewhere in these tests.
        assertEquals("0", saved.getSex());
        assertEquals("55", saved.getAge());
        assertEquals("110105", saved.getProvinceID() + saved.getCityID() + saved.getDistrictID());
        assertEquals("170", saved.getHeight());
        assertEquals("60", saved.getWeight());
        assertEquals("010-65550000", saved.getHomePhone());
        // The birthday default is not fixed here, so only its three-part, hyphen-separated form is
        // checked.
        assertEquals(3, saved.getBirthday().split("-").length);
        // Accepting the city picker also stores the city name in prefs under currentCity.
        assertEquals("北京市", prefs.getString("currentCity", null));
    }

    // The child's form (its own pickers): a missing field, a bad mobile and a bad home phone are refused before any call
    @Test
    public void profileFormRefusesBadNumbers() {
        login("13800000103");
        // With version_id 101 the form shows the rl_ pickers and the bt_catt_submitUserInfo button
        // used below.
        prefs.edit().putInt("version_id", 101).commit();
        Activity form = open(new Intent(app, UserInfoRecordActivity.class)
                .putExtra("mobilePhone", "13800000103").putExtra("formOtherPage", "formUserCenter"));
        type(form, R.id.et_catt_name, "王伯");
        pick(form, R.id.rl_catt_pickSex);
        pick(form, R.id.rl_catt_pickAge);
        pick(form, R.id.rl_catt_pickDate);
        pick(form, R.id.rl_catt_pickCity);
        assertEquals("男", text(form, R.id.tv_catt_pickSex));
        assertEquals("北京-北京市-朝阳区", text(form, R.id.tv_catt_pickCity));
        // The address is still empty, so the first submit stops at the toast about starred fields.
        click(form, R.id.bt_catt_submitUserInfo);
        assertEquals("请填完带*的项目后再点确认", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_catt_inputAddress, "西单3号");
        // A 7-digit mobile number is refused.
        type(form, R.id.et_catt_cellNum, "1380000");
        click(form, R.id.bt_catt_submitUserInfo);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_catt_cellNum, "13800000103");
        // Letters in the home phone are refused. profile() still being null shows that none of the
        // three refused submits reached SavePersonInfo.
        type(form, R.id.et_catt_teleNum, "12ab");
        click(form, R.id.bt_catt_submitUserInfo);
        assertEquals("固定电话格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, profile());
        // An empty home phone passes, so that field is optional. This form's age picker defaults
        // to 25, not 55.
        type(form, R.id.et_catt_teleNum, "");
        click(form, R.id.bt_catt_submitUserInfo);
        awaitToast("提交成功");
        assertEquals("25", profile().getAge());
    }

    // After registering: sex, weight, height and age rulers, diseases, other info -> SavePersonInfo -> main screen
    @Test
    public void profileWizardAfterRegistering() {
        login("13800000104");
        // The first-start flag plus the register screen's action string make the wizard run as it
        // does right after registering, with cellNum filled in for its last step.
        prefs.edit().putBoolean("isFirstStarted", true).commit();
        Activity wizard = open(new Intent(app, UserInfoSelectActivity.class)
                .setAction("cn.solretec.healthmanager.activity.RegistActivity").putExtra("cellNum", "13800000104"));
        click(wizard, R.id.bt_sex_male);
        // Lets tasks the next ruler posts with a delay run before its value is read; the male
        // click alone already moves on to the weight step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60", text(wizard, R.id.tv_resultWeight));
        click(wizard, R.id.bt_nextStep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("170", text(wizard, R.id.tv_resultHeight));
        click(wizard, R.id.bt_nextStep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("岁", text(wizard, R.id.tv_number_suffix));
        click(wizard, R.id.bt_nextStep);
        GridView grid = (GridView) wizard.findViewById(R.id.gv_selector);
        // Selects the first grid item, the 高血压 that opens the stored history.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(wizard, R.id.tv_catt_right);
        // The typed names are separated by a full-width comma. They are stored split on it, and
        // every item is followed by an ASCII comma: 高血压,哮喘,痛风,
        type(wizard, R.id.et_disease_name, "哮喘，痛风");
        click(wizard, R.id.tv_catt_right);
        click(wizard, R.id.bt_nextStep);
        assertEquals("13800000104", text(wizard, R.id.et_catt_cellNum));
        type(wizard, R.id.et_catt_name, "赵奶奶");
        pick(wizard, R.id.ll_catt_pickCity);
        type(wizard, R.id.et_catt_inputAddress, "幸福街5号");
        click(wizard, R.id.bt_nextStep);
        // The last step saves the profile and starts MainActivity once the service answers, hence
        // awaitNext.
        assertEquals(MainActivity.class.getName(), awaitNext().getComponent().getClassName());
        UserInfo saved = profile();
        assertEquals("1", saved.getSex());
        assertEquals("60", saved.getWeight());
        assertEquals("170", saved.getHeight());
        assertEquals("55", saved.getAge());
        assertEquals("高血压,哮喘,痛风,", saved.getMedicalHistory());
        assertEquals("13800000104", saved.getMobilePhone());
        assertEquals("北京市", prefs.getString("currentCity", null));
    }

    // The wizard's skip on its first step, and back from an open disease box steps back without leaving it open
    @Test
    public void wizardSkipAndBackFromDiseaseBox() {
        // With no login and no extras, the first step offers 跳过 on the title's right button.
        Activity wizard = open(new Intent(app, UserInfoSelectActivity.class));
        assertEquals("跳过", text(wizard, R.id.tv_catt_right));
        click(wizard, R.id.bt_sex_female);
        // The female click moves to the weight step, and three more steps pass height, age and
        // then reach the disease grid, where the right button opens the add box.
        for (int step = 1; step <= 3; step++) {
            click(wizard, R.id.bt_nextStep);
        }
        click(wizard, R.id.tv_catt_right);
        // Back closes the box and returns to the age step. Going forward and opening the box again
        // must show the add container as usual.
        wizard.onBackPressed();
        assertEquals("选择年龄", text(wizard, R.id.tv_catt_title));
        click(wizard, R.id.bt_nextStep);
        click(wizard, R.id.tv_catt_right);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ll_container_add).getVisibility());

        Activity again = open(new Intent(app, UserInfoSelectActivity.class));
        // On a fresh wizard, skip goes straight to MainActivity and finishes the wizard.
        click(again, R.id.tv_catt_right);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    // The common tools tab opens going home (with the profile's address), emergency numbers, phone book, reminders
    @Test
    public void commonToolsTabOpensTools() {
        login("13800000105");
        saveProfile("{\"UserName\":\"孙爷爷\",\"Address\":\"幸福街5号\",\"HomePhone\":\"01065550000\",\"MobilePhone\":\"13800000105\"}");
        Activity main = start();
        click(main, R.id.fl_catt_third);
        // The tap is repeated inside await until an activity start is recorded, because the tab
        // may ignore taps made before it has loaded.
        await(() -> {
            click(main, R.id.iv_icon_home);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent goHome = next();
        assertEquals(GoHomeActivity.class.getName(), goHome.getComponent().getClassName());
        // The profile's Address and HomePhone travel together as a two-element array.
        assertArrayEquals(new String[] {"幸福街5号", "01065550000"}, goHome.getStringArrayExtra("address_homePhone"));
        assertEquals("孙爷爷", goHome.getStringExtra("myName"));
        assertEquals("13800000105", goHome.getStringExtra("cellNumber"));
        int[] tools = {R.id.iv_icon_help, R.id.iv_icon_phonBook, R.id.iv_icon_remind};
        Class<?>[] screens = {CallPloiceActivity.class, PhoneBookActivity.class, RemindListActivity.class};
        // tools and screens are parallel arrays; each tap is matched with the screen at the same
        // index.
        for (int i = 0; i < tools.length; i++) {
            click(main, tools[i]);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    // Going home asks to log in first, then to complete the profile, whose form then leads home
    @Test
    public void goingHomeNeedsLoginAndProfile() {
        Activity main = start();
        click(main, R.id.fl_catt_third);
        // Without a login, the tap raises the log-in notice, and its right button opens
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                dialogRight(main, R.id.iv_icon_home, "此功能需要登录后使用").getComponent().getClassName());

        login("13800000106");
        Activity again = start();
        click(again, R.id.fl_catt_third);
        Intent formIntent = dialogRight(again, R.id.iv_icon_home, "此功能需要您补充个人信息后使用");
        // A null reloginDialog shows that the re-login dialog was not raised for this logged-in
        // user.
        assertNull("logged out, the tab asked for a profile", DialogUtil.reloginDialog);
        // This form takes the phone as cellNum, not the mobilePhone extra of the user-centre form.
        assertEquals("13800000106", formIntent.getStringExtra("cellNum"));
        Activity form = open(formIntent);
        type(form, R.id.et_catt_name, "周伯");
        pick(form, R.id.tv_catt_pickAge);
        pick(form, R.id.ll_catt_pickCity);
        type(form, R.id.et_catt_inputAddress, "长安街8号");
        click(form, R.id.tv_catt_right);
        // Submitting this form continues straight to going home, with the new street address at
        // index 0.
        Intent goHome = awaitNext();
        assertEquals(GoHomeActivity.class.getName(), goHome.getComponent().getClassName());
        assertEquals("长安街8号", goHome.getStringArrayExtra("address_homePhone")[0]);
    }

    // The emergency numbers, a tap calls one
    @Test
    public void emergencyNumbersCall() {
        Activity help = open(new Intent(app, CallPloiceActivity.class));
        GridView grid = (GridView) help.findViewById(R.id.gv_catt_gridview);
        assertEquals(6, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("急救中心", ((TextView) cell.findViewById(R.id.ftv_catt_helpString)).getText().toString());
        cell.findViewById(R.id.ftv_catt_helpNum).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://120", call.getDataString());
        // The first use of the emergency screen sets isCallPoliceUsed in prefs.
        assertTrue(prefs.getBoolean("isCallPoliceUsed", false));
    }

    // Going home: the location and its address, the route to the home address, its steps
    @Test
    @Config(shadows = HomeGeocoder.class)
    public void goHomeShowsRoute() {
        login("13800000107");
        Activity home = goHome();
        // The routes container is expected to hold more than one child only once route steps have
        // arrived, so the wait uses that count.
        await(() -> ((ViewGroup) home.findViewById(R.id.ll_catt_routes)).getChildCount() > 1);
        assertEquals("我的位置：北京市东城区东华门大街1号", text(home, R.id.tv_catt_address));
        assertEquals("幸福街5号", text(home, R.id.tv_home_address));
        assertTrue(allText(home.findViewById(R.id.ll_catt_routes)).trim().endsWith("到达终点"));
        // The screen stores the fix's latitude in prefs as a string.
        assertEquals("39.915", prefs.getString("latitude", null));
        assertTrue(prefs.getBoolean("isGoHomeUsed", false));
    }

    // Help from going home: the home phone and the SOS contacts; a tap texts the place and calls
    @Test
    @Config(shadows = HomeGeocoder.class)
    public void helpFromGoingHomeTextsAndCalls() {
        login("13800000108");
        ContentValues contact = new ContentValues();
        contact.put("user_id", userId);
        contact.put("is_Delete", 0);
        // One ContentValues is reused, and each pass overwrites name, number and isEM. Only the
        // first row is marked as an SOS contact.
        for (String[] row : new String[][] {{"儿子", "13700000001", "1"}, {"邻居", "13700000002", "0"}}) {
            contact.put("name", row[0]);
            contact.put("number", row[1]);
            contact.put("isEM", Integer.parseInt(row[2]));
            app.getContentResolver().insert(MyConst.PHONE_BOOK_URI, contact);
        }
        Activity home = goHome();
        await(() -> text(home, R.id.tv_catt_address).startsWith("我的位置"));
        click(home, R.id.iv_catt_help);
        ListView contacts = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_catt_em_contact_list);
        // Two rows means the home phone plus the single contact with isEM set to 1; the contact
        // with isEM 0 is left out.
        assertEquals(2, contacts.getAdapter().getCount());
        assertEquals("家里固话:01065550000", ((TextView) contacts.getAdapter().getView(0, null, contacts)).getText().toString());
        contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 1);
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());
        awaitToast("求助信息已发送成功");
        HealthServer.Sms sms = server.outbox().get(0);
        assertEquals("13700000001", sms.phone);
        // The SMS goes to the service's outbox. The phone in its text is the logged-in one, not
        // the cellNumber extra that goHome passes.
        assertEquals("孙爷爷(13800000108)在  北京市东城区东华门大街1号  正在寻求您的帮助，请及时回应", sms.text);
    }

    // ---- helpers

    /** Opens the picker behind a view and accepts what it shows. */
    private void pick(Activity activity, int id) {
        click(activity, id);
        // The popup the click opened must be the latest one and must be showing. Its OK button
        // accepts the current value, and idle() runs what that posts.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.tv_catt_ok).performClick();
        idle();
    }

    /** Taps a view until a dialog with the notice shows, then its right button; the screen that opens. */
    private Intent dialogRight(Activity activity, int id, String notice) {
        // Taps again until a showing dialog carries the notice, since a tap made too early may
        // raise nothing. Only then is the right button pressed and the started intent awaited.
        await(() -> {
            click(activity, id);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && allText(dialog.getWindow().getDecorView()).contains(notice);
        });
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_catt_dialogRight).performClick();
        return awaitNext();
    }

    /** The geocoder knows the address of the fix (ShadowGeocoder keeps its answer per instance, the location client makes its own). */
    @Implements(Geocoder.class)
    public static class HomeGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the screen ask it for an address.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市东城区东华门大街1号");
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    /** Going home as the common tools tab opens it, with a GPS fix whose address the geocoder knows. */
    private Activity goHome() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        // The fix carries the current time; simulateLocation then hands it to the location manager
        // before the screen opens.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The extras match what the tools tab passes, so the screen needs no profile lookup of its
        // own.
        return open(new Intent(app, GoHomeActivity.class).putExtra("address_homePhone", new String[] {"幸福街5号", "01065550000"})
                .putExtra("myName", "孙爷爷").putExtra("cellNumber", "13800000000"));
    }

    /** Logged in as the elder, as the log-in screen leaves the prefs. */
    private void login(String phone) {
        userId = login(phone, 100);
        // The pref holds the id and the phone separated by one space, for example an id of 7 gives
        // "7 " followed by the phone.
        prefs.edit().putString("userId_phoneNum", userId + " " + phone).commit();
    }

    private void saveProfile(String json) {
        // SavePersonInfo takes a JSON array, so the single object is wrapped in brackets; the
        // service answers "1" when it has stored it.
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"PersonInfo"},
                new Object[] {"[" + json + "]"}, "SavePersonInfo"));
    }

    /** The profile the service keeps for the logged-in user, or null. */
    private UserInfo profile() {
        // Looks the profile up by the userId field, so login(phone) must have run first.
        return JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserID"},
                new Object[] {userId}, "GetPersonInfo"), UserInfo.class);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
