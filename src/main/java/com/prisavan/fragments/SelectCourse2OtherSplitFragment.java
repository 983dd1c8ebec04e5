/*
 * Shows a paged, pull-to-refresh list of course goods for one fixed category. onCreateView
 * inflates the layout, initViews wires the list and sets the category, and requestGoods posts a
 * page request under action id 2305. handleResponse works out the page count, turns load-more on
 * or off, and replaces or extends goods. It then sends message 1 through the inherited handler so
 * that handleMessage passes the list to the adapter. pageIndex is shared state: onRefresh sets it
 * to 1, onLoadMore raises it before the request, and both error callbacks lower it again so a
 * failed page can be retried.
 */
package com.prisavan.fragments;

import adapter.CourseGoodAdapter2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import util.DateUtils;
import util.LogUtil;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CourseGood;
import com.prisavan.view.StatusBarHeightView;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourse2OtherSplitFragment extends BaseFragmentNew implements View.OnClickListener, XListView.XListViewListener {
    private View rootView;
    private RelativeLayout titleBar;
    private StatusBarHeightView backgroundView;

    private RelativeLayout networkLayout;
    private XListView listView;
    /**
     * Static, so the value written by the most recently created instance in onCreate is visible
     * from every instance.
     */
    public static boolean isFirstIn = false;
    /**
     * 1-based page sent with the next request; it is changed before the request is posted and
     * rolled back on failure.
     */
    private int pageIndex = 1;
    /**
     * Derived in handleResponse from the server's "count"; it decides whether load-more stays
     * enabled.
     */
    private int pageCount;
    /**
     * Page size sent to the server and also used as the divisor when pageCount is computed, so the
     * two must stay equal.
     */
    private int pageSize = 8;
    private CourseGoodAdapter2 adapter;
    /**
     * Accumulates goods across pages and is handed to the adapter as the same list instance each
     * time.
     */
    private List<CourseGood> goods = new ArrayList<>();
    /**
     * 是否是推荐商品列表
     */
    private String isRecommend = "0";
    /**
     * 是否首页推荐商品
     */
    private String isHomePage = "0";
    /**
     * Whether this is null decides if a categoryId parameter is sent and which response shape
     * handleResponse parses.
     */
    private String categoryId = "";
    private String keyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before requestGoods, because the response path uses listView, adapter
        // and networkLayout.
        rootView = inflater.inflate(R.layout.choosecourse2_othersplit_fragment_layout, container, false);
        initViews();
        requestGoods();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the flag that newInstance stored; Bundle.getBoolean yields false when the key
            // is absent.
            isFirstIn = getArguments().getBoolean("firstIn");
        }
    }

    private void initViews() {
        titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar_rl);
        backgroundView = (StatusBarHeightView) rootView.findViewById(R.id.main_view_background);
        listView = (XListView) rootView.findViewById(R.id.course_split_xlv);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        titleBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(titleBar, View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(backgroundView, View.VISIBLE);
        // The fixed, non-null value makes handleResponse take the flat-list branch.
        categoryId = "1183";
        adapter = new CourseGoodAdapter2(context);
        listView.setAdapter(adapter);
        // The list shows the no_data view whenever the adapter reports no rows.
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * Passes the flag through the arguments bundle so that onCreate can read it back.
     */
    public static SelectCourse2OtherSplitFragment newInstance(boolean isFirstIn) {
        SelectCourse2OtherSplitFragment fragment = new SelectCourse2OtherSplitFragment();
        Bundle args = new Bundle();
        args.putBoolean("firstIn", isFirstIn);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 按网络访问结果，设置网络布局的显示与隐藏
     *
     * @param netWorkResult 网络访问是否成功：true 隐藏； false 显示
     */
    private void setNetworkLayoutVisible(boolean netWorkResult) {
        if (netWorkResult) {
            networkLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(networkLayout, View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(networkLayout, View.VISIBLE);
        }
    }

    /**
     * Sends the current pageIndex, so callers must set pageIndex before calling; the response is
     * routed back by action id 2305.
     */
    private void requestGoods() {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("market", App.market);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));

        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
        params.put("isRecommend", isRecommend);
        params.put("uid", App.getUserInfo(context).getUid());
        postRequest(App.baseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params,
                2305);

    }

    @Override
    protected void handleResponse(JSONObject jsonObject, int actionId) {
        // List indicators and the network layout are reset for every response, before the action
        // id is checked.
        refreshListState(true);
        setNetworkLayoutVisible(true);
        if (actionId == 2305) {
            try {
                // optInt yields 0 when "count" is missing.
                int total = jsonObject.optInt("count");
                if (total > 0) {
                    // Ceiling division: total 17 with pageSize 8 gives 17/8 + 1 = 3 pages; total
                    // 16 gives exactly 2.
                    pageCount = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
                } else {
                    // A count of 0 gives 0/8 + 1 = 1 page, so load-more is turned off on the first
                    // page.
                    pageCount = total / pageSize + 1;
                }
                // Load-more stays on only while pages remain: pageIndex 2 of 3 enables it, 3 of 3
                // disables it.
                if (pageIndex >= 1 && pageIndex < pageCount) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                JSONArray array = jsonObject.optJSONArray("commodityList");
                if (array != null && array.length() > 0) {
                    // Page 1 replaces the list; later pages append to it.
                    if (1 == pageIndex) {
                        goods.clear();
                    }
                    // Without a category, each array element wraps its goods in a nested "jArray"
                    // that is flattened into goods; otherwise each element is a good itself.
                    if (categoryId == null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONArray jArray = ((JSONObject) array.get(i)).getJSONArray("jArray");
                            for (int j = 0; j < jArray.length(); j++) {
                                Gson gson = new Gson();
                                CourseGood good = gson.fromJson(jArray.optJSONObject(j).toString(), CourseGood.class);
                                goods.add(good);
                            }
                        }
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            CourseGood good = gson.fromJson(array.optJSONObject(i).toString(), CourseGood.class);
                            goods.add(good);
                        }
                    }
                } else {
                    // An empty or missing array clears the list whatever the page, so the adapter
                    // then shows nothing.
                    goods.clear();
                }

                // The adapter is updated from handleMessage rather than here.
                handler.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1: {
                adapter.setData(goods);

                break;
            }
            default:
                break;
        }
    }

    /**
     * 数据加载完毕后，刷新 XListView 状态
     *
     * @param isSuccess 网络访问是否成功
     */
    private void refreshListState(boolean isSuccess) {
        // Both indicators are stopped, because either a refresh or a load-more may have started
        // the request.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess) {
            // The refresh timestamp is updated only on success.
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onNetworkError(int actionId) {
        // Undoes the increment from onLoadMore so the same page is asked for again; for example, a
        // failed load of page 3 leaves pageIndex at 2. Page 1 is never lowered.
        if (pageIndex > 1) {
            pageIndex--;
        }
        refreshListState(false);
        setNetworkLayoutVisible(false);
        showNetworkError();
    }

    @Override
    protected void onRequestError(int actionId) {
        // Same rollback as for network errors, then the retry layout is shown.
        if (pageIndex > 1) {
            pageIndex--;
        }
        refreshListState(false);
        setNetworkLayoutVisible(false);
        showNetworkError();
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(tag, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        requestGoods();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(tag, "课程商品----上拉加载更多开始！");
        // Raised before the request; the error callbacks undo it if the request fails.
        pageIndex++;
        requestGoods();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.no_network_refresh: {
                // A retry reloads the list from the first page.
                pageIndex = 1;
                requestGoods();
                break;
            }
        }
    }
}
