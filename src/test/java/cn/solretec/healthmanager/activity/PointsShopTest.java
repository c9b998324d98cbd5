/*
 * Drives the points shop screens under Robolectric. Each test logs a user in through the base
 * class, then reaches the check-in screen or a gift detail by clicking real views. To follow a
 * screen change, a test takes the intent that a click started with next() and opens it itself, so
 * every such click must be followed by next() before the next one. checkedInBefore and the
 * Exchange call put the service in a known state before any screen loads. The screens fill in
 * asynchronously, so assertions wait with await instead of reading right after a click.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.WebserviceUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Check-in for points, gifts and their exchange, my gifts, against the health service replacement. */
@RunWith(RobolectricTestRunner.class)
public class PointsShopTest extends AppTestBase {

    /** From the start, the child's home (tab 1), its check-in entry: the check-in screen once it has its data. */
    private Activity signUp() {
        // start() returns the main screen; login must already have run, since start() reads who is
        // signed in.
        Activity main = start();
        View home = main.findViewById(R.id.is_catt_viewPager);
        // Climbs from a view inside the home page until its parent is the outer pager, so home
        // ends as the page itself and the click below is looked up within that page only.
        while (home.getParent() != main.findViewById(R.id.vp_catt_viewPager)) {
            home = (View) home.getParent();
        }
        click(home, R.id.tv_catt_right);
        // next() yields the intent the click started; it is checked before opening so a wrong
        // target fails here and not on a missing view later.
        Intent intent = next();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        Activity sign = open(intent);
        ListView gifts = (ListView) sign.findViewById(R.id.ll_product_list);
        // The gift list and the check-in count arrive separately, and callers read both, so the
        // wait covers both.
        await(() -> gifts.getAdapter() != null && sign.findViewById(R.id.tv_signs).getVisibility() == View.VISIBLE);
        return sign;
    }

    /**
     * The check-in button is taken as the first child of the arc layout; it has no id of its own
     * that these tests use.
     */
    private static View checkInButton(Activity sign) {
        return ((ViewGroup) sign.findViewById(R.id.ll_arc)).getChildAt(0);
    }

    /** A check-in made earlier today, in another run of the app. */
    private void checkedInBefore(int userId) {
        // The service's CheckIn call must answer the string "true". Doing this before the screen
        // opens leaves the user with one check-in and one point.
        assertEquals("true", WebserviceUtil.getResultByObjects(new String[] {"AppID", "UserID"},
                new Object[] {MyConst.APP_ID_SIGN, String.valueOf(userId)}, "CheckIn"));
    }

    // Checking in earns a point, counts the day, marks today on the calendar; gifts listed
    @Test
    public void dailyCheckIn() {
        // A fresh user has no check-ins, so the screen should show a score of 0, a count of 0 days
        // and the three gifts the service lists.
        login("13900000011", 101);
        Activity sign = signUp();
        assertEquals("0", text(sign, R.id.tv_total_score));
        assertEquals("累计签到0天", text(sign, R.id.tv_signs));
        assertEquals(3, ((ListView) sign.findViewById(R.id.ll_product_list)).getAdapter().getCount());

        checkInButton(sign).performClick();
        // A successful click sets the application's isSigned flag to 1. The looper clock is then
        // advanced two seconds so that tasks the screen posts with a delay run before the new
        // count is awaited.
        await(() -> HealthApplication.getInstance().getisSigned() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> text(sign, R.id.tv_signs).equals("累计签到1天"));
        assertEquals("1", text(sign, R.id.tv_total_score));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.tv_share_to_weibo).getVisibility());
        // The calendar keeps its marked days in the private list signedDays, read by reflection;
        // today's date in yyyy-MM-dd form must be in it.
        List<String> signed = ReflectionHelpers.getField(sign.findViewById(R.id.calendarView), "signedDays");
        assertTrue(signed.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    // A second check-in the same day: the screen sends none, and the service refuses one from a new run
    @Test
    public void secondCheckInSameDayEarnsNothing() {
        // login returns the user id, so this user is already checked in on the service before the
        // screen opens.
        checkedInBefore(login("13900000012", 101));
        Activity sign = signUp();
        // The first click goes to the service, which refuses a second check-in for the same day.
        // The second click runs with the flag set to 1, the case in which the screen should send
        // nothing.
        checkInButton(sign).performClick();
        HealthApplication.getInstance().setisSigned(1);
        checkInButton(sign).performClick();
        // Dropping the cached signNum makes the reopened screen take its count from the service. A
        // count of 1 and a score of 1 there show that neither click added anything.
        prefs.edit().remove("signNum").commit();
        Activity again = open(new Intent(app, SignUpActivity.class));
        await(() -> again.findViewById(R.id.tv_signs).getVisibility() == View.VISIBLE);
        assertEquals("累计签到1天", text(again, R.id.tv_signs));
        assertEquals("1", text(again, R.id.tv_total_score));
        assertEquals(View.INVISIBLE, sign.findViewById(R.id.tv_share_to_weibo).getVisibility());
    }

    // a child logged out opens check-in from home: the service knows no such user, the score shows 0
    @Test
    public void checkInLoggedOut() {
        login("13900000016", 101);
        Activity main = start();
        // The user-centre tab's left button is the log-out this test depends on. The first tab
        // then offers the check-in entry again.
        click(main, R.id.fl_catt_fourth);
        click(main, R.id.bt_catt_left);
        click(main, R.id.fl_catt_first);
        click(main, R.id.tv_catt_right);
        Intent intent = next();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        Activity sign = open(intent);
        // tv_signs is expected to stay invisible, so there is nothing to await; settle() lets
        // pending work finish before asserting that it is absent.
        settle();
        assertEquals("0", text(sign, R.id.tv_total_score));
        assertEquals(View.INVISIBLE, sign.findViewById(R.id.tv_signs).getVisibility());
    }

    // A gift's detail; with no address, the profile form first; then the exchange; my gifts after it
    @Test
    public void exchangeGiftForPoints() {
        checkedInBefore(login("13900000013", 101));
        ListView gifts = (ListView) signUp().findViewById(R.id.ll_product_list);
        // getView builds the first row afresh from the adapter, and its exchange button starts the
        // detail screen for goodsID "3".
        gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.tv_deal_btn).performClick();
        Intent intent = next();
        assertEquals("3", intent.getStringExtra("goodsID"));
        Activity detail = open(intent);
        await(() -> text(detail, R.id.tv_pro_name).equals("健康手册"));
        // The cost of 1 point equals the single point from checkedInBefore, so the exchange below
        // can succeed.
        assertEquals("所需积分：1", text(detail, R.id.tv_score_cost));
        assertTrue(text(detail, R.id.time_left).contains("天"));

        // The detail got no address extras, so the first tap raises a notice whose right button
        // opens the profile form with needInfo set.
        click(detail, R.id.bt_trade);
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_catt_dialogRight);
        Intent form = next();
        assertTrue(form.getBooleanExtra("needInfo", false));
        // receiveResult stands in for the form returning result code 1 with address, name and
        // phone; the detail keeps these for its next attempt.
        shadowOf(detail).receiveResult(form, 1, new Intent().putExtra("familyAddr", "北京市东城区和平里1号")
                .putExtra("username", "张三").putExtra("phonenum", "13900000013"));
        // With an address now known, the tap shows the confirm dialog listing it. Its confirm id
        // is tv_catt_dialog_right, not the tv_catt_dialogRight used by the notices.
        click(detail, R.id.bt_trade);
        View trade = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(allText(trade).contains("地址：北京市东城区和平里1号"));
        click(trade, R.id.tv_catt_dialog_right);
        // After a successful exchange the counter line begins with 1人兑换.
        await(() -> text(detail, R.id.tv_quantity_left).startsWith("1人兑换"));
        // The success dialog's right button leads to the my-gifts list.
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_catt_dialogRight);
        Activity orders = open(next());
        assertEquals(MyOrderListActivity.class, orders.getClass());
        ListView rows = (ListView) orders.findViewById(R.id.ll_order_list);
        await(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        // allText joins the row's texts with newlines, so the gift name is directly followed by
        // its cost line.
        assertTrue(allText(row).contains("健康手册\n1 积分\n"));
        assertTrue(allText(row).contains("兑换成功"));
    }

    // Not enough points: the service refuses and the button is disabled
    @Test
    public void exchangeRefusedWithoutEnoughPoints() {
        login("13900000014", 101);
        // The detail is opened directly with address extras, which skips the profile step. This
        // user never checked in and so has 0 points.
        Activity detail = open(new Intent(app, ProductDetailActivity.class).putExtra("goodsID", "1")
                .putExtra("familyAddr", "北京市").putExtra("username", "李四").putExtra("phonenum", "13900000014"));
        await(() -> text(detail, R.id.tv_pro_name).equals("计步器"));
        click(detail, R.id.bt_trade);
        // The address extras are present, so the first tap already shows the confirm dialog.
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_catt_dialog_right);
        awaitToast("不好意思，您的积分不够");
        assertFalse(detail.findViewById(R.id.bt_trade).isEnabled());
        assertEquals("积分不足", text(detail, R.id.bt_trade));
    }

    // My gifts from the user centre
    @Test
    public void myGiftsFromUserCentre() {
        int userId = login("13900000015", 100);
        checkedInBefore(userId);
        // The Exchange call for FoodID "3" must answer "01". That leaves one order on the service
        // before the app starts.
        assertEquals("01", WebserviceUtil.getResultByObjects(new String[] {"AppID", "UserID", "FoodID"},
                new Object[] {MyConst.APP_ID_SIGN, String.valueOf(userId), "3"}, "Exchange"));
        Activity main = start();
        click(main, R.id.fl_catt_fourth);
        // The user-centre tab's my_present entry starts the same order list that the exchange flow
        // reaches.
        click(main, R.id.my_present);
        Activity orders = open(next());
        ListView rows = (ListView) orders.findViewById(R.id.ll_order_list);
        await(() -> rows.getAdapter().getCount() == 1);
        assertTrue(allText(rows.getAdapter().getView(0, null, rows)).contains("健康手册"));
        assertEquals("我的礼品", text(orders, R.id.tv_catt_title));
    }
}
