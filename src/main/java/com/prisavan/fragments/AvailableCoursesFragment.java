/*
 * Lists the user's courses for one state taken from the arguments, paged 15 at a time. Refresh and
 * load-more set isRefresh and pageIndex, then requestCourses posts the query with task type 38185.
 * onResponse matches that task type and clears the list on refresh or appends otherwise. It keeps
 * load-more enabled only when a full page of 15 comes back. onResume triggers a refresh at most
 * once per 2000 ms, and tapping the empty image reloads the list.
 */
package com.prisavan.fragments;

import adapter.CourseAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的课程列表，按state区分未过期、已过期、冻结
 */
public class AvailableCoursesFragment extends BaseFragmentNew implements View.OnClickListener, XListView.XListViewListener {

    private XListView listView;
    private CourseAdapter adapter;
    private List<MyVIPCourseData.MyCourseListBean> courseList;
    /**
     * Defaults to 1 when no arguments are set; passed to the adapter.
     */
    private int state = 1;
    /**
     * Zero at first, so the first onResume always refreshes.
     */
    private long lastRefreshTime = 0;
    /**
     * One-based page number sent as pageindex.
     */
    private int pageIndex = 1;
    /**
     * Tells onResponse whether to replace the list (true) or append to it (false).
     */
    private boolean isRefresh = true;

    public static AvailableCoursesFragment newInstance(int state) {
        AvailableCoursesFragment fragment = new AvailableCoursesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_expiredcourse, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_expired_course);
        // 设置可上滑、可下拉
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        view.findViewById(R.id.course_noexpired_none_img).setOnClickListener(this);
        if (courseList == null) {
            courseList = new ArrayList<>();
        }

        if (getArguments() != null) {
            // States 1, 2 and 3 each pick their own empty image; any other state sets no empty
            // view, but that value is still stored.
            if (getArguments().getInt("state", 1) == 1) {
                listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
            } else if (getArguments().getInt("state", 1) == 2) {
                listView.setEmptyView(view.findViewById(R.id.course_expired_none_img));
            } else if (getArguments().getInt("state", 1) == 3) {
                listView.setEmptyView(view.findViewById(R.id.course_freeze_none_img));
            }
            state = getArguments().getInt("state", 1);
        } else {
            listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
        }
        adapter = new CourseAdapter(getActivity(), state, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: resuming 1500 ms after the last refresh skips the reload, while 2500 ms
        // triggers it.
        if ((System.currentTimeMillis() - lastRefreshTime) > 2000) {
            onRefresh();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    private void requestCourses() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        if (getArguments() != null) {
            // The state value is read from the arguments again here rather than from the field;
            // both default to 1.
            map.put("state", "" + getArguments().getInt("state", 1));
        } else {
            map.put("state", "1");
        }
        map.put("categoryId", "1183");
        map.put("pageindex", "" + pageIndex);
        // Page size 15 must match the full-page check in onResponse.
        map.put("pagesize", "15");
        map.put("market", App.market);
        postRequest(App.baseUrl + "/myStudyCenter/findMyCourseLists", "【我的课程】新官网获取我的课程列表", map, 38185);
    }

    @Override
    protected void onResponse(JSONObject result, int taskType) {
        if (taskType == 38185) {
            // Indicators stop whatever errcode the server returns.
            listView.stopRefresh();
            listView.stopLoadMore();
            if (result.optInt("errcode") == 0) {
                // The loading dialog is dismissed only when errcode is 0.
                dismissLoading();
                MyVIPCourseData data = new Gson().fromJson(result.toString(), MyVIPCourseData.class);
                if (data != null) {
                    // On refresh the list is cleared before the new page is added, so page 1
                    // replaces all earlier pages.
                    if (isRefresh) {
                        courseList.clear();
                    }
                    if (data.getMyCourseList() != null && data.getMyCourseList().size() > 0) {
                        courseList.addAll(data.getMyCourseList());
                        // Example: a page of 15 items keeps load-more on, while a page of 9 turns
                        // it off.
                        listView.setPullLoadEnable(data.getMyCourseList().size() == 15);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // The adapter always gets the accumulated list, covering every page loaded so
                    // far.
                    adapter.setData(courseList);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Flags are set before the request because onResponse reads isRefresh when the reply
        // arrives.
        isRefresh = true;
        pageIndex = 1;
        requestCourses();
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        // Moves to the next page before requesting; for example, 1 becomes 2 on the first
        // load-more.
        ++pageIndex;
        requestCourses();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Tapping the empty-state image reloads from page 1.
            case R.id.course_noexpired_none_img:
            case R.id.course_expired_none_img:
            case R.id.course_freeze_none_img:
                onRefresh();
                break;
        }
    }
}
