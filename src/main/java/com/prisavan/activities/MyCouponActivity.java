/*
 * Lists the user's school coupons in two tabs, usable and expired, through one reused adapter over
 * a shared list. Each tab click recolours the tabs and requests the first page, and handleResponse
 * refills the list in place, marks and scrolls to the coupon whose id came in the intent, and
 * shows the no-coupon text when nothing came back.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import adapter.CouponAdapter;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.UseableCoupon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券；由“我的”页、首页和兑换记录（带券 id）打开。可使用与已过期分开列出。
 */
public class MyCouponActivity extends BaseActivity {

    /**
     * One request code serves both tabs, since handleResponse treats either tab's result the same
     * way.
     */
    private static final int COUPON_LIST = 0x23c1;
    /**
     * Only page 1 is ever requested, so at most 50 coupons are listed per tab.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Owned by this screen and given to the adapter once; it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<UseableCoupon.BkktData> coupons = new ArrayList<>();
    private CouponAdapter couponAdapter;
    private ListView couponList;
    private TextView usableTab;
    private TextView expiredTab;
    private TextView noCouponText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_coupon);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        usableTab = findViewById(R.id.coupon_usable_tv);
        expiredTab = findViewById(R.id.coupon_expired_tv);
        noCouponText = findViewById(R.id.no_coupon_tv);
        couponList = findViewById(R.id.coupon_lv);
        couponAdapter = new CouponAdapter("", coupons, Double.MAX_VALUE, context);
        couponList.setAdapter(couponAdapter);
        usableTab.setOnClickListener(v -> loadCoupons(false));
        expiredTab.setOnClickListener(v -> loadCoupons(true));
        // The usable tab is the one shown first.
        loadCoupons(false);
    }

    /** 获取网校优惠券：isexpired 0 可使用，1 已过期 */
    private void loadCoupons(boolean expired) {
        // The two tabs swap colours: the active one gets white text on lbl_blue and the other
        // lbl_blue text on white.
        usableTab.setTextColor(ContextCompat.getColor(context, expired ? R.color.lbl_blue : R.color.white));
        usableTab.setBackgroundColor(ContextCompat.getColor(context, expired ? R.color.white : R.color.lbl_blue));
        expiredTab.setTextColor(ContextCompat.getColor(context, expired ? R.color.white : R.color.lbl_blue));
        expiredTab.setBackgroundColor(ContextCompat.getColor(context, expired ? R.color.lbl_blue : R.color.white));
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("pageIndex", "1");
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("isexpired", expired ? "1" : "0");
        sendRequest(App.baseUrl + "/coupon/getBKWCouponList", "【优惠券】我的优惠券", params, COUPON_LIST, true, true);
    }

    @Override
    protected void handleResponse(JSONObject json, int code) {
        if (code != COUPON_LIST || json.optInt("errcode") != 0) {
            return;
        }
        // Clearing first replaces the other tab's coupons instead of appending to them.
        coupons.clear();
        JSONArray list = json.optJSONArray("list");
        // The coupon id passed by the caller; when it is absent no coupon is marked.
        String chosen = getIntent().getStringExtra("id");
        for (int i = 0; list != null && i < list.length(); i++) {
            UseableCoupon.BkktData coupon = new Gson().fromJson(list.optString(i), UseableCoupon.BkktData.class);
            // Exactly the coupons whose couponid equals the passed id are marked selected, and the
            // list scrolls to that position.
            coupon.setSelect(chosen != null && chosen.equals(coupon.getCouponid()));
            coupons.add(coupon);
            if (coupon.isSelect()) {
                couponList.setSelection(i);
            }
        }
        couponAdapter.notifyDataSetChanged();
        // The no-coupon text shows when the server returns no list or an empty one.
        noCouponText.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
