/*
 * Shows the platform-coin earnings list (adapter type 1) inside AccountDetailActivity. The adapter
 * reads the activity's shared dataList, and pull-to-refresh and load-more are both forwarded to
 * the activity. The activity then calls onLoadFinished to stop the indicators. The host must be an
 * AccountDetailActivity because of the cast in onCreateView.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import util.DateUtils;

import adapter.AccountAdapter;

import com.prisavan.R;
import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.view.xlist.XListView;

/***
 * 我的-账户平台币明细
 * 平台币获得
 */
public class AccountAllFragment extends Fragment implements XListView.XListViewListener {

    private AccountDetailActivity activity;
    private View rootView;
    public XListView listView;
    public AccountAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cast ties this fragment to AccountDetailActivity; its dataList and loading methods are
        // used below.
        activity = (AccountDetailActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account, null);
        initListView();
        return rootView;
    }

    /**
     * 初始化listView的控件
     */
    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.id_list_view);
        // 设置可上滑、可下拉
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // 设置监听
        listView.setXListViewListener(this);
        // Keeps an existing adapter when the view is recreated, so the same list binding is
        // reused.
        if (adapter == null)
            adapter = new AccountAdapter(getActivity(), activity.dataList, 1);    //这里第3个参数type为1，代表平台获得。
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Re-enables load-more on refresh, in case an earlier load turned it off.
        listView.setPullLoadEnable(true);
        activity.onRefresh();
    }

    @Override
    public void onLoadMore() {
        activity.loadMore();
    }


    /**
     * false不刷新时间
     * true刷新时间
     *
     * @param update
     */
    public void onLoadFinished(boolean update) {
        // Both indicators are stopped, because either a refresh or a load-more may have triggered
        // the call.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (update) {
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

}
