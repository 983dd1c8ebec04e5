/*
 * Signs the seeded user in through the real password screen, then opens a bottom-bar tab or builds
 * an intent to reach each screen. Screens follows the taps, and each test checks which texts
 * become visible. Every test reloads and restarts BackendServer first. The helpers wait for a
 * screen class plus a text, rather than for time alone, so the replies have arrived before
 * anything is asserted.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.BackendServer;

import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.SelectProvinceActivity;
import com.prisavan.activities.SelectServicesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The screens reached from 我的 and the class tab show what their code loads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // App.pendingTab is static and outlives a single test, so it is set back to -1 each time.
        App.pendingTab = -1;
        // load() runs before start(), so each test reads the same seeded data whatever earlier
        // tests changed.
        BackendServer.load();
        BackendServer.start();
    }

    private static List<String> texts(Activity a) {
        // Reads the whole window, dialogs' own windows excluded.
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Signs the seed user in and taps the bottom bar's tab of that name. */
    private static Activity tab(String name) {
        Activity main = Screens.signInWithPassword("13800000001", "pass1234", 20000);
        // the home's entries (its index data) are in before the test leaves it: a reply to a home no longer shown ends the app
        Screens.runUntil(main, 10000, a -> texts(a).contains("章节练习"));
        // Every bar child whose texts include name is clicked. If none matches, main stays on its
        // current tab.
        ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (Screens.texts(bar.getChildAt(i)).contains(name)) {
                bar.getChildAt(i).performClick();
            }
        }
        // The predicate never holds, so this always waits the full 3 s, follows whatever the tab
        // click launched, and returns the newest screen.
        return Screens.runUntil(main, 3000, a -> false);
    }

    private static Activity tap(Activity from, View view, Class<?> to, String waitFor) {
        // The click runs its listener at once, and runUntil then follows the screen it starts.
        view.performClick();
        // Waits for the expected class showing waitFor, so assertions run after that screen's data
        // has loaded. On timeout, whatever was reached is returned and the caller's checks fail.
        return Screens.runUntil(from, 10000, a -> to.isInstance(a) && texts(a).contains(waitFor));
    }

    @Test
    public void couponsOfMineShowUsableAndExpiredApart() {
        Activity mine = tab("我的");
        Activity coupons = tap(mine, mine.findViewById(R.id.coupon_ll), MyCouponActivity.class, "全场通用立减30元");
        // Two rows are listed, and 新人专享立减20元 is not among the visible texts.
        assertEquals(2, ((ListView) coupons.findViewById(R.id.coupon_lv)).getCount());
        assertFalse(texts(coupons).contains("新人专享立减20元"));

        // Tapping coupon_expired_tv starts another MyCouponActivity, and the wait is for the
        // expired coupon's text in that new instance.
        Activity expired = tap(coupons, coupons.findViewById(R.id.coupon_expired_tv), MyCouponActivity.class, "新人专享立减20元");
        assertFalse(texts(expired).contains("全场通用立减30元"));
    }

    @Test
    public void profileShowsTheUserAndTheChosenProvince() {
        Activity mine = tab("我的");
        Activity profile = tap(mine, mine.findViewById(R.id.myfragment_nickname_tv), ModifyMyDataActivity.class, "考友000001");
        assertTrue(texts(profile).toString(), texts(profile).contains("男"));

        profile.findViewById(R.id.address_ll).performClick();
        // getNextStartedActivityForResult removes the request from the queue. It is then started
        // by hand, and its result is routed back with this same intent.
        android.content.Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity provinces = Screens.start(SelectProvinceActivity.class, request);
        ListView list = provinces.findViewById(R.id.country_lvcountry);
        // Clicking row 0, with no row view passed, is what makes the picker set its result and the
        // adress extra.
        list.performItemClick(null, 0, 0);
        // receiveResult hands the picker's result code and intent to profile's onActivityResult.
        shadowOf(profile).receiveResult(request, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        // The name comes from the result rather than being fixed in the test, so the check holds
        // whichever province is listed first.
        String name = shadowOf(provinces).getResultIntent().getStringExtra("adress");
        Screens.runUntil(profile, 3000, a -> texts(a).contains(name));
        assertTrue(name + " in " + texts(profile), name != null && texts(profile).contains(name));
    }

    @Test
    public void reportOfMineShowsTheCurrentCoursesReport() {
        Activity mine = tab("我的");
        // 未掌握(4) appearing marks the report as loaded.
        Activity report = tap(mine, mine.findViewById(R.id.myfragment_learing_report_tv), LearningReportActivity.class, "未掌握(4)");
        assertTrue(texts(report).toString(), texts(report).containsAll(List.of("建设工程经济", "第一章 工程经济")));
    }

    /** As the free-trial end's 继续观看 opens it: the module's services, the one the video names chosen; the other can be chosen and ordered. */
    @Test
    public void servicesOfAModuleHandTheChosenOneToTheOrder() {
        Activity main = Screens.signInWithPassword("13800000001", "pass1234", 20000);
        // The extras are built by hand, so the screen opens without playing a video to its end.
        android.content.Intent trialEnd = new android.content.Intent(main, SelectServicesActivity.class)
                .putExtra("fromid", 4).putExtra("memberSystemid", "7003").putExtra("courseId", "501").putExtra("module", "2");
        // The wait lasts until ￥599 shows, before the list rows and the total are checked.
        Activity services = Screens.runUntil(Screens.start(SelectServicesActivity.class, trialEnd), 10000, a -> texts(a).contains("￥599"));
        assertTrue(texts(services).toString(), texts(services).containsAll(List.of("建设工程经济", "一建经济冲刺班  ￥199", "一建经济全程班  ￥599", "￥599")));

        ListView list = services.findViewById(R.id.services_lv);
        // Row 0 picks the other service. The order's services JSON must then carry memberSystemid
        // 7001, not the 7003 passed in.
        list.performItemClick(list.getChildAt(0), 0, 0);
        services.findViewById(R.id.services_buy_tv).performClick();
        // The buy click's launch is read from the queue instead of being followed, so the extras
        // can be checked.
        android.content.Intent order = shadowOf(services).getNextStartedActivity();
        assertEquals(ConfirmationOrdersActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("services"), order.getStringExtra("services").contains("\"memberSystemid\":\"7001\""));
    }
}
