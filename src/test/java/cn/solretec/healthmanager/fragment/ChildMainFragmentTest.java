/*
 * Logs in as an edition 101 user and builds the main screen, which fills the child home with the
 * latest articles from the loopback server. It then checks the article count against a direct
 * GetMoreIndexContents call, and the intents started by tapping an article and a category image.
 */
package cn.solretec.healthmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.CategoryDetailActivity;
import cn.solretec.healthmanager.activity.ChildMainNewsListActivity;
import cn.solretec.healthmanager.activity.MainActivity;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import com.alibaba.fastjson.JSON;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The child's home lists the latest articles and opens an article or a category. */
@RunWith(RobolectricTestRunner.class)
public class ChildMainFragmentTest extends AppTestBase {

  @Test
  public void latestArticlesAndCategoriesOpen() throws Exception {
    // Edition 101 makes the main screen show the child's home.
    login("13800000009", 101);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup articles = (ViewGroup) main.findViewById(R.id.ll_catt_childContainer);
    // Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper until the article
    // list has any children.
    for (int i = 0; i < 200 && articles.getChildCount() == 0; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The expected count comes from calling GetMoreIndexContents directly with PageIndex 0,
    // PageSize 10, AppID 1 and GroupID -1.
    int shown = JSON.parseArray(WebserviceUtil.getResultByObjects(
        new String[] {"PageIndex", "PageSize", "AppID", "GroupID"}, new Object[] {0, 10, 1, -1},
        "GetMoreIndexContents")).size();
    assertEquals(shown, articles.getChildCount());

    // Tapping the second article passes the ids of every shown article and its own position, 1.
    articles.getChildAt(1).performClick();
    Intent article = shadowOf(main).getNextStartedActivity();
    assertEquals(CategoryDetailActivity.class.getName(), article.getComponent().getClassName());
    assertEquals(shown, article.getStringArrayListExtra("contentIdList").size());
    assertEquals(1, article.getIntExtra("position", -1));

    // The second category image opens the news list for GroupId 3, with that category's title.
    main.findViewById(R.id.iv_catt_img2).performClick();
    Intent category = shadowOf(main).getNextStartedActivity();
    assertEquals(ChildMainNewsListActivity.class.getName(), category.getComponent().getClassName());
    assertEquals(3, category.getIntExtra("GroupId", -1));
    assertEquals("养生保健", category.getStringExtra("title"));
  }
}
