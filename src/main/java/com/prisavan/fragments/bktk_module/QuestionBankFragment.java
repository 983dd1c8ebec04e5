/*
 * Shows a question-bank screen for the course category held in App's homeSelectCourse. Creating
 * the view requests that category's course list. The parsed result goes through the handler to
 * applyCourseSelection, which either opens the course picker (after a tap on the course name) or
 * picks the saved or first course and calls loadQuestionBank. That response is parsed into
 * questionBankData and posted back to applyQuestionBankData, which fills the ad banner, both
 * grids, the accuracy arc and the practice statistics. A network failure hides the content behind
 * a refresh panel, and the refresh button restarts the chain from the course list.
 */
package com.prisavan.fragments.bktk_module;

import adapter.CourseListAdapter;
import adapter.QuestionBankGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import util.MockExamLauncher;
import util.DateUtils;
import util.HttpRequestHelper;
import util.CourseEntryHelper;
import util.LoginGuard;
import util.JumpManager;
import util.LogUtil;
import util.ViewClickListener;

import imageloader.ImageLoaderRequest;

import dialog.CustomDialog;
import settings.AppSettings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.QuestionBankStudyHistoryActivity;
import com.prisavan.activities.RankingListActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.FragmentQuestionBankData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.tools.arcView.PercentView;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//题库
public class QuestionBankFragment extends BaseFragmentNew implements View.OnClickListener {

    private MyGridView moduleGrid;
    private MyGridView paperGrid;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private ImageView adCloseImage;
    private TextView allNumberText;
    private TextView practiceTimeText;
    private TextView correctText;
    private TextView nameText;
    private PercentView arcView;
    private TextView lastStudyText;
    private View lastViewLayout;
    private ScrollView scrollView;
    private RelativeLayout networkLayout;

    private QuestionBankGridAdapter moduleAdapter;
    private QuestionBankGridAdapter paperAdapter;
    /**
     * adMessageWhat triggers applyQuestionBankData for the whole question-bank response, not only
     * the ad; courseMessageWhat triggers applyCourseSelection. Both are posted only from the
     * network success callbacks after the parsed object has been stored in a field.
     */
    private final int adMessageWhat = 1001;
    private final int courseMessageWhat = 1002;
    private View rootView;
    private FragmentQuestionBankData questionBankData;
    /**
     * Set only by a tap on the course name and cleared in applyCourseSelection. A course-list
     * result that arrives while it is true opens the picker; otherwise the result auto-selects a
     * course.
     */
    private boolean selectingCourse = false;
    private HomeSelectCourse selectCourse;
    private CustomDialog chooseDialog;
    private CourseListAdapter courseAdapter;
    /**
     * Id of the course last passed to loadQuestionBank. It is empty until the first course loads,
     * so an earlier refreshLastStudy or ranking tap uses the empty id.
     */
    private String courseId = "";
    /**
     * Created eagerly so applyQuestionBankData and the ad click can read its list. Ad entries are
     * appended to whatever the list already holds, and only entry 0 is displayed and jumped to.
     */
    private ADMData admData = new ADMData();

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment, so the parsed
     * results are applied to views on that thread's queue.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == adMessageWhat) {
                applyQuestionBankData();
            } else if (msg.what == courseMessageWhat) {
                applyCourseSelection();
            }
            // Returning false leaves the message unconsumed, so Handler.handleMessage also runs;
            // the base implementation does nothing.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_question_bank, container, false);
        // Views must be bound before the course-list request at the end of initViews, because its
        // callbacks touch nameText, the grids and the network panel.
        initViews();
        return rootView;
    }

    private void initViews() {
        adLayout = (RelativeLayout) rootView.findViewById(R.id.question_ad_rl);
        adImage = (ImageView) rootView.findViewById(R.id.question_ad_iv);
        adCloseImage = (ImageView) rootView.findViewById(R.id.question_ad_close_iv);
        adImage.setOnClickListener(this);
        adCloseImage.setOnClickListener(this);
        scrollView = (ScrollView) rootView.findViewById(R.id.id_scroll);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        moduleGrid = (MyGridView) rootView.findViewById(R.id.id_my_grid);
        paperGrid = (MyGridView) rootView.findViewById(R.id.id_my_grid_paper);
        moduleAdapter = new QuestionBankGridAdapter(getActivity(), 1);
        paperAdapter = new QuestionBankGridAdapter(getActivity(), 2);
        moduleGrid.setAdapter(moduleAdapter);
        paperGrid.setAdapter(paperAdapter);
        allNumberText = (TextView) rootView.findViewById(R.id.id_all_number);
        practiceTimeText = (TextView) rootView.findViewById(R.id.id_practice_time);
        correctText = (TextView) rootView.findViewById(R.id.id_correct);
        nameText = (TextView) rootView.findViewById(R.id.id_name);
        arcView = (PercentView) rootView.findViewById(R.id.id_arc);
        lastStudyText = (TextView) rootView.findViewById(R.id.id_last_study);
        lastViewLayout = rootView.findViewById(R.id.id_last_view);
        nameText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Guest users (App.isTryLogin) get a login prompt. Everyone else sets the flag
                // first, so the coming course-list response opens the picker instead of reloading
                // a course.
                if (!App.isTryLogin) {
                    selectingCourse = true;
                    loadCourseList(String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                } else {
                    LoginGuard.showLoginPrompt(context);
                }
            }
        });
        rootView.findViewById(R.id.id_collection).setOnClickListener(this);
        rootView.findViewById(R.id.id_wrong).setOnClickListener(this);
        rootView.findViewById(R.id.id_record).setOnClickListener(this);
        rootView.findViewById(R.id.id_image_list).setOnClickListener(this);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // The first course-list request; its response picks the course and starts
        // loadQuestionBank.
        loadCourseList(String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
    }

    private void loadQuestionBank(String courseId, String name) {
        // courseId and the title are set before the request runs, so refreshLastStudy and the
        // ranking screen use the new course even if the request fails.
        this.courseId = courseId;
        nameText.setText(name);

        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(getActivity()).getSessionid());
        params.put("uid", App.getUserInfo(getActivity()).getUid());
        params.put("market", App.market);
        // The category comes from the global homeSelectCourse, not from the chosen course; the
        // course only supplies courseId.
        params.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        params.put("courseId", courseId);

        HttpRequestHelper.sendRequest(context, requestTag, App.baseUrl + "/index/getBKWQuestionBankData", "【首页】获取帮考题库数据_题库页", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any HTTP success restores the content view, even when errcode is non-zero and
                // only a message is shown.
                showNetworkState(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");

                    if (errcode == 0) {
                        Gson gson = new Gson();
                        // Gson maps the whole response onto FragmentQuestionBankData. The UI
                        // update is posted as a message rather than done inline in the callback.
                        questionBankData = gson.fromJson(response, FragmentQuestionBankData.class);
                        handler.sendEmptyMessage(adMessageWhat);
                    } else {
                        showMessage(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkState(false);
            }
        });
    }

    //更新UI数据
    private void applyQuestionBankData() {
        // Null until the first successful question-bank response; the handler only posts after it
        // is assigned.
        if (questionBankData != null) {
            //中部广告
            if (questionBankData.getMiddleAdList() != null && questionBankData.getMiddleAdList().size() > 0) {
                // The list is created once and then kept, so every load with middle ads adds its
                // entries after the existing ones.
                if (admData.getList() == null) {
                    admData.setList(new ArrayList<>());
                }
                for (int i = 0; i < questionBankData.getMiddleAdList().size(); i++) {
                    ADMData.ListBean listBean = new ADMData.ListBean();
                    listBean.setId(questionBankData.getMiddleAdList().get(i).getId());
                    listBean.setImgUrl(questionBankData.getMiddleAdList().get(i).getImgUrl());
                    listBean.setPosition(questionBankData.getMiddleAdList().get(i).getPosition());
                    listBean.setTitle(questionBankData.getMiddleAdList().get(i).getTitle());
                    // All push fields are copied positionally into setPush; the tenth argument is
                    // an empty string rather than a field of the source push.
                    listBean.setPush(questionBankData.getMiddleAdList().get(i).getPush().getSpecifiedPageTitle(), questionBankData.getMiddleAdList().get(i).getPush().getIsUrl(), questionBankData.getMiddleAdList().get(i).getPush().getSpecifiedPageId(), questionBankData.getMiddleAdList().get(i).getPush().getAnyPage(), questionBankData.getMiddleAdList().get(i).getPush().getType(), questionBankData.getMiddleAdList().get(i).getPush().getShortTitle(), questionBankData.getMiddleAdList().get(i).getPush().getBody(), questionBankData.getMiddleAdList().get(i).getPush().getJumpUrl(), questionBankData.getMiddleAdList().get(i).getPush().getTaskId(), "", questionBankData.getMiddleAdList().get(i).getPush().getVideoId(), questionBankData.getMiddleAdList().get(i).getPush().getKnot(), questionBankData.getMiddleAdList().get(i).getPush().getModuleId(), questionBankData.getMiddleAdList().get(i).getPush().getCourseId(), questionBankData.getMiddleAdList().get(i).getPush().getCategoryId(), questionBankData.getMiddleAdList().get(i).getPush().getSmallProgramAppId(), questionBankData.getMiddleAdList().get(i).getPush().getCommodityId(), questionBankData.getMiddleAdList().get(i).getPush().getCouponsActivityId());
                    admData.getList().add(listBean);
                }
                // Only the first entry is shown. This branch makes the banner visible but never
                // hides it.
                if (admData.getList().size() > 0) {
                    adLayout.setVisibility(View.VISIBLE);
                    ImageLoaderRequest.with(context).load(admData.getList().get(0).getImgUrl()).into(adImage);
                }
            }
            //模块列表
            if (questionBankData.getModuleList() != null && questionBankData.getModuleList().size() > 0) {
                // When a list is missing or empty its grid is emptied below, so nothing of the
                // previous course stays visible.
                moduleAdapter.setModuleList(questionBankData.getModuleList());
            } else {
                // An empty list rather than null is passed, so the adapter has a list to draw.
                moduleAdapter.setModuleList(new ArrayList<>());
            }
            //试卷列表
            if (questionBankData.getAuthArray() != null && questionBankData.getAuthArray().size() > 0) {
                paperAdapter.setAuthList(questionBankData.getAuthArray());
            } else {
                paperAdapter.setAuthList(new ArrayList<>());
            }
            //显示正确率
            if (questionBankData.getAccuracy() != null && !questionBankData.getAccuracy().isEmpty()) {
                // Accuracy must be an integer string with or without a trailing percent sign. For
                // "85%" the text stays "85%" and the last character is dropped, giving 85. For
                // "85" the text becomes "85%" and 85 is parsed directly. Anything else makes
                // parseInt throw.
                int joinValue = 0;
                if (questionBankData.getAccuracy().contains("%")) {
                    correctText.setText(questionBankData.getAccuracy());
                    joinValue = Integer.parseInt(questionBankData.getAccuracy().substring(0, questionBankData.getAccuracy().length() - 1));
                } else {
                    correctText.setText(questionBankData.getAccuracy() + "%");
                    joinValue = Integer.parseInt(questionBankData.getAccuracy());
                }
                // The arc receives the whole percentage, e.g. 85 for "85%".
                arcView.setAngel(joinValue);
            }
            //显示练习时间
            if (questionBankData.getShuatiTimeLength() != null && !questionBankData.getShuatiTimeLength().isEmpty()) {
                // Built only when the time length is present: the day count is inserted as
                // received, and the time length is parsed as an int and formatted by
                // DateUtils.formatDuration.
                String value = "累计练习" + questionBankData.getTotalDay() + "天" + "   总时间" + DateUtils.formatDuration(Integer.parseInt(questionBankData.getShuatiTimeLength()));
                practiceTimeText.setText(value);
            }
            //显示做题总数
            if (questionBankData.getTotalNum() != null && !questionBankData.getTotalNum().isEmpty()) {
                allNumberText.setText("做题总数" + questionBankData.getTotalNum() + "道");
            }
            //模块点击
            moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The module code is parsed with Integer.valueOf and the course id comes from
                    // the response, not from the courseId field.
                    CourseEntryHelper helper = new CourseEntryHelper(Integer.valueOf(questionBankData.getModuleList().get(position).getModule()), questionBankData.getModuleList().get(position).getTitle(), (BaseActivity) getActivity());
                    helper.setCourseId(questionBankData.getCourseId());
                    helper.start();
                }
            });
            //试卷点击
            paperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same as the module grid, but positions index getAuthArray, the list handed
                    // to paperAdapter.
                    CourseEntryHelper helper = new CourseEntryHelper(Integer.valueOf(questionBankData.getAuthArray().get(position).getModule()), questionBankData.getAuthArray().get(position).getTitle(), (BaseActivity) getActivity());
                    helper.setCourseId(questionBankData.getCourseId());
                    helper.start();
                }
            });
        }
    }

    /**
     * 更新UI，选择课程
     */
    private void applyCourseSelection() {
        // Null when no course-list response has succeeded yet, so nothing happens.
        if (selectCourse != null) {
            if (selectingCourse) {
                // The flag is consumed here, so only the response that follows a name tap opens
                // the picker.
                selectingCourse = false;
                if (selectCourse.getCourseList() != null && selectCourse.getCourseList().size() > 0) {
                    for (int i = 0; i < selectCourse.getCourseList().size(); i++) {
                        // Pre-selects the course whose title equals the displayed name (trimmed).
                        // Other entries keep their parsed isSelect values, and the first match
                        // ends the loop.
                        if (selectCourse.getCourseList().get(i).getTitle().equals(nameText.getText().toString().trim())) {
                            selectCourse.getCourseList().get(i).setIsSelect("1");
                            break;
                        }
                    }
                }
                // The picker opens even when the course list is empty or absent.
                showCourseDialog();
            } else {
                // Index 0 is the saved course id and index 1 its title, as written by
                // saveSelectedCourse in the confirm handler below.
                String[] local = AppSettings.getInstance().getSelectedCourse(getActivity());
                if (local[0] != null && local[1] != null && !local[0].isEmpty() && !local[1].isEmpty()) {
                    if (selectCourse.getCourseList() != null && selectCourse.getCourseList().size() > 0) {
                        boolean find = false;
                        for (int i = 0; i < selectCourse.getCourseList().size(); i++) {
                            // Matching is by id. With saved id "7" present, that course loads; if
                            // no entry has id "7", the first course loads instead.
                            if (selectCourse.getCourseList().get(i).getId().equals(local[0])) {
                                find = true;
                                loadQuestionBank(selectCourse.getCourseList().get(i).getId(), selectCourse.getCourseList().get(i).getTitle());
                                break;
                            }
                        }
                        if (!find) {
                            loadQuestionBank(selectCourse.getCourseList().get(0).getId(), selectCourse.getCourseList().get(0).getTitle());
                        }
                    }
                } else {
                    // Nothing saved: the first course in the list loads.
                    if (selectCourse.getCourseList() != null && selectCourse.getCourseList().size() > 0) {
                        loadQuestionBank(selectCourse.getCourseList().get(0).getId(), selectCourse.getCourseList().get(0).getTitle());
                    }
                }
            }
        }
    }

    /**
     * 请求网络，获取数据课程列表，顶部切换课程
     *
     * @param Id 考试id
     */
    public void loadCourseList(String Id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("examId", Id);
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("type", "1");
        params.put("market", App.market);
        HttpRequestHelper.sendRequest(context, requestTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, response -> {
            // The loading indicator is hidden as soon as any response arrives, whatever errcode
            // says.
            showNetworkState(true);
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode");
                String errmsg = jsonObject.optString("errmsg");

                if (errcode == 0) {
                    Gson gson = new Gson();
                    selectCourse = gson.fromJson(response, HomeSelectCourse.class);
                    handler.sendEmptyMessage(courseMessageWhat);
                } else {
                    // A non-zero errcode is only logged; no course is loaded and selectCourse
                    // keeps its previous value.
                    LogUtil.print("VolleyHttpUtil", errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkState(false);
            }
        });
    }

    /**
     * 判断是是否显示网络
     */
    private void showNetworkState(boolean isErrorReturn) {
        // True means a response arrived: the scroll content shows and the refresh panel hides.
        // False swaps them and shows the network-error toast.
        if (isErrorReturn) {
            scrollView.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            showToast(R.string.network_error);
        }
    }

    /**
     * 课程选择框
     */
    private void showCourseDialog() {
        // A new dialog and adapter are built on each call. They share selectCourse's list objects,
        // so marks set here change selectCourse directly.
        View view = View.inflate(context, R.layout.dialog_choose_subject, null);
        chooseDialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        chooseDialog.show();
        MyListView myListView = (MyListView) view.findViewById(R.id.subjectlist_rv);
        courseAdapter = new CourseListAdapter(getActivity());
        myListView.setAdapter(courseAdapter);
        courseAdapter.setCourseList(selectCourse.getCourseList());
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: the tapped row gets "1" and every other row "2", then the adapter
                // redraws from the same list.
                for (int i = 0; i < selectCourse.getCourseList().size(); i++) {
                    if (position == i) {
                        selectCourse.getCourseList().get(i).setIsSelect("1");
                    } else {
                        selectCourse.getCourseList().get(i).setIsSelect("2");
                    }
                }
                courseAdapter.setCourseList(selectCourse.getCourseList());
            }
        });
        view.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses; the marks stay in selectCourse until the next
                // course-list response replaces it.
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.select_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry marked "1" is applied. If none is marked, nothing happens and
                // the dialog stays open.
                for (int i = 0; i < selectCourse.getCourseList().size(); i++) {
                    if (selectCourse.getCourseList().get(i).getIsSelect().equals("1")) {
                        App.courseChanged = true;
                        loadQuestionBank(selectCourse.getCourseList().get(i).getId(), selectCourse.getCourseList().get(i).getTitle());
                        App.getInstance().currentCourse = selectCourse.getCourseList().get(i);
                        // Must follow loadQuestionBank, which has already switched courseId, so
                        // the last-practice lookup uses the new course.
                        refreshLastStudy();
                        // Persisting id and title lets the next automatic selection in
                        // applyCourseSelection find this course again.
                        AppSettings.getInstance().saveSelectedCourse(getActivity(), selectCourse.getCourseList().get(i).getId(), selectCourse.getCourseList().get(i).getTitle());
                        if (chooseDialog != null) {
                            chooseDialog.dismiss();
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a practice screen updates the last-practice line
        // for the current courseId.
        refreshLastStudy();
    }

    /**
     * 刷新上次练习，显示或隐藏
     */
    private void refreshLastStudy() {
        String[] local = AppSettings.getInstance().getLastPractice(getActivity(), courseId);
        // The array is read up to index 6. Indices 0 to 2 must be non-empty, and entries titled
        // 每日一练 or 智能组卷 are not offered. Index 3 and index 6 form the label, e.g. "上次练习：【title】"
        // followed by index 6.
        if (!local[0].equals("") && !local[1].equals("") && !local[2].equals("") && !local[3].equals("每日一练") && !local[3].equals("智能组卷")) {
            lastStudyText.setVisibility(View.VISIBLE);
            lastViewLayout.setVisibility(View.VISIBLE);
            String value = "上次练习：【" + local[3] + "】" + local[6];
            lastStudyText.setText(value);
            // The lambda captures this refresh's array, and each refresh replaces the listener.
            // Index 2 must parse as an int when tapped.
            lastStudyText.setOnClickListener(view -> {
                MockExamLauncher launcher = new MockExamLauncher((BaseActivity) getActivity(), Integer.parseInt(local[2]), local[3], local[0], local[4]);
                launcher.setExtra(local[5]);
                launcher.launch(local[1]);
            });
        } else {
            lastStudyText.setVisibility(View.GONE);
            lastViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_ad_iv:
                //点击跳转
                JumpManager.getInstance().jump(context, new JumpParam().setGtPush(admData.getList().get(0).getPush().toString()));
                break;
            case R.id.question_ad_close_iv:
                //关闭广告
                adLayout.setVisibility(View.GONE);
                break;
            case R.id.id_image_list:
                //排名
                if (!App.isTryLogin) {
                    Intent rankIntent = new Intent(getActivity(), RankingListActivity.class);
                    // The ranking screen gets the global category and the currently loaded
                    // courseId, which is empty before any course loads.
                    rankIntent.putExtra("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                    rankIntent.putExtra("courseId", courseId);
                    startActivity(rankIntent);
                } else {
                    LoginGuard.showLoginPrompt(context);
                }
                break;
            case R.id.id_collection:
                //收藏
                if (!App.isTryLogin) {
                    Intent intentCollection = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    // Collection and wrong topics share one activity and differ only by the
                    // isWrong extra.
                    intentCollection.putExtra("isWrong", false);
                    startActivity(intentCollection);
                } else {
                    LoginGuard.showLoginPrompt(context);
                }

                break;
            case R.id.id_wrong:
                //错题
                if (!App.isTryLogin) {
                    Intent intentWrong = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    intentWrong.putExtra("isWrong", true);
                    startActivity(intentWrong);
                } else {
                    LoginGuard.showLoginPrompt(context);
                }

                break;
            case R.id.id_record:
                //记录
                if (!App.isTryLogin) {
                    Intent intentRecord = new Intent(getActivity(), QuestionBankStudyHistoryActivity.class);
                    intentRecord.putExtra("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                    // The history screen gets an empty courseId, so it is not limited to the
                    // current course.
                    intentRecord.putExtra("courseId", "");
                    startActivity(intentRecord);
                } else {
                    LoginGuard.showLoginPrompt(context);
                }
                break;
            case R.id.no_network_refresh:
                //网络刷新
                loadCourseList(String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                break;
            default:
                break;
        }
    }
}
