/*
 * Lists the users the account has referred, paged into a pull-to-refresh XListView. onCreate reads
 * the account, sets up the list and sends page 1, and onRefresh and onLoadMore set pageNo and send
 * request 1638 again. onJsonResponse decodes each row into the shared customers list and posts
 * message 1638, and handleMessage then gives that list to the adapter. finishRefresh stops the
 * pull states after every reply, and on error it steps pageNo back so the failed page is requested
 * again.
 */
package com.prisavan.activities;

import adapter.CustomerAdapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import util.DateUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.CumulativeCustomer;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 累计推广用户
 */
public class CumulativeCustomerActivity extends BaseActivity implements XListView.XListViewListener {
    private XListView listView;

    private CustomerAdapter adapter;

    /**
     * Holds the rows of all pages loaded so far; a reply for page 1 that has rows replaces them,
     * and later pages append.
     */
    private List<CumulativeCustomer> customers = new ArrayList<>();

    /**
     * 1-based page number sent as pageIndex; onLoadMore raises it before sending, and
     * finishRefresh lowers it after a failed request.
     */
    private int pageNo = 1;

    private int pageSize = 10;

    private Account account;

    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cumulative_customer);
        // Must run before loadData, which reads the uid and session id from the account.
        account = App.getAccount(this);
        initViews();
        loadData();
    }

    private void initViews() {
        listView = findViewById(R.id.cumulative_cutomer_lv);
        adapter = new CustomerAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setEmptyView(findViewById(R.id.no_data));

        // The no_data view registered above as the list's empty view is hidden here until a reply
        // with no rows shows it.
        emptyView = findViewById(R.id.no_data);
        emptyView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyView, View.GONE);
    }

    private void loadData() {
        requestCustomers();
    }

    private void requestCustomers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("pageSize", String.valueOf(pageSize));
        // Keeps the page that is sent at 1 or higher.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        params.put("pageIndex", String.valueOf(pageNo));
        sendRequest(App.baseUrl + "/fanli/recommendUser", "【推荐有礼】累计推广用户", params, 1638);
    }

    private void finishRefresh(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            listView.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        } else if (pageNo > 1) {
            // A failed load-more of page 3 drops pageNo to 2, so the next pull up asks for page 3
            // again.
            pageNo--;
        }
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        finishRefresh(true);
        if (requestCode == 1638) {
            // Despite the variable's name, count is the total number of users, not of pages, so it
            // is compared with the number of rows covered so far.
            int pageCount = jsonObject.optInt("count");
            // With a count of 25 and a pageSize of 10, page 2 covers 20 rows and keeps load-more
            // on, while page 3 covers 30 and turns it off.
            if (pageNo >= 1 && pageNo * pageSize < pageCount) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            JSONArray jsonArray = jsonObject.optJSONArray("jsonArray");
            if (jsonArray != null && jsonArray.length() > 0) {
                if (1 == pageNo) {
                    customers.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    CumulativeCustomer customer = new Gson().fromJson(jsonArray.optJSONObject(i).toString(),
                            CumulativeCustomer.class);
                    customers.add(customer);
                }
            } else {
                // A reply with no rows shows the empty view and leaves the earlier rows in the
                // list.
                emptyView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
            }
            // The adapter is updated in handleMessage rather than here.
            handler.sendEmptyMessage(1638);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == 1638) {
            adapter.setData(customers);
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
