/*
 * Drives course buying, order listing and agreement signing through real screens against the local
 * BackendServer, with signIn signing in as the seed user at the start of every test. openDetails
 * and reachPayment chain the buy path from goods details through order confirmation to payment.
 * Each step waits for server-filled values before clicking on, and several tests start from that
 * chain. PayTask is set to answer not paid before and after every test, so payment attempts end
 * unpaid. tap, waitFor and latestToast are shared helpers that find views by their shown text and
 * read toasts in either form.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan.loginandregister.PassWordLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Buying a course (details, order, payment), my orders, and signing agreements. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared statics before each test: App.isTryLogin is turned off, and PayTask is set
        // to report no payment, which the unpaid-payment test relies on.
        App.isTryLogin = false;
        PayTask.setAnswerPaid(false);
        BackendServer.load();
        BackendServer.start();
    }

    @After
    public void tearDown() {
        // Resetting again after the test stops a paid answer set during a test from reaching the
        // next one, even when that test fails midway.
        PayTask.setAnswerPaid(false);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Signs the seed user (uid 10001) in with the password, as the password screen does. */
    private static void signIn() {
        Activity screen = Screens.start(PassWordLoginActivity.class, new Intent(app(), PassWordLoginActivity.class));
        // The agreement dialog is accepted through okuse_tv only when one is actually showing, so
        // the sign-in works whether or not it appears.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.okuse_tv).performClick();
        }
        ((EditText) screen.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.enterpwd_et)).setText("pass1234");
        screen.findViewById(R.id.loginok_btn).performClick();
        Activity main = Screens.runUntil(screen, 20000, a -> a instanceof MainActivity);
        assertTrue("reached " + main, main instanceof MainActivity);
        // Checks that the stored account is uid 10001, so the order and agreement data read later
        // belong to that user.
        assertEquals("10001", App.getAccount(main).getUid());
    }

    private static Activity waitFor(Activity a, String text) {
        // Waits up to 10000 ms for the text on whichever activity is current, then asserts,
        // listing every shown text if it never appeared.
        Activity shown = Screens.runUntil(a, 10000, x -> texts(x).contains(text));
        assertTrue(shown + " shows " + text + ": " + texts(shown), texts(shown).contains(text));
        return shown;
    }

    /** Taps the view showing the text: its clickable ancestor, or its row in a list. */
    private static void tap(Activity a, String text) {
        View v = Screens.find(a.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(a), v);
        // Climbs from the view holding the text until it finds one with a click listener; if none
        // has one, it stops at the root and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            // List rows are handled by the ListView's item listener rather than their own, so on
            // reaching a ListView the row's position and id are looked up and performItemClick is
            // used instead.
            if (parent instanceof ListView) {
                ListView list = (ListView) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent;
        }
        v.performClick();
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Toasts with a custom view carry their text in toast_message_tv, and plain ones are read
        // through ShadowToast; the result is null when no toast has been shown.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((android.widget.TextView) toast.getView().findViewById(R.id.toast_message_tv)).getText().toString();
    }

    private static Activity openDetails() {
        // Goods 7001 in category 1183 for course 501 select the server data whose title, 199.00
        // price and coupon the checks below expect.
        Activity details = Screens.start(CommodityDetailsActivity.class, new Intent(app(), CommodityDetailsActivity.class)
                .putExtra("id", "7001").putExtra("categoryId", "1183").putExtra("courseId", "501"));
        // Waits for the goods title first, so the screen holds its data before the coupon flag is
        // polled.
        details = waitFor(details, "2025一建经济冲刺班（含真题精讲）");
        // the buy button's way depends on the coupons the stand-in finds for the goods (the user has one)
        return Screens.runUntil(details, 10000, a -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(a, "hasCoupon"));
    }

    /** Details, buy, confirm: returns the payment screen once it shows the price the coupon leaves. */
    private static Activity reachPayment() {
        Activity details = openDetails();
        details.findViewById(R.id.btn_go).performClick();
        // The confirmation counts as ready only once it shows ￥199.00 and has a selectedCoupon,
        // because the pay click hands that coupon on.
        Activity confirm = Screens.runUntil(details, 10000,
                a -> a instanceof ConfirmationOrdersActivity && texts(a).contains("￥199.00")
                        && org.robolectric.util.ReflectionHelpers.getField(a, "selectedCoupon") != null);
        assertTrue("reached " + confirm, confirm instanceof ConfirmationOrdersActivity);
        confirm.findViewById(R.id.id_pay).performClick();
        // Worked price: 199.00 less the chosen coupon leaves 149.00, a 50.00 difference.
        // alipayGateway must also be non-empty, since TextUtils.isEmpty is true for both null and
        // empty.
        Activity pay = Screens.runUntil(confirm, 10000, a -> a instanceof SafePaymentActivity
                && "149.00".equals(((TextView) a.findViewById(R.id.pay_safe_tv_order_price)).getText().toString())
                && !android.text.TextUtils.isEmpty(org.robolectric.util.ReflectionHelpers.<String>getField(a, "alipayGateway")));
        assertTrue("reached " + pay, pay instanceof SafePaymentActivity);
        return pay;
    }

    @Test
    public void detailsShowTheGoodsAndItsBuyButtonLeadsToTheOrderConfirmation() {
        signIn();
        Activity details = openDetails();
        List<String> shown = texts(details);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "一建经济冲刺班", "考前30天冲刺，名师串讲高频考点", "1280人开通", "班主任全程督学，答疑解惑", "详情", "立即购买")));
        // the course introduction (teachers, outline) is the detail tab's page
        String intro = ((FragmentActivity) details).getSupportFragmentManager()
                .findFragmentById(R.id.commodity_details_fl).getArguments().getString("commodityDetails");
        assertTrue(intro, intro.contains("王建华") && intro.contains("第二章 工程财务"));

        details.findViewById(R.id.btn_go).performClick();
        // shadowOf(details) yields the intent the buy click started, so its extras can be checked
        // without opening the confirmation.
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ConfirmationOrdersActivity.class.getName(), next.getComponent().getClassName());
        // The goods reach the confirmation as JSON in commodityData; parsing it with Gson checks
        // the id, price and cost price the next screen receives.
        CommodityData data = new Gson().fromJson(next.getStringExtra("commodityData"), CommodityData.class);
        assertEquals("7001", data.getId());
        assertEquals("199.00", data.getPrice());
        assertEquals("399", data.getCostprice());
    }

    @Test
    public void confirmingAnOrderCreatesItAndThePaymentScreenOpensWithThePriceTheCouponLeaves() {
        signIn();
        Activity pay = reachPayment();

        // The guid is the order number with a g- prefix, as the later test's order 202402110002
        // becoming g-202402110002 shows.
        assertTrue(pay.getIntent().getStringExtra("orderguid").startsWith("g-"));
        // the confirmation takes the coupon that expires first and whose threshold the price
        // reaches, and hands it to the payment
        assertEquals("c501", pay.getIntent().getStringExtra("couponId"));
    }

    @Test
    public void payingThroughTheListedChannelsLeavesTheOrderUnpaid() {
        signIn();
        Activity pay = reachPayment();
        // no WeChat app here, so the code offers Alipay and the coin balance; JD Pay and instalments are off
        assertEquals(View.GONE, pay.findViewById(R.id.pay_safe_cb_wxpay_container).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.pay_safe_cb_jingdong_container).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.pay_safe_cb_credit_card_container).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_safe_cb_alipay_container).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_safe_cb_balance_container).getVisibility());

        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        // && binds tighter than ||, so the wait stops either on a dialog that has a 取消 button or
        // on any shown text containing the unpaid message. The latest dialog is read afterwards in
        // both cases.
        Screens.runUntil(pay, 10000, a -> ShadowDialog.getLatestDialog() != null
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消") != null
                || texts(a).stream().anyMatch(t -> t.contains("未支付成功")));
        Dialog result = ShadowDialog.getLatestDialog();
        assertNotNull(result);
        String message = String.join("", Screens.texts(result.getWindow().getDecorView()));
        // With PayTask answering not paid, the result names the 149.00 still owed, which is the
        // price after the coupon.
        assertTrue(message, message.contains("未支付成功（待支付金额￥149.00）"));

        // the stand-in kept the order unpaid, at the price the coupon leaves
        Activity orders = Screens.start(MyOrderActivity.class, new Intent(app(), MyOrderActivity.class).putExtra("categoryId", "1183"));
        // payment_to_be_made_ll switches the list to unpaid orders, where the order just created
        // must appear.
        orders.findViewById(R.id.payment_to_be_made_ll).performClick();
        orders = waitFor(orders, "一建经济冲刺班");
        tap(orders, "一建经济冲刺班");
        Activity details = Screens.runUntil(orders, 10000, a -> a instanceof OrderDetailsActivity && texts(a).contains("待付款"));
        // The details show the order waiting for payment at ￥149.00, so the server stored the
        // coupon price and not 199.00.
        assertTrue(texts(details).toString(), texts(details).containsAll(java.util.Arrays.asList("需付款", "￥149.00")));
    }

    @Test
    public void myOrdersListsTheOrdersByStateAndTheirDetailsShowThemAndPayTheUnpaidOne() {
        signIn();
        Activity orders = Screens.start(MyOrderActivity.class, new Intent(app(), MyOrderActivity.class).putExtra("categoryId", "1183"));
        // The default list holds both a paid and an unpaid order, which the state tabs below split
        // apart.
        orders = waitFor(orders, "一建经济全程班");
        assertTrue(texts(orders).contains("一建法规精讲班"));

        orders.findViewById(R.id.payment_made_ll).performClick();
        // Waits until the paid tab shows only the paid course, so the list has really changed
        // before the tap.
        Screens.runUntil(orders, 10000, a -> texts(a).contains("一建经济全程班") && !texts(a).contains("一建法规精讲班"));
        assertTrue(texts(orders).contains("一建经济全程班"));
        assertFalse(texts(orders).contains("一建法规精讲班"));
        tap(orders, "一建经济全程班");
        Activity paid = Screens.runUntil(orders, 10000, a -> a instanceof OrderDetailsActivity && texts(a).contains("已付款"));
        assertTrue(texts(paid).toString(), texts(paid).containsAll(java.util.Arrays.asList("实付款", "￥599.00", "202401050001", "2024-01-05 10:22:31")));
        // layout_r2 is hidden for the paid order, while the unpaid one below still shows its 立即支付
        // text.
        assertEquals(View.GONE, paid.findViewById(R.id.layout_r2).getVisibility());

        orders.findViewById(R.id.payment_to_be_made_ll).performClick();
        Screens.runUntil(orders, 10000, a -> texts(a).contains("一建法规精讲班") && !texts(a).contains("一建经济全程班"));
        assertFalse(texts(orders).contains("一建经济全程班"));
        tap(orders, "一建法规精讲班");
        Activity unpaid = Screens.runUntil(orders, 10000, a -> a instanceof OrderDetailsActivity && texts(a).contains("待付款"));
        assertTrue(texts(unpaid).toString(), texts(unpaid).containsAll(java.util.Arrays.asList("需付款", "￥299.00", "202402110002", "立即支付")));
        unpaid.findViewById(R.id.immediate_payment_tv).performClick();
        Intent next = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(SafePaymentActivity.class.getName(), next.getComponent().getClassName());
        // The pay button passes the order on by guid: order number 202402110002 becomes orderguid
        // g-202402110002.
        assertEquals("g-202402110002", next.getStringExtra("orderguid"));
    }

    @Test
    public void signingAnAgreementRefusesAnEmptyNameKeepsTheSignedOneAndMyAgreementsOpenIt() {
        signIn();
        Activity sign = Screens.start(SignAnAgreementActivity.class, new Intent(app(), SignAnAgreementActivity.class)
                .putExtra("courseId", "501").putExtra("from", false));
        // Waits for the address text the server fills in, so the form is loaded before the first
        // submit.
        sign = waitFor(sign, "北京市 北京市 海淀区");

        // Submitting while the name is still empty must only show a toast and start no screen.
        sign.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入姓名", latestToast());
        assertNull(shadowOf(sign).getNextStartedActivity());

        ((EditText) sign.findViewById(R.id.et_name)).setText("张三");
        ((EditText) sign.findViewById(R.id.et_identifier_number)).setText("110101199003071234");
        ((EditText) sign.findViewById(R.id.et_mobile_number)).setText("13800000001");
        ((EditText) sign.findViewById(R.id.et_email)).setText("kaoyou@mail.example");
        ((EditText) sign.findViewById(R.id.et_address)).setText("中关村大街1号");
        ((EditText) sign.findViewById(R.id.et_address_coding)).setText("100080");
        // rl_time opens a picker dialog; confirming without moving the picker puts its default
        // option into tv_time.
        sign.findViewById(R.id.rl_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_picker_confirm_tv).performClick();
        assertEquals("2026-09-19", ((TextView) sign.findViewById(R.id.tv_time)).getText().toString());
        sign.findViewById(R.id.tv_submit).performClick();
        Activity details = Screens.runUntil(sign, 10000, a -> a instanceof AgreementDetailsActivity);
        assertTrue("reached " + details, details instanceof AgreementDetailsActivity);
        assertTrue(texts(details).contains("乙方姓名：张三"));
        // Signing closes the details screen once it succeeds, so the test waits for isFinishing
        // before reading the success toast.
        details.findViewById(R.id.tv_agreement_sign).performClick();
        Screens.runUntil(details, 10000, Activity::isFinishing);
        assertTrue(details.isFinishing());
        assertEquals("签署成功", latestToast());

        Activity mine = Screens.start(MyAgreementActivity.class, new Intent(app(), MyAgreementActivity.class));
        mine = waitFor(mine, "一建法规精讲班学习服务协议");
        // The list first shows the unsigned agreement; signed_ll switches to signed ones, where
        // the one just signed must appear.
        mine.findViewById(R.id.signed_ll).performClick();
        mine = waitFor(mine, "一建经济冲刺班学习服务协议");
        tap(mine, "一建经济冲刺班学习服务协议");
        Activity signed = Screens.runUntil(mine, 10000, a -> a instanceof SignAgreementDetailsActivity);
        assertTrue("reached " + signed, signed instanceof SignAgreementDetailsActivity);
        WebView web = signed.findViewById(R.id.agreement_webview);
        // The signed text goes into the WebView through loadDataWithBaseURL, which the shadow
        // records, so the check reads that recorded data rather than a rendered page.
        Screens.runUntil(signed, 10000, a -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String content = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(content, content.contains("乙方：张三") && content.contains("学习服务协议"));
    }
}
