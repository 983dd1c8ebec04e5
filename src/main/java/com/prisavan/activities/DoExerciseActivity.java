/*
 * Shows a course's practice modules and the user's study totals. initViews binds the views,
 * attaches an empty adapter, sets the title from "courseName" and calls loadData. loadData posts
 * two requests, each tagged with its own request code. onRequestSuccess parses each response into
 * fields according to its code and sends a handler message with that same code. handleMessage then
 * fills the module list or the two total views. Each path writes and reads only its own fields, so
 * neither result depends on the other. Tapping a module passes its id and module to
 * CourseEntryHelper.
 */
package com.prisavan.activities;

import adapter.ExerciseListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import util.CourseEntryHelper;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.DoExercise;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoExerciseActivity extends BaseActivity {
    private TextView titleTv; // 标题
    private TextView questionNumTv; //刷题数
    private TextView correctRateTv; //正确率
    private MyListView listView; //模块列表
    private ExerciseListAdapter adapter;
    private List<DoExercise> exercises; //模块列表数据
    private String totalPracticeNum,totalAccuracy; //学习记录数据-总练习量，总正确率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_exercise);
        initViews();
    }

    private void initViews()
    {
        titleTv =(TextView)findViewById(R.id.title_tv);
        questionNumTv =(TextView)findViewById(R.id.questionNum_tv);
        correctRateTv =(TextView)findViewById(R.id.CorrectRate_tv);
        listView = findViewById(R.id.listview);
        // The adapter is attached empty; its data arrives later through fillExerciseList.
        adapter = new ExerciseListAdapter(context); // 创建适配器
        listView.setAdapter(adapter); // 记录展示区域加载适配器对象

        Intent intent =this.getIntent();
        titleTv.setText(intent.getStringExtra("courseName")); //标题显示课程名称
        //请求获得数据
        loadData();
    }

    // 加载课程
    private void loadData()
    {
        Map<String, String> param = new HashMap<String, String>();
        // 绑定参数
        param.put("sessionid", App.getUser(context).getSessionid());
        param.put("uid", App.getUser(context).getUid());
        // Both requests take the course id from the same "courseId" extra, but this one sends it
        // as "courseId" and the second as "courseid".
        param.put("courseId", getIntent().getStringExtra("courseId"));
        postRequest(
                App.baseUrl + "/study/getBrushProblemModule",
                "【考试与课程】获取班型_刷题模块",
                param,
                BRUSHPROBLEMMODULE_REQUEST_TAG); //备注，获取班型
        Map<String, String> param1 = new HashMap<String, String>();
        param1.put("sessionid", App.getUser(context).getSessionid());
        param1.put("uid", App.getUser(context).getUid());
        param1.put("courseid", getIntent().getStringExtra("courseId"));
        param1.put("categoryid", getIntent().getStringExtra("categoryId"));
        // type, day and from are fixed values sent as-is with every request.
        param1.put("type", "2");
        param1.put("day", "30");
        param1.put("from", "androidapp");
        // This assumes App.getInstance().homeSelectCourse is already set before this screen opens; a
        // null template throws here, before the second request is sent.
        param1.put("templateId", String.valueOf(App.getInstance().homeSelectCourse.getTemplateId()));
        postRequest(
                App.baseUrl + "/study/getStudyRecord",
                "【新官网学习中心】获取学习记录",
                param1,
                GET_DAILYANSWER_CARD); //备注，获取学习记录

    }

    /**
     * Both codes are used as request codes and as handler message what values, so they must stay
     * distinct from each other and from any other message the handler receives.
     */
    final static int GET_DAILYANSWER_CARD = 0x606606;  //备注，获取学习记录
    final static int BRUSHPROBLEMMODULE_REQUEST_TAG = 0x606600;

    @Override
    protected void onRequestSuccess(JSONObject jsonObject, int requestCode) {
        super.onRequestSuccess(jsonObject, requestCode);
        JSONArray array;
        switch (requestCode) {
            case BRUSHPROBLEMMODULE_REQUEST_TAG:   //备注，获取班型_刷题模块
                try {
                    if (jsonObject.optInt("errcode") == 0) {
                        array = jsonObject.optJSONArray("moduleLists");
                        // The list is rebuilt only on errcode 0; otherwise exercises keeps its
                        // previous value (null at first), and fillExerciseList then does nothing.
                        // The handler message is sent either way.
                        exercises=new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is parsed on its own. A missing "moduleLists"
                            // array makes array.length() throw; the catch then leaves exercises as
                            // the empty list created just above.
                            DoExercise exercise = new Gson().fromJson(array.optJSONObject(i).toString(), DoExercise.class);
                            exercises.add(exercise);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                handler.sendEmptyMessage(BRUSHPROBLEMMODULE_REQUEST_TAG);
                break;

            case GET_DAILYANSWER_CARD:
            {
                try
                {
                    if (jsonObject.optInt("errcode") == 0){
                        // optString yields "" for a missing key, so an absent total shows as blank
                        // text.
                        totalPracticeNum=jsonObject.optString("totalShuatiNum");
                        totalAccuracy=jsonObject.optString("totalAccuracy");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The message is sent even when errcode is non-zero, in which case the fields keep
                // their earlier values.
                handler.sendEmptyMessage(GET_DAILYANSWER_CARD);
            }

        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case BRUSHPROBLEMMODULE_REQUEST_TAG:   //备注，获取班型_刷题模块
                fillExerciseList();
                break;
            case GET_DAILYANSWER_CARD:  //备注，获取学习记录
                // Both text views are set from the fields written in onRequestSuccess just before
                // this message was sent.
                questionNumTv.setText(totalPracticeNum);
                correctRateTv.setText(totalAccuracy);
                break;
        }
    }

    // 根据返回的任务数据填充到listview中
    private void fillExerciseList() {
        // A null or empty list leaves the adapter and the click listener untouched.
        if (exercises != null && exercises.size() > 0) {
            adapter.setData(exercises);  // 填充数据

            // 增加监听事件
            listView.setOnItemClickListener((parent, view, position, id) -> {
                VdsAgent.lambdaOnItemClick(parent, view, position, id);
                // 进入所选模块
                new CourseEntryHelper(exercises.get(position).getId(),exercises.get(position).getModule(), DoExerciseActivity.this).start();

            });
        }
    }

    @Override
    public void refresh() {
        // Only delegates to BaseActivity; this screen adds no refresh logic.
        super.refresh();
    }


}
