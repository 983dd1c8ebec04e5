/*
 * Drives the question-number grid and the hand-in buttons shown over QuestionAct. Tapping a cell
 * sends QuestionAct a message to show that question and goes back. The hand-in button may confirm
 * first, then stops timing and runs openReport. openReport sends answered questions of certain
 * types to ScoreSubjectAct for hand scoring. When that activity returns RESULT_OK, or when no such
 * question exists, handIn follows. In practice mode (learn type "2") handIn skips the server and
 * posts HAND_IN_SUCCESS to this fragment's handler. In every other mode it posts to the server,
 * and the REQUEST_HAND_IN response opens ReportAct. The continue button posts the same data with a
 * different state, and the host finishes on the response.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * REQUEST_HAND_IN and REQUEST_CONTINUE are action ids for post, matched in onResponseOk.
     * REQUEST_SCORE_SUBJECT is the request code for ScoreSubjectAct, matched in onActivityResult.
     */
    public static final int REQUEST_HAND_IN = 1;
    public static final int REQUEST_SCORE_SUBJECT = 2;
    /**
     * A message "what" value for the fragment's handler, handled in handleMessage. It is separate
     * from the post action ids.
     */
    public static final int HAND_IN_SUCCESS = 0x00;
    private static final int REQUEST_CONTINUE = 3;

    private TextView btnSubmit;
    private TextView btnContinue;
    private TestPaper testPaper;

    /**
     * The arguments kept here are passed on as extras to ReportAct when the paper is handed in.
     */
    public static SelectFragment newInstance(Bundle arguments) {
        SelectFragment fragment = new SelectFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_question, null);
        // Caches the App singleton's paper. It must be set before initView, which reads its unit
        // name.
        testPaper = App.getInstance().testPaper;
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.test_title)).setText(testPaper.getUnitname());
        GridView gridView = (GridView) view.findViewById(R.id.select_grid_view);
        // A transparent selector lets each cell's state background show without a pressed
        // highlight over it.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(new GridAdapter(App.getInstance().testPaper));
        // Sends QuestionAct a SHOW_QUESTION message with the 0-based position in arg1, sets its
        // flag, then goes back. The message is queued, so it is handled after this click returns.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((QuestionAct) getActivity()).handler.obtainMessage(QuestionAct.SHOW_QUESTION, position, -1).sendToTarget();
                ((QuestionAct) SelectFragment.this.getActivity()).flag = true;
                getActivity().onBackPressed();
            }
        });
        btnSubmit = (TextView) view.findViewById(R.id.btn_handinpaper);
        btnSubmit.setOnClickListener(this);

        btnContinue = (TextView) view.findViewById(R.id.btn_handinpaper_continue);
        btnContinue.setOnClickListener(this);
        // Practice mode only relabels the same two buttons. What they do differs only through the
        // isPracticeMode checks in onClick and handIn.
        if (isPracticeMode()) {
            btnSubmit.setText("查看结果");
            btnContinue.setText("下次继续学习");
        } else {
            btnSubmit.setText("交卷");
            btnContinue.setText("中途退出");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HAND_IN_SUCCESS:
                ((QuestionAct) getActivity()).CastTime();
                startActivity(new Intent(getActivity(), ReportAct.class).putExtras(getArguments()));
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the grid calls StartRecordTime and then goes back.
            case R.id.title_bar_menu_btn:
                ((QuestionAct) getActivity()).StartRecordTime();
                getActivity().onBackPressed();
                break;
            case R.id.btn_handinpaper:
                // Every path to openReport first calls CastTime and clears countable. Only an
                // exam-mode paper with unanswered questions asks for confirmation, and cancelling
                // there resumes timing and goes back.
                if (App.getInstance().testPaper.isAllAnswerd()) {
                    ((QuestionAct) getActivity()).CastTime();
                    ((QuestionAct) getActivity()).countable = false;
                    openReport();
                } else if (isPracticeMode()) {
                    ((QuestionAct) getActivity()).CastTime();
                    ((QuestionAct) getActivity()).countable = false;
                    openReport();
                } else {
                    ((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert),
                            "你还有题目未做完，确定交卷吗？",
                            "交卷",
                            new BaseDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int button, View v) {
                                    ((QuestionAct) SelectFragment.this.getActivity()).CastTime();
                                    ((QuestionAct) SelectFragment.this.getActivity()).countable = false;
                                    openReport();
                                }
                            },
                            getString(R.string.app_cancel),
                            new BaseDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int button, View v) {
                                    ((QuestionAct) SelectFragment.this.getActivity()).StartRecordTime();
                                    SelectFragment.this.getActivity().onBackPressed();
                                }
                            }
                    );
                }
                break;
            case R.id.btn_handinpaper_continue:
                // Continuing is refused once every question is answered. Otherwise the user
                // confirms first, and timing stops before continueStudy posts.
                if (App.getInstance().testPaper.isAllAnswerd()) {
                    showToast("题目已答完，无法继续学习");
                } else {
                    ((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert),
                            "确定下次继续学习吗？",
                            "确定",
                            new BaseDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int button, View v) {
                                    ((QuestionAct) SelectFragment.this.getActivity()).CastTime();
                                    ((QuestionAct) SelectFragment.this.getActivity()).countable = false;
                                    continueStudy();
                                }
                            },
                            getString(R.string.app_cancel),
                            new BaseDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int button, View v) {
                                    ((QuestionAct) SelectFragment.this.getActivity()).StartRecordTime();
                                    SelectFragment.this.getActivity().onBackPressed();
                                }
                            }
                    );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Practice mode means the paper's learn type is exactly "2". A null learn type is not
     * practice.
     */
    private boolean isPracticeMode() {
        return TextUtils.equals("2", App.getInstance().testPaper.getLearnType());
    }

    /**
     * getQuestionData is asynchronous, and the filtering below runs at once on the current list.
     * Example: with two type-4 questions whose isRight is "2" and one type-8 question whose
     * isRight is "0", two go to scoring. An empty result hands in directly.
     */
    private void openReport() {
        getQuestionData();
        List<Question> questions = testPaper.getQuestionList();
        List<Question> subjectQuestions = new ArrayList<Question>();
        for (Question question : questions) {
            int type = question.getType();
            // answered subjective question types still need manual scoring
            if (!"0".equals(question.isRight()) && (type == 8 ||
                    type == 4 ||
                    type == 5 ||
                    type == 7 ||
                    type == 9)) {
                subjectQuestions.add(question);
            }
        }
        if (subjectQuestions.size() == 0) {
            handIn();
        } else {
            // Passed through the App singleton because ScoreSubjectAct reads the list from there,
            // not from the Intent.
            App.getInstance().subjectQuestions = subjectQuestions;
            Intent intent = new Intent(context, ScoreSubjectAct.class);
            startActivityForResult(intent, REQUEST_SCORE_SUBJECT);
        }
    }

    /**
     * Posts the same fields as handIn but with state "2". Its response, REQUEST_CONTINUE, finishes
     * the host without a report.
     */
    private void continueStudy() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("state", "2");
        // For learn types "5" and "6", accuracy is the paper's right-answer record as text. For
        // all others it is getAccuracy.
        if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {
            params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
        } else {
            params.put("accuracy", testPaper.getAccuracy());
        }
        params.put("paperid", testPaper.getPaperId());

        post("http://api.exam.example/App/handinpaper.ashx", params, REQUEST_CONTINUE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK leads to hand-in. ScoreSubjectAct sets it after the last question.
        // Leaving that screen with Back gives RESULT_CANCELED, so nothing is submitted.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_SCORE_SUBJECT:
                    handIn();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In practice mode nothing is posted and the report opens through handleMessage. In every
     * other mode the paper is posted with state "1".
     */
    public void handIn() {
        if (isPracticeMode()) {
            handler.sendEmptyMessage(HAND_IN_SUCCESS);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("state", "1");
            if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {
                params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
            } else {
                params.put("accuracy", testPaper.getAccuracy());
            }
            params.put("paperid", testPaper.getPaperId());

            post("http://api.exam.example/App/handinpaper.ashx", params, REQUEST_HAND_IN);
        }
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
        switch (actionId) {
            case REQUEST_HAND_IN:
                startActivity(new Intent(getActivity(), ReportAct.class).putExtras(getArguments()));
                getActivity().finish();
                break;
            case REQUEST_CONTINUE:
                ((QuestionAct) getActivity()).countable = false;
                getActivity().finish();
                break;
            default:
				break;
        }
    }

    /**
     * Makes one grid cell per question in paper order. Each cell's label and background come from
     * that question.
     */
    public class GridAdapter extends BaseAdapter {
        private TestPaper testPaper;

        public GridAdapter(TestPaper testPaper) {
            this.testPaper = testPaper;
        }

        @Override
        public int getCount() {
            return testPaper.getQuestionList().size();
        }

        @Override
        public String getItem(int position) {
            // getItem returns the question id, while getItemId is position plus one and gives the
            // cell label, so position 0 shows "1".
            return testPaper.getQuestionList().get(position).getqId();
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        class ViewHolder {
            TextView tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(
                        SelectFragment.this.getActivity()).inflate(
                        R.layout.item_select_question_grid, null);
                holder.tv = (TextView) convertView.findViewById(R.id.ItemText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText("" + getItemId(position));
            Question item = testPaper.getQuestionList().get(position);
            // For the listed types, isRight "0" and any value other than "1" each get their own
            // subject backgrounds. Other types use cant_be_answered, right or wrong.
            if ("0".equals(item.isRight())) {
                if ("4".equals(String.valueOf(item.getType())) || "5".equals(String.valueOf(item.getType())) ||
                        "7".equals(String.valueOf(item.getType())) || "8".equals(String.valueOf(item.getType())) ||
                        "9".equals(String.valueOf(item.getType()))) {
                    holder.tv.setTextColor(getResources().getColor(R.color.gffffff));
                    holder.tv.setBackgroundResource(R.drawable.answer_btn_subject);
                } else {
                    holder.tv.setTextColor(getResources().getColor(R.color.g3399ff));
                    holder.tv.setBackgroundResource(R.drawable.answer_btn_cant_be_answered);
                }
            } else if ("1".equals(item.isRight())) {
                holder.tv.setTextColor(getResources().getColor(R.color.gffffff));
                holder.tv.setBackgroundResource(R.drawable.answer_btn_right);
            } else {
                if ("4".equals(String.valueOf(item.getType())) || "5".equals(String.valueOf(item.getType())) ||
                        "7".equals(String.valueOf(item.getType())) || "8".equals(String.valueOf(item.getType())) ||
                        "9".equals(String.valueOf(item.getType()))) {
                    holder.tv.setTextColor(getResources().getColor(R.color.gffffff));
                    holder.tv.setBackgroundResource(R.drawable.answer_btn_subjectanswered);
                } else {
                    holder.tv.setTextColor(getResources().getColor(R.color.gffffff));
                    holder.tv.setBackgroundResource(R.drawable.answer_btn_wrong);
                }
            }
            return convertView;
        }

    }

    /**
     * Posts a load request for this paper without waiting. The errcode Errcode.OVERTIME_UID
     * triggers refreshSessionId. The body's wastetime is then stored whatever the errcode, and
     * request or parse errors are only printed.
     */
    private void getQuestionData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("videosource", "blws");
        VolleyHttpUtil.post("http://api.exam.example/App/loadinitbylid_v2.ashx", params, new Response.Listener<String>() {

            @Override
            public void onResponse(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    int errcode = jsonObject.optInt("errcode");
                    // session expired
                    if (Errcode.OVERTIME_UID == errcode) {
                        refreshSessionId(App.getAccount(context).getSessionid());
                    }
                    // optInt returns 0 when the key is missing, so a response without wastetime
                    // sets it to 0.
                    testPaper.setWastetime(jsonObject.optInt("wastetime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ve) {
                ve.printStackTrace();
            }
        });
    }

}
