/*
 * Loads the live lessons for the selected category and current course, then shows them in a child
 * LiveModuleListFragment of type 1. onCreateView sets the title and starts the request.
 * onRequestSuccess parses the whole response into a LiveList and puts the list fragment in the
 * content container. Category and course come from App's shared selection and become empty strings
 * when nothing is selected.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.LiveList;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 直播 tab of the main page: the live lessons of the current course, listed by
 * LiveModuleListFragment.
 */
public class LiveFragmentNew extends BaseFragmentNew {

    /**
     * Tags the list request; onRequestSuccess does not branch on it.
     */
    private static final int REQUEST_LIVE_LIST = 0x1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_new, container, false);
        TextView titleText = (TextView) view.findViewById(R.id.live_new_title_tv);
        titleText.setText("直播");
        // The lesson list goes into this container once loaded.
        FrameLayout contentLayout = (FrameLayout) view.findViewById(R.id.live_new_content_fl);
        contentLayout.removeAllViews();
        loadLiveList();
        return view;
    }

    /** The exam category whose lessons are listed. */
    protected String categoryId() {
        // Empty string when App's homeSelectCourse is null, otherwise its category id as a decimal
        // string.
        return App.getInstance().homeSelectCourse == null ? "" : String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
    }

    private void loadLiveList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("categoryid", categoryId());
        params.put("courseid", App.getInstance().currentCourse == null ? "" : App.getInstance().currentCourse.getId());
        params.put("State", "1");
        // Page 1 with a page size of 1000, so up to 1000 lessons arrive in one response and no
        // further page is ever requested.
        params.put("pageindex", "1");
        params.put("pagesize", "1000");
        postRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, REQUEST_LIVE_LIST, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        LiveList liveList = new Gson().fromJson(response.toString(), LiveList.class);
        // commitAllowingStateLoss lets the transaction go through even when the response arrives
        // after the fragment's state was saved. replace swaps out any list placed by an earlier
        // load.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.live_new_content_fl, LiveModuleListFragment.newInstance(liveList, 1))
                .commitAllowingStateLoss();
    }
}
