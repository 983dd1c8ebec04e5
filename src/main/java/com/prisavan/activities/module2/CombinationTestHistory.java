/*
 * Lists the user's generated test papers for one course, ten per page, with pull-to-refresh and
 * load-more, and lets each row start its test or open its report. readIntentExtras sets courseId,
 * typeTitle and modelType. onResume, onRefresh and onLoadMore set pageIndex and call loadTestList.
 * The reply comes back to handleResponse under tag 86803, which posts a message with the same
 * number so handleMessage can give the accumulated list to the adapter. Starting a row with state
 * "1" requests the paper through createPaper and opens QuestionAct with the result; any other
 * state goes through MockExamLauncher.
 */
package com.prisavan.activities.module2;

import adapter.CombinationTestHistoryAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import util.DateUtils;
import util.HttpRequestHelper;
import util.MockExamLauncher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.TestBean;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能组卷历史列表
 */
public class CombinationTestHistory extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {


    /**
     * Adapter whose start and report callbacks give positions that index testBeans directly, so
     * both must hold the same rows in the same order.
     */
    private CombinationTestHistoryAdapter testHistoryAdapter;

    /**
     * Rows from every page loaded so far; null until the first non-empty reply.
     */
    private List<TestBean> testBeans;
    private XListView testHistoryList;
    private TextView titleTv;

    // 分页页码
    private int pageIndex = 1;

    /**
     * Course from the intent; when null or blank, loadTestList sends nothing.
     */
    private String courseId;

    private String typeTitle = "";
    /**
     * Parsed from the string extra modelType: missing or empty gives 0, and non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int modelType;

    /**
     * Details of the row last started, written by onStartClick and sent by createPaper; its reply
     * handler also overwrites testId.
     */
    private String times;
    private String title;
    private String questionNum;
    private String type;
    private String level;
    private String testId;
    private String unitId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_combinationtesthistory);
        readIntentExtras();
        // Nothing is loaded here; onResume, which follows onCreate, makes the first request.
        initListView();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this,view);
        switch (view.getId()) {
            // The title text doubles as the back control.
            case R.id.test_history_tv:
                finish();
                break;
        }
    }

    /**
     * 初始化测试历史列表
     */
    private void initListView() {
        titleTv = (TextView) findViewById(R.id.test_history_tv);
        testHistoryList = (XListView) findViewById(R.id.test_history);
        // no_data is shown in place of the list while the adapter has no items.
        testHistoryList.setEmptyView(findViewById(R.id.no_data));
        testHistoryAdapter = new CombinationTestHistoryAdapter(CombinationTestHistory.this);
        testHistoryList.setAdapter(testHistoryAdapter);
        // Load-more starts enabled; handleResponse turns it on or off after each page.
        testHistoryList.setPullLoadEnable(true);
        testHistoryList.setPullRefreshEnable(true);
        testHistoryList.setXListViewListener(this);
        testHistoryAdapter.setOnTestClickListener(new CombinationTestHistoryAdapter.OnTestClickListener() {
            @Override
            public void onStartClick(int position) {
                // State "1" rows need the paper fetched here before the test opens; the copied
                // details become the parameters of createPaper.
                if (testBeans.get(position).getState().equals("1")) {
                    times = testBeans.get(position).getTimes();
                    title = testBeans.get(position).getTitle();
                    questionNum = testBeans.get(position).getQuestionNum();
                    type = testBeans.get(position).getType();
                    level = testBeans.get(position).getLevel();
                    testId = testBeans.get(position).getId();
                    unitId = testBeans.get(position).getUnitid();
                    createPaper(testBeans.get(position).getPaperid());
                } else {
                    // Other states hand the row's ids and details to MockExamLauncher, with
                    // setTestInfo called before startTest.
                    MockExamLauncher mockExamLauncher = new MockExamLauncher(
                            CombinationTestHistory.this, modelType, typeTitle, courseId, "",
                            testBeans.get(position).getUnitid());
                    times = testBeans.get(position).getTimes();
                    title = testBeans.get(position).getTitle();
                    questionNum = testBeans.get(position).getQuestionNum();
                    type = testBeans.get(position).getType();
                    level = testBeans.get(position).getLevel();
                    testId = testBeans.get(position).getId();
                    unitId = testBeans.get(position).getUnitid();
                    mockExamLauncher.setTestInfo(times, title, questionNum, type, level, testId);
                    mockExamLauncher.startTest(testBeans.get(position).getPaperid());
                }
            }

            @Override
            public void onReportClick(int position) {
                // The report gets the paper id plus the row's details under the same zq-prefixed
                // keys that createPaper passes to QuestionAct.
                Intent intent = new Intent(CombinationTestHistory.this, ReportActNew.class);
                intent.putExtra("reportPaperId", testBeans.get(position).getPaperid());
                intent.putExtra("learnType", String.valueOf(modelType));
                intent.putExtra("unitid", testBeans.get(position).getUnitid());
                intent.putExtra("typetitle", typeTitle);
                intent.putExtra("courseId", courseId);
                intent.putExtra("kpId", "");
                intent.putExtra("isAnalysisMode", "0");
                intent.putExtra("zqId", testBeans.get(position).getId());
                intent.putExtra("zqtimer", testBeans.get(position).getTimes());
                intent.putExtra("zqlevel", testBeans.get(position).getLevel());
                intent.putExtra("zqquestionNum", testBeans.get(position).getQuestionNum());
                intent.putExtra("zqtitle", testBeans.get(position).getTitle());
                intent.putExtra("zqtype", testBeans.get(position).getType());
                startActivity(intent);
            }
        });
        titleTv.setOnClickListener(this);
    }

    /**
     * 读取传递过来的参数
     */
    private void readIntentExtras() {
        courseId = getIntent().getStringExtra("courseId");
        typeTitle = getIntent().getStringExtra("typeTitle");
        // An empty modelType extra is treated like a missing one to avoid parsing "".
        if (getIntent().getStringExtra("modelType") == null || getIntent().getStringExtra("modelType").isEmpty()) {
            modelType = 0;
        } else {
            modelType = Integer.parseInt(getIntent().getStringExtra("modelType"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, for example after a test, starting again from
        // page 1.
        pageIndex = 1;
        loadTestList();
    }

    private void loadTestList() {
        // homeSelectCourse is required because its category id is part of the request; without it,
        // or without courseId, the list keeps its current rows.
        if (courseId == null || "".equals(courseId.trim()) || App.getInstance().homeSelectCourse == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("market", App.market);
        map.put("categoryId", "" + App.getInstance().homeSelectCourse.getCategoryId());
        map.put("courseId", courseId);
        map.put("pageIndex", "" + pageIndex);
        // This page size of 10 is what handleResponse compares against to decide whether more
        // pages may exist.
        map.put("pageSize", "10");
        map.put("isPage", "1");
        request(App.baseUrl + "/study/getPaperList", "【考点练习】获取智能组卷列表", map, 86803);
    }

    @Override
    protected void handleResponse(JSONObject result, int tag) {
        // Replies under other tags fall back to the base class's handling.
        if (tag != 86803) {
            super.handleResponse(result, tag);
        } else {
            JSONArray array = result.optJSONArray("list");
            if (array != null && array.length() > 0) {
                if (testBeans == null) {
                    testBeans = new ArrayList<TestBean>();
                }
                // Page 1 clears before adding, so a refresh replaces the rows and later pages
                // append; for example, 10 rows on page 1 and 4 on page 2 give 14.
                if (pageIndex == 1) {
                    testBeans.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    // optString returns each element's JSON text, which Gson then parses into a
                    // TestBean.
                    testBeans.add(new Gson().fromJson(array.optString(i), TestBean.class));
                }
            }

            // With no rows at all, load-more is disabled and no message is posted. An empty reply
            // on page 1 after earlier rows does not clear testBeans, so those rows are posted
            // again.
            if (testBeans == null || testBeans.size() <= 0) {
                testHistoryList.setPullLoadEnable(false);
            } else {
                // Posting to the handler sends the adapter update through handleMessage, reusing
                // 86803 as the message code.
                handler.obtainMessage(86803).sendToTarget();;
                // This compares the last page, not the whole accumulated list. A full page of 10
                // items keeps load-more on.
                testHistoryList.setPullLoadEnable(array != null && array.length() == 10);
            }
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what != 86803) {
            super.handleMessage(msg);
        } else {
            // The adapter receives the whole accumulated list, not just the newest page, and then
            // both the refresh and load-more indicators stop.
            testHistoryAdapter.setData(testBeans);
            stopListRefresh();
        }
    }

    /**
     * Depends on the fields copied by onStartClick just before the call; each errcode in the reply
     * leads to its own dialog, screen or toast.
     */
    private void createPaper(String paperId) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("courseId", courseId);
        map.put("categoryId", "" + App.getInstance().homeSelectCourse.getCategoryId());
        map.put("market", App.market);
        map.put("title", title);
        map.put("questionNum", questionNum);
        map.put("unitid", unitId);
        map.put("type", type);
        map.put("level", level);
        map.put("time", times);
        map.put("id", testId);
        map.put("paperid", paperId);
        HttpRequestHelper.sendRequest(context, requestTag,
                App.baseUrl + "/study/loadIntelnewpaper",
                "【考点练习】创建智能组卷", map,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        // The raw Listener hands the reply as Object, so it is cast to String
                        // before parsing.
                        handleCreatePaperResponse((String) o);
                    }

                    public void handleCreatePaperResponse(String response) {


                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // optInt gives 0 when errcode is absent, so such a reply takes the success
                    // branch.
                    int errcode = obj.optInt("errcode");
                    String errmsg = obj.optString("errmsg");
                    if (errcode == 0) {
                        TestPaperNew testPaper = null;
                        try {
                            testPaper = TestPaperNew.parse(obj);
                            if (obj.has("id")) {
                                // testId is replaced by the reply's id, or emptied when the reply
                                // has none, and that value is passed on as zqId.
                                testId = obj.optString("id");
                            } else {
                                testId = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(CombinationTestHistory.this, QuestionAct.class);
                        // The parsed paper is stored on App as well as sent as Gson JSON in the
                        // testpaper extra.
                        App.getInstance().currentPaper = testPaper;
                        intent.putExtra("isAnalysisMode", "0");
                        intent.putExtra("testpaper", new Gson().toJson(testPaper));
                        intent.putExtra("learnType", String.valueOf(modelType));
                        intent.putExtra("typetitle", typeTitle);
                        intent.putExtra("unitid", unitId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("kpId", "");
                        intent.putExtra("zqtimer", "" + times);
                        intent.putExtra("zqtitle", title);
                        intent.putExtra("zqquestionNum", "" + questionNum);
                        intent.putExtra("zqtype", "" + type);
                        intent.putExtra("zqlevel", "" + level);
                        intent.putExtra("zqId", testId);
                        startActivity(intent);
                    } else if (errcode == 10004) {
                        showConfirmDialog("升级题库", errmsg, "升级题库", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
                            }
                        }, "放弃", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                dismissDialog();
                            }
                        }
                                , true);
                    } else if (errcode == 10003) {
                        showConfirmDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ConfirmDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                                    }
                                }
                                , "返 回", new ConfirmDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int which, View view) {
                                        dismissDialog();
                                    }
                                }
                                , true);
                    } else if (errcode == 20004) {
                        showLoginDialog();
                    } else {
                        showToast(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure closes any open dialog and shows the network-error text.
                dismissDialog();
                showToast(R.string.network_error);
            }
        }
        );
    }

    /**
     * Builds a full-screen prompt that neither the back key nor an outside touch can close. Its
     * button opens ChooseLoginModeActivity, and its close icon also finishes this list screen.
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        //去掉Dialog默认的padding
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置大小
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        lp = window.getAttributes();
        // Sized to the whole display, so the transparent background covers the screen behind the
        // popup.
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        final View button = contentView.findViewById(R.id.popw_btn);
        button.setOnClickListener (new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        View close_iv = contentView.findViewById(R.id.close_iv);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // Closing the prompt leaves the list screen as well, not just the dialog.
                finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    // 停止刷新
    private void stopListRefresh() {
        // Both indicators are stopped because the reply may answer either a pull-to-refresh or a
        // load-more.
        testHistoryList.stopRefresh();
        testHistoryList.stopLoadMore();
        // The time shown on the refresh header is the moment of this update, formatted as
        // year-month-day hours:minutes:seconds.
        testHistoryList.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes handleResponse clear the list before adding the new rows.
        pageIndex = 1;
        loadTestList();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request, so handleResponse appends instead of
        // clearing.
        pageIndex++;
        loadTestList();
    }
}
