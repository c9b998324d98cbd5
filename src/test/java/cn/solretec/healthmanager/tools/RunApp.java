package cn.solretec.healthmanager.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.health.HealthServer;
import stubs.push.PushServer;

/**
 * "Start the app" for a person, under Robolectric:
 *   mvn -q test -Dtest=RunApp [-Dapp.activity=.activity.SplashActivity] [-Dapp.qualifiers=xhdpi]
 *       [-Dapp.screenshot=target/app.png]
 * Starts the health service and push server replacements on loopback and points the app at them, launches the manifest's
 * launcher activity (or app.activity), prints the visible texts of its view tree, waits out the
 * splash's fade, prints the screen that it opens and saves a screenshot of the last screen. Its name matches none of surefire's default includes, so plain
 * `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

  @Test
  public void run() throws Exception {
    String qualifiers = System.getProperty("app.qualifiers", "");
    if (!qualifiers.isEmpty()) {
      RuntimeEnvironment.setQualifiers(qualifiers);
    }
    Context app = RuntimeEnvironment.getApplication();
    HealthServer server = new HealthServer().start();
    PushServer push = new PushServer();
    try {
      server.presetPrefs(app);
      push.presetPrefs(app);
      run(app);
    } finally {
      server.stop();
      push.stop();
    }
  }

  private void run(Context app) throws Exception {
    Intent intent;
    String wanted = System.getProperty("app.activity", "");
    if (wanted.isEmpty()) {
      intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      if (intent == null) {
        throw new AssertionError("the manifest has no MAIN/LAUNCHER activity");
      }
    } else {
      intent = new Intent().setClassName(app, wanted.startsWith(".") ? app.getPackageName() + wanted : wanted);
    }
    Activity activity = show(app, intent, "started");
    // the splash fades for 3 s, then opens the next screen
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    Intent next = shadowOf(activity).getNextStartedActivity();
    if (next != null && next.getComponent() != null) {
      activity = show(app, next, "then opened");
    }
    View root = activity.getWindow().getDecorView();

    File png = new File(System.getProperty("app.screenshot", "target/app-screenshot.png"));
    if (png.getParentFile() != null) {
      png.getParentFile().mkdirs();
    }
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== screenshot " + png.getAbsolutePath());
  }

  private static Activity show(Context app, Intent intent, String what) throws Exception {
    String name = intent.getComponent().getClassName();
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    View root = activity.getWindow().getDecorView();
    System.out.println("== " + app.getPackageName() + " " + what + " " + name + " (title \""
        + activity.getTitle() + "\"), window " + root.getWidth() + "x" + root.getHeight());
    print(root, "");
    return activity;
  }

  private static void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    String id = "";
    if (v.getId() != View.NO_ID) {
      try {
        id = "#" + v.getResources().getResourceEntryName(v.getId());
      } catch (RuntimeException e) {
        id = "#0x" + Integer.toHexString(v.getId());
      }
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + v.getClass().getSimpleName() + id + ": \""
          + ((TextView) v).getText() + "\"");
    } else if (!id.isEmpty()) {
      System.out.println(indent + v.getClass().getSimpleName() + id);
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        print(g.getChildAt(i), id.isEmpty() ? indent : indent + "  ");
      }
    }
  }
}
