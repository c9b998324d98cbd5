/*
 * Runs the child's home and article screens under Robolectric: the latest-articles block, the
 * advert banner and its web page, the article lists, and reading an article with its neighbours.
 * The list cases drive paging through the list's own scroll listener, fetched by reflection. They
 * pull to refresh with drag, and make loads fail by pointing the stored service URL at a closed
 * port. Every case starts from childHome, which logs in a child with edition 101 and waits for the
 * home's ten latest entries.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.CacheUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The child's home, the article lists and reading, against the health service replacement. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTestBase {

    /**
     * Logs in with edition 101 and starts the app, then checks the main screen opened. It waits
     * until the latest-articles container holds its ten children.
     */
    private Activity childHome() {
        login("13900000001", 101);
        Activity main = start();
        assertEquals(MainActivity.class, main.getClass());
        ViewGroup latest = (ViewGroup) main.findViewById(R.id.ll_catt_childContainer);
        await(() -> latest.getChildCount() == 10);
        return main;
    }

    // The home shows the latest articles and the advert banner; a banner tap opens its web page
    @Test
    public void childHomeBannerOpensAdvertPage() {
        Activity main = childHome();
        assertTrue(allText(main.findViewById(R.id.ll_catt_childContainer)).contains("用药盒分好每天的药。\n"));
        ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
        // The banner's adapter and pages appear only after the adverts load.
        await(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        // One dot per advert, so two adverts.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_catt_dotContainer)).getChildCount());
        banner.getChildAt(0).performClick();
        Intent advert = next();
        // A banner tap sends an intent with this action, and open starts the screen that receives
        // it.
        assertEquals("cn.solretec.advertise", advert.getAction());
        Activity page = open(advert);
        assertEquals(ShowAdActivity.class, page.getClass());
        assertEquals("健康讲座", text(page, R.id.tv_catt_title));
        // The advert's page is the help page served by the test server, read back from the shadow
        // web view.
        assertEquals(server.helpUrl("help.html"),
                shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    /** The rows of an article list opened from the child's home by the view id, once count rows are in. */
    private ListView articles(Activity main, int id, int count) {
        click(main, id);
        Activity list = open(next());
        // The pull-to-refresh widget wraps the real ListView, which holds the adapter.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // One extra row on top, so ten articles means eleven rows.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 + count);
        return rows;
    }

    // A category's list, then the latest list (not the category's kept copy), paging by ten,
    // refreshing from the start
    @Test
    public void articleListPagesAndRefreshes() {
        Activity main = childHome();
        // The first category image opens a three-row list. Its title is read from the list
        // screen's own window.
        assertEquals("健康资讯", text((Activity) articles(main, R.id.iv_catt_img1, 3).getContext(), R.id.tv_catt_title));
        ListView rows = articles(main, R.id.ll_category_more, 10);
        Activity list = (Activity) rows.getContext();
        // The listener is read from the ListView's field, so scroll events can be fed in without a
        // real layout.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // Eleven rows visible out of eleven means the last row shows. The idle state after it asks
        // for the next page, which brings the latest list to twelve.
        scroll.onScroll(rows, 0, 11, 11);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows.getAdapter().getCount() == 1 + 12);
        // The last row shows again at thirteen rows. Now no more articles come and the screen says
        // so in a toast.
        scroll.onScroll(rows, 0, 13, 13);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitToast("没有更多内容了哦!");

        // A downward drag of 400 pulls to refresh, which reloads from the first page of ten.
        drag(list.findViewById(R.id.pull_refresh_list), 400);
        await(() -> rows.getAdapter().getCount() == 1 + 10);
    }

    // A refresh that fails keeps the list, and the next scroll goes on after it; a further load
    // that fails (its kept copy gone) is asked for again by the next scroll
    @Test
    public void articleListKeepsItsPlaceAfterFailedLoads() {
        ListView rows = articles(childHome(), R.id.ll_category_more, 10);
        View pull = ((Activity) rows.getContext()).findViewById(R.id.pull_refresh_list);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // Keeps the real service URL and points the app at a closed local port, so the next load
        // fails.
        String service = prefs.getString("serviceUrl", null);
        prefs.edit().putString("serviceUrl", "http://127.0.0.1:1/Service.svc?wsdl").commit();
        drag(pull, 400);
        awaitToast("网络异常");
        // The failed refresh left the ten rows in place, so the scroll after the restore loads the
        // page after them.
        prefs.edit().putString("serviceUrl", service).commit();
        scroll.onScroll(rows, 0, 11, 11);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows.getAdapter().getCount() == 1 + 12);

        drag(pull, 400);
        await(() -> rows.getAdapter().getCount() == 1 + 10);
        // With the kept copies cleared, the failing page load has nothing to fall back on.
        CacheUtils.clearCache(new File(MyConst.CACHE_PATH));
        prefs.edit().putString("serviceUrl", "http://127.0.0.1:1/Service.svc?wsdl").commit();
        scroll.onScroll(rows, 0, 11, 11);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Lets the failed load finish before the URL is restored.
        settle();
        prefs.edit().putString("serviceUrl", service).commit();
        // The same scroll asks for the page again; the list reaching twelve rows shows the failed
        // load did not advance the page.
        scroll.onScroll(rows, 0, 11, 11);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows.getAdapter().getCount() == 1 + 12);
    }

    // A row opens its article; pulling up reads the next one, pulling down the one before
    @Test
    public void readArticleWithPreviousAndNext() {
        ListView rows = articles(childHome(), R.id.ll_category_more, 10);
        // Position 2 is the second article, because row 0 is the header.
        View row = rows.getAdapter().getView(2, null, rows);
        assertTrue(allText(row).contains("饭后半小时散步有助于控制血糖。"));
        rows.performItemClick(row, 2, 0);
        Intent read = next();
        // The article's position excludes the header row, so row 2 is article 1.
        assertEquals(1, read.getIntExtra("position", -1));
        Activity detail = open(read);
        await(() -> text(detail, R.id.tv_category_title).equals("饭后散步的好处"));
        assertTrue(text(detail, R.id.tv_category_content).startsWith("饭后半小时慢走"));

        // A negative drag pulls up and shows the next article; a positive drag pulls down and
        // shows the one before.
        drag(detail.findViewById(R.id.sv_ScrollView), -400);
        await(() -> text(detail, R.id.tv_category_title).equals("正确测量血压"));
        drag(detail.findViewById(R.id.sv_ScrollView), 400);
        await(() -> text(detail, R.id.tv_category_title).equals("饭后散步的好处"));
        drag(detail.findViewById(R.id.sv_ScrollView), 400);
        await(() -> text(detail, R.id.tv_category_title).equals("早餐怎么吃更健康"));
        drag(detail.findViewById(R.id.sv_ScrollView), 400);
        // Pulling down on the first article shows this toast and keeps the article.
        assertEquals("已经是第一篇文章了", ShadowToast.getTextOfLatestToast());
    }
}
