/*
 * Robolectric tests that sign in, open account-related screens, and check what they show against
 * BackendServer's data. Screens and BackendServer carry the shared machinery. Screens are started
 * directly with an Intent, and Screens.runUntil drives them until a condition holds or the time
 * limit passes, returning the activity reached. The backend's store is read through reflection to
 * check what a screen wrote. Some tests replace a route handler with one that throws and later put
 * the saved handler back, to see how a screen copes with a failed request.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.activities.ConsumptionDetailsActivity;
import com.prisavan.activities.CumulativeCustomerActivity;
import com.prisavan.activities.CumulativeOrderActivity;
import com.prisavan.activities.ExchangeRecordActivity;
import com.prisavan.activities.FeedbackActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyNicknameActivity;
import com.prisavan.activities.MyAccountActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.RecommendationRulesActivity;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.fragments.AccountAllFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.PassWordLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Wallet, account records, promotion centre, settings, nickname and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Static App state and the backend are prepared again before every test, because several tests
     * change BackendServer's store and then read it back directly.
     */
    @Before
    public void setUp() throws Exception {
        App.pendingTab = -1;
        BackendServer.load();
        BackendServer.start();
    }

    /** Signs the seed user (13800000001) in on the password screen; returns the screen it leads to. */
    private static Activity signInSeedUser() {
        Activity login = Screens.start(PassWordLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), PassWordLoginActivity.class));
        // A dialog is clicked only if it is still showing and has the agree button, so the loop
        // does nothing when no terms dialog was raised.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.okuse_tv) != null) {
                dialog.findViewById(R.id.okuse_tv).performClick();   // agree to the terms on first start
            }
        }
        ((EditText) login.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.enterpwd_et)).setText("pass1234");
        login.findViewById(R.id.loginok_btn).performClick();
        // The long 20 s limit covers the sign-in round trip to BackendServer and the move to
        // MainActivity.
        Activity shown = Screens.runUntil(login, 20000, a -> a instanceof MainActivity);
        // isTryLogin being false and uid 10001 together tell a password sign-in apart from the
        // one-tap try sign-in used in another test.
        assertFalse("signed in with the password", App.isTryLogin);
        assertEquals("10001", App.getAccount(RuntimeEnvironment.getApplication()).getUid());
        return shown;
    }

    /**
     * Starts the screen fresh and waits up to 10 s until every given text is shown. With no texts,
     * the empty list is always contained, so the condition holds at once.
     */
    private static <T extends Activity> Activity open(Class<T> cls, String... waitFor) {
        Activity screen = Screens.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
        return Screens.runUntil(screen, 10000, a -> texts(a).containsAll(java.util.Arrays.asList(waitFor)));
    }

    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    private static void assertShows(Activity a, String... wanted) {
        for (String text : wanted) {
            // The message lists everything on screen, so a failure shows what was there instead.
            assertTrue(text + " in " + texts(a), texts(a).contains(text));
        }
    }

    @Test
    public void walletShowsBalanceAndAmountsAndARechargeReachesPaymentUnpaid() {
        signInSeedUser();
        Activity wallet = open(MyWalletActivity.class, "128.50", "50学币", "100学币", "300学币");
        assertShows(wallet, "128.50", "50学币", "100学币", "300学币");
        // Checks an absence, which assertShows cannot do: the 0.01 amount must not be among the
        // offered amounts.
        assertFalse("the 0.01 coin is not offered", texts(wallet).contains("0.01学币"));

        wallet.findViewById(R.id.immediate_recharge_tv).performClick();
        // The shadow records the started intent instead of launching it, so the test reads the
        // intent's extras and starts SafePaymentActivity itself.
        Intent pay = shadowOf(wallet).getNextStartedActivity();
        assertEquals(SafePaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("accountRecharge", false));
        assertEquals("r2", pay.getStringExtra("rechargeid"));
        Activity payment = Screens.start(SafePaymentActivity.class, pay);
        // and the channels' parameters are in: the pay order names Alipay's gateway
        Screens.runUntil(payment, 10000, a -> texts(a).containsAll(java.util.Arrays.asList("支付宝支付", "确认支付50.00元"))
                && !android.text.TextUtils.isEmpty(ReflectionHelpers.<String>getField(a, "alipayGateway")));
        assertShows(payment, "支付宝支付", "确认支付50.00元");
        // paying by Alipay makes the recharge order; the billing stand-in leaves it unpaid
        payment.findViewById(R.id.pay_safe_cb_alipay_container).performClick();
        payment.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Screens.runUntil(payment, 5000, a -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        JsonObject order = ((JsonObject) ReflectionHelpers.getStaticField(BackendServer.class, "store"))
                .getAsJsonArray("rechargeOrders").get(0).getAsJsonObject();
        assertEquals("50.00", order.get("price").getAsString());
        assertEquals("0", order.get("state").getAsString());

        // A freshly opened wallet still shows 128.50, so the unpaid recharge changed no balance.
        Activity again = open(MyWalletActivity.class, "128.50");
        assertShows(again, "128.50");
    }

    @Test
    public void tryUserCannotRecharge() {
        Screens.signInOneTap(20000, a -> a instanceof MainActivity);
        Activity wallet = open(MyWalletActivity.class, "100学币");
        wallet.findViewById(R.id.immediate_recharge_tv).performClick();
        // The condition never holds, so this call only lets 1 s pass for any start to happen.
        Screens.runUntil(wallet, 1000, a -> false);
        // Asked of the application's shadow, so a start from any activity counts. No start at all
        // also passes.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no payment for a try user: " + next,
                next == null || !SafePaymentActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void accountDetailsConsumptionAndExchangeRecordsShowTheirs() {
        signInSeedUser();
        Activity account = open(MyAccountActivity.class, "36.5");
        assertShows(account, "36.5", "到账微信号（小考友）");
        account.findViewById(R.id.id_tv_look_account).performClick();
        Intent detail = shadowOf(account).getNextStartedActivity();
        Activity details = Screens.start(AccountDetailActivity.class, detail);
        Screens.runUntil(details, 10000, a -> texts(a).containsAll(java.util.Arrays.asList("平台币获得", "平台币提现")));
        assertShows(details, "平台币获得", "平台币提现");
        // The detail screen opens on the all-records fragment.
        assertTrue(((AccountDetailActivity) details).getSupportFragmentManager()
                .findFragmentById(R.id.fl_account_content) instanceof AccountAllFragment);

        // 21 more records make three pages of ten
        com.google.gson.JsonArray records = ((JsonObject) ReflectionHelpers.getStaticField(BackendServer.class, "store")).getAsJsonArray("consumptions");
        // Each copy clones the first record, uid included, under a new title. A copy therefore
        // counts toward all only if that first record belongs to uid 10001.
        for (int i = 0; i < 21; i++) {
            JsonObject record = records.get(0).getAsJsonObject().deepCopy();
            record.addProperty("title", "记录" + i);
            records.add(record);
        }
        Activity consumption = open(ConsumptionDetailsActivity.class, "一建经济冲刺班");
        assertShows(consumption, "一建经济冲刺班", "-68.00", "充值", "+100.00");
        // a failed load of the third page leaves the next load-more on the third page
        List<?> shown = ReflectionHelpers.getField(consumption, "details");
        // The records of the signed-in user. Paging must end with exactly this many rows, none
        // lost to the failed page and none loaded twice.
        long all = java.util.stream.StreamSupport.stream(records.spliterator(), false)
                .filter(r -> "10001".equals(r.getAsJsonObject().get("uid").getAsString())).count();
        ((ConsumptionDetailsActivity) consumption).onLoadMore();
        Screens.runUntil(consumption, 10000, a -> shown.size() > 10);
        java.util.Map<String, java.util.function.Function<java.util.Map<String, String>, JsonObject>> routes = Screens.routes();
        // put returns the handler it replaces, which is kept in list so it can be restored
        // afterwards.
        java.util.function.Function<java.util.Map<String, String>, JsonObject> list = routes.put("/order/buyAndRechargeList", p -> {
            throw new IllegalStateException("the stand-in fails this page");
        });
        ((ConsumptionDetailsActivity) consumption).onLoadMore();
        // pageNo falling below 3 shows that the failure was noticed and the page count rolled
        // back, so the next onLoadMore asks for page three again.
        Screens.runUntil(consumption, 20000, a -> ReflectionHelpers.<Integer>getField(a, "pageNo") < 3);
        routes.put("/order/buyAndRechargeList", list);
        ((ConsumptionDetailsActivity) consumption).onLoadMore();
        Screens.runUntil(consumption, 10000, a -> shown.size() > 20);
        // The counts are equal, so the retried page added its rows exactly once.
        assertEquals(all, shown.size());

        Activity exchange = open(ExchangeRecordActivity.class, "一建经济冲刺班");
        assertShows(exchange, "一建经济冲刺班", "￥198");
        ((androidx.recyclerview.widget.RecyclerView) exchange.findViewById(R.id.voucher_list_rv)).scrollToPosition(1);
        Screens.runUntil(exchange, 3000, a -> texts(a).contains("推荐有礼优惠券"));
        assertShows(exchange, "推荐有礼优惠券", "满100使用");
    }

    @Test
    public void promotionCentreCustomersOrdersAndRulesShowTheStandInsData() {
        // 我的 -> 推广中心: the centre asks for the modal banner of the home's exam
        // the home's entries (its index data) are in before the test leaves it
        Activity main = Screens.runUntil(signInSeedUser(), 10000, a -> texts(a).contains("章节练习"));
        android.view.ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        // Clicks every bottom-bar item whose texts include the tab's label. There is no break, so
        // a repeated label would be clicked twice.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (Screens.texts(bar.getChildAt(i)).contains("我的")) {
                bar.getChildAt(i).performClick();
            }
        }
        // A condition that never holds, so this only gives the tab 3 s to load.
        Screens.runUntil(main, 3000, a -> false);
        // a failed load of the goods is asked again after a pause, not at once and over again
        java.util.Map<String, java.util.function.Function<java.util.Map<String, String>, JsonObject>> routes = Screens.routes();
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // The replacement handler counts each request before failing it.
        java.util.function.Function<java.util.Map<String, String>, JsonObject> goods = routes.put("/fanli/getCommodityList", p -> {
            asked.incrementAndGet();
            throw new IllegalStateException("the stand-in fails the goods");
        });
        main.findViewById(R.id.myfragment_promotion_center_rl).performClick();
        // runUntil returns the activity it reaches, here the centre once it has asked for the
        // goods at least once.
        Activity centre = Screens.runUntil(main, 10000, a -> a instanceof PromotionCenterActivity && asked.get() > 0);
        // Two more seconds pass with the failing route in place; a retry fired right away would
        // push asked past the bound checked next.
        Screens.runUntil(centre, 2000, a -> false);
        assertTrue("asked " + asked + " times", asked.get() <= 2);   // the JDK's connection repeats once a POST closed unanswered
        routes.put("/fanli/getCommodityList", goods);
        // Moving the main looper on by 3 s lets the delayed retry run, this time against the
        // restored handler.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        centre = Screens.runUntil(centre, 10000, a -> texts(a).containsAll(java.util.Arrays.asList("86.5", "一建经济冲刺班")));
        assertTrue("reached " + centre, centre instanceof PromotionCenterActivity);
        assertShows(centre, "36.5", "86.5", "2", "1", "一建经济冲刺班", "赚￥29.85", "赚￥29.90");
        ((ListView) centre.findViewById(R.id.cumulative_xlv)).setSelection(2);
        assertShows(Screens.runUntil(centre, 3000, a -> texts(a).contains("一建法规精讲班")), "一建法规精讲班");
        // A good the centre must leave out, checked by its absence.
        assertFalse("only recommended goods", texts(centre).contains("一建经济全程班"));

        assertShows(open(CumulativeCustomerActivity.class, "考友小李"), "考友小李", "考友小王");
        assertShows(open(CumulativeOrderActivity.class, "一建法规精讲班"), "一建法规精讲班", "佣金：￥29.80");
        assertShows(open(RecommendationRulesActivity.class, "1、如何获得推广奖励？"), "1、如何获得推广奖励？", "2、奖励多久可以提现？");
    }

    @Test
    public void settingsSaveTheQuestionNumberUnbindWechatAndSignOut() {
        signInSeedUser();
        WechatTest.installWeChat();   // the WeChat row shows only where WeChat is installed
        Activity settings = open(SetUpActivity.class, "20道", "微信号(小考友)");
        assertShows(settings, "修改密码", "退出登录");
        settings.findViewById(R.id.id_question_number).performClick();
        // The question-number picker is the latest dialog, and clicking its item 3 is expected to
        // make the settings row read 30.
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.id_list);
        shadowOf(numbers).performItemClick(3);
        Screens.runUntil(settings, 5000, a -> texts(a).contains("30道"));
        // A freshly opened settings screen shows the new count, so the value was saved and not
        // only displayed.
        assertShows(open(SetUpActivity.class, "30道"), "30道");

        settings.findViewById(R.id.wx_bind_iv).performClick();
        // Both the unbind and the sign-out confirmations are answered through a button with id
        // dial_phone_tv.
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
        // After unbinding, the row shows the bare label without the bound name in brackets.
        Screens.runUntil(settings, 5000, a -> texts(a).contains("微信号"));
        assertShows(settings, "微信号");

        settings.findViewById(R.id.loginout_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
        Activity next = Screens.runUntil(settings, 5000, a -> a instanceof ChooseLoginModeActivity);
        assertTrue("reached " + next, next instanceof ChooseLoginModeActivity);
    }

    @Test
    public void nicknameChangeShowsOnTheMyTabAndFeedbackIsSent() {
        signInSeedUser();
        Activity modify = Screens.start(ModifyNicknameActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModifyNicknameActivity.class));
        EditText name = modify.findViewById(R.id.enternickname_et);
        name.setText("");
        modify.findViewById(R.id.confirm_tv).performClick();
        Screens.runUntil(modify, 1000, a -> false);
        // An empty nickname must leave the screen open after a second of processing.
        assertFalse("an empty nickname is refused", modify.isFinishing());
        name.setText("新昵称");
        modify.findViewById(R.id.confirm_tv).performClick();
        Screens.runUntil(modify, 5000, Activity::isFinishing);
        assertTrue(modify.isFinishing());

        Activity feedback = Screens.start(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        ((EditText) feedback.findViewById(R.id.opinion_et)).setText("题目解析再详细些");
        ((EditText) feedback.findViewById(R.id.enter_telnum_et)).setText("13800000001");
        feedback.findViewById(R.id.submission_tv).performClick();
        Screens.runUntil(feedback, 5000, Activity::isFinishing);
        assertTrue("the stand-in took the feedback", feedback.isFinishing());

        // A new MainActivity is opened and switched to the my tab, where the name must reflect the
        // change made above.
        Activity mine = Screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Screens.runUntil(mine, 10000, a -> texts(a).contains("章节练习"));
        android.view.ViewGroup bar = mine.findViewById(R.id.mainbar_rv);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (Screens.texts(bar.getChildAt(i)).contains("我的")) {
                bar.getChildAt(i).performClick();
            }
        }
        Activity shown = Screens.runUntil(mine, 10000, a -> texts(a).contains("新昵称"));
        assertShows(shown, "新昵称");
    }
}
