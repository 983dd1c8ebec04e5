/*
 * Lists the user's notes for one course, ten per page, with pull-to-refresh and pull-to-load-more,
 * and opens an exam screen for a tapped note's unit. initCourse picks the course from the
 * "courseId" extra or from the app's current course, and initViews requests page 1. Each response
 * appends its page to the notes list. onRefresh clears that list and resets to page 1, while
 * onLoadMore only bumps the page. Network errors and failed requests just stop the list's loading
 * indicators.
 */
package com.prisavan.activities;

import adapter.NotesAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import util.MockExamLauncher;
import util.DateUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyNotesData;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyNotesActivity extends BaseActivity implements XListView.XListViewListener {
    private XListView listView;
    private NotesAdapter adapter;
    //页码
    private int pageIndex = 1;
    /**
     * Holds every page loaded since the last refresh. The adapter is given this same list, and it
     * is cleared only in onRefresh.
     */
    private  List<MyNotesData.NotesListBean> notes;
    /**
     * Latest parsed page, read by the UI runnable posted from onResponse.
     */
    private MyNotesData notesData;
    /**选中科目**/
    public HomeSelectCourse.CourseListBean selectedCourse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        initCourse();
        initViews();
    }

    /**
     * A non-empty "courseId" extra produces a bean holding only the id. Otherwise the app's
     * current course is used, which may be null, and requests then go out without a course filter.
     */
    private void initCourse(){
        Intent intent = getIntent();
        if (intent!=null){
            if(intent.getStringExtra("courseId")!=null && !intent.getStringExtra("courseId").equals("")){
                selectedCourse = new HomeSelectCourse.CourseListBean();
                selectedCourse.setId(intent.getStringExtra("courseId"));
            }else {
                selectedCourse = App.getInstance().currentCourse;
            }
        }
    }

    @Override
    protected void onNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        // Ends both refresh and load-more spinners without stamping a refresh time.
        finishLoading(false);
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        finishLoading(false);
    }

    private void initViews(){
        notes = new ArrayList<>();
        listView = (XListView) findViewById(R.id.id_list_view);
        listView.setEmptyView(findViewById(R.id.select_unit_no_data_img_layout)); // 无数据时显示的布局
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        //设置适配器
        adapter = new NotesAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /** listView点击事件 adapterview上点击发生时
             * 该回调被调用 view adapterview中视图提供一个视图，在该视图中点击发  生
             * position 调用adapter的getView（）返回的view的异位。
             * ID 要将在指定位置的项的行ID
             */
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                //考试
                MockExamLauncher launch;
                // Positions include the list's header row, so position 1 maps to notes[0]. Without
                // a selected course an empty course id is passed.
                launch = new MockExamLauncher(MyNotesActivity.this, Integer.parseInt("13"), "我的笔记", selectedCourse != null ? selectedCourse.getId() : "", "",notes.get(position-1).getUnitid());
                launch.setFrom("www");
                launch.setType("2");
                launch.launch();
            }
        });
        requestNotes();
    }

    /**
     * 我的笔记请求
     */
    private void requestNotes() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // The request filters by selectedCourse, the same course used when launching exams.
        if(selectedCourse!=null){
            params.put("courseId", selectedCourse.getId());
        }
        // Page size 10 matches the check in onResponse: a full page keeps load-more on. For 23
        // notes, pages of 10, 10 and 3 arrive, and the third turns load-more off.
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize","10");
        params.put("from", "www");
        // Request code 0 is the one onResponse handles.
        sendRequest(App.baseUrl+"/study/findNotesLists", "【考试与课程】获取我的笔记_模块", params,0);
    }

    @Override
    protected void onResponse(String strResult, int requstCode) throws Exception {
        super.onResponse(strResult, requstCode);
        if(requstCode==0){
            // Spinners stop and the time is stamped before parsing, so a parse failure still
            // leaves the list idle.
            finishLoading(true);
            notesData = new Gson().fromJson(strResult,MyNotesData.class);
            // List and adapter changes run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (notesData!=null){
                        if (notesData.getNotesList()!=null){
                            // Appends the page. Only onRefresh empties the list first, so a
                            // load-more adds below the earlier pages.
                            notes.addAll(notesData.getNotesList());
                            if(notesData.getNotesList().size()==10) {
                                listView.setPullLoadEnable(true);
                            }else{
                                listView.setPullLoadEnable(false);
                            }
                            adapter.setData(notes);
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Re-enabled because a short last page may have turned it off.
        listView.setPullLoadEnable(true);
        notes.clear();
       pageIndex = 1;
        requestNotes();
    }

    @Override
    public void onLoadMore() {
       // The next page is appended to the notes already held. No earlier page is reloaded.
       pageIndex ++;
        requestNotes();
    }

    //刷新方法
    public void finishLoading(boolean b){
        // b is true only from a successful response, the only case that updates the shown refresh
        // time.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (b){
            listView.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }
}
