/*
 * Drives the start, edition choice, guide, registration, log-in, password and log-out screens
 * under Robolectric, using the inherited helpers to start screens, click views and wait on the
 * loopback health server. Each test checks the intents the screens start and the values they leave
 * in prefs. Tests whose route depends on the edition first store version_id as 100 or 101. smsCode
 * reads verification codes back from the server's outbox. xmppStarted consumes Robolectric's
 * started-services queue, so each call sees only services started since the previous call.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.xmpp.NotificationService;

import com.baidu.android.pushservice.PushManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.health.HealthServer;

/**
 * Start and account: from the launcher, against the health service replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest extends AppTestBase {
    // A first start stores the settings, asks for the version and opens the edition choice
    @Test
    public void firstStartOpensEditionChoice() {
        // No version_id has been stored yet, so the launcher is expected to route to the edition
        // choice.
        Intent next = splash();
        assertEquals(VersionChoseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.serviceUrl(), prefs.getString("serviceUrl", null));
        assertEquals("1.0", prefs.getString("currentVersionNum", null));
        // The first start also leaves push enabled.
        assertTrue(PushManager.isPushEnabled(app));
    }

    // The routes by edition, first start and user
    @Test
    public void startRoutesByEditionAndUser() {
        // Edition 100 while isFirstStarted is still unset leads to registration, with
        // show_to_login set.
        prefs.edit().putInt("version_id", 100).commit();
        Intent next = splash();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_to_login", false));

        // Once isFirstStarted is false, edition 100 goes straight to the main screen and starts
        // the XMPP service, even though no user has logged in.
        prefs.edit().putBoolean("isFirstStarted", false).commit();
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        // xmppStarted consumed the queue up to this point, so the check after the next splash sees
        // only services that splash started.
        assertTrue(xmppStarted());

        // Edition 101 needs a logged-in user. With none, registration opens and no XMPP service is
        // started.
        prefs.edit().putInt("version_id", 101).commit();
        assertEquals(RegistActivity.class.getName(), splash().getComponent().getClassName());
        assertFalse(xmppStarted());

        // After a log-in in edition 101, the same start reaches the main screen and starts XMPP.
        login("13800000011", 101);
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        assertTrue(xmppStarted());
    }

    // The edition choice stores version_id and opens the guide
    @Test
    public void chooseEditionOpensGuide() {
        // With nothing stored, the started screen is the edition choice, whose two buttons are
        // clicked below.
        Activity chose = start();
        click(chose, R.id.sons);
        assertEquals(101, prefs.getInt("version_id", -1));
        assertEquals(UserGuideActivity.class.getName(), next().getComponent().getClassName());
        // Clicking the other button on the same screen overwrites version_id, from 101 back to
        // 100.
        click(chose, R.id.parents);
        assertEquals(100, prefs.getInt("version_id", -1));
        assertEquals(UserGuideActivity.class.getName(), next().getComponent().getClassName());
    }

    // Five guide pages, one focused dot, the start button opens registration
    @Test
    public void guideSwipesToStartButton() {
        Activity chose = start();
        click(chose, R.id.parents);
        Activity guide = open(next());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePagers);
        assertEquals(5, pager.getAdapter().getCount());
        // Page 0 shows at first. Stepping through pages 1 to 4, idling after each, lets the page
        // change reach the dot row.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
            idle();
        }
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewPoints);
        // getCreatedFromResId tells which drawable resource each dot was given. Only index 4, the
        // last page, should be focused.
        for (int i = 0; i < 5; i++) {
            int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == 4 ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused, dot);
        }
        // The start button is looked up inside the last child view the pager holds.
        View startButton = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tv_catt_startbutton);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        startButton.performClick();
        Intent regist = next();
        assertEquals(RegistActivity.class.getName(), regist.getComponent().getClassName());
        assertTrue(regist.getBooleanExtra("show_to_login", false));
        // Opening registration also finishes the guide.
        assertTrue(guide.isFinishing());
    }

    // Phone, SMS code, registration -> user_id, Token, userId_phoneNum -> profile wizard
    @Test
    public void registerWithSmsCode() {
        // Edition 101 makes the launcher open registration.
        prefs.edit().putInt("version_id", 101).commit();
        Activity regist = start();
        type(regist, R.id.et_catt_cellNum, "13800000001");
        click(regist, R.id.bt_catt_getVerifyCode);
        // The code is taken from the SMS the server actually sent, so the test does not depend on
        // how codes are made.
        type(regist, R.id.et_catt_verfyCode, smsCode("13800000001"));
        // type uses setText, which still notifies text watchers, so the register button can turn
        // enabled without key events.
        assertTrue(regist.findViewById(R.id.bt_catt_doRegist).isEnabled());
        click(regist, R.id.bt_catt_doRegist);
        Intent wizard = awaitNext();
        assertEquals(UserInfoSelectActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("13800000001", wizard.getStringExtra("cellNum"));
        int userId = prefs.getInt("user_id", -1);
        assertTrue(userId > 0);
        // The key joins the user id and the phone with one space, e.g. 42 and 13800000001 give "42
        // 13800000001".
        assertEquals(userId + " 13800000001", prefs.getString("userId_phoneNum", null));
        assertFalse(prefs.getString("Token", "").isEmpty());
        assertTrue(PushManager.isPushEnabled(app));
    }

    // A bad phone number, a phone already registered and a wrong code are refused
    @Test
    public void registerRefusesBadPhoneTakenPhoneAndWrongCode() {
        // register creates the account on the server directly, so this phone is already taken when
        // the screen tries it.
        register("13800000002");
        prefs.edit().putInt("version_id", 100).commit();
        Activity regist = start();
        // Seven digits is too short, and the refusal toast is checked synchronously.
        type(regist, R.id.et_catt_cellNum, "1380000");
        click(regist, R.id.bt_catt_getVerifyCode);
        assertTrue(ShadowToast.showedToast("请输入正确的手机号"));

        type(regist, R.id.et_catt_cellNum, "13800000002");
        click(regist, R.id.bt_catt_getVerifyCode);
        awaitToast("该手机号已经注册，请直接登录");
        // No SMS was sent for the taken phone.
        assertTrue(server.outbox().isEmpty());

        type(regist, R.id.et_catt_cellNum, "13800000003");
        click(regist, R.id.bt_catt_getVerifyCode);
        String code = smsCode("13800000003");
        // Picks a six-digit code certain to differ from the real one: 000000, or 111111 if the
        // real code happens to be 000000.
        type(regist, R.id.et_catt_verfyCode, code.equals("000000") ? "111111" : "000000");
        click(regist, R.id.bt_catt_doRegist);
        awaitToast("验证码错误或过期，请检查后重试");
        // A refused registration stores no user_id, leaving the -1 default.
        assertEquals(-1, prefs.getInt("user_id", -1));
    }

    // The agreement from the register screen
    @Test
    public void agreementFromRegister() {
        prefs.edit().putInt("version_id", 100).commit();
        Activity regist = start();
        click(regist, R.id.tv_catt_ploicy);
        Activity statement = open(next());
        assertEquals(StatementActivity.class, statement.getClass());
        assertEquals("用户协议", text(statement, R.id.tv_catt_title));
        // The statement screen's text somewhere includes the whole statement string resource.
        assertTrue(allText(statement.getWindow().getDecorView()).contains(app.getString(R.string.statement)));
        click(statement, R.id.tv_catt_left);
        assertTrue(statement.isFinishing());
    }

    // Log in from the register screen -> user_id and Token -> main screen
    @Test
    public void loginFromRegister() {
        // The UserID field of the server's register reply is the id the app should store after
        // log-in.
        int userId = register("13800000004").getIntValue("UserID");
        prefs.edit().putInt("version_id", 100).commit();
        Activity regist = start();
        click(regist, R.id.tv_catt_goLogin);
        Activity login = open(next());
        type(login, R.id.et_catt_nickname, "13800000004");
        type(login, R.id.et_catt_pwd, "wrong1");
        click(login, R.id.bt_catt_login);
        awaitToast("账号或密码错误");
        // abc123 is the password the account was registered with, so this attempt succeeds.
        type(login, R.id.et_catt_pwd, "abc123");
        click(login, R.id.bt_catt_login);
        assertEquals(MainActivity.class.getName(), awaitNext().getComponent().getClassName());
        assertEquals(userId, prefs.getInt("user_id", -1));
        assertFalse(prefs.getString("Token", "").isEmpty());
        // The register screen underneath is finished as well.
        assertTrue(regist.isFinishing());
    }

    // Recover the password from the log-in screen: SMS check, then the new password twice
    @Test
    public void recoverPassword() {
        register("13800000005");
        prefs.edit().putInt("version_id", 101).commit();
        Activity regist = start();
        click(regist, R.id.tv_catt_goLogin);
        Activity login = open(next());
        click(login, R.id.tv_catt_forget_pwd);
        Activity getBack = open(next());
        type(getBack, R.id.et_catt_cellNum, "13800000005");
        click(getBack, R.id.bt_catt_getVerifyCode);
        type(getBack, R.id.et_catt_verfyCode, smsCode("13800000005"));
        // On the recovery screen, the button with this id submits the code.
        click(getBack, R.id.bt_catt_doRegist);
        Intent resetIntent = awaitNext();
        // The verified phone is handed to the reset screen as the phoneNum extra.
        assertEquals("13800000005", resetIntent.getStringExtra("phoneNum"));
        Activity reset = open(resetIntent);
        type(reset, R.id.et_catt_newPwd1, "new_pass1");
        type(reset, R.id.et_catt_newPwd2, "new_pass1");
        click(reset, R.id.bt_catt_doReset);
        awaitToast("修改成功");
        assertTrue(reset.isFinishing());
        // The new password is checked against the server directly, not through the app.
        assertTrue(userLogin("13800000005", "new_pass1").getIntValue("UserID") > 0);
    }

    // An unregistered phone, a bad password and two passwords that differ are refused
    @Test
    public void recoverRefusesUnknownPhoneBadAndDifferentPasswords() {
        prefs.edit().putInt("version_id", 100).commit();
        // The recovery screen is opened directly, without going through the log-in screen.
        Activity getBack = open(new Intent(app, GetBackPwdActivity.class));
        type(getBack, R.id.et_catt_cellNum, "13800000006");
        click(getBack, R.id.bt_catt_getVerifyCode);
        awaitToast("该手机号尚未注册，请检查后重试");
        // No SMS is sent for an unregistered phone.
        assertTrue(server.outbox().isEmpty());

        // The reset screen is opened with the phoneNum extra, as the recovery screen would pass
        // it.
        Activity reset = open(new Intent(app, ResetPwdActivity.class).putExtra("phoneNum", "13800000006"));
        type(reset, R.id.et_catt_newPwd1, "abc");
        type(reset, R.id.et_catt_newPwd2, "abc");
        click(reset, R.id.bt_catt_doReset);
        // Checked synchronously with showedToast, unlike the server replies above that need
        // awaitToast.
        assertTrue(ShadowToast.showedToast("密码不符合要求"));
        type(reset, R.id.et_catt_newPwd1, "abc123");
        type(reset, R.id.et_catt_newPwd2, "abc124");
        click(reset, R.id.bt_catt_doReset);
        assertTrue(ShadowToast.showedToast("两次输入不一致"));
        // After both refusals the reset screen stays open.
        assertFalse(reset.isFinishing());
    }

    // Change the password from the user centre
    @Test
    public void changePasswordFromUserCentre() {
        login("13800000007", 100);
        Activity userCentre = userCentre(100);
        // The right header button of the user centre opens the password reset screen.
        click(userCentre, R.id.bt_catt_right);
        Activity reset = open(next());
        assertEquals(ResetPwdActivity.class, reset.getClass());
        type(reset, R.id.et_catt_newPwd1, "changed1");
        type(reset, R.id.et_catt_newPwd2, "changed1");
        click(reset, R.id.bt_catt_doReset);
        awaitToast("修改成功");
        // A UserID of 0 in the reply means the old password is now refused.
        assertEquals(0, userLogin("13800000007", "abc123").getIntValue("UserID"));
        assertTrue(userLogin("13800000007", "changed1").getIntValue("UserID") > 0);
    }

    // Log out: prefs cleared, push and XMPP stopped
    @Test
    public void logoutFromUserCentre() {
        login("13800000008", 100);
        // Fake XMPP credentials are stored so that their removal can be checked.
        prefs.edit().putString("XMPP_USERNAME", "x").putString("XMPP_PASSWORD", "y").commit();
        Activity userCentre = userCentre(100);
        click(userCentre, R.id.bt_catt_left);
        // The default 0 tells a stored -1 apart from a removed key.
        assertEquals(-1, prefs.getInt("user_id", 0));
        // The default null tells a stored empty string apart from a removed key.
        assertEquals("", prefs.getString("Token", null));
        assertEquals("", prefs.getString("userId_phoneNum", null));
        assertFalse(prefs.contains("XMPP_USERNAME") || prefs.contains("XMPP_PASSWORD"));
        assertFalse(PushManager.isPushEnabled(app));
        // The first service stopped since the test began is the XMPP NotificationService.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The left button's label changes to the log-in text.
        assertEquals(app.getString(R.string.user_login_btn),
                text(userCentre, R.id.bt_catt_left));
    }

    // A reply "-3" (logged in elsewhere) shows the dialog, whose button opens the log-in screen
    @Test
    public void staleTokenForcesRelogin() {
        login("13800000009", 100);
        // The second log-in gives the account a new token, so the Token in prefs no longer
        // matches.
        userLogin("13800000009", "abc123"); // another phone logs in: this token is stale
        userCentre(100);
        // The dialog appears only after the user centre's server call replies, so the test polls
        // for it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(allText(dialog).contains("您的账号已经在其它终端登录"));
        dialog.findViewById(R.id.tv_catt_dialog_left).performClick();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Skips any other activities started meanwhile until LoginActivity. If none comes, next
        // ends null and the following assertion fails.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        // Acting on the dialog clears the static reloginDialog field.
        assertNull(cn.solretec.healthmanager.utils.DialogUtil.reloginDialog);
    }

    // ---- helpers

    /** Whether the XMPP client's service was started since the last look. */
    private boolean xmppStarted() {
        // Consumes started services until it finds NotificationService. It returns at the first
        // match, so services started after it stay queued for the next call.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null
                    && NotificationService.class.getName().equals(service.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The code of the last SMS the service sent to phone. */
    private String smsCode(String phone) {
        // Waits until an SMS to this phone is in the outbox, because sending happens off the test
        // thread.
        await(() -> server.outbox().stream().anyMatch(s -> s.phone.equals(phone)));
        String text = null;
        // Keeps the last SMS to this phone, so a resent code wins over an older one.
        for (HealthServer.Sms sms : server.outbox()) {
            if (sms.phone.equals(phone)) {
                text = sms.text;
            }
        }
        // Takes the first run of six digits in the text, and fails the test if there is none.
        Matcher m = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(m.find());
        return m.group();
    }

    /**
     * Sets the text directly, which fires the field's text watchers but no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
