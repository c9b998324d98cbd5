package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import com.alibaba.fastjson.JSON;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.health.HealthServer;

/** J6: log in with account and password; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  private final HealthServer server = new HealthServer();

  @Before
  public void startServer() throws Exception {
    server.start().presetPrefs(RuntimeEnvironment.getApplication());
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void accountAndPasswordLogIn() throws Exception {
    int id = JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserInfo"},
        new Object[] {"[{\"MobilePhone\":\"13800000008\",\"Password\":\"secret1\"}]"}, "RegisterUser"))
        .getIntValue("UserID");
    SharedPreferences prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("catt_config", Context.MODE_PRIVATE);
    prefs.edit().putInt("version_id", 101).commit();
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    logIn(login, "13800000008", "wrong");
    assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    assertEquals(-1, prefs.getInt("user_id", -1));

    logIn(login, "13800000008", "secret1");
    assertEquals(id, prefs.getInt("user_id", -1));
    assertEquals(id + " 13800000008", prefs.getString("userId_phoneNum", ""));
    assertFalse(prefs.getString("Token", "").isEmpty());
    assertFalse(prefs.getBoolean("isFirstStarted", true));
    assertEquals(MainActivity.class.getName(),
        shadowOf(login).getNextStartedActivity().getComponent().getClassName());
  }

  private static void logIn(LoginActivity login, String phone, String password) throws Exception {
    ((EditText) login.findViewById(R.id.et_catt_nickname)).setText(phone);
    ((EditText) login.findViewById(R.id.et_catt_pwd)).setText(password);
    ShadowToast.reset();
    login.findViewById(R.id.bt_catt_login).performClick();
    // the reply comes on a background thread, then on the main looper
    for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
