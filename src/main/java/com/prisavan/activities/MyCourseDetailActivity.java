/*
 * Shows the modules of one purchased course and decides, for a tapped module, whether to open a
 * video player, save a course selection, offer renewal, list hot papers or enter a study module.
 * onCreate reads the course from the "course" JSON extra and builds the list. Every onResume sends
 * the detail request, which carries request code 65552. onResponse rebuilds the shared details
 * list from the reply and posts message 1, and handleMessage then shows either the list or the
 * empty-tips layout. Click positions index straight into that same details list, so the adapter
 * and the click handler must always see the same entries.
 */
package com.prisavan.activities;

import adapter.CourseDetailAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.CustomDialog;

import util.CourseEntryHelper;
import util.DateUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyCourse;
import com.prisavan.bean.MyCourseDetail;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class MyCourseDetailActivity extends BaseActivity {

    /**
     * Cleared and refilled on every response, handed as-is to the adapter, and indexed by click
     * position in openCourseItem, so the row order and the list order are the same.
     */
    private List<MyCourseDetail> details = new ArrayList<>();
    private TextView titleView;
    /**
     * Deserialized once in onCreate; its course id keys every request, and its category, exam
     * title and unit flag feed every saved selection.
     */
    private MyCourse course;
    private RelativeLayout emptyTipsLayout;

    private RecyclerView recyclerView;
    private CourseDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_course_detail_layout);

        Gson gson = new Gson();
        String strJson = getIntent().getStringExtra("course");

        // The caller must pass the course as JSON under "course"; initViews and requestDetails
        // read its fields at once with no null check.
        course = gson.fromJson(strJson, MyCourse.class);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first load happens here. Each later return to the
        // screen refetches and rebuilds the list.
        loadCourseDetails();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    private void initViews() {
        emptyTipsLayout = findViewById(R.id.tips_ll);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(course.getCourseName());

        recyclerView = findViewById(R.id.my_course_detail_rv);

        adapter = new CourseDetailAdapter(context);

        recyclerView.setLayoutManager(new LinearLayoutManager(MyCourseDetailActivity.this));

        recyclerView.setAdapter(adapter);

        // The listener receives the adapter position, which openCourseItem uses as an index into
        // details; this stays valid because handleMessage gives the adapter that same list.
        adapter.setOnItemClickListener(this::openCourseItem);
    }

    /**
     * Checks run in a fixed order: a "videogoods" type wins whatever the end time; next, a
     * chapter-course title with time left; every other case saves the course with mode 2, then
     * shows the expiry dialog or opens the entry.
     */
    private void openCourseItem(int position) {
        MyCourseDetail detail = details.get(position);

        HomeSelectCourse.CourseListBean course1 = new HomeSelectCourse.CourseListBean();
        List<HomeSelectCourse.CourseListBean> course_items = new ArrayList<>();

        course1.setId(course.getCourseId());
        course1.setTitle(course.getCourseName());
        course_items.add(course1);

        // Only the sign is used below: above zero counts as time left, and zero or less counts as
        // expired.
        long timeMil = DateUtils.timeBetween(DateUtils.now(), detail.getEndTime());

        // Video entries never reach the expiry check, so an expired video entry still opens the
        // player. getType must not be null here.
        if(detail.getType().equals("videogoods")){ // 视频课程
            Intent intent = new Intent(this, PlayIntensiveLectureVideoActivityNew.class);
            intent.putExtra("videoProductID", detail.getMemberSystemId());
            intent.putExtra("courseId", course.getCourseId());
            intent.putExtra("module", detail.getModule());
            this.startActivity(intent);
        } else if(detail.getTitle().contains("章节课") && timeMil > 0) {
            // isShowUnit must be a numeric string; Integer.parseInt throws on anything else,
            // including null.
            SelectSubjectActivity.saveSelectedCourses(context, course_items, course.getCategoryId() + ","+course.getExamTitle() + "," + detail.getModule(), 4, Integer.parseInt(course.getIsShowUnit()));
        } else {
            // This save runs before the expiry split, so expired and live entries both store the
            // bare category id with mode 2.
            SelectSubjectActivity.saveSelectedCourses(context, course_items, course.getCategoryId(), 2, 0);

            if(timeMil <= 0) {
                View cancelUserAccountDialog = View.inflate(context, R.layout.act_mycourse_dialog, null);
                CustomDialog customDialog = new CustomDialog(context, 0, 0, cancelUserAccountDialog, R.style.MyDialogStyle);
                customDialog.show();
                // VdsAgent calls report the UI action to the analytics SDK; the dialog is already
                // shown by the line above.
                VdsAgent.showDialog(customDialog);

                // 关闭弹窗
                customDialog.findViewById(R.id.cancel_tv).setOnClickListener(view -> {
                    VdsAgent.lambdaOnClick(view);
                    customDialog.dismiss();
                });
                // 续费
                customDialog.findViewById(R.id.renew_tv).setOnClickListener(view -> handleRenew(detail, course_items, course1, customDialog, view));

            } else {
                // Reached only with time left. A "热门试卷" title goes to HotPaperActivity with the
                // course id, and any other title goes through CourseEntryHelper.
                if(detail.getTitle().contains("热门试卷")){
                    context.startActivity(new Intent(context,HotPaperActivity.class).putExtra("courseId", course.getCourseId()));
                } else {
                    // 模块跳转
                    CourseEntryHelper moduleTool = new CourseEntryHelper(Integer.parseInt(detail.getModule()), detail.getTitle(), (BaseActivity) context);
                    moduleTool.setCourseId(course.getCourseId());
                    // Same comma-joined key and unit flag as the live chapter-course branch.
                    moduleTool.setCourseInfo(course_items, course.getCategoryId() + ","+course.getExamTitle() + "," + detail.getModule(), Integer.parseInt(course.getIsShowUnit()));
                    moduleTool.open();
                }
            }
        }
    }

    // 续费操作
    private void handleRenew(MyCourseDetail detail,List<HomeSelectCourse.CourseListBean> course_items,HomeSelectCourse.CourseListBean course1,CustomDialog customDialog,View view1) {
        VdsAgent.lambdaOnClick(view1);
        Intent intent = new Intent();

        if(detail.getTitle().contains("章节课")){
            SelectSubjectActivity.saveSelectedCourses(context, course_items, course.getCategoryId(), 1, Integer.parseInt(course.getIsShowUnit()));
        } else {
            int fromId = 0;
            if(detail.getTitle().contains("考前押题")){
                fromId = 1; // 考前押题
            } else if(detail.getTitle().contains("高频题库") || detail.getTitle().contains("高频考点") || detail.getTitle().contains("高频易错")){
                fromId = 3; // 高频题库

                if(detail.getTitle().contains("高频题库")){
                    // Only "高频题库" sets highBuy. "高频考点" and "高频易错" share fromid 3 without it.
                    intent.putExtra("highBuy",true);
                }
            } else if(detail.getTitle().contains("章节课")){
                fromId = 0; //  章节课
                SelectSubjectActivity.saveSelectedCourses(context, course_items, course.getCategoryId(), 1, Integer.parseInt(course.getIsShowUnit()));
            } else {
                fromId = 2; //  默认
                intent.putExtra("upcoursetag", 1);
            }

            intent.putExtra("module",detail.getModule());
            intent.putExtra("memberSystemid",detail.getMemberSystemId());
            intent.putExtra("fromid",fromId);
            // course1's id was copied from course.getCourseId() in openCourseItem.
            intent.putExtra("courseId",course1.getId());

            intent.setClass(context,SelectServicesActivity.class);
            context.startActivity(intent);

            // 关闭弹窗
            customDialog.dismiss();
        }
    }

    public void loadCourseDetails(){
        // Shows the loading dialog.
        requestDetails(true);
    }

    public void requestDetails(boolean isShowDialog) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("market", App.market);
        params.put("courseId", course.getCourseId());

        // 65552 is the request code that onResponse switches on, so both places must change
        // together.
        sendRequest(App.baseUrl + "/myStudyCenter/findMyCourseDetail", "【我的课程】我的课程详情", params, 65552, isShowDialog, true);
    }

    @Override
    protected void onResponse(String strResult, int requstCode, Object object) throws Exception {
        switch (requstCode) {
            case 65552:
                // Cleared first so each reply replaces the list. If errcode is not 0 the list
                // stays empty and the empty tips show.
                details.clear();

                JSONObject json = new JSONObject(strResult);

                // org.json's optInt returns 0 for a missing key, so a reply without errcode is
                // treated as success.
                if (json.optInt("errcode") == 0) {
                    JSONArray jsonArr = json.optJSONArray("courseList");

                    if (jsonArr != null && jsonArr.length() > 0) {
                        int len = jsonArr.length();
                        for (int cnt = 0; cnt < len; cnt++) {
                            // Each array element is parsed on its own. The local variable shadows
                            // the field, which is why the add goes through this.details.
                            MyCourseDetail details = new Gson().fromJson(jsonArr.get(cnt).toString(), MyCourseDetail.class);
                            this.details.add(details);
                        }
                    } else {
                        details.clear();
                    }
                }
                // Posted on every outcome of this request, so the list or the empty tips always
                // get refreshed.
                handler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The adapter gets the field itself, not a copy, which keeps click indexes aligned
                // with the rows.
                if (details.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
                    adapter.setData(details);
                    emptyTipsLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyTipsLayout, View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
                    emptyTipsLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyTipsLayout, View.VISIBLE);
                }
                break;
        }
    }

}
