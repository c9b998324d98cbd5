package cn.solretec.healthmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solretec.healthmanager.activity.SplashActivity;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.WebserviceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.health.HealthServer;

/**
 * Tests that run the app against the health service replacement on loopback: the server, the
 * start from the launcher, logging in an account, and waiting for the background web requests.
 */
public abstract class AppTestBase {
    protected HealthServer server;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new HealthServer().start();
        server.presetPrefs(app);
        prefs = app.getSharedPreferences("catt_config", 0);
        CacheUtils.clearCache(new File(MyConst.CACHE_PATH)); // it outlives a test (and a test class)
    }

    /** Lets the web requests still queued finish first: they would hold up the next test's. */
    @After
    public void stopServer() throws Exception {
        settle();
        server.stop();
    }

    /** Waits for the web requests queued so far, then runs what they posted to the main thread. */
    protected static void settle() {
        FutureTask<Void> queued = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        await(queued::isDone);
        idle();
    }

    /** Registers phone on the service (once) and logs in as it, in edition version after the first start. */
    protected int login(String phone, int version) {
        JSONObject user = register(phone);
        if (user.getIntValue("UserID") == 0) { // registered before: logs in
            user = userLogin(phone, "abc123");
        }
        prefs.edit().putInt("user_id", user.getIntValue("UserID")).putString("Token", user.getString("Token"))
                .putInt("version_id", version).putBoolean("isFirstStarted", false).commit();
        return user.getIntValue("UserID");
    }

    /** Registers phone on the service with the password abc123: {UserID, Token}, UserID 0 if it was before. */
    protected static JSONObject register(String phone) {
        JSONObject info = new JSONObject();
        info.put("MobilePhone", phone);
        info.put("Password", "abc123");
        return JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserInfo"},
                new Object[] {"[" + info.toJSONString() + "]"}, "RegisterUser"));
    }

    /** The service's log-in reply, as the app asks for it (with the Token of prefs): {UserID, Token}. */
    protected static JSONObject userLogin(String phone, String password) {
        return JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"AcountID", "Password"},
                new Object[] {phone, password}, "UserLogin"));
    }

    /** Starts the app from the launcher and waits out the splash's fade: the screen it opens. */
    protected Activity start() {
        return open(splash());
    }

    /** Starts the app from the launcher and waits out the splash's fade: the screen the splash starts. */
    protected Intent splash() {
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(SplashActivity.class, splash.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        return next();
    }

    /** The main screen of an edition after the first start, on its user centre tab. */
    protected Activity userCentre(int edition) {
        prefs.edit().putInt("version_id", edition).putBoolean("isFirstStarted", false).commit();
        Activity main = start();
        click(main, R.id.fl_catt_fourth);
        return main;
    }

    protected Activity open(Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen started, skipping none. */
    protected Intent next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        return next;
    }

    protected Intent awaitNext() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next();
    }

    protected static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    /** The web requests run on a background thread: idles the main looper until done. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue(v.performClick());
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drag of dy pixels down (negative: up) over view, let go at the end. */
    protected static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 10 : 400;
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2},
                {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], 10, y + step[1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** All the text shown under view. */
    protected static String allText(View v) {
        StringBuilder all = new StringBuilder();
        if (v instanceof TextView) {
            all.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.append(allText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
