/*
 * Shows the account's paged purchase-and-recharge records in a pull-to-refresh XListView. onCreate
 * reads the account and sends the first request. onRefresh and onLoadMore set pageNo and call
 * requestDetails, whose reply comes back in onJsonResponse under request code 1584. The reply is
 * decoded into the shared details list, and the adapter gets that list later, in handleMessage,
 * through the handler. finishRefresh closes the list's pull states after every reply or error, and
 * on error it undoes the page step so the same page is requested again.
 */
package com.prisavan.activities;

import adapter.ConsumptionDetailAdapter;

import android.os.Bundle;
import android.os.Message;

import util.DateUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.ConsumptionDetail;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费明细
 */
public class ConsumptionDetailsActivity extends BaseActivity implements XListView.XListViewListener {
    private XListView listView;

    private ConsumptionDetailAdapter adapter;

    /**
     * Holds the rows of every page loaded so far; a reply for page 1 that has rows replaces them,
     * and later pages append.
     */
    private List<ConsumptionDetail> details = new ArrayList<>();

    /**
     * 1-based page number sent as pagecurrent; onLoadMore raises it before the request, and
     * finishRefresh lowers it again if that request fails.
     */
    private int pageNo = 1;

    private int pageSize = 10;

    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption_details_activity_layout);
        // Must be set before loadData, because requestDetails reads its uid and session id.
        account = App.getAccount(this);
        initViews();
        loadData();
    }

    private void initViews() {
        listView = findViewById(R.id.consumption_details_lv);
        adapter = new ConsumptionDetailAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setEmptyView(findViewById(R.id.no_data));
    }

    private void loadData() {
        requestDetails();
    }

    private void requestDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // Guards against a page of 0 or below, so the server always gets page 1 or higher.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        params.put("pagecurrent", String.valueOf(pageNo));
        // Request code 1584 is the key that onJsonResponse and handleMessage match on, so changing
        // it means changing all three places.
        sendRequest(App.baseUrl + "/order/buyAndRechargeList", "【我的订单】消费明细列表", params, 1584);
    }

    private void finishRefresh(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            listView.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        } else if (pageNo > 1) {
            pageNo--;
        }
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        // Runs for every request code, so the pull header and footer always stop.
        finishRefresh(true);
        if (requestCode == 1584) {
            int pageCount = jsonObject.optInt("pagecount");
            // Load-more stays on only while pages remain: with a pagecount of 4, page 3 keeps it
            // on and page 4 turns it off.
            if (pageNo >= 1 && pageNo < pageCount) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            JSONArray listJsonArray = jsonObject.optJSONArray("list");
            if (listJsonArray != null && listJsonArray.length() > 0) {
                if (1 == pageNo) {
                    details.clear();
                }
                for (int i = 0; i < listJsonArray.length(); i++) {
                    ConsumptionDetail detail = new Gson().fromJson(listJsonArray.optJSONObject(i).toString(),
                            ConsumptionDetail.class);
                    details.add(detail);
                }
            } else {
                details.clear();
            }
            // The adapter is not touched here; handleMessage hands it the list when message 1584
            // arrives.
            handler.sendEmptyMessage(1584);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == 1584) {
            adapter.setData(details);
        }
    }

    @Override
    protected void onLoadError(int requestCode) {
        finishRefresh(false);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        loadData();
    }

    @Override
    public void onBaseCallback() {
        super.onBaseCallback();
    }

}
