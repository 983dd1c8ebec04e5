/*
 * Lists the account's referral orders in a pull-to-refresh XListView, ten per page. initViews sets
 * up the list and sends page 1; onRefresh resets pageNo to 1 and onLoadMore raises it, and both
 * call requestOrders with request code 547. The raw reply arrives in onStringResponse, which
 * decodes rows into the shared orders list and updates the adapter and empty view directly.
 * onLoadError steps pageNo back so that a later pull asks for the same page again.
 */
package com.prisavan.activities;

import adapter.CumulativeOrderAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import util.ListUtils;
import util.LogUtil;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FanliOrder;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CumulativeOrderActivity extends BaseActivity implements XListView.XListViewListener {
    private XListView listView;
    private CumulativeOrderAdapter adapter;
    private LinearLayout emptyView;
    /**
     * 1-based page number, sent as pageIndex just as it stands.
     */
    private int pageNo = 1;
    private FanliOrder order=null;
    private FanliOrder.JsonArrayBean currentItem=null;
    /**
     * Holds the rows of every page loaded so far; a reply for page 1 that has rows replaces them,
     * and later pages append.
     */
    private List<FanliOrder.JsonArrayBean> orders = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cumulative_order);
        initViews();
    }

    private void initViews() {
        emptyView = findViewById(R.id.qusheng_ll);
        adapter = new CumulativeOrderAdapter(context);
        listView = findViewById(R.id.order_xlv);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        // Sent only after the listener and adapter are attached, so the reply finds both in place.
        loadData();
    }
    private void loadData() {
        requestOrders();
    }

    public void requestOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid",App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("pageIndex", String.valueOf(pageNo));
        params.put("pageSIze","10");
        params.put("market", App.market);
        // Request code 547 is the code that onStringResponse checks.
        sendRequest(App.baseUrl + "/fanli/recommendOrder", "【推荐有礼】累计推广订单", params, 547);
    }

    @Override
    protected void onStringResponse(String result, int requestCode) throws Exception {
        super.onStringResponse(result, requestCode);
        if (requestCode == 547) {
            // A body that is not a JSON object makes the constructor throw, and the exception
            // leaves the method through its throws clause.
            JSONObject jsonObject = new JSONObject(result);
            // A nonzero errcode leaves the list, the empty view and the load-more state unchanged.
            if (jsonObject.optInt("errcode") == 0) {
                order = new Gson().fromJson(jsonObject.toString(), FanliOrder.class);
                int pageCount=jsonObject.optInt("pageCount");
                JSONArray jsonArray = jsonObject.optJSONArray("jsonArray");
                // pageCount is a total number of pages: with 3 pages, page 2 keeps load-more on
                // and page 3 turns it off.
                if (pageNo >= 1 && pageNo <pageCount ) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                if (jsonArray!=null&&jsonArray.length() > 0) {
                    int length=jsonArray.length();
                    if (1 == pageNo) {
                        orders.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        currentItem = new Gson().fromJson(jsonArray.get(i).toString(), FanliOrder.JsonArrayBean.class);
                        orders.add(currentItem);
                    }
                }else {
                    orders.clear();
                }
                // The empty view follows the whole accumulated list rather than the latest page,
                // and the adapter is given the full list only when the list has rows.
                if (ListUtils.isEmpty(orders)){
                    emptyView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyView, View.GONE);
                    adapter.setData(orders);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(tag, "推广订单--下拉刷新开始！");
        pageNo = 1;
        requestOrders();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(tag, "推广订单--上拉加载更多开始！");
        pageNo ++ ;
        requestOrders();
    }

    @Override
    protected void onLoadError(int requestCode) {
        // On error the page is stepped back once; a pull sends the request again.
        super.onLoadError(requestCode);
        if (pageNo > 1) {
            pageNo--;
        }
    }



    @Override
    public void onBaseCallback() {
        super.onBaseCallback();
    }

}
