/*
 * Shows a promotion screen with the user's avatar and name, income totals, and a paged,
 * pull-to-refresh list of promotable goods. Building the views sends two POST requests: one for
 * the income figures (request id 546) and one for a page of goods (id 545). Both replies arrive in
 * onResponse, which either fills the text views or merges the page into commodityList and hands it
 * to the adapter. pageIndex is shared by refresh, load-more, the reply handler and the error path,
 * which rolls it back so the same page is asked for again. Tapping a goods row opens an invitation
 * screen with a computed reward.
 */
package com.prisavan.activities;

import adapter.PromotionGoodsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DateUtils;
import util.LogUtil;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.PromotionCenterData;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广中心推广页面
 */
public class PromotionCenterActivity extends BaseActivity implements View.OnClickListener,
        XListView.XListViewListener {

    private TextView nameView;//姓名
    private TextView extensionView;//去推广
    private TextView withdrawableView;//可提现
    private TextView immediateWithdrawalsView;//立即提现
    private TextView cumulativeView;//累计奖励
    private TextView customerCountView;//累计
    private TextView orderCountView;//累计
    private XListView listView;
    /**
     * One-based page number of the goods list. onRefresh resets it to 1 and onLoadMore raises it.
     * A failed load lowers it again, but never below 1.
     */
    private int pageIndex = 1;
    private PromotionGoodsAdapter adapter;

    /**
     * Rows of every page received so far. A first-page reply replaces them and later pages are
     * appended. The item click handler reads from this list.
     */
    private List<PromotionCenterData.CommodityListBean> commodityList = new ArrayList<>();
    /**
     * Holds only the most recently parsed row; each parsed row is also added to commodityList.
     */
    private PromotionCenterData.CommodityListBean commodity = null;
    /**
     * These four values are filled from the 546 reply and stay null until a reply with errcode 0
     * arrives.
     */
    private String allIncome;
    private String withdrawalsAmount;
    private String recommendNum;
    private String orderNum;
    private RelativeLayout customerLayout;
    private RelativeLayout orderLayout;
    private CircleNetworkImage headImage;
    /**
     * Read from the launching intent and passed on to the invitation screen when a row is tapped.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_center);
        // initViews ends by calling initData, so both network requests are already sent when the
        // banner load below starts.
        initViews();
        if (App.bannerEnabled) {
            // The banner request dereferences the selected home category and current course held
            // by App, so both must be set before this screen opens.
            String type = "" + App.getInstance().homeSelectCourse.getCategoryId();//分类id
            MainActivity.loadAds("modalBanner", type, App.getInstance().currentCourse.getId(), "1", "11", context, "推广中心");
        }
    }

    public void initData() {
        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
        }
        loadIncome();
        loadCommodityList();
    }
    private void initViews() {
        customerLayout = (RelativeLayout) findViewById(R.id.customer_rl);
        customerLayout.setOnClickListener(this);
        orderLayout = (RelativeLayout) findViewById(R.id.order_rl);
        orderLayout.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.name_tv);
        nameView.setFocusable(true);

        extensionView = (TextView) findViewById(R.id.extension_tv);
        extensionView.setOnClickListener(this);
        headImage = (CircleNetworkImage) findViewById(R.id.head_iv);
        //可提现
        withdrawableView = (TextView) findViewById(R.id.withdrawable_tv);
        //立即提现
        immediateWithdrawalsView = (TextView) findViewById(R.id.immediate_withdrawals_tv);
        immediateWithdrawalsView.setOnClickListener(this);
        //累计奖励
        cumulativeView = (TextView) findViewById(R.id.cumulative_tv);
        //客户数
        customerCountView = (TextView) findViewById(R.id.customer_tv);
        //订单数
        orderCountView = (TextView) findViewById(R.id.order_tv);
        //推广商品列表
        listView = (XListView) findViewById(R.id.cumulative_xlv);
        // The adapter starts empty; rows reach it only through setData in the 545 branch of
        // onResponse.
        adapter = new PromotionGoodsAdapter(context);
        //上拉下拉
        listView.setXListViewListener(this);
        // Both pull gestures are enabled at the start; after each page reply, load-more is
        // switched off once the last page is reached.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        //显示头像
        headImage.setImageUrl(App.getUser(context).getIcon(), App.imageLoader);
        //显示用户
        nameView.setText(App.getUser(context).getUsername());
        nameView.setText(App.getUser(context).getNickname());
        // Runs last, so every view the replies write to already exists.
        initData();
    }

    /*加载收入*/
    public void loadIncome() {
        HashMap<String, String> params = new HashMap<>();
        // The user's uid and session id select whose income totals come back; the reply reaches
        // onResponse under id 546.
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        postRequest(App.baseUrl + "/fanli/datacount",
                "【推荐有礼】h5推广中心推荐收入信息", params, 546);
    }

    /*加载列表*/
    public void loadCommodityList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        // Asks for eight rows of the page held in pageIndex; the reply reaches onResponse under id
        // 545.
        params.put("pageSize", "8");
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("isRecommend", "1");
        params.put("categoryId", "1183");
        postRequest(App.baseUrl + "/fanli/getCommodityList",
                "【推荐有礼】获取商品列表", params, 545);
    }

    @Override
    protected void onResponse(String result, final int id) throws Exception {
        super.onResponse(result, id);
        switch (id) {
            case 545://获取推广商品列表
                JSONObject jsonObject = new JSONObject(result);
                // A nonzero errcode goes to stopLoading(false), which lowers pageIndex after a
                // failed load-more. The adapter is still given the unchanged list.
                if (jsonObject.optInt("errcode") == 0) {//获取成功
                    stopLoading(true);
                    int pageCount = jsonObject.optInt("pageCount");
                    JSONArray array = jsonObject.optJSONArray("commodityList");
                    // Load-more stays on only while pages remain. With pageCount 3, pages 1 and 2
                    // leave it on and page 3 turns it off. A reply without pageCount reads as 0
                    // and turns it off.
                    if (pageIndex >= 1 && pageIndex < pageCount) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        // A first page (initial load or pull-to-refresh) replaces the old rows;
                        // later pages are appended after them.
                        if (1 == pageIndex) {
                            commodityList.clear();
                        }
                        for (int i = 0; i < length; i++) {
                            commodity = new Gson().fromJson(array.get(i).toString(), PromotionCenterData.CommodityListBean.class);
                            commodityList.add(commodity);
                        }
                    } else {
                        // A reply with no rows empties the whole list, whatever page was asked
                        // for.
                        commodityList.clear();
                    }
                } else {
                    stopLoading(false);
                }
                adapter.setData(commodityList);
                // A new listener is set on every list reply. It reads the shared commodityList at
                // click time, so it sees the latest rows.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        Double cumulativePrice;
                        // position - 1 is the index into commodityList, so list positions run one
                        // ahead of the data. An item with isActivity 1 and state "2" earns its
                        // commission on price; every other item earns it on costPrice. For
                        // example, price "200" with proportion "0.5" gives 200 × 0.5 = 100.0.
                        if (commodityList.get(position - 1).getIsActivity() == 1 && "2".equals(commodityList.get(position - 1).getState())) {
                            cumulativePrice = Double.valueOf(Double.valueOf(commodityList.get(position - 1).getPrice())
                                    * Float.valueOf(commodityList.get(position - 1).getCommissionProportion()));
                        } else {
                            cumulativePrice = Double.valueOf(Double.valueOf(commodityList.get(position - 1).getCostPrice())
                                    * Float.valueOf(commodityList.get(position - 1).getCommissionProportion()));
                        }
                        // The commission proportion is sent twice: already folded into
                        // cumulativePrice, and unchanged under "zekou".
                        Intent intent = new Intent(context, InvitationFriend.class)
                                .putExtra("commdityid", commodityList.get(position - 1).getId())
                                .putExtra("cumulativePrice", cumulativePrice)//累计赚取
                                .putExtra("categoryId", categoryId)
                                .putExtra("zekou", commodityList.get(position - 1).getCommissionProportion());
                        context.startActivity(intent);
                    }
                });
                break;
            case 546://累计收入
                JSONObject object = new JSONObject(result);
                // On a nonzero errcode the four fields keep their earlier values. The views below
                // then show the previous totals, or empty text before any successful reply.
                if (object.optInt("errcode") == 0) {//获取成功
                    allIncome = object.optString("all_income");
                    withdrawalsAmount = object.optString("withdrawalsamount");
                    // getString throws JSONException when recommendNum is absent, which ends
                    // onResponse before any view is updated. The other three keys fall back to an
                    // empty string through optString.
                    recommendNum = object.getString("recommendNum");
                    orderNum = object.optString("orderNum");
                }
                withdrawableView.setText(withdrawalsAmount);
                cumulativeView.setText(allIncome);
                customerCountView.setText(recommendNum);
                orderCountView.setText(orderNum);
                break;
        }
    }

    @Override
    public void onLoadComplete() {
        super.onLoadComplete();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each of the four clickable views opens its own screen; any other id does nothing.
        switch (v.getId()) {
            case R.id.extension_tv://去推广
                startActivity(new Intent(this, RecommendationRulesActivity.class));
                break;
            case R.id.customer_rl://累计客户
                startActivity(new Intent(this, CumulativeCustomerActivity.class));
                break;
            case R.id.order_rl://累计订单
                startActivity(new Intent(this, CumulativeOrderActivity.class));
                break;
            case R.id.immediate_withdrawals_tv://立即提现
                startActivity(new Intent(this, MyAccountActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        LogUtil.d(tag, "推广商品--下拉刷新开始！");
        // Going back to page 1 makes the reply replace commodityList instead of appending to it.
        pageIndex = 1;
        loadCommodityList();
    }

    @Override
    public void onLoadMore() {
        LogUtil.d(tag, "推广商品--上拉加载更多开始！");
        // Raised before the request is sent; if the load fails, stopLoading(false) lowers it
        // again.
        pageIndex++;
        loadCommodityList();
    }

    private void stopLoading(boolean b) {
        // Stops both the refresh and the load-more indicators, whichever gesture started the
        // request.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (b) {
            // The refresh time is stamped only after a successful list reply.
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        } else {
            // Example: a failed load-more of page 3 returns pageIndex to 2; at page 1 nothing
            // changes.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }

    @Override
    protected void onError(int id) {
        super.onError(id);
        // stopLoading undoes the increment from onLoadMore so the failed page can be requested
        // again. Its guard keeps pageIndex at 1 or above.
        stopLoading(false);
    }

    @Override
    protected void onFailure(int id) {
        super.onFailure(id);
        // BaseActivity.dispatchError calls onError, which already rolled pageIndex back, just
        // before this; the list is requested again 3 s later with that pageIndex.
        listView.postDelayed(() -> loadCommodityList(), 3000);
    }
}
