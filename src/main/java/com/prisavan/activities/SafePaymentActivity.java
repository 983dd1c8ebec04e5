/*
 * Runs a checkout screen that prices an order or an account top-up, applies coupons, and hands
 * payment to Alipay, WeChat, JD Pay, a card-installment screen or the account balance. Startup
 * reads the intent extras and then chains server calls: the balance reply requests the order
 * detail, and that reply sets the prices and loads coupons. A parallel call decrypts gateway
 * settings into shared static config. Paying goes checkorder, then createpayorder, then the chosen
 * SDK. Results come back through the handler, onNewIntent or onActivityResult and end in
 * onPayOutcome, while request codes route each reply through onJsonResponse or onStringResponse.
 */
package com.prisavan.activities;

import adapter.CouponAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dialog.CouponDialog;
import dialog.CustomDialog;

import util.AlipayConfig;
import util.CryptoUtil;
import util.DateParser;
import util.DateUtils;
import util.DisplayUtils;
import util.HttpRequestHelper;
import util.ListUtils;
import util.LogUtil;
import util.LoginChecker;
import util.PayResult;
import util.PrefsHelper;
import util.TrackingSwitch;
import util.ViewClickListener;

import settings.AppSettings;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.AppConstants;
import com.prisavan.R;
import com.prisavan.activities.pay.CreditCardInstallmentActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.Order;
import com.prisavan.bean.PayParameters;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for each payment row and for the coupon row registered in bindViews.
 * It also handles pull-to-refresh and load-more for the coupon list that showCouponDialog creates.
 */
public class SafePaymentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // 设置失败时使用半透明底色
        if (!LoginChecker.setDarkStatusBar(this, true)) {
            LoginChecker.setStatusBarColor(this, 1426063360);
        }
    }

    // 支付相关
    private LinearLayout surePayLayout;// 确认支付

    /**
     * When true, the screen tops up the account instead of buying an order. Coupons, the order
     * number and balance payment are hidden, and the pay button calls submitAccountRecharge
     * instead of the checkorder path.
     */
    private boolean accountRecharge; // 是否是充值
    /**
     * "-1" means a custom amount taken from otherPrice. Any other id is matched against the
     * server's recharge list in the 1552 reply to find its price.
     */
    private String rechargeId;// 充值学币id
    private String orderGuid;// 订单编号
    private String courseId;// 子课程id
    private String courseType;// 子课程种类

    /**
     * These URLs and the alipay and JD gateways are set only by applyPayParameters from the
     * decrypted 1600 reply. Until that reply arrives they are null, and wxGateway is an empty
     * string.
     */
    private String jdUnifiedOrderUrl;// 京东支付签名url
    private String wxUnifiedOrderUrl;// 微信支付签名url
    private String alipayGateway, jdGateway;
    private String wxGateway = "";

    /**
     * orderId comes from the order-detail reply or from the video-purchase reply. A couponId
     * passed in by the caller takes precedence in checkOrder over any coupon chosen on screen.
     */
    private String orderId, couponId;// 订单id，优惠券id
    private String otherPrice;
    private String memberSystemId;// 当前产品的系统ID
    private boolean needSuccessReturn;//是否跳过解约页面
    /**
     * Starts with an Alipay channel; requestWeixinPayParams appends one WeChat channel to it and
     * sends the joined string as the type of the pay-parameter request. In the code shown that
     * method runs only once, from onCreate.
     */
    private String payChannelPrefix = "android_ytk_alipay|";// 支付渠道
    private String commodityTitle = "";// 商品名称
    private boolean isVip;// 是否是vip
    /**
     * Set only for deposit orders, in handleSafeOrder. The values "0", "1" and "2" choose the
     * deposit, the remainder or zero as the price. "0" also hides the class entry on the success
     * page.
     */
    private String zyState;// 订金订单状态

    /**
     * Payment method codes used throughout: 0 Alipay, 1 WeChat, 2 account balance, 3 credit-card
     * installment, 4 JD Pay. They are set by the row handlers in onClick and by the defaults in
     * setupPayViews.
     */
    private int payType;// 支付方式
    /**
     * Both objects are created only when handler message 1600 runs, after the WeChat parameters
     * have been decoded. isWeixinAvailable, fillWeixinRequest and sendWeixinPay all need that to
     * have happened first.
     */
    private IWXAPI wxApi;// 微信支付api
    private PayReq wxPayReq;// 微信支付请求

    private TextView payPriceView, orderNumberView, orderPriceView,
            learnCoinView, coinHintView, titleView, vipHintView, discountView;
    private CheckBox wxPayCheckBox;
    private CheckBox creditCardCheckBox;
    /**
     * selectedPayBox points at the checked box so that a row click can uncheck it. Each row
     * handler compares against it first, so clicking the row that is already selected does
     * nothing.
     */
    private CheckBox alipayCheckBox, selectedPayBox, balanceCheckBox, jdPayCheckBox;
    private RelativeLayout balanceContainer, wxContainer, jdContainer, creditCardContainer;

    // 账户
    private Account account;
    /**
     * balanceEnough records whether the account balance covers payableAmount; it decides the
     * balance dialog and the wording of the pay button. isDingjin marks a deposit order, whose
     * detail reply goes to handleSafeOrder.
     */
    private boolean balanceEnough, isDingjin;

    // 订单价格
    private Double orderPrice = 0.0, discountedPrice = 0.0, payableAmount = 0.0, originalPrice = 0.0;

    /**
     * Handler message code that triggers requestAgreement.
     */
    private final int couponRefreshCode = 333;

    /**
     * Coupon row: a click opens showCouponDialog. It is hidden for account recharges.
     */
    private RelativeLayout tokutenLayout;
    // 优惠券
    private List<UseableCoupon> usableCoupons;// 课程优惠券
    /**
     * Second coupon source, used when the first course in the order has type "open" or "update". A
     * chosen entry is converted to UseableCoupon by toUseableCoupon.
     */
    private List<UseableCoupon.BkktData> bkktCoupons;// 网站优惠券
    private UseableCoupon intentCoupon, selectedCoupon;
    private CouponAdapter couponAdapter;
    private LinearLayout noCouponLayout, haveCouponLayout;
    /**
     * Decides which list, which reply key ("list" or "couponList") and which endpoint the coupon
     * code uses. handleOrderDetail and handleSafeOrder reset it to false before deciding.
     */
    private boolean usesBkktCoupons = false;//是否是网站的优惠券
    private boolean isMyVipCourse = false;
    /**
     * selectedCouponIndex is the coupon that is applied. tempCouponIndex is the choice staged
     * inside the coupon dialog and is copied over only when the dialog's confirm button is
     * pressed. -1 means none.
     */
    private int selectedCouponIndex = -1, tempCouponIndex = -1;
    private XListView couponListView;
    /**
     * pageIndex starts at 1. pageCount is derived from the server's count in the coupon reply and
     * limits load-more.
     */
    private int pageIndex = 1, pageSize = 8,
            pageCount = 0;//页码，每页条数，总页数
    /**
     * Any other value loads no coupons at all.
     */
    private int moduleType = 0;//推荐有礼优惠券获取，moduleType=0，获取h5购买会员制商品时的优惠券，moduleType=1，获取h5购买课程时的优惠券

    private String videoId;//热门视频id
    private Order order;//推荐有礼课程Order
    /**
     * Declared as a boxed Boolean but always assigned from getBooleanExtra, so it is not null when
     * onCreate unboxes it.
     */
    private Boolean isTransfer;//IL是否存在转移
    private boolean isLiveModuleBuy = false;//是否是直播商品购买

    /**
     * Passed on to the installment screen. After a balance refresh it decides between returning
     * RESULT_OK and going back to MainActivity.
     */
    private boolean isSingleBuy; // 是否是单独购买商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_payment_activity);

        // 获取账户
        account = App.getAccount(this);
        // 接收参数
        readIntentExtras(getIntent());
        // 购买热门视频
        if (isTransfer) {
            // The video purchase is posted before the rest of setup. Its reply fills orderGuid,
            // orderId and orderPrice whenever it arrives; nothing here waits for it.
            buyVideoGoods(videoId);
        }
        // 绑定控件
        bindViews();

        // 设置订单信息
        setupPayViews();


        // Fetched on every open. The reply carries the encrypted gateway keys and URLs that every
        // later pay request relies on.
        requestWeixinPayParams();
    }

    /**
     * Copies the caller's extras into fields. String extras that are missing stay null, which is
     * why setupPayViews and the balance reply check rechargeId and orderGuid before using them.
     */
    private void readIntentExtras(Intent mIntent) {
        isDingjin = mIntent.getBooleanExtra("isDingjin", false);
        isSingleBuy = mIntent.getBooleanExtra("isSingleBuy", false);
        accountRecharge = mIntent.getBooleanExtra("accountRecharge", false);// 是否是充值
        rechargeId = mIntent.getStringExtra("rechargeid");// 充值服务器学币id
        otherPrice = mIntent.getStringExtra("orderOtherPrice");//其他金额充值学币
        orderGuid = mIntent.getStringExtra("orderguid");//订单Guid
        needSuccessReturn = mIntent.getBooleanExtra("needSuccesssReturn", false);//是否需要跳过解约页面
        memberSystemId = mIntent.getStringExtra("memberSystemid");//当前产品的系统ID
        couponId = mIntent.getStringExtra("couponId");//优惠券id
        commodityTitle = mIntent.getStringExtra("commodityTitle");//商品名称
        isMyVipCourse = mIntent.getBooleanExtra("isMyVipCourse", false);//是否是VIP商品
        moduleType = mIntent.getIntExtra("cModule", 0);//推荐有礼购买模块
        // loadCourseCoupons dereferences order, so a caller that uses moduleType 1 must supply it.
        order = (Order) mIntent
                .getSerializableExtra("order");//推荐有礼课程Order
        // A coupon passed in by the caller overrides on-screen coupon pricing. Handler message
        // 2089 and the payment-row clicks call applyIntentCoupon whenever it is present.
        intentCoupon = (UseableCoupon) mIntent
                .getSerializableExtra("couponIds");//推荐有礼优惠券
        isLiveModuleBuy = mIntent.getBooleanExtra("isLiveModuleBuy", false);//是否是直播商品购买

        videoId = mIntent.getStringExtra("IL_VideoID");//hot  VideoID
        isTransfer = mIntent.getBooleanExtra("IsIL_Transfer", false);//IL, transfer or not

    }

    /**
     * Looks up the views and registers this activity as the click listener for the coupon row and
     * every payment row. It must run before setupPayViews, which reads the visibility of the
     * WeChat row.
     */
    private void bindViews() {
        //vip提示
        vipHintView = (TextView) findViewById(R.id.id_tv_vip);
        // 微信支付
        wxContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_wxpay_container);
        jdContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_jingdong_container);
        creditCardContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_credit_card_container);

        // 学币余额
        learnCoinView = (TextView) findViewById(R.id.pay_safe_tv_learn_coin);
        coinHintView = (TextView) findViewById(R.id.pay_safe_tv_coin_hint);
        // 学币支付
        payPriceView = (TextView) findViewById(R.id.pay_price_tv);
        balanceCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_balance);
        wxPayCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_wxpay);
        creditCardCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_credit_card);
        jdPayCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_jingdong);
        alipayCheckBox = (CheckBox) findViewById(R.id.pay_safe_cb_alipay);
        // 订单信息
        orderPriceView = (TextView) findViewById(R.id.pay_safe_tv_order_price);
        orderNumberView = (TextView) findViewById(R.id.pay_safe_tv_order_number);

        balanceContainer = (RelativeLayout) findViewById(R.id.pay_safe_cb_balance_container);
        // 确认支付
        surePayLayout = (LinearLayout) findViewById(R.id.pay_safe_ll_sure_pay);
        //优惠券
        titleView = (TextView) findViewById(R.id.title);
        //折扣
        discountView = (TextView) findViewById(R.id.discountMoney);
        // 优惠券
        tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
        tokutenLayout.setVisibility(View.VISIBLE);
        tokutenLayout.setOnClickListener(this);
        if (!isDingjin) {
            tokutenLayout.setVisibility(View.VISIBLE);
        }
        noCouponLayout = (LinearLayout) findViewById(R.id.no_tokutens);
        haveCouponLayout = (LinearLayout) findViewById(R.id.hava_tokutens);
        tokutenLayout.setOnClickListener(this);
        // 支付方式
        balanceContainer.setOnClickListener(this);
        creditCardContainer.setOnClickListener(this);
        jdContainer.setOnClickListener(this);
        wxContainer.setOnClickListener(this);
        findViewById(R.id.pay_safe_cb_alipay_container).setOnClickListener(this);

    }

    /**
     * Resets the coupon lists and disables the pay button until prices load. It then chooses the
     * default method, starts either the recharge-price or the balance request, and installs the
     * pay-button handler.
     */
    private void setupPayViews() {
        usableCoupons = new ArrayList<UseableCoupon>();
        bkktCoupons = new ArrayList<UseableCoupon.BkktData>();
        // The button stays disabled until a price is known. The recharge branch below,
        // handleOrderDetail or handleSafeOrder turn it back on.
        setPayButtonEnabled(false);
        // 判断微信支付是否可用
        if (wxContainer.getVisibility() == View.GONE ||
                wxContainer.getVisibility() == View.INVISIBLE) {
            // 微信不显示
            alipayCheckBox.setChecked(true);
            selectedPayBox = alipayCheckBox;
            payType = 0;
        } else {
            wxPayCheckBox.setChecked(true);
            selectedPayBox = wxPayCheckBox;
            payType = 1;
        }

        if (accountRecharge) {// 用户充值
            tokutenLayout.setVisibility(View.GONE);
            orderNumberView.setVisibility(View.GONE);
            balanceContainer.setVisibility(View.GONE);
            setPayButtonEnabled(true);

            // 充值
            if (rechargeId != null && rechargeId.trim().length() > 0) {
                // "-1" means a custom amount: otherPrice is parsed directly, so "50" becomes 50.0
                // for both labels and for orderPrice. A non-numeric otherPrice throws
                // NumberFormatException here.
                if (TextUtils.equals("-1", rechargeId)) {
                    orderPriceView.setText(DateUtils.formatMoney(Double
                            .parseDouble(otherPrice)));
                    payPriceView.setText(String.format(
                            getString(R.string.pay_not_sure_btn),
                            DateUtils.formatMoney(Double
                                    .parseDouble(otherPrice))));
                    orderPrice = Double.parseDouble(otherPrice);
                } else {
                    // Preset amounts get their price from the 1552 reply, which copies it into
                    // orderPrice, discountedPrice and originalPrice.
                    requestRechargeCoins();
                }
            }
        } else {
            // Purchases start with the balance request. Its 1568 reply then requests the order
            // detail, which sets all the prices.
            requestUserBalance();
        }
        surePayLayout.setOnClickListener(new ViewClickListener() {

            @Override
            public void onViewClick(View v) {
                // Card installment is handed to another screen under request code 2. The price
                // sent is orderPrice for recharges and discountedPrice for purchases.
                // onActivityResult closes this screen when that screen returns result 2.
                if (payType == 3) {
                    startActivityForResult(new Intent(SafePaymentActivity.this,
                            CreditCardInstallmentActivity.class).putExtra(
                            "isSingleBuy", isSingleBuy)
                            .putExtra("orderid", orderId)
                            .putExtra("orderguid", orderGuid)
                            .putExtra(
                                    "orderprice",
                                    (accountRecharge ? orderPrice
                                            : discountedPrice) + "")
                            .putExtra("accountRecharge", accountRecharge)
                            .putExtra("courseId", courseId),
                            2);
                } else if (accountRecharge) {
                    // Recharges skip checkorder entirely and create the pay order directly.
                    submitAccountRecharge();
                } else if (payType == 2) {
                    // 购买
                    if (balanceEnough && payType == 2) {
                        // 学币余额购买
                        showBalanceDialog(true);
                    } else {
                        // 余额不足
                        showBalanceDialog(false);
                    }
                } else {
                    // Alipay, WeChat and JD Pay go straight to checkorder. requestPayOrder picks
                    // the gateway later, after the server answers with step zhifu.
                    proceedToCheck();
                }
            }
        });

        // 判断微信是否可用
        if (DisplayUtils.isFlagSet(1)) {
            wxContainer.setVisibility(View.GONE);
            findViewById(R.id.pay_safe_cb_wxpay_line).setVisibility(View.GONE);
        }
        // 判断微信支付是否可用
        if (wxContainer.getVisibility() == View.GONE ||
                wxContainer.getVisibility() == View.INVISIBLE) {
            // 微信不显示
            alipayCheckBox.setChecked(true);
            // Repeats the default choice because the flag check above may have just hidden the
            // WeChat row. This way a hidden row never remains the selected method.
            selectedPayBox = alipayCheckBox;
            payType = 0;
        } else {
            wxPayCheckBox.setChecked(true);
            selectedPayBox = wxPayCheckBox;
            payType = 1;
        }
        // The card and JD Pay rows are hidden at the end of every setup. That leaves Alipay,
        // WeChat (unless hidden) and, for purchases only, balance as the visible choices.
        creditCardContainer.setVisibility(View.GONE);
        jdContainer.setVisibility(View.GONE);
    }

    /**
     * Final step of every purchase path. On success it opens the success page. On failure it shows
     * a dialog saying the order exists but is unpaid, with the pending amount highlighted.
     */
    private void onPayOutcome(boolean paySuccess) {
        dismissLoading();
        if (paySuccess) {
            goToSuccessPage(needSuccessReturn);
        } else {
            final View dialogView = View.inflate(context, R.layout.dialog_safa_pay_error, null);
            final CustomDialog alertDialog = new CustomDialog(context, 0, 0, dialogView,
                    R.style.MyDialogStyle);

            try {
                // indexOf finds where waitMoney starts inside the sentence, and the span colours
                // exactly waitMoney.length() characters from there. Any exception while building
                // the text is caught, so the dialog still shows with its layout's default text.
                String waitMoney = "￥" + DateUtils.formatMoney(payableAmount);
                String waitAmount = "该商品已生成订单，未支付成功（待支付金额" + waitMoney + "）请前往“我的订单”查看。";
                int pos = waitAmount.indexOf(waitMoney);
                SpannableString spannableString = new SpannableString(waitAmount);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)),
                        pos, pos + (waitMoney.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) dialogView.findViewById(R.id.safepay_payment)).setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            alertDialog.show();
            // 取消
            alertDialog.findViewById(R.id.id_cancel).setOnClickListener(v -> {
                alertDialog.dismiss();
                SafePaymentActivity.this.finish();
            });
            // 确定
            alertDialog.findViewById(R.id.id_commit).setOnClickListener(view -> alertDialog.dismiss());
        }
    }


    /**
     * Reports a tracking event if tracking is enabled, then opens SuccessPayActivity with the
     * product extras and finishes this screen.
     */
    private void goToSuccessPage(boolean needSuccessReturn) {
        if (TrackingSwitch.isEnabled()) {
            GrowingIO.getInstance().track("gmcg_open");
        }
        // 40055 is also the value onNewIntent treats as a successful payment.
        setResult(40055);
        Intent mIntent = new Intent(SafePaymentActivity.this, SuccessPayActivity.class);
        if (!TextUtils.equals(commodityTitle, "增加学时")) {
            mIntent.putExtra("memberSystemid", memberSystemId);
        }
        if (isLiveModuleBuy) {
            mIntent.putExtra("isLiveModuleBuy", isLiveModuleBuy);
        }
        mIntent.putExtra("needSuccesssReturn", needSuccessReturn);
        // isShowClass is false only when zyState is "0". For non-deposit orders zyState is null,
        // and TextUtils.equals treats null as unequal to "0", so the flag is true.
        mIntent.putExtra("isShowClass", !TextUtils.equals("0", zyState));

        AppSettings.getInstance().setChanged(context, true);
        startActivity(mIntent);

        finish();
    }

    /**
     * 请求用户余额
     */
    private void requestBalance() {
        // Same endpoint as requestUserBalance but under code 222111111. Its reply only stores the
        // balance and redraws; it does not request the order detail again. It is used when the
        // user switches to balance payment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());

        postRequest(App.baseUrl + "/userInfo/myBalance",
                "【支付】获取用户余额", params,
                222111111, true, true);
    }

    /**
     * Chooses the coupon source for the order. Any moduleType other than 0 or 1 loads nothing, so
     * the coupon row keeps its initial layout.
     */
    private void loadCouponsByMode() {
        if (moduleType == 0) {//获取h5推荐有礼购买会员制商品时的优惠券
            loadCouponPage();
        } else if (moduleType == 1) {
            loadCourseCoupons();//获取h5购买课程时的优惠券
        }
    }

    //购买视频
    private void buyVideoGoods(String videoId) {
        // Posts through HttpRequestHelper instead of postRequest, so the reply goes to
        // parseBuyResponse and not to onJsonResponse. A network error is only logged.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.market);
        params.put("id", videoId);
        HttpRequestHelper.post(context, tag, App.baseUrl + "/order/buyVideoGoods", "【支付】购买视频商品",
                params, response -> parseBuyResponse(response), error -> logVolleyError(error)
        );
    }

    /**
     * Only errcode 0 updates the order fields. orderprice is read as text and converted, so a
     * missing or non-numeric value throws NumberFormatException, which this catch for
     * JSONException does not handle.
     */
    private void parseBuyResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int result = object.optInt("errcode");
            if (result == 0) {
                orderGuid = object.optString("orderguid");
                orderId = object.optString("orderid");
                orderPrice = Double.valueOf(object.optString("orderprice"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only logs the message; a failed video purchase leaves the order fields as they were.
     */
    private static void logVolleyError(VolleyError error) {
        LogUtil.debug("Error", error.getMessage());
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail() {
        // 请求参数：uid sessionid orderguid market
        Map<String, String> params = new HashMap<String, String>();
        // The reply arrives as code 2, and isDingjin routes it to handleSafeOrder or
        // handleOrderDetail.
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", orderGuid);
        params.put("market", App.market);

        postRequest(App.baseUrl + "/order/getOrderDetail",
                "【我的订单】订单详情", params,
                2, true, true);

    }

    /**
     * 充值学币
     */
    private void requestRechargeCoins() {
        // Sends only the market. The reply lists all preset amounts, and the 1552 branch picks the
        // one whose id equals rechargeId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("market", App.market);

        postRequest(App.baseUrl + "/order/rechargeNumList",
                "【支付】获取充值学币列表", params,
                1552, true, true);

    }

    /**
     * 获取支付参数
     */
    private void requestWeixinPayParams() {
        // 请求参数：uid sessionid type
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        // The else branch appends a WeChat channel built from the market suffix after the last
        // '-'. For a market "app-store7" the type becomes
        // "android_ytk_alipay|android_ytk_store7_weixinpay". A market without '-' uses the whole
        // string, because lastIndexOf returns -1 and substring starts at 0.
        if (TextUtils.isEmpty("1183")) {
            payChannelPrefix += "android_ytk_weixinpay";
        } else {
            payChannelPrefix += "android_ytk_" + App.market.substring(App.market.lastIndexOf("-") + 1) + "_weixinpay";
        }
        params.put("type", payChannelPrefix);

        // The 1600 reply passes its list to applyPayParameters.
        postRequest(App.baseUrl + "/order/getrechargeinfo",
                "【支付】获取用户支付参数", params,
                1600, true, true);

    }

    /**
     * 请求用户余额
     */
    private void requestUserBalance() {
        // Called during setup for purchases and again on every onRestart. Its 1568 reply
        // re-requests the order detail whenever orderGuid is known, so coming back to the screen
        // reloads prices and coupons.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());

        postRequest(App.baseUrl + "/userInfo/myBalance",
                "【支付】获取用户余额", params,
                1568, true, true);

    }

    /**
     * 提交充值信息
     */
    private void submitAccountRecharge() {
        // Does nothing, without a message, for a zero or negative amount. Custom amounts check
        // otherPrice; presets check orderPrice, which stays 0.0 until the 1552 reply arrives.
        if (TextUtils.equals("-1", rechargeId)) {
            if (Double.parseDouble(otherPrice) <= 0) {
                return;
            }
        } else {
            if (orderPrice <= 0) {
                return;
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        // Only methods 0, 1 and 4 add a gateway. Balance payment is hidden for recharges.
        if (payType == 0) {
            params.put("gateway", alipayGateway);
        } else if (payType == 1) {
            params.put("gateway", wxGateway);
        } else if (payType == 4) {
            params.put("gateway", jdGateway);
        }
        // Custom amounts send the raw otherPrice text and an empty rechargeid. Presets send the
        // formatted orderPrice together with their id.
        if (TextUtils.equals("-1", rechargeId)) {
            params.put("orderprice", otherPrice);
            params.put("rechargeid", "");
        } else {
            params.put("orderprice", DateUtils.formatMoney(orderPrice));
            params.put("rechargeid", rechargeId);
        }

        // The 1616 reply is read as a string in onStringResponse, which starts the chosen SDK the
        // same way it does for the createpayorder reply.
        postRequest(App.baseUrl + "/order/accountRecharge",
                "【支付】账户充值", params,
                1616, true, false);

    }

    /**
     * 订单生成，检查订单，返回给最终支付信息
     */
    private void checkOrder() {
        // Both amounts are formatted from the current fields, so payableAmount already includes
        // any coupon applied through refreshCouponPrice or applyIntentCoupon.
        String balance = DateUtils.formatMoney(payableAmount);
        String totalPrice = DateUtils.formatMoney(originalPrice);
        Map<String, String> params = new HashMap<>();

        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("totalprice", totalPrice);
        // A couponId from the caller wins. Otherwise the on-screen coupon is sent, and when there
        // is neither, no couponId key is added.
        if (!ListUtils.isEmpty(couponId) && (couponId != null)) {
            params.put("couponId", couponId);
        } else {
            if (!ListUtils.isEmpty(selectedCoupon) && (selectedCoupon != null)) {
                params.put("couponId", selectedCoupon.getCouponId());
            }
        }

        // Balance payment declares the whole payable amount as balance with nothing due. Every
        // other method declares it as the amount due, with zero balance.
        if (payType == 2) {
            // 余额支付
            params.put("balance", balance);
            params.put("amountdue", "0");
        } else {
            // 记录支付金额
            params.put("balance", "0");
            params.put("amountdue", balance);
        }

        // In onJsonResponse the reply's step decides what happens next: qianyue and donothing end
        // as success, and zhifu creates the pay order. A request error under this code shows an
        // order-error toast and the unpaid-order dialog.
        postRequest(App.baseUrl + "/order/checkorder",
                "【支付】检查订单", params,
                1648, true, false);
    }

    /**
     * Asks the user to confirm paying payableAmount from the balance. When isEnough is false it
     * instead offers to open MyWalletActivity to top up. Both cases use the same layout and
     * highlight the amount with a coloured span.
     */
    private void showBalanceDialog(boolean isEnough) {
        String balance = DateUtils.formatMoney(payableAmount) + "学币";
        DateUtils.formatMoney(Double.valueOf(account
                .getBalance()));
        String price = "";
        final CustomDialog mDialog;
        View mView;
        if (isEnough) {
            price = "您将花费" + balance + "，确认购买？";
            mView = View.inflate(context, R.layout.dialog_balance_fill,
                    null);
            mDialog = new CustomDialog(context, 0, 0, mView,
                    R.style.MyDialogStyle);
            mView.findViewById(R.id.id_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mDialog.dismiss();
                            proceedToCheck();
                        }
                    });
        } else {
            price = "您将花费" + balance + "，去充值学币吧！";
            mView = View.inflate(context, R.layout.dialog_balance_fill,
                    null);
            mDialog = new CustomDialog(context, 0, 0, mView,
                    R.style.MyDialogStyle);
            ((TextView) mView.findViewById(R.id.title_tv)).setText("余额不足");
            ((TextView) mView.findViewById(R.id.id_commit))
                    .setText("去充值");
            mView.findViewById(R.id.id_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mDialog.dismiss();

                            Intent intent = new Intent(
                                    SafePaymentActivity.this,
                                    MyWalletActivity.class);
                            startActivity(intent);
                        }
                    });
        }
        mView.findViewById(R.id.id_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
        try {
            // The span starts where balance appears inside price. In both texts the amount follows
            // the four-character prefix 您将花费, so pos is 4 and the span covers balance.length()
            // characters.
            int pos = price.indexOf(balance);
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.gff5252)), pos,
                    pos + (balance.length()),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) mView.findViewById(R.id.safepay_payment)).setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports the shown dialog to the GrowingIO agent after show().
        mDialog.show();
        VdsAgent.showDialog(mDialog);
    }

    /**
     * Single entry point to checkorder, used by the pay button and by the balance confirmation.
     */
    private void proceedToCheck() {
        checkOrder();
    }

    /**
     * Runs on handler message 1568 after each balance reply. It shows the balance and the
     * sufficient or shortfall hint.
     */
    private void refreshPriceViews() {
        learnCoinView
                .setText(DateUtils.formatMoney( Double.valueOf(account.getBalance()))
                );
        // Only sets the flag when the balance covers the amount. A false comparison leaves the
        // earlier value, which handleOrderDetail, handleSafeOrder and the coupon code compute for
        // themselves.
        if (payableAmount <= account.getBalance()) {
            balanceEnough = true;
        }
        if (balanceEnough) {
            coinHintView.setText(R.string.pay_balance_enough);
        } else {
            // With a coupon selected, refreshCouponPrice rebuilds the hint from the discounted
            // amount. Without one the shortfall is payableAmount minus balance; for example 120
            // minus 80 gives 40.
            if (!ListUtils.isEmpty(selectedCoupon)) {
                refreshCouponPrice();
            } else {
                // 学币不足
                coinHintView.setText(String.format(
                        getString(R.string.pay_balance_no_enough),
                        DateUtils.formatMoney( (payableAmount
                                - account.getBalance()))));
            }
        }

    }

    /**
     * 设置支付按钮
     */
    private void setPayButtonEnabled(boolean enabled) {
        if (enabled) {
            surePayLayout.setSelected(true);
            surePayLayout.setClickable(true);
            surePayLayout.setEnabled(true);
        } else {
            surePayLayout.setClickable(false);
            surePayLayout.setSelected(false);
            surePayLayout.setEnabled(false);
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
     * is posted as handler message 0 and read there.
     */
    private void startAlipayPay(String orderInfo) {
        dismissLoading();
        Runnable payRunnable = () -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(SafePaymentActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            // 发送消息
            handler.obtainMessage(0, result).sendToTarget();
        };
        new Thread(payRunnable).start();
    }

    /**
     * 获取微信是否安装可用
     */
    private boolean isWeixinAvailable() {
        // Registers the app id decoded from the pay parameters before asking whether WeChat is
        // installed. wxApi must already exist from message 1600.
        wxApi.registerApp(AppConstants.WX_APP_ID);
        return wxApi.isWXAppInstalled();
    }

    /**
     * 获取微信支付签名
     */
    private void requestWeixinPrepay(String orderId) {
        // 请求参数：sessionid uid orderid
        Map<String, String> params = new HashMap<>();
        // Posts to the unified-order URL decoded in applyPayParameters, with the out_trade_no from
        // the pay-order reply. The 1632 reply fills wxPayReq and launches WeChat.
        params.put("sessionid", App.getAccount(context)
                .getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("orderid", orderId);

        postRequest(wxUnifiedOrderUrl, "【支付】微信支付统一下单",
                params, 1632, true, false);

    }

    @Override
    protected void onStringResponse(String response, int requestCode) throws Exception {
        // Handles the replies of createpayorder (1601) and accountRecharge (1616). On errcode 0 it
        // starts the SDK that matches payType; otherwise it shows the server message. Other codes
        // go to the base class.
        if (requestCode == 1616
                || requestCode == 1601) {// 支付下单接口返回参数
            JSONObject errobj = new JSONObject(response);
            int errcode = errobj.optInt("errcode");
            String errmsg = errobj.optString("errmsg");
            if (errcode == 0) {
                if (payType == 0) {// 支付宝支付
                    String orderInfo = errobj.optString("alipay_orderinfo");
                    startAlipayPay(orderInfo);
                } else if (payType == 1) {// 微信支付
                    // WeChat payment needs the app installed. Otherwise the loading indicator is
                    // cleared and a toast explains why.
                    if (isWeixinAvailable()) {
                        String payId = errobj.optString("out_trade_no");
                        requestWeixinPrepay(payId);
                    } else {
                        dismissLoading();
                        showToast("微信支付需安装微信客户端方可支付");
                    }
                } else if (payType == 4) {// 京东支付
                    String payId = errobj.optString("out_trade_no");
                    requestJdPay(payId);
                }
            } else {
                dismissLoading();
                showToast(errmsg);
            }
        } else {
            super.onStringResponse(response, requestCode);
        }

    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        // Dispatches each JSON reply by request code. Once the coupon dialog has created its list,
        // every reply first stops that list's refresh and load-more indicators and redraws it.
        int errcode = json.optInt("errcode");
        String errmgs = json.optString("errmsg");
        if (!ListUtils.isEmpty(couponListView) && (couponListView != null)) {
            refreshCouponList(true);
        }
        if (requestCode == 2) {
            /* 判断是否是订金订单 */
            if (isDingjin) {
                handleSafeOrder(json);
            } else {
                handleOrderDetail(json);
            }
        } else if (requestCode == 1552) {
            // Each entry is parsed with Gson. The first whose id equals rechargeId sets all three
            // prices to its price and posts message 1552 to redraw. With no match orderPrice stays
            // 0.0, and submitAccountRecharge then returns early.
            JSONArray array = json.optJSONArray("list");// 充值列表
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    RechargeCoin rechargeCoin = new Gson()
                            .fromJson(array.opt(i).toString(),
                                    RechargeCoin.class);
                    if (TextUtils.equals(rechargeCoin.getId(), rechargeId)) {
                        // 充值价格
                        orderPrice = rechargeCoin.getPrice();
                        discountedPrice = orderPrice;
                        originalPrice = orderPrice;
                        handler.obtainMessage(1552)
                                .sendToTarget();
                        break;
                    }
                }
            }

        } else if (requestCode == 1568) {
            // 用户余额
            Double balance = json.optDouble("balance");
            // The balance is stored on the shared Account before the order detail is requested, so
            // the balanceEnough check in handleOrderDetail sees the new value.
            account.setBalance(balance);

            if (orderGuid != null
                    && orderGuid.trim().length() > 0) {
                requestOrderDetail();
            }
            handler.obtainMessage(1568).sendToTarget();
        } else if (requestCode == 1600) {
            // 【支付】获取用户支付参数
            if (errcode == 0) {
                // 获取用户支付参数
                JSONArray array = json.optJSONArray("list");
                applyPayParameters(array);
            }
        } else if (requestCode == 1632) {// 【支付】微信支付统一下单接口
            if (errcode == 0) {
                // 微信支付
                JSONObject data = json.optJSONObject("data");
                // fillWeixinRequest must run before sendWeixinPay so that the PayReq carries the
                // signed fields from data.
                fillWeixinRequest(data);
                sendWeixinPay();
            } else {
                dismissLoading();
                showToast(errmgs);
            }
        } else if (requestCode == 1648) {
            // 【支付】检查订单
            String step = json.optString("step");
            // Any other step value, including an empty one, takes no action.
            if (TextUtils.equals(step, "qianyue")) {
                // 处理下一步骤
                onPayOutcome(true);
            } else if (TextUtils.equals(step, "zhifu")) {
                // 自动去支付
                requestPayOrder();
            } else if (TextUtils.equals(step, "donothing")) {
                // 如果step=donothing就跳转到支付成功页面
                onPayOutcome(true);
            }

        } else if (requestCode == 774 || requestCode == 2089) {
            // Handles both coupon endpoints, 774 for course coupons and 2089 for the page coupons.
            // The array key depends on usesBkktCoupons.
            try {
                if (json.optInt("errcode") == 0) {
                    JSONArray couponArray = null;
                    if (usesBkktCoupons) {
                        couponArray = json.getJSONArray("list");
                    } else {
                        couponArray = json.getJSONArray("couponList");
                    }
                    int count = json.optInt("count");
                    // Page count from the total: count 16 with pageSize 8 gives 2, count 17 gives
                    // 17/8+1 = 3, and count 0 gives 1, so an empty result still counts as one
                    // page.
                    if ((count > 0) && (count % pageSize == 0)) {
                        pageCount = count / pageSize;
                    } else {
                        pageCount = count / pageSize + 1;//优惠券页数
                    }
                    // Load-more stays on only while there are pages after the current one.
                    if (pageIndex >= 1 && pageIndex < pageCount) {
                        setLoadMoreEnabled(true);
                    } else {
                        setLoadMoreEnabled(false);
                    }

                    if (!ListUtils.isEmpty(couponArray) && (couponArray.length() > 0)) {
                        // Page 1 replaces the list and later pages append to it. The selection
                        // scan below then covers every item loaded so far.
                        if (1 == pageIndex) {
                            if (usesBkktCoupons) {
                                if (bkktCoupons == null) {
                                    bkktCoupons = new ArrayList<>();
                                } else {
                                    bkktCoupons.clear();
                                }
                            } else {
                                if (usableCoupons == null) {
                                    usableCoupons = new ArrayList<>();
                                } else {
                                    usableCoupons.clear();
                                }
                            }
                        }
                        // The coupon with the lowest remaining time (end time minus now) wins.
                        // With coupons ending in 3, 1 and 5 days, index 1 is chosen. Ties keep the
                        // earlier index because the comparison is strict. Coupons already past
                        // their end time have negative values and also win.
                        long currentTime = System.currentTimeMillis();
                        long lostTimeMin = 0, lostTime = 0;
                        //优惠券解析
                        for (int i = 0; i < couponArray.length(); i++) {
                            if (usesBkktCoupons) {//解析网站课程优惠券
                                UseableCoupon.BkktData bkktData = new Gson().fromJson(couponArray.getString(i), UseableCoupon.BkktData.class);
                                bkktData.setSelect(false);
                                bkktCoupons.add(bkktData);
                            } else {//解析课程优惠券
                                UseableCoupon coupon = new Gson()
                                        .fromJson(couponArray.getString(i), UseableCoupon.class);
                                coupon.setSelect(false);
                                usableCoupons.add(coupon);
                            }
                        }
                        // 默认选中最早过期的优惠券
                        if (usesBkktCoupons) {
                            for (int i = 0; i < bkktCoupons.size(); i++) {
                                lostTime = (DateParser.parse(bkktCoupons.get(i).getValidtime())).getTime() - currentTime;
                                bkktCoupons.get(i).setSelect(false);
                                if (i == 0) {
                                    lostTimeMin = lostTime;
                                    selectedCouponIndex = i;
                                } else {
                                    if (lostTime < lostTimeMin) {
                                        lostTimeMin = lostTime;
                                        selectedCouponIndex = i;
                                    }
                                }

                            }
                            // The earliest-expiring coupon is applied only if its minimum spend
                            // fits the base price, with an empty needamount counting as 0. For
                            // example, needamount "100" against a base price of 80 is rejected and
                            // the no-coupon layout is shown.
                            if (selectedCouponIndex != -1) {
                                double needPrice = 0;
                                if (!bkktCoupons.get(selectedCouponIndex).getNeedamount().isEmpty()) {
                                    needPrice = Double.parseDouble(bkktCoupons.get(selectedCouponIndex).getNeedamount());
                                }
                                if (needPrice <= getBasePrice()) {
                                    bkktCoupons.get(selectedCouponIndex).setSelect(true);
                                    // Converted so that the pricing code works with a single
                                    // coupon type.
                                    selectedCoupon = toUseableCoupon(bkktCoupons.get(selectedCouponIndex));
                                    setCouponVisible(true);
                                    tempCouponIndex = selectedCouponIndex;
                                } else {
                                    selectedCoupon = null;
                                    setCouponVisible(false);
                                }
                            } else {
                                selectedCoupon = null;
                                setCouponVisible(false);
                            }
                        } else {
                            for (int i = 0; i < usableCoupons.size(); i++) {
                                lostTime = DateParser.parse(usableCoupons.get(i).getEndtime()).getTime() - currentTime;
                                usableCoupons.get(i).setSelect(false);
                                if (i == 0) {
                                    lostTimeMin = lostTime;
                                    selectedCouponIndex = i;
                                } else {
                                    if (lostTime < lostTimeMin) {
                                        lostTimeMin = lostTime;
                                        selectedCouponIndex = i;
                                    }
                                }
                            }
                            if (selectedCouponIndex != -1) {
                                // needMoneyValue gives the course coupon's minimum spend, which is
                                // checked against the same base price.
                                double needPrice = usableCoupons.get(selectedCouponIndex).needMoneyValue();
                                if (needPrice <= getBasePrice()) {
                                    usableCoupons.get(selectedCouponIndex).setSelect(true);
                                    selectedCoupon = usableCoupons.get(selectedCouponIndex);
                                    setCouponVisible(true);
                                    tempCouponIndex = selectedCouponIndex;
                                } else {
                                    selectedCoupon = null;
                                    setCouponVisible(false);
                                }
                            } else {
                                selectedCoupon = null;
                                setCouponVisible(false);
                            }
                        }
                        // Message 2089 then reprices, using the caller's coupon if one was given,
                        // otherwise the selected one.
                        handler.obtainMessage(2089).sendToTarget();
                    } else {
                        // An empty page clears the current list, the selection and the adapter
                        // state, even when it is a later page.
                        setCouponVisible(false);
                        if (usesBkktCoupons) {
                            if (bkktCoupons == null) {
                                bkktCoupons = new ArrayList<>();
                            } else {
                                bkktCoupons.clear();
                            }
                        } else {
                            if (usableCoupons == null) {
                                usableCoupons = new ArrayList<>();
                            } else {
                                usableCoupons.clear();
                            }
                        }
                        selectedCoupon = null;
                        if (!ListUtils.isEmpty(couponAdapter) && (couponAdapter != null)) {
                            couponAdapter.reset();
                        }
                    }
                } else {
                    // A non-zero errcode only shows the no-coupon layout.
                    setCouponVisible(false);
                }
            } catch (JsonParseException mJsonParseException) {
                mJsonParseException.printStackTrace();
            } catch (JSONException mJSONException) {
                mJSONException.printStackTrace();
            }

        } else if (requestCode == 222111111) {
            // 切换余额支付时刷新余额
            Double balance = json.optDouble("balance");
            // Switching to balance payment only stores the fresh balance and redraws through
            // message 1568.
            account.setBalance(balance);
            handler.obtainMessage(1568).sendToTarget();
        } else {
            super.onJsonResponse(json, requestCode);
        }
    }

    /**
     * Prices a deposit order. zyState "0" charges zyDingjin, "1" charges zyRest and "2" charges
     * zero; any other value keeps the previous orderPrice. All price fields are set equal, and no
     * coupons are loaded for this path.
     */
    private void handleSafeOrder(JSONObject object) {
        usesBkktCoupons = false;
        zyState = object.optString("zyState");
        if (TextUtils.equals("0", zyState)) {
            orderPrice = object.optDouble("zyDingjin");
        } else if (TextUtils.equals("1", zyState)) {
            orderPrice = object.optDouble("zyRest");
        } else if (TextUtils.equals("2", zyState)) {
            orderPrice = 0d;
        }
        payableAmount = orderPrice;
        discountedPrice = orderPrice;
        originalPrice = orderPrice;
        orderId = object.optString("orderid");
        setPayButtonEnabled(true);
        // 子课程信息
        JSONArray array = object
                .optJSONArray("courselist");
        if (array != null && array.length() > 0) {
            courseId = array.optJSONObject(0)
                    .optString("courseid");
            courseType = array.optJSONObject(0).optString(
                    "type");
        }
        // Message 2 updates the order number and price labels. Message 1568 then re-evaluates the
        // balance hint with the freshly set balanceEnough.
        handler.obtainMessage(2).sendToTarget();
        balanceEnough = payableAmount <= account.getBalance();
        handler.obtainMessage(1568).sendToTarget();
    }

    /**
     * Prices a normal order from its detail reply and picks the coupon source from the first
     * course's type. It then loads coupons and posts the label updates.
     */
    private void handleOrderDetail(JSONObject object) {
        usesBkktCoupons = false;

        if (object.has("courselist")) {
            JSONArray jsonArray = object.optJSONArray("courselist");
            if ((jsonArray != null) && (jsonArray.length() > 0)) {
                JSONObject jsno = jsonArray.optJSONObject(0);
                if (jsno.has("type")) {
                    String type = jsno.optString("type");
                    // Course type open or update switches to site coupons and checks the VIP
                    // level; applyVipLevel is the only place isVip can become true.
                    if (TextUtils.equals("open", type) || TextUtils.equals("update", type)) {
                        usesBkktCoupons = true;
                        if (bkktCoupons == null) {
                            bkktCoupons = new ArrayList<>();
                        }
                        applyVipLevel();
                    }
                }
            }
        }
        originalPrice = object
                .optDouble("amountdue");
        orderId = object.optString("orderid");
        // orderPrice uses amountdue for the caller's VIP course and realprice otherwise, while
        // originalPrice is always amountdue.
        if (isMyVipCourse) {
            orderPrice = object
                    .optDouble("amountdue");
        } else {
            orderPrice = object
                    .optDouble("realprice");
        }

        // For VIPs with a cutPrice, discountedPrice and payableAmount both become amountdue minus
        // cutPrice, for example 200 - 40 = 160. A VIP without cutPrice keeps the earlier
        // discountedPrice (0.0 on first load), so getBasePrice falls back to originalPrice.
        // Non-VIPs get discountedPrice equal to originalPrice.
        if (isVip) {
            if (object.has("cutPrice")) {
                discountedPrice = object.optDouble("cutPrice");
                discountedPrice = payableAmount = object
                        .optDouble("amountdue") - discountedPrice;
            } else {
                payableAmount = orderPrice;
            }
        } else {
            discountedPrice = originalPrice;
            payableAmount = orderPrice;
        }
        setPayButtonEnabled(true);
        // 子课程信息
        JSONArray array = object
                .optJSONArray("courselist");
        if (array != null && array.length() > 0) {
            courseId = array.optJSONObject(0)
                    .optString("courseid");
            courseType = array.optJSONObject(0).optString(
                    "type");
        }
        // Coupons are requested before the label messages are posted. Their reply can change
        // payableAmount afterwards through message 2089.
        loadCouponsByMode();//选择优惠券
        handler.obtainMessage(2).sendToTarget();
        balanceEnough = payableAmount <= account
                .getBalance();
        handler.obtainMessage(1568).sendToTarget();
    }

    /**
     * Maps a site coupon onto UseableCoupon. allcategorydiscount becomes type "1" (multiplier)
     * with scope All, allcategoryrebate becomes type "2" (amount off) with scope All, and any
     * other type becomes "2" with scope notAll. price becomes the discount value and validtime the
     * end time.
     */
    private UseableCoupon toUseableCoupon(UseableCoupon.BkktData u) {
        UseableCoupon coupon = new UseableCoupon();
        coupon.setCouponId(u.getCouponid());
        coupon.setTitle(u.getTitle());
        coupon.setStarttime(u.getStarttime());
        coupon.setSelect(true);
        coupon.setNeedMoney(u.getNeedamount());
        coupon.setEndtime(u.getValidtime());
        coupon.setDiscountMoney(u.getPrice());
        if (TextUtils.equals(u.getCoupontype(), "allcategorydiscount") || TextUtils.equals(u.getCoupontype(), "allcategoryrebate")) {
            coupon.setCommodityScope("All");
        } else {
            coupon.setCommodityScope("notAll");
        }
        if (!TextUtils.equals(u.getCoupontype(), "allcategorydiscount")) {
            coupon.setCouponType("2");
        } else {
            coupon.setCouponType("1");
        }
        return coupon;
    }

    /**
     * Opens MainActivity with showtag set to the given tab id, without finishing this screen.
     */
    private void openMainTab(int id) {
        Intent intent0 = new Intent(this, MainActivity.class);
        intent0.putExtra("showtag", id);
        startActivity(intent0);
    }

    /**
     * 自动去支付
     */
    private void requestPayOrder() {
        // 请求参数：sessionid uid orderguid orderid orderprice gateway market
        Map<String, String> params = new HashMap<String, String>();
        // Runs after a zhifu step and creates the pay order for payableAmount, with the gateway
        // taken from payType.
        String balance = DateUtils.
                formatMoney(payableAmount);
        params.put("sessionid", App.getAccount(context)
                .getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("orderguid", orderGuid);
        params.put("orderid", orderId);
        params.put("orderprice", balance);
        if (payType == 0) {
            params.put("gateway", alipayGateway);
        } else if (payType == 1) {
            params.put("gateway", wxGateway);
        } else if (payType == 4) {
            params.put("gateway", jdGateway);
        } else {
            // Methods without a gateway here, balance and card, show the unpaid-order dialog.
            onPayOutcome(false);
        }
        params.put("market", App.market);

        // The 1601 reply is parsed in onStringResponse.
        postRequest(App.baseUrl + "/order/createpayorder",
                "【支付】生成支付订单", params,
                1601, true, false);

    }

    /**
     * Copies the server-signed fields exactly as received. wxPayReq must already exist from
     * message 1600.
     */
    private void fillWeixinRequest(JSONObject json) {
        // 微信支付
        wxPayReq.appId = json.optString("appid");
        wxPayReq.partnerId = json.optString("partnerid");
        wxPayReq.prepayId = json.optString("prepayid");
        wxPayReq.packageValue = json.optString("package");
        wxPayReq.nonceStr = json.optString("noncestr");
        wxPayReq.timeStamp = json.optString("timestamp");
        wxPayReq.sign = json.optString("sign");
    }

    /**
     * 微信支付
     */
    private void sendWeixinPay() {
        wxApi.registerApp(AppConstants.WX_APP_ID);
        wxApi.sendReq(wxPayReq);
        // Stores this activity on the App instance after the request is sent. onNewIntent handles
        // the payresp codes delivered to this screen.
        App.getInstance().wxPayActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        dismissLoading();
        // Reads payresp: 40055 is success, 40056 and 40057 are failure, and anything else,
        // including the default -1, is ignored. Recharges show a confirmation that returns
        // RESULT_OK (-1) and closes the screen; purchases go to onPayOutcome.
        int code = intent.getIntExtra("payresp", -1);
        if (code == 40055
                || code == 40056
                || code == 40057) {
            if (code == 40055) {
                if (accountRecharge) {
                    showConfirmDialog(getString(R.string.be_recharged_successfully), (which, view) -> {
                        setResult(-1);
                        finish();
                    });
                } else {
                    onPayOutcome(true);
                }
            } else {
                if (accountRecharge) {
                    showToast(getString(R.string.payment_failure));
                } else {
                    onPayOutcome(false);
                }
            }
        }
    }

    @Override
    protected void onRequestError(int requestCode, int errcode, String errmsg) {
        // An error on any request except checkorder shows the server message with a retry hint and
        // closes the screen on confirm. A checkorder error shows an order-error toast and the
        // unpaid-order dialog.
        if (requestCode != 1648) {
            showConfirmDialog(errmsg + "，请稍候重试~", (which, view) -> finish());
            dismissLoading();
        } else {
            CustomToast.create(context, "订单异常，请重新下单~", 0).show();
            onPayOutcome(false);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Runs the UI work that the response code and the Alipay thread post as messages.
        switch (msg.what) {
            case 0:
                dismissLoading();
                // Message 0 carries the Alipay result map from startAlipayPay.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                /**
                 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResultStatus();
                String resultStatus = resultInfo;
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Recharges treat 9000 as success, show the cancel toast for 6001 and the
                    // failure toast for any other status. Purchases show the unpaid-order dialog
                    // for every status other than 9000.
                    if (accountRecharge) {
                        showConfirmDialog(getString(R.string.be_recharged_successfully), (which, view) -> {
                            setResult(-1);
                            finish();
                        });
                    } else {
                        // 支付成功跳转
                        onPayOutcome(true);
                    }
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    if (accountRecharge) {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            d_cancel();
                        } else {
                            showToast(getString(R.string.payment_failure));
                        }
                    } else {
                        onPayOutcome(false);
                    }
                }
                break;
            // Creates the WeChat API and the request holder once the WeChat app id has been
            // decoded.
            case 1600:
                wxApi = WXAPIFactory.createWXAPI(context, AppConstants.WX_APP_ID);
                wxPayReq = new PayReq();
                break;
            // Sets the order number and, having no break, also runs the 1552 price refresh.
            case 2:
                orderNumberView.setText(String.format(getString(R.string.pay_safe_orderid), orderId));
                // 继续刷新价格显示
            case 1552:
                // The VIP price is discountedPrice, or orderPrice when that is zero.
                if (isVip) {
                    orderPriceView.setText(DateUtils.formatMoney(getVipPayPrice()));
                } else {
                    orderPriceView.setText(DateUtils.formatMoney(orderPrice));
                }

                // Only balance payment with a shortfall uses the pay_not_sure_btn wording.
                if (payType == 2 && !balanceEnough) {// 学币不足
                    if (isVip) {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(getVipPayPrice())));
                    } else {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_not_sure_btn),
                                DateUtils.formatMoney(orderPrice)));
                    }
                } else {
                    if (isVip) {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_sure_btn), DateUtils.formatMoney(getVipPayPrice())));
                    } else {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_sure_btn),
                                DateUtils.formatMoney(orderPrice)));
                    }
                }

                break;
            case 1568:
                refreshPriceViews();
                break;
            case couponRefreshCode:
                requestAgreement();
                break;
            // Repricing after coupons load: a coupon supplied by the caller always takes priority
            // over the one picked from the list.
            case 2089:
                if (!ListUtils.isEmpty(intentCoupon)) {
                    applyIntentCoupon();
                } else {
                    refreshCouponPrice();
                }
                break;
            default:
                break;
        }
    }

    private void d_cancel() {
        showToast(getString(R.string.pay_safe_cancel));
    }

    @Override
    public void onClick(View v) {
        // Each payment row switches selectedPayBox and payType only when a different row is
        // clicked. It then redraws the price: the caller's coupon first, else the chosen coupon,
        // else the plain price. The balance row re-fetches the balance instead.
        switch (v.getId()) {
            case R.id.id_tokuten:
                showCouponDialog();
                break;
            case R.id.pay_safe_cb_credit_card_container:
                if (selectedPayBox != creditCardCheckBox) {
                    selectedPayBox.setChecked(false);
                    creditCardCheckBox.setChecked(true);
                    selectedPayBox = creditCardCheckBox;
                    payType = 3;
                    if (!ListUtils.isEmpty(intentCoupon)) {
                        applyIntentCoupon();
                    } else {
                        if (!ListUtils.isEmpty(selectedCoupon)) {
                            refreshCouponPrice();
                        } else {
                            // Without a coupon, VIPs see the base price. Other users see
                            // otherPrice for a custom recharge, or originalPrice.
                            if (isVip) {
                                payPriceView.setText(String.format(
                                        getString(R.string.pay_sure_btn), DateUtils.formatMoney(getBasePrice())));
                            } else {
                                //充值其他金额时显示输入的金额，其它的正常显示金额
                                if (TextUtils.equals(rechargeId, "-1")) {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(Double
                                                    .parseDouble(otherPrice))));
                                } else {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(originalPrice)));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.pay_safe_cb_balance_container:
                if (selectedPayBox != balanceCheckBox) {
                    selectedPayBox.setChecked(false);
                    balanceCheckBox.setChecked(true);
                    selectedPayBox = balanceCheckBox;
                    payType = 2;
                    // The 222111111 reply redraws through message 1568; coupon repricing is not
                    // redone on this path.
                    requestBalance();
                }
                break;
            case R.id.pay_safe_cb_jingdong_container:
                if (selectedPayBox != jdPayCheckBox) {
                    selectedPayBox.setChecked(false);
                    jdPayCheckBox.setChecked(true);
                    selectedPayBox = jdPayCheckBox;
                    payType = 4;
                    if (!ListUtils.isEmpty(intentCoupon)) {
                        applyIntentCoupon();
                    } else {
                        if (!ListUtils.isEmpty(selectedCoupon)) {
                            refreshCouponPrice();
                        } else {
                            if (isVip) {
                                payPriceView.setText(String.format(
                                        getString(R.string.pay_sure_btn), DateUtils.formatMoney(getBasePrice())));
                            } else {
                                //充值其他金额时显示输入的金额，其它的正常显示金额
                                if (TextUtils.equals(rechargeId, "-1")) {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(Double
                                                    .parseDouble(otherPrice))));
                                } else {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(originalPrice)));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.pay_safe_cb_alipay_container:
                if (selectedPayBox != alipayCheckBox) {
                    selectedPayBox.setChecked(false);
                    alipayCheckBox.setChecked(true);
                    selectedPayBox = alipayCheckBox;
                    payType = 0;
                    if (!ListUtils.isEmpty(intentCoupon)) {
                        applyIntentCoupon();
                    } else {
                        if (!ListUtils.isEmpty(selectedCoupon)) {
                            refreshCouponPrice();
                        } else {
                            if (isVip) {
                                payPriceView.setText(String.format(
                                        getString(R.string.pay_sure_btn), DateUtils.formatMoney(getBasePrice())));
                            } else {
                                //充值其他金额时显示输入的金额，其它的正常显示金额
                                if (TextUtils.equals(rechargeId, "-1")) {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(Double
                                                    .parseDouble(otherPrice))));
                                } else {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(originalPrice)));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.pay_safe_cb_wxpay_container:
                if (selectedPayBox != wxPayCheckBox) {
                    selectedPayBox.setChecked(false);
                    wxPayCheckBox.setChecked(true);
                    selectedPayBox = wxPayCheckBox;
                    payType = 1;
                    if (!ListUtils.isEmpty(intentCoupon)) {
                        applyIntentCoupon();
                    } else {
                        if (!ListUtils.isEmpty(selectedCoupon)) {
                            refreshCouponPrice();
                        } else {
                            if (isVip) {
                                payPriceView.setText(String.format(
                                        getString(R.string.pay_sure_btn), DateUtils.formatMoney(getBasePrice())));
                            } else {
                                //充值其他金额时显示输入的金额，其它的正常显示金额
                                if (TextUtils.equals(rechargeId, "-1")) {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(Double
                                                    .parseDouble(otherPrice))));
                                } else {
                                    payPriceView.setText(String.format(
                                            getString(R.string.pay_sure_btn),
                                            DateUtils.formatMoney(originalPrice)));
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the balance whenever the screen comes back, for example after a top-up in
        // MyWalletActivity. Through the 1568 reply this also re-requests the order detail and
        // coupons.
        requestUserBalance();
    }

    /**
     * 解析支付参数
     */
    private void applyPayParameters(JSONArray array) {
        // Each entry's parameter string is decrypted with CryptoUtil and parsed as JSON, and
        // entries that fail are skipped. The type picks the target (weixinpay, alipay or
        // android_jdpay), and the values are written into static fields of AppConstants and
        // AlipayConfig that are shared app-wide.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                PayParameters parameters = new Gson().fromJson(array.optJSONObject(i).toString(), PayParameters.class);
                JSONObject object = null;
                try {
                    object = new JSONObject(CryptoUtil.decrypt(parameters.getParameter(), "YOUR_PARAMS_KEY"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    if (parameters.getType().contains("weixinpay")) {
                        AppConstants.WX_APP_ID = object.optString("WX_APP_ID");
                        AppConstants.WX_SECRET = object.optString("WX_SECRET");
                        AppConstants.WX_PARENT_KEY = object.optString("app_wx_parent_key");
                        AppConstants.TX_PARENT_KEY = object.optString("app_tx_parent_key");
                        wxUnifiedOrderUrl = object.optString("unifiedorderurl");
                        wxGateway = parameters.getGateway();
                        // 密钥不写入日志
                        LogUtil.info(getClass().getSimpleName() + "\n",
                                "=============WX_APP_ID=" + AppConstants.WX_APP_ID
                                + "\n=============unifiedorderurl=" + wxUnifiedOrderUrl
                                + "\n=============wxGateway=" + wxGateway);
                        // The WeChat API is created on the handler only after WX_APP_ID is set,
                        // since createWXAPI is given that id.
                        handler.obtainMessage(1600).sendToTarget();
                    } else if (parameters.getType().contains("alipay")) {
                        AlipayConfig.PRIVATE = object.optString("PRIVATE");
                        AlipayConfig.PUBLIC = object.optString("PUBLIC");
                        AlipayConfig.NOTIFY_URL = object.optString("android_notifyurl");
                        AlipayConfig.DEFAULT_PARTNER = object.optString("DEFAULT_PARTNER");
                        AlipayConfig.DEFAULT_SELLER = object.optString("DEFAULT_SELLER");
                        alipayGateway = parameters.getGateway();
                    } else if (parameters.getType().contains("android_jdpay")) {
                        AppConstants.JD_MERCHANT = object.optString("JD_merchant");
                        AppConstants.JD_APP_ID = object.optString("JD_APP_ID");
                        jdUnifiedOrderUrl = object.optString("unifiedorderurl");
                        jdGateway = parameters.getGateway();
                        LogUtil.info(getClass().getSimpleName() + "\n",
                                "=============Constant.JD_merchant=" + AppConstants.JD_MERCHANT
                                + "\n=============Constant.JD_APP_ID=" + AppConstants.JD_APP_ID
                                + "\n=============JDunifiedorderurl=" + jdUnifiedOrderUrl
                                + "\n=============JDgateway=" + jdGateway);
                        // Stops after the JD entry, so any entries listed after it are not read.
                        return;
                    }
                }
            }
        }
    }

    /**
     * 请求签约协议
     */
    private void requestAgreement() {
        // After payment, asks whether the course needs an agreement. errcode 0 returns to
        // MainActivity and opens the signing screen. Otherwise a caller that set needSuccessReturn
        // gets RESULT_OK, and anyone else lands on main tab 1. Parse and network errors also open
        // tab 1.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("supplementid", courseId);
        showLoading(false);
        HttpRequestHelper.post(context, tag, App.baseUrl + "/setting/findAgreement", "【我的协议】获取协议",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String in) {
                        dismissLoading();
                        try {
                            if (new JSONObject(in).optInt("errcode") == 0) {
                                App.backTo(MainActivity.class);
                                startActivity(new Intent(SafePaymentActivity.this,
                                        SignAnAgreementActivity.class).putExtra("courseId", courseId)
                                        .putExtra("from", false));
                            } else if (needSuccessReturn) {
                                setResult(-1);
                                finish();
                            } else {
                                openMainTab(1);
                            }
                        } catch (JSONException e1) {
                            openMainTab(1);
                        }
                    }
                }, error -> openMainTab(1));
    }

    /**
     * 京东支付下单
     */
    private void requestJdPay(String orderId) {
        // Places a JD Pay order through the URL decoded from the pay parameters, using the
        // server's out_trade_no.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context)
                .getUid());
        params.put("orderid", orderId);
        // The amount is sent in hundredths: orderPrice 12.5 becomes 1250.0 before formatCents.
        Double amount = Double.valueOf("" + orderPrice);
        params.put("amount", DateUtils.formatCents(amount * 100));

        HttpRequestHelper.post(context, tag, jdUnifiedOrderUrl,
                jdUnifiedOrderUrl, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String in) {
                        // 调用客户端接口返回结果
                        try {
                            JSONObject obj = new JSONObject(in);
                            int errcode = obj.optInt("errcode");
                            String errmsg = obj.optString("errmsg");
                            if (errcode == 0) {
                                // The JD order id and signature from the server are handed to the
                                // JD Pay SDK. onActivityResult reads a jdpay_Result extra under
                                // result code 1024.
                                final String orderId = obj.optString("jdpay_orderid");
                                String signData = obj.optString("signData");

                                //唤起京东支付,验签
                                new com.jdpaysdk.author.JDPayAuthor().author(SafePaymentActivity.this, orderId,
                                        AppConstants.JD_MERCHANT, AppConstants.JD_APP_ID, signData, null);
                            } else {
                                showToast(errmsg);
                            }
                            dismissLoading();
                        } catch (JSONException e1) {
                            // A malformed reply is only logged, and the loading indicator stays
                            // visible.
                            e1.printStackTrace();
                        }

                    }
                }, error -> {
                    dismissLoading();
                    error.printStackTrace();
                });
    }

    /**
     * 获取h5购买课程时的优惠券
     */
    public void loadCourseCoupons() {
        // Needs App's currentCourse and the caller's order. pageIndex and pageSize drive paging,
        // and the reply comes back as code 774.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("courseid", App.getInstance().currentCourse.getId());
        params.put("module", order.getModule());
        params.put("market", App.market);

        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("ExpirationDate", order.getExpirationDate());

        sendRequest(App.baseUrl + "/coupon/getBuyRestUseableCoupon",
                "【推荐有礼】获取购买剩余章节课可用优惠券", params, 774);
    }

    /**
     * 获取网站课程优惠券（h5购买会员制商品时的优惠券）
     */
    public void loadCouponPage() {
        // Site coupons are fetched for this order, unexpired only (isexpired 0); otherwise the
        // coupons for memberSystemId are fetched. Both reply under code 2089.
        if (usesBkktCoupons) {
            // 获取网校优惠券
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("isexpired", String.valueOf(0));
            params.put("orderguid", orderGuid);
            sendRequest(App.baseUrl + "/coupon/getBKWCouponList",
                    "获取帮考网优惠券", params, 2089);
        } else {
            // 获取h5领取的优惠券
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", account.getUid());
            params.put("sessionid", account.getSessionid());
            params.put("id", memberSystemId);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            sendRequest(App.baseUrl + "/coupon/useableCoupon",
                    "【推荐有礼】h5购买会员制商品时选择优惠券", params, 2089);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        LogUtil.info(tag, "课程商品----下拉刷新开始！");

        // Going back to page 1 makes the reply replace the list instead of appending to it.
        pageIndex = 1;
        // 刷新时按页数重新设置上拉加载更多
        setLoadMoreEnabled(true);
        if (moduleType == 0) {
            loadCouponPage();
        } else if (moduleType == 1) {
            loadCourseCoupons();
        }

    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        LogUtil.info(tag, "课程商品----上拉加载更多开始！");
        // Advances the page before requesting, so the reply appends the next page.
        pageIndex++;
        if (moduleType == 0) {
            loadCouponPage();
        } else if (moduleType == 1) {
            loadCourseCoupons();
        }
    }

    /**
     * 设置上拉加载更多功能是否激活
     */
    private void setLoadMoreEnabled(boolean enabled) {
        // Enabling is allowed only while pageIndex < pageCount; page 2 of 2 disables it even when
        // enabled is true. Nothing happens before the coupon dialog has created the list view.
        if (!ListUtils.isEmpty(couponListView) && (couponListView != null)) {
            if (enabled && pageIndex < pageCount) {
                couponListView.setPullLoadEnable(true);
            }else{
                couponListView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * 刷新ListView
     */
    private void refreshCouponList(boolean flag) {
        // Always stops both indicators. Only with flag true does it stamp the refresh time and
        // redraw the adapter.
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
        if (flag) {
            couponListView.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));

            if (!ListUtils.isEmpty(couponAdapter) && (couponAdapter != null)) {
                couponAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Opens the coupon picker. Choices are staged in tempCouponIndex and committed on confirm: a
     * committed coupon reprices the order, and choosing none restores the plain price.
     */
    private void showCouponDialog() {
        final CouponDialog couponDialog = new CouponDialog(this);
        couponDialog.show();
        VdsAgent.showDialog(couponDialog);
        // The staged choice starts at the applied coupon, or at -1 when none is applied.
        tempCouponIndex = selectedCoupon == null ? -1 : selectedCouponIndex;
        TextView reCeiveView = (TextView) couponDialog.findViewById(R.id.id_commit);
        boolean hasCoupons = usesBkktCoupons ? (!ListUtils.isEmpty(bkktCoupons) && (bkktCoupons != null)) : (!ListUtils.isEmpty(usableCoupons) && (usableCoupons != null));
        if (hasCoupons) {
            couponDialog.setHasCoupons(true);
            couponListView = (XListView) couponDialog.findViewById(R.id.id_tokuten_xl);
            couponListView.setXListViewListener(SafePaymentActivity.this);
            if (pageIndex == pageCount) {
                setLoadMoreEnabled(false);
            } else {
                setLoadMoreEnabled(true);
            }
            if (usesBkktCoupons) {
                couponAdapter = new CouponAdapter("", bkktCoupons, getBasePrice(), context);
            } else {
                couponAdapter = new CouponAdapter(usableCoupons, getBasePrice(), context);
            }
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // 列表带有header，位置减1
                    tempCouponIndex = position - 1;

                    if (usesBkktCoupons) {
                        UseableCoupon.BkktData coupon = (UseableCoupon.BkktData) couponAdapter.getItem(tempCouponIndex);
                        double needPrice = 0;
                        if (!coupon.getNeedamount().isEmpty()) {
                            needPrice = Double.parseDouble(coupon.getNeedamount());
                        }
                        // Clicking a usable coupon toggles it, and clicking the selected one
                        // clears the staged choice. A coupon whose minimum spend exceeds the price
                        // is refused with a toast. Site coupons are checked against getBasePrice,
                        // course coupons against originalPrice.
                        if (needPrice <= getBasePrice()) {
                            if (coupon.isSelect()) {
                                couponAdapter.unselect(tempCouponIndex);
                                tempCouponIndex = -1;
                            } else {
                                couponAdapter.select(tempCouponIndex);
                            }
                        } else {
                            showToast("不能使用这个优惠卷");
                            tempCouponIndex = -1;
                        }
                    } else {
                        UseableCoupon coupon = (UseableCoupon) couponAdapter.getItem(tempCouponIndex);
                        if (coupon.needMoneyValue() <= originalPrice) {
                            if (coupon.isSelect()) {
                                couponAdapter.unselect(tempCouponIndex);
                                tempCouponIndex = -1;
                            } else {
                                couponAdapter.select(tempCouponIndex);
                            }
                        } else {
                            showToast("不能使用这个优惠卷");
                            tempCouponIndex = -1;
                        }
                    }
                }
            });
        } else {
            couponDialog.setHasCoupons(false);
        }
        // Confirm commits the staged index and converts site coupons. With nothing staged it
        // clears the coupon and reprices through refreshOrderPrice.
        reCeiveView.setOnClickListener(view -> {
            couponDialog.dismiss();
            if (tempCouponIndex != -1) {
                selectedCouponIndex = tempCouponIndex;
                if (usesBkktCoupons) {
                    selectedCoupon = toUseableCoupon((UseableCoupon.BkktData) couponAdapter.getItem(selectedCouponIndex));
                } else {
                    selectedCoupon = (UseableCoupon) couponAdapter.getItem(selectedCouponIndex);
                }
                setCouponVisible(true);
                refreshCouponPrice();
            } else {
                selectedCouponIndex = -1;
                selectedCoupon = null;
                showNoCoupon();
                refreshOrderPrice();
            }
        });
        // Marks the applied coupon in the new adapter so the list opens with it highlighted.
        if (!ListUtils.isEmpty(couponAdapter) && couponAdapter.getCount() > 0) {
            couponAdapter.select(selectedCouponIndex);
        }

    }

    /**
     * true shows the applied-coupon layout and false the no-coupon layout; only one of the two is
     * visible at a time.
     */
    private void setCouponVisible(boolean flag) {
        if (flag) {
            if (haveCouponLayout.getVisibility() == View.GONE) {
                haveCouponLayout.setVisibility(View.VISIBLE);
            }
            if (noCouponLayout.getVisibility() == View.VISIBLE) {
                noCouponLayout.setVisibility(View.GONE);
            }
        } else {
            noCouponLayout.setVisibility(View.VISIBLE);
            haveCouponLayout.setVisibility(View.GONE);
        }
    }

    private void showNoCoupon() {
        haveCouponLayout.setVisibility(View.GONE);
        noCouponLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 判断是否是VIP用户
     */
    private void applyVipLevel() {
        // Levels "1", "2" and "3" make the user a VIP; a missing account, an empty level or any
        // other level does not. The percentages appear only in the hint text, and VIP prices come
        // from the server's cutPrice in handleOrderDetail.
        if (App.getAccount(context) == null || App.getAccount(context).getLevel() == null || App.getAccount(context).getLevel().isEmpty()) {
            vipHintView.setText("无可用");
            isVip = false;
        } else {
            if (TextUtils.equals(App.getAccount(context).getLevel(), "1")) {
                isVip = true;
                vipHintView.setText("您是尊敬的白金会员,享受全场5.0折优惠");
            } else if (TextUtils.equals(App.getAccount(context).getLevel(), "2")) {
                isVip = true;
                vipHintView.setText("您是尊敬的高级会员,享受全场8.0折优惠");
            } else if (TextUtils.equals(App.getAccount(context).getLevel(), "3")) {
                isVip = true;
                vipHintView.setText("您是尊敬的黑卡会员,享受全场4.0折优惠");
            } else {
                isVip = false;
                vipHintView.setText("无可用");
            }
        }

        // VIPs get the coupon row made visible and clickable again.
        if (isVip) {//vip
            tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
            tokutenLayout.setVisibility(View.VISIBLE);
            tokutenLayout.setOnClickListener(this);
        }


    }

    /**
     * Reprices from getBasePrice using selectedCoupon. Type "1" multiplies: 200 × 0.8 = 160,
     * labelled "8.0折". Type "2" subtracts: 200 - 30 = 170, and a discount larger than the price
     * gives 0. Other types change nothing. Afterwards it updates the balance flag, the hint and
     * the pay button.
     */
    public void refreshCouponPrice() {
        if (ListUtils.isEmpty(selectedCoupon) || (selectedCoupon == null)) {
            // With no coupon, both branches end with only the no-coupon layout visible.
            if (selectedCouponIndex == -1 && usableCoupons.size() > 0) {
                showNoCoupon();
            } else {
                setCouponVisible(false);
            }
        } else {
            // 显示的优惠券
            switch (selectedCoupon.getCouponType()) {
                case "1":
                    Double discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
                    payableAmount = getBasePrice() * discount;
                    titleView.setText(selectedCoupon.getTitle());
                    discountView.setText(discount * 10 + "折");
                    orderPriceView.setText(DateUtils.formatMoney(payableAmount));
                    balanceEnough = payableAmount <= account.getBalance();
                    if (balanceEnough) {// 学币足
                        coinHintView.setText( R.string.pay_balance_enough);
                    } else {
                        // 学币不足
                        coinHintView
                                .setText(String.format(
                                        getString(R.string.pay_balance_no_enough),
                                        DateUtils.formatMoney(payableAmount)));
                    }
                    if (payType == 2 && !balanceEnough) {// 学币不足
                        payPriceView.setText(String.format(
                                getString(R.string.pay_not_sure_btn),
                                DateUtils.formatMoney(payableAmount)));

                    } else {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_sure_btn),
                                DateUtils.formatMoney(payableAmount)));

                    }
                    break;
                case "2":
                    Double money = Double.parseDouble(selectedCoupon.getDiscountMoney());
                    payableAmount = money > getBasePrice() ? 0d : getBasePrice() - money;
                    titleView.setText(selectedCoupon.getTitle());
                    discountView.setText("￥" + money);
                    orderPriceView.setText(DateUtils.formatMoney(payableAmount));
                    balanceEnough = payableAmount <= account.getBalance();
                    if (balanceEnough) {// 学币足
                        coinHintView.setText( R.string.pay_balance_enough);
                    } else {
                        // 学币不足
                        coinHintView
                                .setText(String.format(
                                        getString(R.string.pay_balance_no_enough),
                                        DateUtils.formatMoney(payableAmount)));
                    }
                    if (payType == 2 && !balanceEnough) {// 学币不足
                        payPriceView.setText(String.format(
                                getString(R.string.pay_not_sure_btn),
                                DateUtils.formatMoney(payableAmount)));
                    } else {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_sure_btn),
                                DateUtils.formatMoney(payableAmount)));

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same arithmetic as refreshCouponPrice, but for the caller's coupon, and it leaves the coupon
     * title, discount label and layouts alone. It does nothing when no such coupon exists.
     */
    public void applyIntentCoupon() {
        // 显示的优惠券
        if (ListUtils.isEmpty(intentCoupon) || (intentCoupon == null)) {
        } else {
            switch (intentCoupon.getCouponType()) {
                case "1":
                    Double discount = Double.parseDouble(intentCoupon.getDiscountMoney());
                    payableAmount = getBasePrice() * discount;
                    orderPriceView.setText(DateUtils.formatMoney(payableAmount));
                    balanceEnough = payableAmount <= account.getBalance();
                    if (balanceEnough) {// 学币足
                        coinHintView.setText( R.string.pay_balance_enough);
                    } else {
                        // 学币不足
                        coinHintView
                                .setText(String.format(
                                        getString(R.string.pay_balance_no_enough),
                                        DateUtils.formatMoney(payableAmount)));
                    }
                    if (payType == 2 && !balanceEnough) {// 学币不足
                        payPriceView.setText(String.format(
                                getString(R.string.pay_not_sure_btn),
                                DateUtils.formatMoney(payableAmount)));

                    } else {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_sure_btn),
                                DateUtils.formatMoney(payableAmount)));

                    }
                    break;
                case "2":
                    Double money = Double.parseDouble(intentCoupon.getDiscountMoney());
                    payableAmount = money > getBasePrice() ? 0d : getBasePrice() - money;
                    orderPriceView.setText(DateUtils.formatMoney(payableAmount));
                    balanceEnough = payableAmount <= account.getBalance();
                    if (balanceEnough) {// 学币足
                        coinHintView.setText( R.string.pay_balance_enough);
                    } else {
                        // 学币不足
                        coinHintView
                                .setText(String.format(
                                        getString(R.string.pay_balance_no_enough),
                                        DateUtils.formatMoney(payableAmount)));
                    }
                    if (payType == 2 && !balanceEnough) {// 学币不足
                        payPriceView.setText(String.format(
                                getString(R.string.pay_not_sure_btn),
                                DateUtils.formatMoney(payableAmount)));
                    } else {
                        payPriceView.setText(String.format(
                                getString(R.string.pay_sure_btn),
                                DateUtils.formatMoney(payableAmount)));

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes any coupon effect: payableAmount goes back to the VIP price or to originalPrice. The
     * labels below use balanceEnough as it was before; the flag is recomputed only at the end, for
     * the next redraw.
     */
    public void refreshOrderPrice() {
        if (isVip) {
            payableAmount = getVipPayPrice();
            orderPriceView.setText(DateUtils.formatMoney(getBasePrice()));
        } else {
            payableAmount = originalPrice;
            orderPriceView.setText(DateUtils.formatMoney(originalPrice));
        }

        if (payType == 2 && !balanceEnough) {// 学币不足
            if (isVip) {
                payPriceView.setText(String.format(
                        getString(R.string.pay_not_sure_btn), DateUtils.formatMoney(getBasePrice())));
            } else {
                payPriceView.setText(String.format(
                        getString(R.string.pay_not_sure_btn),
                        DateUtils.formatMoney(originalPrice)));
            }
        } else {
            if (isVip) {
                payPriceView.setText(String.format(
                        getString(R.string.pay_sure_btn), DateUtils.formatMoney(getBasePrice())));
            } else {
                payPriceView.setText(String.format(
                        getString(R.string.pay_sure_btn),
                        DateUtils.formatMoney(originalPrice)));
            }
        }

        if (balanceEnough) {// 学币足
            coinHintView.setText( R.string.pay_balance_enough);
        } else {
            // 学币不足
            if (isVip) {
                coinHintView.setText(String.format(
                        getString(R.string.pay_balance_no_enough),
                        DateUtils.formatMoney(getBasePrice())));
            } else {
                coinHintView.setText(String.format(
                        getString(R.string.pay_balance_no_enough), DateUtils.formatMoney(originalPrice)));
            }

        }
        balanceEnough = payableAmount <= account
                .getBalance();
    }

    // 获取vip购买价格
    private double getVipPayPrice() {
        // A discountedPrice of exactly 0 means no discount: 0 gives orderPrice, 160 gives 160.
        if (discountedPrice == 0) {
            return orderPrice;
        } else {
            return discountedPrice;
        }
    }

    // 获取折扣价格
    private double getBasePrice() {
        // The price that coupons are measured against: discountedPrice when it is non-zero, else
        // originalPrice. Non-VIPs have discountedPrice equal to originalPrice, so both give the
        // same value.
        if (discountedPrice == 0) {
            return originalPrice;
        } else {
            return discountedPrice;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever result the child screen returns is forwarded to this screen's caller.
        setResult(resultCode);

        // Request 2 is the installment screen; when it returns result 2, this screen closes too.
        if (requestCode == 2 && resultCode == 2) {
            finish();
        }
        if (data != null) {
            // Result 1024 carries a JSON jdpay_Result whose payStatus picks the message. Success,
            // cancel, failure and nothing are handled, and any other status shows nothing.
            if (resultCode == 1024) {
                String result = data.getStringExtra("jdpay_Result");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    String status = obj.optString("payStatus");
                    if (TextUtils.equals("JDP_PAY_SUCCESS", status)) {
                        // Recharge success refreshes the balance, and that refresh then closes the
                        // screen. Purchase success with a courseId checks for an agreement;
                        // otherwise a confirmation returns to MainActivity and clears the activity
                        // stack.
                        if (accountRecharge) {
                            showToastRes(R.string.be_recharged_successfully);
                            refreshBalanceAfterPay();

                        } else {// 用户购买

                            if (!TextUtils.isEmpty(courseId)) {
                                CustomToast.makeText(context, R.string.purchase_succeeds_toast, Toast.LENGTH_LONG).show();
                                requestAgreement();// 请求签约
                            } else {
                                showConfirmDialog(getResources().getString(R.string.purchase_succeeds_toast),
                                        new ConfirmDialog.ButtonClickListener() {
                                            @Override
                                            public void onButtonClick(int buttonId, View view) {
                                                Intent intent = new Intent(context, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                                App.clearActivityStack();
                                            }
                                        });
                            }
                            // Purchase success also records the time in saveMyCourseTime.
                            saveMyCourseTime();
                        }
                    } else if (TextUtils.equals("JDP_PAY_CANCEL", status)) {
                        showToastRes(R.string.Cancel_the_payment);
                    } else if (TextUtils.equals("JDP_PAY_FAIL", status)) {
                        showToastRes(R.string.payment_failure);
                    } else if (TextUtils.equals("JDP_PAY_NOTHING", status)) {
                        showToastRes(R.string.Cancel_the_payment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Writes the current time under the key mycourse in a per-user preferences file named user_
     * plus the uid, for example user_1001.
     */
    private void saveMyCourseTime() {
        String name = "user_" + App.getAccount(this)
                .getUid();
        PrefsHelper.Editor editor = new PrefsHelper(context, name, Context.MODE_PRIVATE).edit();
        editor.putLong("mycourse", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 支付成功后，余额刷新
     */
    private void refreshBalanceAfterPay() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context)
                .getSessionid());
        params.put("uid", App.getAccount(context).getUid());

        // On errcode 0 updates balance and bkgold on the shared Account. It then returns RESULT_OK
        // for single purchases, or goes back to MainActivity otherwise.
        HttpRequestHelper.post(context, tag, App.baseUrl
                        + "Api/mybalance.ashx", "Api/mybalance.ashx", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String in) {
                        // 调用客户端接口返回结果
                        try {
                            JSONObject obj = new JSONObject(in);
                            int errcode = obj.optInt("errcode");
                            String errmsg = obj.optString("errmsg");
                            if (errcode == 0) {
                                App.getAccount(context)
                                        .setBalance(obj
                                                .optDouble("balance"));
                                // bkgold is cut at the first dot, so "12.50" gives 12. A value
                                // that does not start with digits throws NumberFormatException;
                                // the catch swallows it before dismissLoading, which leaves the
                                // screen open.
                                App.getAccount(context)
                                        .setBkgold(Integer.parseInt((obj
                                                .optString("bkgold").split("\\."))[0]));
                                if (isSingleBuy) {
                                    setResult(-1);
                                    finish();
                                } else {
                                    App.backTo(MainActivity.class);
                                    finish();
                                }
                            } else {
                                SafePaymentActivity.this.showToast(errmsg);
                            }
                            dismissLoading();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        error.printStackTrace();
                    }
                });
    }

}
