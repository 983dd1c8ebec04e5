/*
 * Shows the user's question-bank study records for one course as two paged lists, finished (state
 * "2", the default) and in progress (state "1"), in one XListView. Tapping a tab label goes
 * through switchState, which resets that tab's list and page and then calls loadRecords.
 * Pull-to-refresh and load-more adjust the current tab's page counter before calling loadRecords
 * too. A successful reply is parsed into historyData and passed through uiHandler to
 * handleMessage, which calls showRecords to merge the page into the current tab's list. The shared
 * fields state, the two page counters, needReload and historyData tie these steps together, so
 * they must be changed together.
 */
package com.prisavan.activities;

import adapter.StudyHistoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.MockExamLauncher;
import util.HttpRequestHelper;
import util.ViewClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.QuestionBankStudyHistoryData;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBankStudyHistoryActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Next page index to request for each tab, counted from 1; onLoadMore raises it, and onRefresh
     * and switchState put it back to 1.
     */
    private int continuePage = 1;  //继续学习
    private int overPage = 1;   //已完成
    /**
     * Selected tab and the value of the "state" request parameter: "2" for finished, "1" for in
     * progress; every branch compares against these two strings.
     */
    private String state = "2"; // 默认完成
    /**
     * Page size sent to the server; a reply with exactly this many records is taken to mean
     * another page may exist.
     */
    private final int pageSize = 10;
    private TextView overLabel, continueLabel;
    private LinearLayout emptyLayout;
    private View overIndicator, continueIndicator;
    private XListView listView;

    /**
     * Records gathered across pages for each tab; the adapter is given the list of the current
     * tab.
     */
    private List<QuestionBankStudyHistoryData.RecordListBean> overRecords, continueRecords;
    /**
     * Latest parsed reply, replaced by each successful request and read by showRecords.
     */
    private QuestionBankStudyHistoryData historyData;
    private StudyHistoryAdapter historyAdapter;
    /**
     * Course whose records are listed; its id is sent as courseid and passed on when a record is
     * opened, so readInit must set it before loadRecords runs.
     */
    public HomeSelectCourse.CourseListBean course;  // 选中的科目
    /**
     * Set by onRefresh so that the next non-empty page-one reply replaces the current tab's list
     * instead of appending to it.
     */
    private boolean needReload;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank_study_history);
        // Views, lists and the adapter must exist before loadRecords, because the reply handler
        // writes to them.
        findViewById();
        readInit();
        loadRecords();
    }

    private void findViewById() {
        overLabel = (TextView) findViewById(R.id.id_ywc);
        continueLabel = (TextView) findViewById(R.id.lbl_continue);
        overIndicator = findViewById(R.id.id_view_over);
        continueIndicator = findViewById(R.id.id_view_no_over);
        emptyLayout = (LinearLayout) findViewById(R.id.history_none_img);
        listView = (XListView) findViewById(R.id.list);
        // Load-more starts enabled; showRecords later turns it on or off from the size of each
        // reply.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        continueRecords = new ArrayList<>();
        overRecords = new ArrayList<>();
        historyAdapter = new StudyHistoryAdapter(this);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view, position, id);
            // The list position is shifted down by one before the lookup, and a null record
            // ignores the tap.
            QuestionBankStudyHistoryData.RecordListBean record = historyAdapter.getRecord(position-1);
            if (record == null) {
                return;
            }
            // On the in-progress tab the tap opens ReportActNew with the record's type, module
            // name, unit and paper ids and the course id, with analysis mode "0" and an empty
            // kpId.
            if ("1".equals(state)) {
                startActivity(new Intent(context, ReportActNew.class)
                        .putExtra("learnType", record.getType())
                        .putExtra("typetitle", record.getModuleName())
                        .putExtra("unitid", record.getUnitId())
                        .putExtra("reportPaperId", record.getPaperid())
                        .putExtra("isAnalysisMode", "0")
                        .putExtra("kpId", "")
                        .putExtra("courseId", course.getId())
                );
            }else {
                // Uses the record read from the adapter above, so it matches the tapped row.
                MockExamLauncher launcher = new MockExamLauncher(QuestionBankStudyHistoryActivity.this,
                        Integer.parseInt(record.getType()), record.getModuleName(), course.getId()).setUnitId(record.getUnitId());
                // On the finished tab the user chooses: confirm resumes the launcher from the
                // record's paper id, cancel starts it anew. record.getType() must be numeric, or
                // Integer.parseInt throws a NumberFormatException.
                showConfirmDialog(null, "是否导入最近一次的学习记录？", getString(R.string.app_confirm), (dialog, v) -> {
                    launcher.resumeFromPaper(record.getPaperid());
                }, getString(R.string.app_cancel), (dialog, v) -> {
                    launcher.start();
                }, true);
            }
        });
        // The finished label selects state "2" and the continue label selects state "1"; each tap
        // reloads from page one, even when that tab is already selected.
        overLabel.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                switchState(true);
            }
        });
        continueLabel.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                switchState(false);
            }
        });
    }

    /**
     * Uses the courseId extra when it is non-null and non-empty, building a course bean that holds
     * only that id; otherwise it falls back to the app-wide current course. categoryId is copied
     * as given and may be null.
     */
    private void readInit(){
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("courseId") != null && !intent.getStringExtra("courseId").equals("")){
                course = new HomeSelectCourse.CourseListBean();
                course.setId(intent.getStringExtra("courseId"));
            }else {
                course = App.getInstance().currentCourse;
            }
            categoryId = intent.getStringExtra("categoryId");
        }
    }

    /**
     * Recolors both labels and indicators for the chosen tab, then clears only that tab's records
     * and page counter before loading page one; the other tab's list is kept but not shown.
     */
    private void switchState(boolean finish){
        if (finish) {
            state = "2";
            overLabel.setTextColor(getResources().getColor(R.color.g5b78e2));
            continueLabel.setTextColor(getResources().getColor(R.color.g676767));
            continueIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            overIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        }else {
            state = "1";
            continueLabel.setTextColor(getResources().getColor(R.color.g5b78e2));
            overLabel.setTextColor(getResources().getColor(R.color.g676767));
            overIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            continueIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (state.equals("2")){
            overRecords.clear();
            overPage = 1;
        }else {
            continueRecords.clear();
            continuePage = 1;
        }
        loadRecords();
    }

    /**
     * Merges historyData into the current tab's list, with the branch chosen by state and that
     * tab's page counter. Example: on the finished tab with overPage 1, a reply of 10 records
     * hides the empty view, clears overRecords if a refresh is pending, appends the 10 and keeps
     * load-more on. A later page of 4 is appended and turns load-more off.
     */
    private void showRecords(){
        // Nothing has been parsed yet, so the views are left as they are.
        if (historyData == null){
            return;
        }
        if (state.equals("2")){
            if (overPage == 1){
                // Only an empty first page shows the empty view; an empty later page just adds
                // nothing, and a null list there adds nothing either.
                if (historyData.getRecordList() == null || historyData.getRecordList().size() == 0){
                    showEmpty(true);
                }else {
                    showEmpty(false);
                    // A refresh replaces the list only once a non-empty first page arrives, and
                    // the flag is reset so that later pages append.
                    if (needReload){
                        needReload = false;
                        overRecords.clear();
                    }
                    overRecords.addAll(historyData.getRecordList());
                    historyAdapter.setRecords(overRecords, state);
                }
            }else {
                // Later pages always show the list, even when they bring no records.
                showEmpty(false);
                if (needReload){
                    needReload = false;
                    overRecords.clear();
                }
                if (historyData.getRecordList() != null){
                    overRecords.addAll(historyData.getRecordList());
                }
                historyAdapter.setRecords(overRecords, state);
            }
        }else {
            // Same steps as the finished branch, applied to continueRecords and continuePage.
            if (continuePage == 1){
                if (historyData.getRecordList() == null || historyData.getRecordList().size() == 0){
                    showEmpty(true);
                }else {
                    showEmpty(false);
                    if (needReload){
                        needReload = false;
                        continueRecords.clear();
                    }
                    continueRecords.addAll(historyData.getRecordList());
                    historyAdapter.setRecords(continueRecords, state);
                }
            }else {
                showEmpty(false);
                if (needReload){
                    needReload = false;
                    continueRecords.clear();
                }
                if (historyData.getRecordList() != null){
                    continueRecords.addAll(historyData.getRecordList());
                }
                historyAdapter.setRecords(continueRecords, state);
            }
        }
        // Load-more is offered only when this reply filled a whole page, e.g. 10 records with
        // pageSize 10; 9 records or a null list mark the last page.
        listView.setPullLoadEnable(historyData.getRecordList() != null && historyData.getRecordList().size() == pageSize);
    }

    /**
     * Swaps the list and the empty placeholder, and passes each visibility change to VdsAgent with
     * the same value.
     */
    private void showEmpty(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
            listView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(listView, View.GONE);
        }else {
            emptyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
            listView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
        }
    }

    // 获取学习记录
    private void loadRecords() {
        // Request parameters; pageindex comes from the counter of the tab that is selected when
        // the request is built.
        HashMap map = new HashMap<>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("uid", App.getUser(context).getUid());
        map.put("courseid", course.getId() + "");
        map.put("state", state);
        map.put("pageindex", state.equals("2") ? overPage + "" : continuePage + "");
        map.put("pagesize", pageSize + "");
        map.put("from", "androidapp");
        // categoryId is put even when readInit left it null.
        map.put("categoryId", categoryId);
        map.put("market", App.market);
        // The tab at request time is captured, so a reply that arrives after the user switched
        // tabs is dropped in parseResponse instead of being merged into the other tab's list.
        final String requestState = state;
        showLoading(true);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/study/getstudyOnMoudle",
                "【考点练习】获取答题记录_按模块",
                map, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        parseResponse((String) o);
                    }

                    public void parseResponse(String strjson) {
                        // A reply for a tab that is no longer selected returns here, before
                        // hideLoading and before historyData is touched.
                        if (!requestState.equals(state)) {
                            return;
                        }
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(strjson);
                            // optInt yields 0 when errcode is absent, so such a reply is treated
                            // as success.
                            int errcode = json.optInt("errcode");
                            String errmsg = json.optString("errmsg");
                            if (errcode == 0) {
                                // The whole reply is mapped into historyData; showRecords is then
                                // reached through uiHandler and handleMessage rather than called
                                // directly.
                                historyData = new Gson().fromJson(json.toString(), QuestionBankStudyHistoryData.class);
                                uiHandler.sendEmptyMessage(0x666666);
                            } else {
                                // A non-zero errcode leaves historyData and both lists unchanged.
                                showErrorMessage(errmsg);
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON only hides the loading indicator and
                            // prints the trace.
                            hideLoading();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failures hide the loader and show the Volley error
                        // text; the lists stay as they were.
                        hideLoading();
                        showRequestError(error.toString());
                    }
                });
    }

    @Override
    protected void handleMessage(Message msg) {
        // Only the message sent after a successful reply is handled here, and it triggers
        // showRecords.
        if (msg.what == 0x666666){
            showRecords();
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts the current tab from page one and sets needReload, so that
        // reply replaces the list rather than appending to it; unlike switchState, the old records
        // stay visible until the reply arrives.
        if (state.equals("2")){
            overPage = 1;
        }else {
            continuePage = 1;
        }
        needReload = true;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page of the current tab; e.g. once pages 1 and 2 have loaded, overPage
        // becomes 3 and showRecords appends that page.
        if (state.equals("2")){
            overPage++;
        }else {
            continuePage++;
        }
        loadRecords();
    }
}
