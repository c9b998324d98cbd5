/*
 * Drives registration end to end against an in-process HealthServer: the phone is first unknown
 * ("-1"), an SMS code is requested and read back from the server's outbox, submitted, and the user
 * registered. The Token from that reply, stored in "catt_config", lets GetPersonInfo through until
 * a later UserLogin for the same account, after which the same call answers "-3". Every web call
 * goes through call(), which starts an AsyncWebRequest and pumps the Robolectric main looper until
 * its listener fires.
 */
package cn.solretec.healthmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.bean.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.health.HealthServer;

/** Registration's web calls through AsyncWebRequest and WebserviceUtil to the service (stubs/server) and back. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWebServiceTest {
    /**
     * A new server is started before and stopped after each test, so each test sees only its own
     * SMS outbox.
     */
    private HealthServer server;
    private SharedPreferences prefs;

    @Before
    public void startService() throws Exception {
        server = new HealthServer().start();
        Context app = RuntimeEnvironment.getApplication();
        server.presetPrefs(app);
        // The same "catt_config" file the test later writes the Token into, so the app's requests
        // pick it up.
        prefs = app.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
    }

    @After
    public void stopService() {
        server.stop();
    }

    @Test
    public void registersWithTheSmsCodeAndHonoursOnlyTheLatestToken() throws Exception {
        String phone = "13800138000";
        assertEquals("-1", call("GetUserIDByAccount", MyConst.getUserIdByAccount_args, phone));
        assertEquals("1", call("GetRandomNumber", MyConst.argNameGetCode, phone));
        List<HealthServer.Sms> outbox = server.outbox();
        HealthServer.Sms sms = outbox.get(outbox.size() - 1);
        assertEquals(phone, sms.phone);
        // Keeps only the digits of the newest SMS, so the code must be the only digits in that
        // message.
        String code = sms.text.replaceAll("\\D", "");
        assertEquals("1", call("CheckRandomNumber", MyConst.argNameSubmitCode, phone, code));

        UserInfo userInfo = new UserInfo();
        userInfo.setMobilePhone(phone);
        userInfo.setUserName(phone);
        JSONObject reply = JSON.parseObject(call("RegisterUser", MyConst.argNameForRegist,
                CommonUtil.builtList(userInfo)));
        int userId = reply.getIntValue("UserID");
        assertTrue(userId > 0);
        // commit writes before returning, so the next call already sees this Token.
        prefs.edit().putString("Token", reply.getString("Token")).commit();
        assertEquals(String.valueOf(userId), call("GetUserIDByAccount", MyConst.getUserIdByAccount_args, phone));
        // the stored token is honoured: no profile yet
        assertEquals("null", call("GetPersonInfo", MyConst.getUserInfo_args, userId));

        // a log-in elsewhere issues a new token, and the stored one goes stale
        assertEquals("1", call("UpdatePassword", new String[] {"UserID", "Password"}, userId, "secret"));
        JSONObject login = JSON.parseObject(call("UserLogin", new String[] {"AcountID", "Password"}, phone, "secret"));
        assertEquals(userId, login.getIntValue("UserID"));
        // The Token stored above is no longer the latest one, so the stored one is now refused.
        assertEquals("-3", call("GetPersonInfo", MyConst.getUserInfo_args, userId));
    }

    /** Runs one web request as the app does and waits for its onPost on the main looper. */
    private static String call(String method, String[] argNames, Object... values) throws InterruptedException {
        // One-element arrays let the anonymous listener write back to locals it can only capture
        // as final.
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        // The values are wrapped as one row of an Object[][], so the request gets them together as
        // its first parameter set rather than as separate arguments.
        AsyncWebRequest.getInstance(method, argNames, new OnPostListener() {
            @Override
            public void onPost(String r, int requestType, Context activity) {
                result[0] = r;
                done[0] = true;
            }
        }).execute(new Object[][] {values});
        // Robolectric runs main-looper work only when idled, so without idle() the onPost would
        // never run; the loop gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout this fails naming the method instead of returning null.
        assertTrue(method + " answered", done[0]);
        return result[0];
    }
}
