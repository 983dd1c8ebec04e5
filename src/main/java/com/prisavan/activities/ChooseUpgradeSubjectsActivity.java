/*
 * Lists the courses of an exam so that the user can pick upgrade subjects, then opens
 * SelectServicesActivity for each marked course. The exam id is an int extra; when it is 0 the
 * category id of App's homeSelectCourse is used instead. loadData sends findCourceByExamId through
 * BaseActivity's sendRequest with code 1824, and handleJsonResponse builds mList, marks the
 * current course and posts message 1. handleMessage for message 1 attaches a CourseGridAdapter
 * over mList, and the upgrade button reads the marked items from that adapter.
 */
package com.prisavan.activities;

import adapter.CourseGridAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import util.ListUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SelectCourseGridData;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseUpgradeSubjectsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener { 
    /**
     * Rebuilt in each loadData call and filled only by a successful response.
     */
    List<SelectCourseGridData> mList;
    private ListView chooseUpgradeSubLV;
    private CourseGridAdapter selectCourseAdapter;
    private TextView upgradeTV;
    private int examid;//考试id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_upgrade_subjects);
        readIntentData(getIntent());
        initViews();
    }
    private void readIntentData(Intent mIntent) {
        examid = mIntent.getIntExtra("examId",0);
        // getIntExtra returns 0 when the extra is missing; the fallback then needs App's
        // homeSelectCourse to be non-null.
        if(examid==0){
            examid= App.getInstance().homeSelectCourse.getCategoryId();
        }
    }
    private void initViews() {
        chooseUpgradeSubLV = (ListView) findViewById(R.id.upgrade_subject_lv);
        upgradeTV= (TextView) findViewById(R.id.upgrade_subject_tv);
        upgradeTV.setOnClickListener(this); 
        loadData();
    }
    /**
     * 加载数据
     */
    public void loadData() {
        // A fresh list for each load keeps a new response from adding to old entries.
        mList = new ArrayList<SelectCourseGridData>();
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUserInfo(this).getSessionid());
        map.put("examId", String.valueOf(examid));
        map.put("uid", App.getUserInfo((Context) ChooseUpgradeSubjectsActivity.this).getUid());
        // Code 1824 brings the response back to the matching case in handleJsonResponse.
        sendRequest(App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", map,
                1824);
    }
    
    @Override
    protected void handleJsonResponse(JSONObject s, int requestCode) {
    	super.handleJsonResponse(s, requestCode);
        switch (requestCode) {
            case 1824:
                try {
                    if (s.optInt("errcode") == 0) {
                        JSONArray jsonArray = s.getJSONArray("courseList");

                        for (int i = 0; i < jsonArray.length(); i++) {
                        	JSONObject obj = jsonArray.getJSONObject(i);
                            // Each element is read twice: Gson maps it to the bean, and its "id"
                            // string is read for the comparison below.
                            SelectCourseGridData gridData = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), SelectCourseGridData.class);
                            String  id = obj.getString("id");
                            // Only the course matching App's currentCourse starts marked, so
                            // currentCourse must be set.
                            if (id.equals(App.getInstance().currentCourse.getId())){
                            	//标记当前已选的课程
                            	gridData.setState(true);
                            }
                            	mList.add(gridData);
                        }
                        // Posted only after the whole loop completes; a JSONException stops the
                        // loop and nothing is posted.
                        handler.obtainMessage(1).sendToTarget();
                    }
                } catch (JSONException json_e) {
                    json_e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                selectCourseAdapter = new CourseGridAdapter(mList,
                        ChooseUpgradeSubjectsActivity.this);
                chooseUpgradeSubLV.setAdapter(selectCourseAdapter);
                chooseUpgradeSubLV.setOnItemClickListener(this);
                break;
        }
    }
   
    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int vId = v.getId();
        if (vId == R.id.upgrade_subject_tv) { 
            // Shows a toast when no adapter exists yet or it has no items.
            if (ListUtils.isNull(selectCourseAdapter) 
                		|| selectCourseAdapter.getItems().size() <= 0) {
                showToast("选择为空，请重新选择");
            } else {
                // Starts one SelectServicesActivity for each marked item: if three items have
                // states false, true, true, two screens open, and none open when nothing is
                // marked.
                for (int i = 0; i < selectCourseAdapter.getItems().size(); i++) {
                    if (selectCourseAdapter.getItems().get(i).isState()) {
                        Intent sIntent = new Intent(
                                ChooseUpgradeSubjectsActivity.this,
                                SelectServicesActivity.class);
                        String sId = String.valueOf(selectCourseAdapter
                                .getItems().get(i).getId());
                        // Each screen gets the marked item's id, the current course id, and fromid
                        // and upcoursetag both set to 1.
                        sIntent.putExtra("fromid", 1);
                        sIntent.putExtra("memberSystemid", sId);
                        sIntent.putExtra("courseId", App.getInstance().currentCourse.getId());
                        sIntent.putExtra("upcoursetag", 1);
                        startActivity(sIntent); 
                    }
                } 
            }
        }
    }
    @Override
    public void applyStatusBarStyle() {
        super.applyStatusBarStyle();
    }
    
    @Instrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) { 
        // A row tap is only reported to VdsAgent here.
        VdsAgent.onItemClick(this, parent, view, position, id);
    }
    
}
