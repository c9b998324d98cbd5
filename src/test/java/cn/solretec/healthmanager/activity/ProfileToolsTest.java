package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.utils.WebserviceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.health.HealthServer;

/**
 * Profile, common tools and going home (J48-J54), against the health service replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileToolsTest {
    private HealthServer server;
    private Application app;
    private SharedPreferences prefs;
    private int userId;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new HealthServer().start();
        server.presetPrefs(app);
        prefs = app.getSharedPreferences("catt_config", 0);
        prefs.edit().putInt("version_id", 100).putBoolean("isFirstStarted", false).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // J48: the user centre's profile entry shows the saved profile, the address behind its area
    @Test
    public void ownProfileFromUserCentre() {
        login("13800000101");
        saveProfile("{\"UserName\":\"张大爷\",\"Sex\":\"1\",\"Age\":\"66\",\"Address\":\"和平里1号\",\"Height\":\"170\","
                + "\"ProvinceID\":\"11\",\"CityID\":\"01\",\"DistrictID\":\"01\",\"MobilePhone\":\"13800000101\"}");
        Activity main = open(start());
        main.findViewById(R.id.fl_catt_fourth).performClick();
        idle();
        await(() -> text(main).contains("张大爷"));
        click(main, R.id.user_msg);
        Activity list = open(next());
        assertEquals(UserInfoListActivity.class, list.getClass());
        assertEquals("男", text(list, R.id.sex));
        assertEquals("北京北京市东城区和平里1号", text(list, R.id.adress));
        assertEquals("170 cm", text(list, R.id.height));
        click(list, R.id.tv_catt_right);
        Intent edit = next();
        assertEquals("北京-北京市-东城区", edit.getStringExtra("areaDesc"));
    }

    // J49: no profile yet: the form, its pickers (city database, age, birthday, height, weight) -> SavePersonInfo
    @Test
    public void fillProfileWithPickers() {
        login("13800000102");
        Activity main = open(start());
        main.findViewById(R.id.fl_catt_fourth).performClick();
        idle();
        click(main, R.id.user_msg);
        Intent formIntent = awaitNext();
        assertEquals("13800000102", formIntent.getStringExtra("mobilePhone"));
        Activity form = open(formIntent);
        type(form, R.id.et_catt_name, "李阿姨");
        click(form, R.id.rb_catt_female);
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
        assertEquals(1, shadowOf(form).getResultCode());
        UserInfo saved = profile();
        assertEquals("李阿姨", saved.getUserName());
        assertEquals("0", saved.getSex());
        assertEquals("55", saved.getAge());
        assertEquals("110105", saved.getProvinceID() + saved.getCityID() + saved.getDistrictID());
        assertEquals("170", saved.getHeight());
        assertEquals("60", saved.getWeight());
        assertEquals("010-65550000", saved.getHomePhone());
        assertEquals(3, saved.getBirthday().split("-").length);
        assertEquals("北京市", prefs.getString("currentCity", null));
    }

    // J49: a missing field, a bad mobile and a bad home phone are refused before any call
    @Test
    public void profileFormRefusesBadNumbers() {
        login("13800000103");
        Activity form = open(new Intent(app, UserInfoRecordActivity.class)
                .putExtra("mobilePhone", "13800000103").putExtra("formOtherPage", "formUserCenter"));
        type(form, R.id.et_catt_name, "王伯");
        pick(form, R.id.tv_catt_pickAge);
        click(form, R.id.tv_catt_right);
        assertEquals("请填完带*的项目后再点确认", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.ll_catt_pickCity);
        type(form, R.id.et_catt_inputAddress, "西单3号");
        type(form, R.id.et_catt_cellNum, "1380000");
        click(form, R.id.tv_catt_right);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_catt_cellNum, "13800000103");
        type(form, R.id.et_catt_teleNum, "12ab");
        click(form, R.id.tv_catt_right);
        assertEquals("固定电话格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, profile());
    }

    // ---- helpers

    /** Opens the picker behind a view and accepts what it shows. */
    private void pick(Activity activity, int id) {
        click(activity, id);
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.tv_catt_ok).performClick();
        idle();
    }

    /** Starts the app from the launcher, waits out the splash's fade; the screen the splash opens. */
    private Intent start() {
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return next();
    }

    private void login(String phone) {
        JSONObject info = new JSONObject();
        info.put("MobilePhone", phone);
        info.put("Password", "abc123");
        JSONObject user = JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserInfo"},
                new Object[] {"[" + info.toJSONString() + "]"}, "RegisterUser"));
        userId = user.getIntValue("UserID");
        prefs.edit().putInt("user_id", userId).putString("Token", user.getString("Token"))
                .putString("userId_phoneNum", userId + " " + phone).commit();
    }

    private void saveProfile(String json) {
        assertEquals("1", WebserviceUtil.getResultByObjects(new String[] {"PersonInfo"},
                new Object[] {"[" + json + "]"}, "SavePersonInfo"));
    }

    /** The profile the service keeps for the logged-in user, or null. */
    private UserInfo profile() {
        return JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserID"},
                new Object[] {userId}, "GetPersonInfo"), UserInfo.class);
    }

    private Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Intent next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        return next;
    }

    private Intent awaitNext() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next();
    }

    private void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    /** The web requests run on a background thread: idles the main looper until done. */
    private static void await(BooleanSupplier done) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static String text(View v) {
        StringBuilder all = new StringBuilder();
        if (v instanceof TextView) {
            all.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
