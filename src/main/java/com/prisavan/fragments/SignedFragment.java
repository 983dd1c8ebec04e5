/*
 * Lists the user's signed agreements with pull-to-refresh and paging. onCreateView builds the
 * list, and onActivityCreated loads page 1 once the views exist. loadAgreements posts action
 * 65539. handleResponse reads val.pagecount and val.data, turns load-more on or off, and replaces
 * or extends list, then sends message 1 so that handleMessage switches the empty text and hands
 * the list to the adapter. pageIndex is reset by onRefresh, raised by onLoadMore, and rolled back
 * after a failed request.
 */
package com.prisavan.fragments;

import adapter.AgreementAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import util.DateUtils;
import util.LogUtil;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyAgreement;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已签页面
 */

public class SignedFragment extends BaseFragmentNew implements XListView.XListViewListener {
    private XListView listView;
    private AgreementAdapter adapter;
    private TextView emptyText;
    private List<MyAgreement> list = new ArrayList<>();

    /**
     * 1-based page sent as pageCurrent; it is changed before each request and lowered again on
     * failure.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Sent unchanged as the state filter for every request.
     */
    private String state = "1";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInPutstanceState) {
        View v = inflater.inflate(R.layout.signed_fragment_layout, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here, after onCreateView, ensures listView and adapter exist when the response
        // arrives.
        loadAgreements();
    }

    @Override
    protected void handleError(int actionId, int errcode, String errmsg) {
        switch (actionId) {
            // For this action an error is only logged; other actions fall through to the base
            // class.
            case 65539: {
                LogUtil.error(tag, "----ACTIONID_MYSIGNE ----errcode: " + errcode + " errmsg:" + errmsg);
                break;
            }
            default: {
                super.handleError(actionId, errcode, errmsg);
            }
        }
    }

    private void initViews(View v) {
        listView = (XListView) v.findViewById(R.id.signed_lv);
        emptyText = (TextView) v.findViewById(R.id.no_content_tv);

        adapter = new AgreementAdapter(context);
        listView.setAdapter(adapter);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * 加载列表内容
     */
    private void loadAgreements() {
        HashMap<String, String> params = new HashMap<>();
        // Session id and uid come from the stored user info for the hosting activity.
        params.put("sessionid", App.getUserInfo((Context) getActivity()).getSessionid());
        params.put("uid", App.getUserInfo((Context) getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        // The category id of the home selection, converted to a string by concatenation.
        params.put("categoryId", "" + App.getInstance().homeSelectCourse.getCategoryId());
        params.put("state", state);
        params.put("market", App.market);

        postRequest(App.baseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", params, 65539);

    }

    @Override
    public void onRefresh() {
        LogUtil.debug(tag, "我的协议-已签署--下拉刷新开始！");
        pageIndex = 1;
        loadAgreements();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(tag, "我的协议-已签署--上拉加载更多开始！");
        pageIndex++;
        loadAgreements();
    }

    /**
     * 数据加载完毕后，刷新 XListView 状态
     *
     */
    private void refreshListState(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess) {
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onNetworkError(int actionId) {
        // Lowers a page raised by onLoadMore so the same page is retried; page 1 is never lowered.
        super.onNetworkError(actionId);
        if (pageIndex > 1) {
            pageIndex--;
        }
        refreshListState(false);
    }

    @Override
    protected void onRequestError(int actionId) {
        super.onRequestError(actionId);
        if (pageIndex > 1) {
            pageIndex--;
        }
        refreshListState(false);
    }

    @Override
    protected void handleResponse(JSONObject response, int actionId) throws Exception {
        // The base handling runs for every action before the list indicators are stopped.
        super.handleResponse(response, actionId);
        refreshListState(true);
        switch (actionId) {
            case 65539: {
                // getJSONObject throws when "val" is missing, and the exception leaves this
                // method. A missing pagecount gives 0, which turns load-more off.
                int pagecount = response.getJSONObject("val").optInt("pagecount");
                // Load-more stays on only while pages remain: page 1 of 3 enables it, 3 of 3
                // disables it.
                if (pageIndex >= 1 && pageIndex < pagecount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray jar = response.getJSONObject("val").optJSONArray("data");
                if (jar != null && jar.length() > 0) {
                    int size = jar.length();
                    // Page 1 replaces the list; later pages append to it.
                    if (1 == pageIndex) {
                        list.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        Gson gson = new Gson();
                        MyAgreement agreement = gson.fromJson(jar.optJSONObject(i).toString(), MyAgreement.class);
                        list.add(agreement);
                    }
                } else {
                    // An empty or missing data array clears the whole list, even when a later page
                    // was requested.
                    list.clear();
                }

                // The view update happens in handleMessage through message 1.
                handler.sendEmptyMessage(1);
                break;
            }
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // When the list is empty, the adapter is given the empty list and the empty text is
                // shown.
                if (list.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyText, View.GONE);
                    adapter.setData(list);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyText, View.VISIBLE);
                    adapter.setData(list);
                }
                break;
            }
        }
    }
}
