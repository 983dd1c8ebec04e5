/*
 * Shows exam categories loaded from the server so the user can pick one and go on to MainActivity
 * with it. onCreate reads the class type and the back-button and tip flags, then loadExams starts
 * the fetch. On success renderExams fills the list, marks the entry matching the saved course
 * category and shows a tip dialog if one was requested. Clicks from the exam adapter callback and
 * from the static list both open MainActivity with the exam id, the class type and a position.
 */
package com.prisavan.activities;

import adapter.ExamCategoryTwoAdapter;
import adapter.ExamTwoView;
import adapter.StringArrayAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import dialog.CustomDialog;

import util.HttpRequestHelper;
import util.LoginChecker;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.ListViewForScrollView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于选择考试
 */
public class SelectExaminTwoActivity extends BaseActivity implements ExamTwoView.ExamTwoCallback {
    private ImageView goBackIcon;
    private int classType;

    /**
     * 考试分类数据数组
     */
    private List<ExamByCategory> examList = new ArrayList<>();
    /**
     * Set by renderExams to the entry matching the saved course category; onExamItemClick reads
     * its id, so it must be set before any click.
     */
    public ExamByCategory.ExamListBean selectedExam = null;
    private ExamCategoryTwoAdapter examAdapter = null;
    private ListViewForScrollView examListView;
    private boolean isShowGoBack = false; //控制返回按钮是否显示
    private boolean isShowTips = false; //是否弹出引导提示
    private MyScrollView scrollView;

    /**
     * 默认显示的类别名称列表
     */
    private String[] categoryNames = {"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_two_layout);

        // Extras are read before loadExams, which uses isShowGoBack directly and isShowTips
        // through renderExams.
        classType = getIntent().getIntExtra("isClass", 0);
        isShowGoBack = getIntent().getBooleanExtra("isShowGoBack",false);
        isShowTips = getIntent().getBooleanExtra("isShowTips",false);

        loadExams();
    }

    private void loadExams() {
        // The literal holds no comma, so this always calls fetchExamCategories; rendering and the
        // tip dialog come later from the network callback.
        if ("1183".contains(",")) {
            renderExams(null); // 渲染本地硬编码的考试列表
        } else {
            fetchExamCategories(); // 去服务器拉取最新的考试分类
        }
        // The back icon is only ever made visible here; when isShowGoBack is false it keeps its
        // layout visibility.
        goBackIcon=findViewById(R.id.gobcak_iv);
        if(isShowGoBack){
            goBackIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 渲染考试分类列表数据，如果传入的列表有数据，则使用动态考试适配器；如果为空且本地 ID 包含逗号，则使用静态列表适配器
     */
    private void renderExams(List<ExamByCategory> examList) {
        scrollView=findViewById(R.id.myscroll_sv);
        examListView=findViewById(R.id.examin_lv);

        if (examList!=null && examList.size() > 0) {
            for (int i = 0; i < examList.size(); i++) {
                for (int j = 0; j < examList.get(i).getExamList().size(); j++) {
                    // Unlike SelectExaminActivity there is no break and no passed examId, so the
                    // last matching entry across all categories wins.
                    if (App.getInstance().homeSelectCourse != null) {
                        if (examList.get(i).getExamList().get(j).getId().equals(String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()))) {
                            selectedExam = examList.get(i).getExamList().get(j);
                        }
                    }
                }
            }
            // 对应考试布局
            examAdapter = new ExamCategoryTwoAdapter(this, examList);
            examListView.setAdapter(examAdapter);
        }else {
            // Same static-list setup as SelectExaminActivity, but a tap opens MainActivity
            // directly with position 1.
            if ("1183".contains(",")) {
                StringArrayAdapter adapter=new StringArrayAdapter(this,categoryNames);
                examListView.setAdapter(adapter);
                String[] categoryIds = "1183".split(",");
                int selectPos=-1;
                if (App.getInstance().homeSelectCourse != null){
                    if(App.getInstance().homeSelectCourse.getCategoryId()>0){
                        for (int i=0;i<categoryIds.length;i++){
                            if (categoryIds[i].equals(""+App.getInstance().homeSelectCourse.getCategoryId())) {
                                selectPos=i;
                                break;
                            }
                        }
                        if(selectPos>-1 && selectPos<categoryIds.length){
                            adapter.setSelectedPosition(selectPos);
                        }
                    }
                }

                examListView.setOnItemClickListener(
                        (parent, view, position, id) -> {
                            VdsAgent.lambdaOnItemClick(parent, view, position, id);
                            adapter.setSelectedPosition(position);
                            openMainPage(categoryIds[position], 1);
                        }
                );
            }
        }

        scrollView.setOnScrollChangeListener(scrollY -> onScrollChanged(scrollY));
        // The tip dialog follows rendering, so it appears only after data has arrived or the
        // static list is set.
        if(isShowTips){
            showTipDialog();
        }
    }

    /**
     * 监听滚动视图的滚动事件，换算滚动距离（结果未使用）
     */
    private void onScrollChanged(int scrollY) {
        int px2dp= pxToDp(this,dpToPx(this,scrollY));
    }

    /**
     * dp转像素
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 像素转dp
     */
    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // 5 px at density 1.5 is about 3.33, plus 0.5 cast to int gives 3.
        return (int) (px / scale + 0.5f);
    }


    private void openMainPage(String examinId, int position) {
        // MainActivity receives the exam id as examinid, the class type as isClass and the
        // position as isShowUnit.
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.putExtra("examinid", examinId);
        intent.putExtra("isClass", classType);
        intent.putExtra("isShowUnit", position);
        this.context.startActivity(intent);
    }

    private void showTipDialog() {
        View contentView = View.inflate(this.context, R.layout.dialog_select_examin, null);
        // The dialog is built from dialog_select_examin, and its select_em view does nothing but
        // dismiss it.
        Dialog selectDialog = new CustomDialog(this.context, 0, 0, contentView, R.style.MyDialogStyle);
        selectDialog.show();
        VdsAgent.showDialog(selectDialog);
        selectDialog.findViewById(R.id.select_em).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            selectDialog.dismiss();
        });
    }

    /**
     * 拉取所有考试分类数据，并在获取成功后渲染
     */
    public void fetchExamCategories() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        showLoading(false);
        // Same request as in SelectExaminActivity; parsed categories are appended to examList,
        // which is never cleared here.
        HttpRequestHelper.request(context, tag,
                App.baseUrl + "/exam/findExamByCategory",
                "【首页】第一步_分类别输出考试", params, new Response.Listener() {
                    @Override
                    public void onResponse(Object obj) {
                        String response = (String) obj;
                        parseExamResponse(response);
                    }

                    public void parseExamResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when errcode is missing, so such a response counts
                            // as success and industryList must be present.
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                JSONArray industryList = jsonObject.optJSONArray("industryList");
                                ExamByCategory category = new ExamByCategory();
                                for (int i = 0; i < industryList.length(); i++) { //轮询分类json
                                    JSONObject childJson = industryList.optJSONObject(i);
                                    category = new Gson().fromJson(childJson.toString(), ExamByCategory.class);
                                    examList.add(category);
                                }
                                renderExams(examList); //渲染数据
                            } else {
                                // A non-zero errcode shows the network error toast here, the same
                                // message as a failed request.
                                showToast(R.string.network_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // Errors show the toast directly, without posting through the handler.
                        showToast(R.string.network_error);
                    }
                }
        );
    }

    @Override
    public void ensurePermission() {
        super.ensurePermission();
        if (!LoginChecker.check(this, true)) {
            // When the login check fails, LoginChecker.handle is called with a fixed code.
            LoginChecker.handle(this, 0x55000000);
        }
    }

    @Override
    public void onExamItemClick(View view, int position) {
        // Every click uses selectedExam's id whichever row was tapped; position only feeds the
        // isShowUnit extra.
        openMainPage(selectedExam.getId(), position);
    }

    @Override
    public void onItemLongClick(View view) {

    }

}
