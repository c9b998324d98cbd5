/*
 * Runs the XMPP service against in-process HealthServer and PushServer. A user is registered
 * through WebserviceUtil, and its id, Token and id-and-phone pair are stored in "catt_config".
 * NotificationService is started, and GetUUIDByMobilePhone is polled until the service has told
 * the health service its XMPP account. A command is then pushed through the push server, and the
 * test waits for the SHOW_NOTIFICATION broadcast and the posted notification. Finally it stops the
 * service and polls until the push server reports the user offline. Both servers are stopped in
 * finally, so a failed assertion leaves neither running.
 */
package cn.solretec.healthmanager.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import stubs.health.HealthServer;
import stubs.push.PushServer;

/**
 * Started for a registered user, the XMPP client registers an account, tells the health service
 * (which then gives it for the user's phone), logs in and broadcasts the notification the push
 * server sends it, here a charge reminder that NotificationReceiver shows; stopped, it is offline
 * and the push server answers "2".
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

  @Test
  public void registersLogsInAndBroadcastsNotifications() throws Exception {
    HealthServer health = new HealthServer().start();
    PushServer push = new PushServer();
    try {
      Application app = RuntimeEnvironment.getApplication();
      health.presetPrefs(app);
      push.presetPrefs(app);
      // The reply is JSON holding UserID and Token.
      JSONObject user = JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserInfo"},
          new Object[] {"{\"MobilePhone\":\"13800000000\",\"Password\":\"pw\"}"}, "RegisterUser"));
      SharedPreferences prefs = app.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
      // The id and phone are joined by one space, e.g. "5 13800000000" for UserID 5.
      prefs.edit().putInt("user_id", user.getIntValue("UserID")).putString("Token", user.getString("Token"))
          .putString("userId_phoneNum", user.getIntValue("UserID") + " 13800000000").commit();
      ServiceManager manager = new ServiceManager(app);
      manager.setNotificationIcon(R.drawable.icon);
      manager.startService();
      // Under Robolectric startService only records the intent, so the next started intent is
      // taken and the service is built, created and started by hand.
      ServiceController<NotificationService> service = Robolectric.buildService(
          NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

      String uuid = "-1";
      // "-1" means no UUID is known yet for the phone; this polls up to 100 times, 200 ms apart.
      for (int i = 0; i < 100 && "-1".equals(uuid); i++) {
        Thread.sleep(200);
        uuid = WebserviceUtil.getResultByObjects(new String[] {"MobilePhone"}, new Object[] {"13800000000"},
            "GetUUIDByMobilePhone");
      }
      // The UUID the health service gives must be the XMPP user name the service stored.
      assertEquals(prefs.getString("XMPP_USERNAME", null), uuid);
      String reply = send2(push, uuid, "{\"commandId\":9}");
      // "1" here means the message was delivered to a logged-in client; "2" below means the user
      // is offline.
      assertEquals("1", reply);

      Intent shown = null;
      // Each pass idles the main looper so pending broadcasts are dispatched, then scans every
      // broadcast seen so far.
      for (int i = 0; i < 100 && shown == null; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
          if ("cn.solretec.healthmanager.xmpp.SHOW_NOTIFICATION".equals(intent.getAction())) {
            shown = intent;
          }
        }
        Thread.sleep(100);
      }
      // The extra carries the pushed message unchanged.
      assertEquals("{\"commandId\":9}", shown.getStringExtra("NOTIFICATION_MESSAGE"));
      // Idling again lets the receiver post the notification; commandId 9 is shown as a charge
      // reminder.
      shadowOf(Looper.getMainLooper()).idle();
      NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      assertEquals("充电提醒", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

      manager.stopService();
      service.destroy();
      // Going offline is not immediate after destroy, so empty messages are sent every 100 ms
      // while the answer stays "1".
      for (int i = 0; i < 100 && "1".equals(reply); i++) {
        Thread.sleep(100);
        reply = send2(push, uuid, "{}");
      }
      assertEquals("2", reply);
    } finally {
      push.stop();
      health.stop();
    }
  }

  private static String send2(PushServer push, String username, String message) throws Exception {
    // Only the message is URL-encoded; username and title go in as given, and the POST sends
    // everything in the query with no body.
    URL url = new URL(push.getSend2Url() + "&broadcast=N&username=" + username + "&title=t&uri=&message="
        + URLEncoder.encode(message, StandardCharsets.UTF_8));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("POST");
    // The whole reply is read and decoded as UTF-8.
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
