/*
 * Requests the module list of one tab type for a course and shows it as a four-column icon grid
 * with an empty message. onCreateView sets up the grid over the shared modules list and calls
 * loadModules, and onRequestSuccess refills that list and toggles the empty text. Subclasses
 * override tabType and tabTitle to reuse the page, and the title also goes into the request's log
 * label. A tapped module either jumps to its push target or opens through CourseEntryHelper with
 * the same course id that was sent to the server.
 */
package com.prisavan.fragments;

import adapter.IconGridAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.CourseEntryHelper;
import util.JumpManager;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网课 tab of the newer templates: the video modules of the course as a grid of entries.
 * Arguments: "categoryId" and "courseId" (-1: the current course). The other module tabs (题库,
 * 学习) are the same page for another tab type.
 */
public class HomeVideoModuleFragment extends BaseFragmentNew {

    private static final int REQUEST_MODULES = 0x1201;

    /**
     * Refilled in place, so the adapter and the click lookup by position always share it.
     */
    private final List<Model> modules = new ArrayList<>();
    private IconGridAdapter adapter;
    private TextView emptyText;

    /** Tab type the server lists the modules of (the main page's tab id). */
    protected int tabType() {
        // Sent as the tabType parameter; subclasses return their own value.
        return 11;
    }

    protected String tabTitle() {
        return "网课";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_tab, container, false);
        TextView titleText = (TextView) view.findViewById(R.id.module_tab_title_tv);
        RecyclerView moduleRecycler = (RecyclerView) view.findViewById(R.id.module_tab_rv);
        emptyText = (TextView) view.findViewById(R.id.module_tab_empty_tv);
        titleText.setText(tabTitle());
        moduleRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new IconGridAdapter(modules);
        adapter.setOnItemClickListener((itemView, position) -> open(modules.get(position)));
        moduleRecycler.setAdapter(adapter);
        loadModules();
        return view;
    }

    private String courseId() {
        int courseId = getArguments() == null ? -1 : getArguments().getInt("courseId", -1);
        // -1 means no course argument was given. For example, 7 becomes "7", and a missing value
        // falls back to the current course's id, or "" when there is none.
        if (courseId != -1) {
            return String.valueOf(courseId);
        }
        return App.getInstance().currentCourse == null ? "" : App.getInstance().currentCourse.getId();
    }

    private String categoryId() {
        String categoryId = getArguments() == null ? null : getArguments().getString("categoryId");
        // Only a missing argument falls back to the home course's category, so an empty-string
        // argument is sent as it is.
        if (categoryId == null && App.getInstance().homeSelectCourse != null) {
            categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
        }
        return categoryId == null ? "" : categoryId;
    }

    private void loadModules() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("categoryId", categoryId());
        params.put("courseId", courseId());
        params.put("tabType", String.valueOf(tabType()));
        params.put("market", App.market);
        postRequest(App.baseUrl + "/index/getTabModuleList", "【" + tabTitle() + "】获取模块列表", params, REQUEST_MODULES, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        // Cleared first, so a response without moduleList leaves an empty grid.
        modules.clear();
        JSONArray list = response.optJSONArray("moduleList");
        if (list != null) {
            Gson gson = new Gson();
            for (int i = 0; i < list.length(); i++) {
                modules.add(gson.fromJson(list.optJSONObject(i).toString(), Model.class));
            }
        }
        adapter.notifyDataSetChanged();
        // Shown whenever the parsed list is empty, which includes a missing moduleList.
        emptyText.setVisibility(modules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(Model model) {
        // A module jumps to its push target when it has a push whose isUrl is anything but "-1",
        // including null.
        if (model.getPush() != null && !"-1".equals(model.getPush().getIsUrl())) {
            JumpManager.getInstance().jump(context, new JumpParam().setGtPush(model.getPush().toString()));
        } else if (getActivity() instanceof BaseActivity) {
            CourseEntryHelper helper = new CourseEntryHelper(model.getModule(), model.getTitle(),
                    model.getModuleType(), model.getLink(), (BaseActivity) getActivity());
            // Uses the same course id as the request, so the module opens for the course it was
            // listed under.
            helper.setCourseId(courseId());
            helper.start();
        }
    }
}
