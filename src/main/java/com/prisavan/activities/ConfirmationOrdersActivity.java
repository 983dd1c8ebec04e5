/*
 * Shows a purchase confirmation screen: it creates an order on the server for the commodity passed
 * in the Intent, lists the items bought, reads the order detail for prices and VIP state, then
 * loads usable coupons and picks one automatically. Server replies come back through
 * handleResponse keyed by request id, and each reply starts the next request, so the chain runs
 * order, order detail, coupon list, then a handler message that applies the chosen coupon to the
 * total. The coupon dialog edits pendingIndex, and only its confirm button copies that into
 * selectedIndex and selectedCoupon, which the pay button passes on to the payment screen. Invite
 * layouts and a WeChat account prompt depend on the services extra and the fetched account info.
 */
package com.prisavan.activities;

import adapter.CouponAdapter;
import adapter.ConfirmationOrderAdapter;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dialog.CouponDialog;
import dialog.CustomDialog;

import util.LoginChecker;
import util.LoginGuard;
import util.DateUtils;
import util.DisplayUtils;
import util.DateParser;
import util.ListUtils;
import util.LogUtil;

import cn.udesk.activity.UdeskWebViewUrlAcivity;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConstants;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.ConfirmationOrdersData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.UseableCoupon;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.MyListView;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ConfirmationOrdersActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private MyListView goodsListView;
    /**
     * Read from the isUnit extra; when true, requestOrder calls the buyAllUnit endpoint whatever
     * fromId is.
     */
    private boolean isUnit = false;  //单元还是模块
    private List<ConfirmationOrdersData> orderDataList;
    private TextView payableText;
    private TextView amountText;
    private RelativeLayout tokutenLayout;
    private TextView totalText;
    private TextView subtractText;
    private TextView payText;
    private CommodityData commodity;
    private String orderGuid;
    private String orderId;
    /**
     * Index into coupons of the committed coupon, or -1 for none; set by the auto-pick after the
     * first coupon page loads and by the dialog's confirm button.
     */
    private int selectedIndex = -1;  //选中的优惠券
    /**
     * Working choice while the coupon dialog is open; it is reset to selectedIndex each time the
     * dialog opens, so a choice made without pressing confirm is dropped.
     */
    private int pendingIndex = -1;  //选中的优惠券
    private TextView titleText;
    private TextView discountText;
    private TextView vipText;
    /**
     * Price the coupon math starts from, set in the order detail reply: realprice minus cutPrice
     * for a VIP, otherwise realprice; applyCoupon and refreshTotal parse it, so it must be set
     * first.
     */
    private String finalPrice;
    private boolean isVip;
    private String realPrice;
    /**
     * Static, so it outlives this screen; set to true only when the payment screen returns the
     * success code in onActivityResult.
     */
    public static boolean paySuccess;
    /**
     * Amount compared with each coupon's needMoneyValue to decide if the coupon can be used; first
     * set from the order price in bindOrderData, then replaced by realprice from the order detail.
     */
    private double price;
    private List<UseableCoupon> coupons;
    /**
     * 1-based coupon page; onLoadMore raises it and onError lowers it again, so a failed page is
     * asked for again on the next load.
     */
    private int pageIndex = 1;
    private int pageSize = 8;
    /**
     * Worked out from the coupon count in each coupon reply; load more is allowed only while
     * pageIndex is below it.
     */
    private int totalPages;
    private CouponAdapter couponAdapter;
    private XListView tokutenListView;
    private LinearLayout noTokutensLayout;
    private LinearLayout havaTokutensLayout;
    private RelativeLayout useTokutenLayout;
    private UseableCoupon selectedCoupon;
    private RelativeLayout inviteHelpLayout;
    private RelativeLayout inviteBuyLayout;
    private RelativeLayout fuzuLayout;
    private SelectServices.ListBean services;
    private LinearLayout advertisementLayout;
    private Account account;
    /**
     * Coupon id handed in by the caller; when it matches a loaded coupon, the auto-pick selects
     * that one instead of the shortest-lived usable one.
     */
    private String couponId;//优惠券ID
    /**
     * Caller code: 1 or 5 makes requestOrder use the member order endpoint, 3 hides the item cover
     * and 5 hides the course title in the order rows.
     */
    private int fromId;
    private int useFlag = 0;
    private AppGZHInfo gzhInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The requests below read account and commodity, so readIntentExtras must run before
        // requestOrder; requestOrder reads commodity.getId(), so the commodityData extra is
        // required.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_orders);
        account = App.getAccount(this);
        readIntentExtras();
        requestOrder();
        loadGzhInfo();
        // handleResponse writes to the views found here, so a reply handled before this call would
        // find them null.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account name falls back to an empty string when gzhInfo has not been loaded yet.
        String name = "";
        if (!ListUtils.isEmpty(gzhInfo)) {
            name = !"".equals(gzhInfo.getGzhName()) ? gzhInfo.getGzhName() : "";
        }
        // A follow state of 1 or 0 shows the WeChat dialog with true or false; setting it back to
        // -1 afterwards makes the dialog show once per state change.
        if (AppConstants.wxFollowState == 1) {
            HomeFragment.showWxAuthorizedDialog(context, name, true);
            AppConstants.wxFollowState = -1;
        } else if (AppConstants.wxFollowState == 0) {
            HomeFragment.showWxAuthorizedDialog(context, name, false);
            AppConstants.wxFollowState = -1;
        }
    }

    /**
     * 读取Intent传过来的数据
     */
    private void readIntentExtras() {
        //商品信息
        if (getIntent().getStringExtra("commodityData") != null && !getIntent().getStringExtra("commodityData").isEmpty()) {
            // Left null when the extra is missing or empty; bindOrderData then does nothing.
            commodity = new Gson().fromJson(getIntent().getStringExtra("commodityData"), CommodityData.class);
        }

        //哪个页面过来的
        fromId = getIntent().getIntExtra("fromid", 0);

        //优惠券
        couponId = getIntent().getStringExtra("couponId");

        //是否为单元
        isUnit = getIntent().getBooleanExtra("isUnit", false);

        useFlag = getIntent().getIntExtra("useFlag", 0);

        //邀请购买
        if (getIntent().getStringExtra("services") != null && !getIntent().getStringExtra("services").isEmpty()){
            // Left null when absent; bindOrderData then leaves the invite layouts as the layout
            // file defines them.
            services = new Gson().fromJson(getIntent().getStringExtra("services"),SelectServices.ListBean.class);
        }
    }

    //初始化页面
    private void initViews() {
        goodsListView = (MyListView) findViewById(R.id.id_my_list);
        payableText = (TextView) findViewById(R.id.payable_text);
        amountText = (TextView) findViewById(R.id.id_amount);
        totalText = (TextView) findViewById(R.id.id_total);
        subtractText = (TextView) findViewById(R.id.id_subtract);
        payText = (TextView) findViewById(R.id.id_pay);
        titleText = (TextView) findViewById(R.id.title);
        discountText = (TextView) findViewById(R.id.discountMoney);

        payText.setOnClickListener(this);

        tokutenLayout = (RelativeLayout) findViewById(R.id.id_tokuten);
        tokutenLayout.setOnClickListener(this);
        noTokutensLayout = (LinearLayout) findViewById(R.id.no_tokutens);
        havaTokutensLayout = (LinearLayout) findViewById(R.id.hava_tokutens);
        useTokutenLayout = (RelativeLayout) findViewById(R.id.use_tokuten);

        vipText = (TextView) findViewById(R.id.id_tv_vip);

        inviteHelpLayout = (RelativeLayout) findViewById(R.id.invita_help);
        inviteHelpLayout.setOnClickListener(this);
        inviteBuyLayout = (RelativeLayout) findViewById(R.id.invita_buy);
        inviteBuyLayout.setOnClickListener(this);
        fuzuLayout = (RelativeLayout) findViewById(R.id.fuzu_view);

        advertisementLayout = (LinearLayout) findViewById(R.id.advertisement);
        // Created here, so the coupon reply can clear and fill it.
        coupons = new ArrayList<>();
    }

    /**
     * 绑定数据
     */
    public void bindOrderData() {
        // Runs after each order creation reply; orderDataList is created once and rows are
        // appended to it, never cleared.
        if (commodity != null) {
            if (orderDataList == null) {
                orderDataList = new ArrayList<>();
            }
            // An id with "|" lists several version ids; for "a|b" every version of every unit is
            // checked and a row is added for each match, in the order the ids appear.
            if (commodity.getId().contains("|")) {
                //模块
                String[] ids = commodity.getId().split("\\|");
                for (int i = 0; i < ids.length; i++) {
                    for (int j = 0; j < commodity.getList().size(); j++) {
                        //每个单元的每个版本
                        for (int k = 0; k < commodity.getList().get(j).getBanxinglist().size(); k++) {
                            if (ids[i].equals(commodity.getList().get(j).getBanxinglist().get(k).getId())) {
                                // A cover or title of "-1" is passed for fromId 3 or 5 in place of
                                // the real value.
                                ConfirmationOrdersData data = new ConfirmationOrdersData(fromId == 3 ? "-1" : commodity.getList().get(j).getBanxinglist().get(k).getCover(),
                                        fromId == 5 ? "-1" : "《" + commodity.getList().get(j).getTitle() + "》",
                                        commodity.getList().get(j).getBanxinglist().get(k).getTitle(),
                                        commodity.getValidity(),
                                        commodity.getList().get(j).getBanxinglist().get(k).getPrice());
                                orderDataList.add(data);
                            }
                        }
                    }
                }


            } else {
                //单元
                ConfirmationOrdersData data = new ConfirmationOrdersData(fromId == 3 ? "-1" : commodity.getCover(),
                        fromId == 5 ? "-1" : "《" + commodity.getCoursename() + "》",
                        commodity.getTitle(),
                        commodity.getValidity(),
                        commodity.getPrice());
                orderDataList.add(data);
            }
            //加载listView
            goodsListView.setAdapter(new ConfirmationOrderAdapter(this, orderDataList));

            // The cost price is shown struck through, as the price before discount.
            payableText.setPaintFlags(payableText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            //数据绑定
            if (!"".equals(commodity.getCostprice())) {
                payableText.setVisibility(View.VISIBLE);
                payableText.setText("￥" + DateUtils.formatPrice(Double.parseDouble(commodity.getCostprice())));
            }

            amountText.setText("￥" + commodity.getPrice());
            // The commodity price was just replaced by the server's orderprice, so this total
            // shows the amount of the created order.
            totalText.setText("￥" + DateUtils.formatPrice(Double.parseDouble(commodity.getPrice())));



            price = Double.parseDouble(commodity.getPrice());

            //邀请有礼显示哪一个按钮
            if (!ListUtils.isEmpty(services)) {

                // Each flag is on only when it equals "1": only free shows the help button, only
                // extension shows the buy button, both show both, and neither hides the whole
                // advertisement block.
                if ("1".equals(services.getIsShowFree()) || "1".equals(services.getIsJoinExtension())) {
                    //如果有一个选项开启就显示advertisementLayout
                    advertisementLayout.setVisibility(View.VISIBLE);

                    if ("1".equals(services.getIsShowFree()) && !"1".equals(services.getIsJoinExtension())) {
                        //免费领取
                        inviteHelpLayout.setVisibility(View.VISIBLE);
                        inviteBuyLayout.setVisibility(View.GONE);
                        fuzuLayout.setVisibility(View.INVISIBLE);
                    } else if (!"1".equals(services.getIsShowFree()) && "1".equals(services.getIsJoinExtension())) {
                        //邀请购买
                        inviteHelpLayout.setVisibility(View.GONE);
                        inviteBuyLayout.setVisibility(View.VISIBLE);
                        fuzuLayout.setVisibility(View.INVISIBLE);
                        // In the extension-only case the whole advertisement block is hidden when
                        // shouldHide(0) is true, which leaves nothing of the block on screen.
                        if (DisplayUtils.shouldHide(0)){
                            advertisementLayout.setVisibility(View.GONE);
                        }
                    } else if ("1".equals(services.getIsShowFree()) && "1".equals(services.getIsJoinExtension())) {
                        //显示全部
                        inviteHelpLayout.setVisibility(View.VISIBLE);
                        inviteBuyLayout.setVisibility(View.VISIBLE);
                        fuzuLayout.setVisibility(View.GONE);
                        if (DisplayUtils.shouldHide(0)){
                            // With both on, shouldHide(0) makes the buy button invisible but keeps
                            // its space, so the help button stays where it was.
                            inviteBuyLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    //都为false
                    advertisementLayout.setVisibility(View.GONE);
                }


            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //优惠券
            case R.id.id_tokuten:
                showCouponDialog();
                break;
            //支付
            case R.id.id_pay:
                // A try login account cannot pay, so it gets the login prompt instead.
                if (!App.isTryLogin) {
                    //登录支付
                    Intent payIntent = new Intent(this, SafePaymentActivity.class);
                    // orderGuid comes from the order creation reply; payment needs that reply to
                    // have arrived first.
                    payIntent.putExtra("orderguid", orderGuid);
                    payIntent.putExtra("accountRecharge", false);
                    payIntent.putExtra("needSuccesssReturn", true);
                    payIntent.putExtra("memberSystemid", commodity.getId());
                    // The coupon id and the whole coupon object go along only when a coupon was
                    // committed in the dialog or auto-picked.
                    if (!ListUtils.isEmpty(selectedCoupon) && selectedCoupon != null) {
                        payIntent.putExtra("couponId", selectedCoupon.getCouponId());
                        payIntent.putExtra("couponIds", selectedCoupon);
                    }
                    // Request code 0 is the one onActivityResult checks for the payment result.
                    startActivityForResult(payIntent, 0);
                } else {
                    //未登录
                    LoginGuard.showLogin(context);
                }
                break;

            case R.id.invita_help:
                //免费领取
                if (ListUtils.isEmpty(services.getuDesk()) || "".equals(services.getuDesk())) {
                    showWxAttentionDialog();
                } else {
                    Intent intent = new Intent(context, UdeskWebViewUrlAcivity.class);
                    intent.putExtra("welcome_url", services.getuDesk());
                    context.startActivity(intent);
                }
                break;
            case R.id.invita_buy:
                //邀请购买
                if (!App.isTryLogin) {
                    startInvitation();
                } else {
                    //未登录
                    LoginGuard.showLogin(context);
                }
                break;
        }
    }

    //公众号弹窗
    public void showWxAttentionDialog() {
        // 自定义对话框
        View contentView = View.inflate(context, R.layout.dialog_wx_attention_new, null);
        CustomDialog noPrivilegedDialog = new CustomDialog(context, 0, 0, contentView, R.style.MyDialogStyle);
        noPrivilegedDialog.show();
        //不再显示按钮选中状态
        final ImageView noDisplayImg = (ImageView) noPrivilegedDialog.findViewById(R.id.no_display_img);
        NetworkImageView networkImage = (NetworkImageView) noPrivilegedDialog.findViewById(R.id.qr_code_niv);
        TextView titleTxt = (TextView) noPrivilegedDialog.findViewById(R.id.id_title);
        // Without loaded account info the dialog keeps its layout's default QR image and title.
        if (!ListUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !ListUtils.isEmpty(gzhInfo.getQrCode())) {
                networkImage.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
            }
            // The fallback title is used when the fetched name is empty.
            titleTxt.setText(!"".equals(gzhInfo.getGzhName()) && !ListUtils.isEmpty(gzhInfo.getGzhName()) ? gzhInfo.getGzhName() : "学习助手");
        }

        LinearLayout lineLayout2 = (LinearLayout) noPrivilegedDialog.findViewById(R.id.wx_breakPackage);
        lineLayout2.setVisibility(View.VISIBLE);

        //不再显示按钮选中状态
        noPrivilegedDialog.findViewById(R.id.no_display).setOnClickListener(v -> {
            // Toggles the selected state of the do not show again image on each tap.
            if (noDisplayImg.isSelected()) {
                noDisplayImg.setSelected(false);
            } else {
                noDisplayImg.setSelected(true);
            }
        });
        noPrivilegedDialog.findViewById(R.id.btn_go).setOnClickListener(v -> {

            // The first dialog is closed before the copy dialog opens, so only one is on screen.
            noPrivilegedDialog.dismiss();

            HomeFragment.showWxCopiedDialog(context, new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int position, View view) {
                    // A non-empty activity id is copied and WeChat opens on the account; an empty
                    // one only opens WeChat.
                    if (!"".equals(services.getZfActivityId())) {
                        //打开公众号
                        HomeFragment.copyGzhAndOpenWechat(context, services.getZfActivityId());
                    } else {
                        //打开微信
                        HomeFragment.openWxApp(context);
                    }

                }
            });

        });

        noPrivilegedDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> {
            noPrivilegedDialog.dismiss();
        });
    }

    //邀请购买
    public void startInvitation() {
        if(!ListUtils.isEmpty(services)){
            // Commission share times price, for example 0.1 times 200 gives 20.0; both strings
            // must parse as doubles.
            Double cumulativePrice = Double.parseDouble(services.getCommissionProportion()) * Double.parseDouble(services.getPrice());
            startActivity(new Intent(context, InvitationFriend.class)
                    .putExtra("commdityid", services.getMemberSystemid())
                    .putExtra("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()))
                    .putExtra("cumulativePrice", cumulativePrice)
                    .putExtra("zekou", services.getCommissionProportion()));
        }
    }

    @Override
    public void onRefresh() {
        LogUtil.log(tag, "课程商品----下拉刷新开始！");
        //刷新数据
        pageIndex = 1;
        setLoadMoreEnable(true);
        loadCoupons();
    }

    @Override
    public void onLoadMore() {
        LogUtil.log(tag, "课程商品----上拉加载更多开始！");
        // If this page request fails, onError lowers pageIndex again.
        pageIndex++;
        loadCoupons();
    }

    /**
     * 设置上拉加载更多控件显示或者隐藏
     */
    private void setLoadMoreEnable(boolean isEnable) {
        if (!ListUtils.isEmpty(tokutenListView) && tokutenListView != null) {
            // Load more stays on only while pages remain: with pageIndex 2 and totalPages 3 it is
            // on; at 3 of 3 it is off.
            if (isEnable && pageIndex < totalPages) {
                tokutenListView.setPullLoadEnable(true);
            } else {
                tokutenListView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * 刷新数据
     */
    private void refreshList(boolean isRefreshIcon) {
        // Both spinners are stopped on every reply, error or failure, since it is not tracked
        // which one started the request.
        tokutenListView.stopRefresh();
        tokutenListView.stopLoadMore();
        if (isRefreshIcon) {
            // Only a successful reply updates the refresh time and redraws the coupon rows.
            tokutenListView.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            //更新数据
            if (!ListUtils.isEmpty(couponAdapter) && couponAdapter != null) {
                couponAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 优惠券
     */
    private void showCouponDialog() {
        final CouponDialog couponDialog = new CouponDialog(this);

        couponDialog.show();

        // Starts the dialog from the committed choice, so leaving without confirm keeps the
        // earlier coupon.
        pendingIndex = selectedIndex;

        TextView commitCoupon = (TextView) couponDialog.findViewById(R.id.id_commit);

        // With no coupons loaded the dialog shows its empty state and sets no list listener.
        boolean havaCoupons = !ListUtils.isEmpty(coupons) && coupons != null ? true : false;

        if (havaCoupons) {
            couponDialog.setHasCoupons(true);
            tokutenListView = (XListView) couponDialog.findViewById(R.id.id_tokuten_xl);
            tokutenListView.setXListViewListener(this);
            // On the last page load more is turned off; otherwise setLoadMoreEnable still checks
            // pageIndex against totalPages.
            if (pageIndex == totalPages) {
                setLoadMoreEnable(false);
            } else {
                setLoadMoreEnable(true);
            }
            //创建适配器
            couponAdapter = new CouponAdapter(coupons, price, context);
            tokutenListView.setAdapter(couponAdapter);
            //列表单击事件
            tokutenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row positions are one more than coupon indexes, so position 1 maps to coupon
                    // 0.
                    pendingIndex = position - 1;
                    UseableCoupon coupon = (UseableCoupon) couponAdapter.getItem(pendingIndex);
                    //可用
                    if (coupon.needMoneyValue() <= price) {

                        //再次点击已选中的优惠券则取消选中
                        if (coupon.isSelect()) {
                            couponAdapter.unselect(pendingIndex);
                            pendingIndex = -1;
                        } else {
                            couponAdapter.select(pendingIndex);
                        }

                    } else {
                        showToast("不能使用这个优惠卷");
                        pendingIndex = -1;
                    }
                }
            });

        } else {
            //显示或者隐藏xListView
            couponDialog.setHasCoupons(false);
        }

        commitCoupon.setOnClickListener(v -> {
            couponDialog.dismiss();
            // Confirm with a choice applies it and shows the coupon rows; confirm with none clears
            // the coupon and puts the total back to the price without a coupon.
            if (pendingIndex != -1) {
                selectedIndex = pendingIndex;
                selectedCoupon = (UseableCoupon) couponAdapter.getItem(selectedIndex);
                setCouponVisible(true);
                applyCoupon();
            } else {
                selectedIndex = -1;
                selectedCoupon = null;
                clearCoupon();
            }
        });

        // Marks the committed coupon when the dialog opens.
        if (!ListUtils.isEmpty(couponAdapter) && couponAdapter.getCount() > 0) {
            couponAdapter.select(selectedIndex);
        }

    }

    //是否显示优惠券布局
    private void setCouponVisible(boolean isVisible) {
        // Visible shows the coupon rows and hides the no coupon row; each view changes only if it
        // is not already in the target state.
        if (isVisible) {
            if (havaTokutensLayout.getVisibility() == View.GONE) {
                havaTokutensLayout.setVisibility(View.VISIBLE);
            }
            if (useTokutenLayout.getVisibility() == View.GONE) {
                useTokutenLayout.setVisibility(View.VISIBLE);
            }
            if (noTokutensLayout.getVisibility() == View.VISIBLE) {
                noTokutensLayout.setVisibility(View.GONE);
            }
        } else {
            noTokutensLayout.setVisibility(View.VISIBLE);
            useTokutenLayout.setVisibility(View.GONE);
            havaTokutensLayout.setVisibility(View.GONE);
        }
    }

    private void clearCoupon() {
        havaTokutensLayout.setVisibility(View.GONE);
        useTokutenLayout.setVisibility(View.GONE);
        noTokutensLayout.setVisibility(View.VISIBLE);
        // Puts the total back to finalPrice or realPrice.
        refreshTotal();
    }

    public void applyCoupon() {
        if (!ListUtils.isEmpty(selectedCoupon) && selectedCoupon != null) {
            String couponType = selectedCoupon.getCouponType();
            int code = -1;
            // Type "1" is a rate and type "2" a fixed amount; any other type leaves code at -1 and
            // changes no text.
            switch (couponType) {
                case "1":
                    code = 0;
                    break;
                case "2":
                    code = 1;
                    break;
            }

            switch (code) {
                //打折券
                case 0:
                    double discount;
                    discount = Double.parseDouble(selectedCoupon.getDiscountMoney());
                    String discountMoney;
                    double price;
                    price = Double.parseDouble(finalPrice);
                    // The rate is the part kept: with finalPrice 80 and rate 0.8 the saving is 80
                    // - 64 = 16, the total 64 and the label 8.0折.
                    discountMoney = DateUtils.formatPrice(price - price * discount);
                    titleText.setText(selectedCoupon.getTitle());
                    subtractText.setText("-￥" + discountMoney);
                    discountText.setText(String.valueOf(discount * 10) + "折");
                    totalText.setText("￥" + DateUtils.formatPrice(Double.parseDouble(finalPrice) * discount));
                    break;
                //减免券
                case 1:
                    String couponMoney = DateUtils.formatPrice(Double.parseDouble(selectedCoupon.getDiscountMoney()));
                    // An amount above the price is capped: 30 off 20 shows -20 and a total of 0;
                    // 10 off 80 shows -10 and a total of 70.
                    if (Double.parseDouble(selectedCoupon.getDiscountMoney()) > Double.parseDouble(finalPrice)) {
                        subtractText.setText("-￥" + DateUtils.formatPrice(Double.parseDouble(finalPrice)));
                        totalText.setText("￥" + DateUtils.formatPrice(0.0));
                    } else {
                        subtractText.setText("-￥" + couponMoney);
                        totalText.setText("￥" + DateUtils.formatPrice(Double.parseDouble(finalPrice) - Double.parseDouble(couponMoney)));
                    }
                    titleText.setText(selectedCoupon.getTitle());
                    discountText.setText("￥" + couponMoney);
                    break;
            }
        } else {
            // With no coupon chosen but coupons loaded, the no coupon row shows and the total
            // falls back to the price without a coupon.
            if (selectedIndex == -1 && coupons.size() > 0) {
                setCouponVisible(false);
                //进行汇总统计
                refreshTotal();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a payment screen result of 40055 for request 0 is taken as paid; the code is passed
        // back to this screen's caller and the screen closes.
        if (resultCode == 40055 && requestCode == 0) {
            //数据正确
            setResult(resultCode);
            paySuccess = true;
            finish();
        }
    }


    /**
     * 请求可用优惠券数据
     */
    public void loadCoupons() {
        // The reply comes back to handleResponse as request 2089.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("id", commodity.getId());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        sendRequest(App.baseUrl + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券", params, 2089);
    }

    /**
     * 获取订单信息
     */
    private void requestOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.market);
        //isUnit 为true调用单元的，
        if (isUnit) {
            //买的单元订单
            params.put("memberSystemId", commodity.getId());
            sendRequest(App.baseUrl + "/order/buyAllUnit", "打包购买章节课", params, 22);
        } else {
            if (fromId == 1 || fromId == 5) {
                //买的会员制订单
                params.put("memberSystemid", commodity.getId());
                sendRequest(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);
            } else {
                //商品订单
                params.put("commodityid", commodity.getId());
                sendRequest(App.baseUrl + "/order/buycourse", "【支付】生成课程商品订单", params, 1664);
            }
        }
    }

    /**
     * 默认公众号信息
     */
    public void loadGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        // The reply comes back as request 337009 and only fills gzhInfo.
        sendRequestWithOptions(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, true);
    }

    /**
     * 加载订单详情
     *
     * @param orderGuid 订单编号
     */
    private void loadOrderDetail(String orderGuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("orderguid", orderGuid);
        params.put("market", App.market);
        // The reply comes back as request 2 and sets the prices and VIP state, then starts the
        // coupon load.
        sendRequestWithOptions(App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情", params, 2, true, true);
    }

    @Override
    protected void handleResponse(JSONObject result, int requestId) {
        super.handleResponse(result, requestId);
        //隐藏下拉
        if (!ListUtils.isEmpty(tokutenListView) && tokutenListView != null) {
            refreshList(true);
        }


        switch (requestId) {
            case 337009:
                gzhInfo = new Gson().fromJson(result.toString(), AppGZHInfo.class);
                break;
            case 2089:
                try {
                    if (result.optInt("errcode") == 0) {
                        JSONArray couponList = result.getJSONArray("couponList");
                        int count = result.optInt("count");
                        // Pages needed for count coupons at pageSize 8: 16 gives 2, 17 gives 3,
                        // and 0 gives 1, so totalPages is never below 1.
                        if (count > 0 && count % pageSize == 0) {
                            totalPages = count / pageSize;
                        } else {
                            totalPages = count / pageSize + 1;
                        }
                        if (pageIndex >= 1 && pageIndex < totalPages) {
                            setLoadMoreEnable(true);
                        } else {
                            setLoadMoreEnable(false);
                        }

                        if (!ListUtils.isEmpty(couponList) && couponList.length() > 0) {
                            // Page 1 replaces the list and the old choice; later pages only
                            // append.
                            if (1 == pageIndex) {
                                coupons.clear();
                                selectedIndex = -1;
                            }
                            long nowDate = System.currentTimeMillis();
                            long oldDate = 0;
                            for (int i = 0; i < couponList.length(); i++) {
                                UseableCoupon coupon = new Gson().fromJson(couponList.getString(i), UseableCoupon.class);
                                // Every loaded coupon starts unselected; the pick below marks at
                                // most one.
                                coupon.setSelect(false);
                                coupons.add(coupon);
                            }

                            //与上一张优惠券比较剩余有效时间
                            for (int i = 0; pageIndex == 1 && i < coupons.size(); i++) {
                                // The end time string must parse through DateParser, which a null
                                // return would break.
                                long endtime = DateParser.parse(coupons.get(i).getEndtime()).getTime();
                                long chazhi = endtime - nowDate;
                                coupons.get(i).setSelect(false);
                                // A coupon matching the caller's couponId wins and ends the loop;
                                // otherwise the same time left rule as the no id case applies.
                                if (!ListUtils.isEmpty(couponId) && couponId != null) {
                                    //优惠券id不为空
                                    if (couponId.equals(coupons.get(i).getCouponId())) {
                                        //选中的优惠券
                                        selectedIndex = i;
                                        break;
                                    } else {
                                        //满足使用金额
                                        if (coupons.get(i).needMoneyValue() <= price) {
                                            if (i == 0) {
                                                selectedIndex = i;
                                            } else if (chazhi < oldDate) {
                                                selectedIndex = i;
                                            }
                                        }
                                    }
                                } else {
                                    //满足使用金额
                                    if (coupons.get(i).needMoneyValue() <= price) {
                                        if (i == 0) {
                                            selectedIndex = i;
                                        } else if (chazhi < oldDate) {
                                            selectedIndex = i;
                                        }
                                    }
                                }
                                // Stored for every coupon, usable or not, so the next coupon is
                                // compared with the one just before it.
                                oldDate = chazhi;

                            }
                            // The picked coupon becomes both committed and pending, so the dialog
                            // opens with it marked.
                            if (selectedIndex != -1) {
                                coupons.get(selectedIndex).setSelect(true);
                                selectedCoupon = coupons.get(selectedIndex);
                                setCouponVisible(true);
                                pendingIndex = selectedIndex;
                            } else {
                                selectedCoupon = null;
                                setCouponVisible(false);
                            }
                            // Posted through the handler, so applyCoupon runs after this reply is
                            // handled, via handleMessage.
                            handler.obtainMessage(2089).sendToTarget();
                        } else {
                            // An empty page clears the list and any choice and resets the adapter.
                            setCouponVisible(false);
                            coupons.clear();
                            selectedCoupon = null;
                            if (!ListUtils.isEmpty(couponAdapter) && couponAdapter != null) {
                                couponAdapter.reset();
                            }
                        }
                    } else {
                        setCouponVisible(false);
                    }

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 22:
            case 1664:
                if (result.optInt("errcode") == 0) {
                    //进行下一步操作
                    orderGuid = result.optString("orderguid");
                    orderId = result.optString("orderid");
                    //重新覆盖绑定
                    commodity.setPrice(result.optString("orderprice"));
                    loadOrderDetail(orderGuid);
                    bindOrderData();
                }
                break;
            case 2:
                //更新VIP等级
                if (result.has("courselist")) {
                    JSONArray courseArray = result.optJSONArray("courselist");
                    if (courseArray != null && courseArray.length() > 0) {
                        JSONObject object = courseArray.optJSONObject(0);
                        // Only the first course entry is checked; a type of "open" or "update"
                        // refreshes the VIP level, the only place isVip is set.
                        if (object.has("type")) {
                            String reType = object.optString("type");
                            if (reType.equals("open") || reType.equals("update")) {
                                //开启会员或者更新了会员
                                updateVipLevel();
                            }
                        }
                    }
                }
                // For a VIP cutPrice is an amount taken off realprice: realprice 100 with cutPrice
                // "20" gives finalPrice "80.0"; an empty cutPrice, or no VIP, keeps realprice.
                finalPrice = result.optString("cutPrice");
                String costprice = result.optString("costprice");
                realPrice = result.optString("realprice");
                // From here on coupon use is checked against the order detail's realprice.
                price = Double.parseDouble(realPrice);
                if (isVip) {
                    if (finalPrice == null || finalPrice.isEmpty()) {
                        finalPrice = realPrice;
                    } else {
                        finalPrice = String.valueOf(price - Double.parseDouble(finalPrice));
                    }
                } else {
                    finalPrice = realPrice;
                }
                refreshTotal();
                amountText.setText("￥" + realPrice);
                if (!"".equals(costprice)) {
                    payableText.setText("￥" + DateUtils.formatPrice(Double.parseDouble(costprice)));
                }
                // The coupon row is made visible only for a VIP.
                if (isVip) {
                    tokutenLayout.setVisibility(View.VISIBLE);
                }
                // Coupons load only after the prices are known, since the pick compares against
                // price.
                loadCoupons();
                break;


        }
    }

    private void refreshTotal() {
        if (isVip) {
            // Needs the order detail reply to have set finalPrice and realPrice before any call.
            totalText.setText("￥" + DateUtils.formatPrice(Double.parseDouble(finalPrice)));
        } else {
            totalText.setText("￥" + DateUtils.formatPrice(Double.parseDouble(realPrice)));
        }
    }

    /**
     * 更新vip等级
     */
    private void updateVipLevel() {
        // Levels "1", "2" and "3" count as VIP and set their own message; any other or missing
        // level clears isVip.
        if (App.getAccount(context) != null && App.getAccount(context).getLevel() != null && !App.getAccount(context).getLevel().isEmpty()) {
            if ("1".equals(App.getAccount(context).getLevel())) {
                isVip = true;
                vipText.setText("您是尊敬的白金会员,享受全场5.0折优惠");
            } else if ("2".equals(App.getAccount(context).getLevel())) {
                isVip = true;
                vipText.setText("您是尊敬的高级会员,享受全场8.0折优惠");
            } else if ("3".equals(App.getAccount(context).getLevel())) {
                isVip = true;
                vipText.setText("您是尊敬的黑卡会员,享受全场4.0折优惠");
            } else {
                isVip = false;
                vipText.setText("无可用");
            }
        } else {
            vipText.setText("无可用");
            isVip = false;
        }
    }

    @Override
    protected void onError(int requestId) {
        super.onError(requestId);
        // Undoes the page step from onLoadMore so the same page is asked for again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        //隐藏下拉
        if (!ListUtils.isEmpty(tokutenListView) && tokutenListView != null) {
            // Stops the spinners without updating the time or the rows.
            refreshList(false);
        }
    }

    @Override
    protected void onFail(int requestId) {
        super.onFail(requestId);
        //隐藏下拉
        if (!ListUtils.isEmpty(tokutenListView) && tokutenListView != null) {
            refreshList(false);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2089:
                // Runs after a coupon page is handled, to show the picked coupon's discount or the
                // plain total.
                applyCoupon();
                break;
        }
    }

    @Override
    public void checkLogin() {
        super.checkLogin();
        // When the check fails, a fixed color value is applied through LoginChecker.
        if (!LoginChecker.check(this, true)) {
            LoginChecker.applyColor(this, 1426063360);
        }
    }
}
