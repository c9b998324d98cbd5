/*
 * Checks under Robolectric that the main screen shows four tabs for each of the edition ids 100
 * and 101, and that a tab click selects its page and the expected fragment class. It also checks
 * that the push message dialog's left button starts the main screen on page 1 with the followed
 * user's id. logIn registers a user through WebserviceUtil and writes the edition, user id and
 * token into the "catt_config" preferences. Each test logs in before it builds an activity,
 * because the activity reads those values when it is set up.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.fragment.ChildMainFragment;
import cn.solretec.healthmanager.fragment.CommonToolsFragment;
import cn.solretec.healthmanager.fragment.DataChartFragment;
import cn.solretec.healthmanager.fragment.DataPickFragment;
import cn.solretec.healthmanager.fragment.RemoteAssistFragment;
import cn.solretec.healthmanager.fragment.UserCenterFragment;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen opens with the four tabs of each edition, and a tap on a tab shows its page.
 * A push message about a followed person opens the charts on that person.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

  @Test
  public void elderEditionShowsItsFourTabs() {
    // The classes are listed in pager order, so pages[i] is the fragment expected at position i
    // once tab i is clicked.
    assertTabs(100, DataPickFragment.class, DataChartFragment.class, CommonToolsFragment.class,
        UserCenterFragment.class);
  }

  @Test
  public void childEditionShowsItsFourTabs() {
    assertTabs(101, ChildMainFragment.class, DataChartFragment.class, RemoteAssistFragment.class,
        UserCenterFragment.class);
  }

  @Test
  public void pushMessageOpensTheChartsOfThatPerson() {
    // Edition 101 is stored before the dialog and the main screen are built, so the main screen
    // opened from the message is the child edition.
    logIn(101);
    Intent message = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
        .putExtra("content", "您关注的人有新数据").putExtra("left", "查看").putExtra("right", "关闭")
        .putExtra("typeId", "01").putExtra("userId", "12");
    // setup() runs the dialog through create, start and resume, so its views exist before the
    // button is clicked.
    PushMessageActivity dialog = Robolectric.buildActivity(PushMessageActivity.class, message).setup().get();
    // The intent started by this click is taken from the dialog's own shadow and is used unchanged
    // to build the main screen.
    dialog.findViewById(R.id.tv_catt_dialog_left).performClick();
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        shadowOf(dialog).getNextStartedActivity()).setup().get();
    // Running the main looper's pending tasks lets any page change the activity posted take effect
    // before the pager index is read.
    shadowOf(Looper.getMainLooper()).idle();
    // Index 1 holds DataChartFragment in both editions, as the tab tests show, so this is the
    // charts page.
    assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_catt_viewPager)).getCurrentItem());
    // The "userId" extra "12" on the message has to reach this field of the main screen.
    assertEquals("12", main.userIdOfAttener);
  }

  private static void logIn(int edition) {
    // Registering returns a JSON object whose UserID and Token are copied into the preferences;
    // every call registers the same phone number.
    JSONObject user = JSON.parseObject(WebserviceUtil.getResultByObjects(new String[] {"UserInfo"},
        new Object[] {"[{\"MobilePhone\":\"13800000007\"}]"}, "RegisterUser"));
    // commit() writes synchronously, so the values are in place before the next activity reads
    // them.
    RuntimeEnvironment.getApplication().getSharedPreferences("catt_config", Context.MODE_PRIVATE)
        .edit().putInt("version_id", edition).putInt("user_id", user.getIntValue("UserID"))
        .putString("Token", user.getString("Token")).commit();
  }

  private void assertTabs(int edition, Class<?>... pages) {
    logIn(edition);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // the first start (register, profile) ends on the main screen
    assertFalse(main.sharedPref.getBoolean("isFirstStarted", true));
    ViewPager pager = (ViewPager) main.findViewById(R.id.vp_catt_viewPager);
    // The tab views are listed in the same order as the pager positions 0 to 3.
    int[] tabs = {R.id.fl_catt_first, R.id.fl_catt_second, R.id.fl_catt_third, R.id.fl_catt_fourth};
    // Walking from the last tab to the first means that, after the first click, every click asks
    // for a different page than the current one, so a tab that did nothing fails the index check.
    for (int i = tabs.length - 1; i >= 0; i--) {
      main.findViewById(tabs[i]).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(i, pager.getCurrentItem());
      // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and the
      // lookup uses that tag to reach the page at position i.
      Fragment page = main.getSupportFragmentManager()
          .findFragmentByTag("android:switcher:" + R.id.vp_catt_viewPager + ":" + i);
      assertEquals(pages[i], page.getClass());
      // The fragment has to be both flagged visible to the user and actually shown on screen.
      assertTrue(page.getUserVisibleHint() && page.getView().isShown());
    }
  }
}
