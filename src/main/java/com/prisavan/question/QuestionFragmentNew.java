/*
 * Shows one question of the paper held by QuestionAct, chosen by the index in the arguments, and
 * builds its option view once its details arrive from the server. onCreate takes the question from
 * the activity, and onCreateView fills the header and sends message 1. The handler then either
 * requests details through loadQuestion or places an option fragment chosen by struct and
 * enginemode. For a composite question (struct 2) the first reply also requests each branch
 * subquestion separately. Every later reply sends message 1 again, and options appear only once
 * each subquestion has statistics.
 */
package com.prisavan.question;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import util.ContentParser;
import util.HttpRequestHelper;
import util.LogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试题Fragment
 */
public class QuestionFragmentNew extends BaseFragmentNew {
    /**
     * Cast from getActivity in onCreate; its paper, ids, learnType and currentIndex feed the
     * header, the request and the collect-state update.
     */
    private QuestionAct questionAct;         // 所在Activity
    private QuestionFragmentBase optionFragment;         //  选项Fragment
    private QuestionNew currentQuestion;  // 当前展示的题
    private TextView curQuestionView,   //当前题目序号
            titleOthersView;
    /**
     * 该fragment所对应的题的序号
     */
    public int index = 0;

    /**
     * Holds the branchque array of the most recent main-question reply that carried one.
     */
    private JSONArray branchArray;                                                //  组合题题干
    private QuestionFragmentNew.ResponseListener responseListener;
    private QuestionFragmentNew.ErrorListener errorListener;
    /**
     * Overwritten by every loadQuestion call and read only when a reply arrives, so each reply is
     * handled with the type of the most recent request.
     */
    private int loadType;  //加载类型：1为试题，2为分支题小题

    /**
     * The index goes through the arguments Bundle so initFromActivity can read it back when the
     * fragment is created.
     */
    public static QuestionFragmentNew newInstance(int index) {
        QuestionFragmentNew f = new QuestionFragmentNew();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    /**
     * Message 1 is sent from onCreateView and after each successful reply; it acts only with a
     * paper, an index inside the question list and a current question.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:                   //试题详情加载完毕
                    if (questionAct.paper != null) {
                        if (index >= 0 && index <= questionAct.paper.getQuestionList().size() - 1) {
                            if (currentQuestion != null) {
                                if (currentQuestion.isHasLoadDetail()){ //试题详情加载完毕，展示
                                    if(currentQuestion.getStruct() == 2){      //如果是组合题，判断所有小题是否都加载完毕
                                        // For a composite question, display waits while any
                                        // subquestion still has null statistics: the flag turns
                                        // true at the first such subquestion, and the return
                                        // leaves the options empty until a later reply sends
                                        // message 1 again.
                                        boolean isAllLoaded = false;
                                        for (int i=0;i<currentQuestion.getSubquestionList().size();i++){
                                            QuestionNew question = currentQuestion.getSubquestionList().get(i);
                                            if (question.getStatistics() == null){
                                                isAllLoaded = true;
                                                break;
                                            }
                                        }
                                        if (isAllLoaded){
                                            return;
                                        }
                                    }
                                    if (isAdded()) {
                                        // Only the page the activity is currently showing
                                        // refreshes the activity's collect state; other pages just
                                        // build their options.
                                        if (index == questionAct.currentIndex) {
                                            questionAct.updateCollectState();
                                        }
                                        showOptionFragment();
                                    }
                                }else {
                                    // Details are not loaded yet, so they are requested with type
                                    // 1; the reply sends message 1 back here.
                                    loadQuestion(currentQuestion.getQid(),1);     //试题详情未加载完毕，请求接口
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnew, null);
        curQuestionView = (TextView) view.findViewById(R.id.cur_question);
        titleOthersView = (TextView) view.findViewById(R.id.id_title_others);
        // Without a question, as when the activity had no paper in onCreate, the screen is left
        // and the bare view returned.
        if (currentQuestion == null) {
            questionAct.onBackPressed();
            return view;
        }

        String unitName = currentQuestion.getQuetypename();
        curQuestionView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(curQuestionView, View.VISIBLE);
        View totalView = view.findViewById(R.id.total_question);
        totalView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(totalView, View.VISIBLE);
        // The shown number is one-based: index 0 displays 1, followed by /N, where N is the size
        // of the question list.
        curQuestionView.setText(String.valueOf(index + 1));

        String questionCount = "/" + questionAct.paper.getQuestionList().size();
        TextView total = (TextView) view.findViewById(R.id.total_question);
        total.setText(questionCount);

        if (currentQuestion.getStruct() == 2) {
            View unitNameView = view.findViewById(R.id.unit_name);
            unitNameView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(unitNameView, View.GONE);
            titleOthersView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleOthersView, View.VISIBLE);
            String totalNum = "";
            if (currentQuestion.getSubquestionList() != null && currentQuestion.getSubquestionList().size() > 0) {
                // Example: three subquestions give "  综合题  共三题"; when the list is null or empty no
                // text is set.
                totalNum = "  综合题  共" + toChineseNumber(currentQuestion.getSubquestionList().size()) + "题";
                titleOthersView.setText(totalNum);
            }
        } else {
            View unitNameView = view.findViewById(R.id.unit_name);
            unitNameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(unitNameView, View.VISIBLE);
            titleOthersView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleOthersView, View.GONE);
            if (questionAct.paper != null) {
                TextView unit_nameTV = (TextView) view.findViewById(R.id.unit_name);
                unit_nameTV.setText(unitName);
            }
        }
        // Sent after the header is built, so the handler decides on a later pass whether to load
        // or show the details.
        handler.obtainMessage(1).sendToTarget();
        return view;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onDestroyView() {
        try {
            // Removes each child option fragment before the view goes away; any failure is printed
            // and ignored so super.onDestroyView still runs.
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f != null) {
                    getChildFragmentManager().beginTransaction().remove(f).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    private void initFromActivity() {
        questionAct = (QuestionAct) getActivity();
        index = getArguments().getInt("index");
        if (questionAct != null && questionAct.paper!=null){
            // Without an activity or paper, currentQuestion is not set here, and a null question
            // makes onCreateView leave the screen.
            currentQuestion = questionAct.paper.getQuestionList().get(index);
        }
    }

    /**
     * 获取试题详情
     * 数据加载完毕后在UI线程中显示
     *
     *
     */
    private void loadQuestion(String qid, int type) {
        // No request is made without a course id, so the question stays unloaded.
        if (questionAct.courseId == null) {
            return;
        }
        loadType = type;
        LogUtil.log(tag, "loadQuestion 加载试题 "+ (index+1));
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("courseid", questionAct.courseId);
        map.put("unitid", questionAct.unitId);
        map.put("qid", qid);
        // A missing paper id is sent as an empty string.
        map.put("paperid", questionAct.paper.getPaperid() != null ? questionAct.paper.getPaperid() : "");
        map.put("videosource", "aly");
        map.put("type", questionAct.learnType);
        map.put("market", App.market);
        // New listeners are made on each call; the response listener captures currentQuestion as
        // it is now, and that captured question is the one later marked loaded.
        responseListener = new QuestionFragmentNew.ResponseListener(currentQuestion);
        errorListener = new QuestionFragmentNew.ErrorListener();
        errorListener.fragment = this;
        HttpRequestHelper.post(context, tag, App.baseUrl + "/question/loadQuestion", "【考点练习】获取试题",
                map, responseListener, errorListener);

    }

    /**
     * Parses a loadQuestion reply: errcode 0 carries mainque, of which the first entry is used,
     * plus branchque for composites; 20004 opens the login dialog; other codes are ignored.
     */
    class ResponseListener implements Response.Listener {
        private QuestionNew question;

        public ResponseListener(QuestionNew question){
            this.question = question;
        }
        @Override
        public void onResponse(Object response) {   //获取试题及选项详情
            try {
                JSONObject json = new JSONObject(response.toString());
                int errcode = json.optInt("errcode");

                if (errcode == 0) { // 返回码是0,成功
                    JSONArray mainque = json.optJSONArray("mainque");
                    JSONObject object = mainque.optJSONObject(0);
                    JSONArray branchque = json.optJSONArray("branchque");          //加载试题
                    // Type 1 with struct 1: the main entry is parsed into currentQuestion, which
                    // is marked loaded at once.
                    if (loadType == 1){
                        if (currentQuestion.getStruct() == 1) {
                            parseQuestionDetail(object,currentQuestion);
                            question.setHasLoadDetail(true);
                            handler.obtainMessage(1).sendToTarget();     //数据加载完毕后通知，通知之后会判断是否更新收藏状态，显示试题
                        } else {
                            int count = 0;
                            // Composite: the subquestion whose qid equals the composite's gets the
                            // main entry, and each other subquestion listed in branchque gets its
                            // own type-2 request. The loop variable shadows the question field,
                            // and count ends as the number of subquestions.
                            for (QuestionNew question:currentQuestion.getSubquestionList()){
                                count++;
                                if (question.getQid().equals(currentQuestion.getQid())){
                                    parseQuestionDetail(object,question);
                                    continue;
                                }
                                if (branchque != null && branchque.length() > 0) {
                                    branchArray = branchque;
                                    for (int i=0;i < branchArray.length();i++){
                                        JSONObject obj = branchArray.optJSONObject(i);
                                        if (question.getQid().equals(obj.optString("qid"))){
                                            loadQuestion(obj.optString("qid"),2);        //加载对应的分支题小题
                                            break;
                                        }
                                    }

                                }
                            }
                            // With a single subquestion no branch request is awaited, so the
                            // captured question is marked loaded here; outside the loop, question
                            // is the captured field again.
                            if(count == 1) {      //组合题只有一个小题时
                                question.setHasLoadDetail(true);
                                handler.obtainMessage(1).sendToTarget();     //数据加载完毕后通知，通知之后会判断是否更新收藏状态，显示试题
                            }
                        }
                    }else {       //加载类型为2，加载分支题小题
                        // Type 2: the entry is parsed into the subquestion whose qid matches, then
                        // the captured question is marked loaded and message 1 lets the handler
                        // check whether every subquestion now has statistics.
                        for (QuestionNew question:currentQuestion.getSubquestionList()){
                            if (question.getQid().equals(object.optString("qid"))){
                                parseQuestionDetail(object,question);
                            }
                        }
                        question.setHasLoadDetail(true);
                        handler.obtainMessage(1).sendToTarget();
                    }

                } else if (errcode == 20004) {
                    try {
                        showLoginDialog();         //打开登录弹框提示用户登录
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {          //解析错误
                e.printStackTrace();
                // Posting through the handler shows the parse-error message on the handler's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(R.string.unknown_json);
                    }
                });
            }
        }

        /**
         * Copies one detail entry into the given question; the parameter shadows the fragment's
         * currentQuestion, so only the passed question changes.
         */
        private void parseQuestionDetail(JSONObject object,QuestionNew currentQuestion){
            currentQuestion.setCollectstate(object.optString("collectstate") == null ? "" : object.optString("collectstate"));
            currentQuestion.setEnginemode(object.optInt("enginemode"));
            currentQuestion.setStruct(object.optInt("struct"));
            currentQuestion.setFenzhi(object.optDouble("fenzhi"));
            currentQuestion.setNotecontent(object.optString("notecontent") == null ? "" : object.optString("notecontent"));
            currentQuestion.setQuetypename(object.optString("quetypename") == null ? "" : object.optString("quetypename"));
            currentQuestion.setStatistics(object.optString("statistics") == null ? "" : object.optString("statistics"));

            try {
                // Knowledge points and their codes are each joined with newlines. Example: two
                // items with knowpoint A and B give "A\nB". The separator depends on the item's
                // position, not on whether a later item has the field.
                JSONArray array = object.optJSONArray("zhishidian");
                if (array != null) {
                    StringBuffer zhishidianBuffer = new StringBuffer();
                    StringBuffer knowcodeBuffer = new StringBuffer();
                    for (int i = 0, length = array.length(); i < length; i++) {
                        JSONObject item = array.getJSONObject(i);
                        if (item.has("knowpoint")) {           //有的题没有知识点,要过滤
                            zhishidianBuffer.append(item.optString("knowpoint"));
                            if (i < length - 1) {
                                zhishidianBuffer.append("\n");
                            }
                        }
                        if (item.has("knowpointcode")) {     //考点id
                            knowcodeBuffer.append(item.optString("knowpointcode"));
                            if (i < length - 1) {
                                knowcodeBuffer.append("\n");
                            }
                        }
                        // Set on every item, so the last item's position, vid and videocode
                        // remain.
                        currentQuestion.setLastposition(item.optString("lastposition").trim());
                        currentQuestion.setVid(item.optString("vid").trim());
                        currentQuestion.setVideocode(item.optString("videocode").trim());
                    }
                    currentQuestion.setZhishidian(zhishidianBuffer.toString());
                    currentQuestion.setKnowcontent(knowcodeBuffer.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // content is a JSON string that must contain Title, otherwise a toast asks for a
            // reload. String.valueOf turns any other missing key into the text "null".
            Map<String, Object> contentMap = ContentParser.jsonToMap(object.optString("content")); //解析内容json字符串
            if (contentMap != null && contentMap.get("Title") != null) {
                currentQuestion.setTitle(String.valueOf(contentMap.get("Title")));
                currentQuestion.setUnitId(String.valueOf(contentMap.get("UnitId")));
                currentQuestion.setqGuid(String.valueOf(contentMap.get("QGuid")));
                currentQuestion.setStem(String.valueOf(contentMap.get("Stem")));
                currentQuestion.setExtent(String.valueOf(contentMap.get("Extent")));
                currentQuestion.setThisType(String.valueOf(contentMap.get("ThisType")));
                currentQuestion.setPageCode(String.valueOf(contentMap.get("PageCode")));
                currentQuestion.setExplanation(String.valueOf(contentMap.get("Explanation")));
                currentQuestion.setOption(String.valueOf(contentMap.get("Option")));
                currentQuestion.setOptionIDs(String.valueOf(contentMap.get("OptionID")));
                currentQuestion.setOptionList(String.valueOf(contentMap.get("OptionList")));
            } else {
                Toast toast = Toast.makeText(questionAct, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }
    }

    /**
     * fragment must be set before the request is sent, as loadQuestion does; the toast appears
     * only while the fragment is added, not removing, not detached and not hidden.
     */
    class ErrorListener implements Response.ErrorListener {
        QuestionFragmentNew fragment;

        @Override
        public void onErrorResponse(VolleyError arg0) {
            fragment.dismissLoading();
            if (fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached() && !fragment.isHidden()) {
                fragment.showToast(R.string.network_error);
            }
        }
    }

    /**
     * Spells a positive integer in Chinese numerals: each nonzero digit is followed by its place
     * unit, a zero after a nonzero digit becomes 零, and a zero after a zero adds nothing. Example
     * 10: "1" gives 一十, "0" adds 零 giving 一十零; the trailing 零 is cut, and 一十 becomes 十. Example 12
     * gives 一十二 unchanged.
     */
    public String toChineseNumber(int num) {
        String[] ss = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};
        char[] cc = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
        char[] cs = String.valueOf(num).toCharArray();
        int size = cs.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            boolean n = ('0' == cs[i]);
            int m = Integer.valueOf("" + cs[i]);
            String unit = ss[size - 1 - i];
            if (n) {
                if ('0' == cs[i - 1]) {

                } else {
                    sb.append(cc[m]);
                }
            } else {
                sb.append(cc[m]);
                sb.append(unit);
            }
        }
        String s = "";
        // Results of one or two characters are returned as built; for example 5 gives 五. Example
        // 20 builds 二十零, and the trailing 零 is cut to leave 二十.
        if (sb.toString().length() > 2) {
            if (sb.toString().substring(sb.toString().length() - 1).equals("零")) {
                s = sb.toString().substring(0, sb.toString().length() - 1);
            } else {
                s = sb.toString();
            }
            if (s.equals("一十")) {
                s = "十";
            }
        } else {
            s = sb.toString();
        }

        return s;

    }

    /**
     * 显示试题选项
     */
    private void showOptionFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Composite questions get the group fragment. Otherwise enginemode 1 to 4 picks single
        // choice, multiple choice, judgement or SubjectFragmentNew, and any other value shows the
        // error fragment and is logged.
        if (currentQuestion.getStruct() == 2) {
            optionFragment = GroupOBJFragmentNew.newInstance(currentQuestion);
            // ft.replace is evaluated as an argument, so the replace always happens before
            // VdsAgent sees it; a single commit follows the branches.
            VdsAgent.onFragmentTransactionReplace(ft, R.id.lyt_title_option, optionFragment, ft.replace(R.id.lyt_title_option, optionFragment));
        } else {
            switch (currentQuestion.getEnginemode()) {
                case 1:
                    optionFragment = SingleChoiceFragmentNew.newInstance((currentQuestion), 0);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.lyt_title_option, optionFragment, ft.replace(R.id.lyt_title_option, optionFragment));
                    break;
                case 2:
                    optionFragment = MultipleChoiceFragmentNew.newInstance((currentQuestion), 0);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.lyt_title_option, optionFragment, ft.replace(R.id.lyt_title_option, optionFragment));
                    break;
                case 3:
                    optionFragment = JudgementFragmentNew.newInstance((currentQuestion), 0);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.lyt_title_option, optionFragment, ft.replace(R.id.lyt_title_option, optionFragment));
                    break;
                case 4:
                    optionFragment = SubjectFragmentNew.newInstance((currentQuestion), 0);
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.lyt_title_option, optionFragment, ft.replace(R.id.lyt_title_option, optionFragment));
                    break;
                default:// 出错
                    optionFragment = ErrorQuestionTypeFragmentNew.newInstance();
                    VdsAgent.onFragmentTransactionReplace(ft, R.id.lyt_title_option, optionFragment, ft.replace(R.id.lyt_title_option, optionFragment));
                    LogUtil.log(tag, "showQuestion 显示试题错误：未知试题引擎-- " + currentQuestion.getEnginemode());
                    break;
            }
        }
        ft.commit();
    }


    /**
     * Forwarded to the group fragment when it is showing; otherwise the index is stored on the
     * current question.
     */
    public void setSubQuestionIndex(int index) {
        if (optionFragment != null && optionFragment instanceof GroupOBJFragmentNew) {
            ((GroupOBJFragmentNew) optionFragment).setSubQuestionIndex(index);
        } else {
            currentQuestion.setCurSubQuestionIndex(index);
        }
    }

    public void setQuestion(QuestionNew question){
        this.currentQuestion = question;
    }

    //将结果转发给子fragment
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each non-null child fragment receives the same request code, result code and data.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 登录提示框
     */
    @SuppressLint("InflateParams")
    public void showLoginDialog() {
        // Neither back nor an outside touch dismisses the dialog, so the user must choose login or
        // close.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            if (Objects.requireNonNull(getActivity()).getWindowManager() != null) {
                Display d = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
                android.view.WindowManager.LayoutParams p = dialogWindow
                        .getAttributes(); // 获取对话框当前的参数值
                // The dialog window takes the full width and height of the default display.
                p.height = d.getHeight();
                p.width = d.getWidth();
                dialogWindow.setAttributes(p);
            }
        }
        dialogView.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the login-mode screen and dismisses the dialog while the fragment stays.
                Intent intent = new Intent(context,
                        ChooseLoginModeActivity.class);    //跳转登录页面
                QuestionFragmentNew.this.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closing the prompt finishes the whole hosting activity, not just the dialog.
                QuestionFragmentNew.this.getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

}
