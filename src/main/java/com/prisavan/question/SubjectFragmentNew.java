/*
 * Shows one subjective (free-text) question: it renders the title, any material and any saved
 * answer, takes the typed answer, and decides when the explanation child fragment is visible.
 * onCreate reads the arguments packed by newInstance. When fromWhere is 0 it also captures the
 * host QuestionAct and the parent fragment, which are used later for the learn type, for writing
 * answers back and for scrolling. initViews builds the views and ends with refreshAnswerView,
 * which adds ExplainFragmentNew once and then shows or hides it according to shouldShowAnswer.
 * Typed text flows through answerTextWatcher into the question object and, outside analysis mode,
 * into the activity's paper list.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import util.KeyboardSwitcher;
import util.KeyboardUtils;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.view.TextEditTextView;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;
import java.util.Objects;

import richtext.HtmlTextRenderer;

/**
 * 简答题（主观题）fragment
 */
public class SubjectFragmentNew extends QuestionFragmentBase implements View.OnClickListener {
    /**
     * Deserialized from the "question" argument; the text watcher and the answer-display logic
     * read and update this same object in place.
     */
    private QuestionNew question;
    //0表示在做题页（QuestionAct）中使用
    private int fromWhere = 0;
    /**
     * Set only when fromWhere is 0 and null otherwise, which the text watcher checks before
     * writing to the paper list.
     */
    private QuestionAct questionAct;
    /**
     * When fromWhere is 0, exactly one of questionFragment and groupFragment is set, chosen by
     * whether the question has a parent question id; for other values both stay null.
     */
    private QuestionFragmentNew questionFragment;
    /**
     * A non-null groupFragment also hides the tool text and sends scroll requests to the group
     * instead of the local scroll view.
     */
    private GroupOBJFragmentNew groupFragment;
    /**
     * lookParsingView is only looked up in practice mode, so it is null in other modes and each
     * later use checks for that.
     */
    private TextView lookParsingView, answerCountView;
    private LinearLayout stemLayout;
    /**
     * Created on the first showExplainFragment call and reused after that.
     */
    private ExplainFragmentNew explainFragment;
    private TextEditTextView answerEditText;
    private ScrollView scrollView;
    //是否点击了查看解析
    private boolean lookParsingClicked = false;

    /**
     * Packs the question and the caller context under "question" and "fromwhere", the keys
     * onCreate reads back.
     */
    public static SubjectFragmentNew newInstance(QuestionNew qn, int fromWhere) {
        SubjectFragmentNew fragment = new SubjectFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", qn);
        bundle.putInt("fromwhere", fromWhere);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        // fromWhere 0 means the fragment lives inside QuestionAct, so the activity and
        // parent-fragment casts are only made in that case.
        if (fromWhere == 0) {
            questionAct = (QuestionAct) getActivity();
            // A non-empty parent question id means the question belongs to a group, whose parent
            // is GroupOBJFragmentNew.
            if (!TextUtils.isEmpty(question.getParentqid())) {
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            } else {
                questionFragment = (QuestionFragmentNew) getParentFragment();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_questionnew, null);
        initViews(view);
        return view;
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        //只有练习模式下才显示查看解析
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            // Outside practice mode this view keeps its layout default and gets no click listener.
            lookParsingView = (TextView) view.findViewById(R.id.id_look_parsing);
            lookParsingView.setOnClickListener(this);
            lookParsingView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lookParsingView, View.VISIBLE);
        }
        scrollView = (ScrollView) view.findViewById(R.id.id_scroll);
        //这两句使scrollview有焦点
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // Touching the scroll area pulls focus away from the answer box; returning false lets the
        // scroll view still handle the gesture.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        TextView tool_tv = (TextView) view.findViewById(R.id.id_tool_tv);
        // Inside a group the tool text is hidden; for a standalone question it is shown.
        if (groupFragment != null) {
            tool_tv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tool_tv, View.GONE);
        } else {
            tool_tv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tool_tv, View.VISIBLE);
        }
        answerEditText = (TextEditTextView) view.findViewById(R.id.id_subjective_questions_answer);
        answerEditText.setHighlightColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g4482d5));
        answerEditText.addTextChangedListener(answerTextWatcher);
        // After the keyboard hides, the box stops taking focus on touch, so the next tap reaches
        // onClick, which scrolls and reopens the keyboard.
        answerEditText.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                answerEditText.setFocusableInTouchMode(false);
            }
        });
        // A long press makes the box focusable on touch again so text can be selected; returning
        // false keeps the default long-click handling.
        answerEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                answerEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        answerEditText.setOnClickListener(this);
        answerCountView = (TextView) view.findViewById(R.id.id_questions_answer_num);

        //加载题干
        try {
            // Rendering failures for the title, material and saved answer are only logged, and the
            // affected view is left as it was.
            new HtmlTextRenderer(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //加载材料
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            // Material is shown only for a standalone question; grouped questions skip it here.
            stemLayout = (LinearLayout) view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(stemLayout, View.VISIBLE);
            try {
                new HtmlTextRenderer(getActivity(), (TextView) view.findViewById(R.id.question_stem), question.getStem(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //加载答案
        if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
            // The saved answer is rendered into the edit box itself, so it becomes the starting
            // text.
            try {
                new HtmlTextRenderer(getActivity(), answerEditText, question.getUseranswer(), false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs last so that explainFragment and the answer box exist before shouldShowAnswer and
        // the show/hide transaction use them.
        refreshAnswerView();

    }

    /**
     * 添加解析fragment
     */
    private void showExplainFragment() {
        // The first call creates the fragment with the question and a learn type, taken from
        // QuestionAct when fromWhere is 0 and fixed to "14" otherwise; later calls only add it
        // again if it is not attached.
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            if (fromWhere == 0) {
                bundle.putString("learnType", questionAct.learnType);
            } else {
                bundle.putString("learnType", "14");
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragmentNew.newInstance(bundle, fromWhere);
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.lyt_explain, explainFragment, transaction.add(R.id.lyt_explain, explainFragment));
            transaction.commit();
        } else {
            if (!explainFragment.isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                VdsAgent.onFragmentTransactionAdd(transaction, R.id.lyt_explain, explainFragment, transaction.add(R.id.lyt_explain, explainFragment));
                transaction.commit();
            }
        }
    }

    /**
     * 刷新答案显示部分
     */
    public void refreshAnswerView() {
        // Makes sure the explain fragment exists, since both the show and the hide transaction
        // below need a non-null instance.
        showExplainFragment();
        if (shouldShowAnswer()) {
            if (answerEditText != null) {
                // A null key listener makes the box read-only once the answer is revealed.
                answerEditText.setKeyListener(null);
            }
            if (lookParsingView != null) {
                lookParsingView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(lookParsingView, View.GONE);
            }
            FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
            VdsAgent.onFragmentShow(transaction2, explainFragment, transaction2.show(explainFragment));
            transaction2.commit();
            // commit() runs asynchronously, so on the first pass the fragment may not be attached
            // yet and refreshExplain is skipped.
            if (explainFragment.isAdded()) {
                explainFragment.refreshExplain();
            }
            // Records on the question whether the answer is currently revealed.
            question.setShowAnswer(true);
        } else {
            FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
            transaction2.hide(explainFragment);
            transaction2.commit();
            question.setShowAnswer(false);
        }
    }

    /**
     * 是否显示答案部分（普通模式下，如果需要刷新答案时）
     */
    public boolean shouldShowAnswer() {
        //默认不显示
        boolean showAnswer = false;
        // Inside QuestionAct the result depends on the study mode; elsewhere only the judged
        // result counts.
        if (fromWhere == 0) {
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
                //判定结果不为"0"，或者看过/点击了查看解析
                if (!question.isRight().equals("0")) {
                    // Any isRight value other than "0" reveals the answer. With "0", it is
                    // revealed only if parsing was looked at or the button was just tapped. Both
                    // of those branches clear lookParsingClicked, so a tap counts for one refresh
                    // only.
                    showAnswer = true;
                } else if (question.isLookParsing()) {
                    //看过解析的
                    showAnswer = true;
                    lookParsingClicked = false;
                } else if (lookParsingClicked) {
                    showAnswer = true;
                    lookParsingClicked = false;
                }
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {

            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                // Analysis mode always reveals the answer and disables input with a hint; exam
                // mode leaves showAnswer false.
                answerEditText.setEnabled(false);
                answerEditText.setHint("查看解析时，无法作答。");
                showAnswer = true;
            }
        } else {
            //判定结果不为"0"就显示答案
            if (!question.isRight().equals("0")) {
                showAnswer = true;
            }
        }
        return showAnswer;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the fragment stops.
        KeyboardUtils.hideSoftKeyboard(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every non-null child fragment, such as the explanation fragment,
        // so children receive it as well.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private TextWatcher answerTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the current length over 3000; for example, 125 characters gives
            // "125/3000".
            String countNum = s.length() + "/3000";
            answerCountView.setText(countNum);
            // Each change is written to the question. Outside analysis mode, and when the activity
            // and its list exist, it is also written to the paper list entry at currentIndex,
            // keeping that list in step with this page.
            question.setUseranswer(s.toString());
            //更新做题页的题列表答案
            if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                if (questionAct != null && questionAct.paper != null && questionAct.paper.getQuestionList() != null) {
                    questionAct.paper.getQuestionList().get(questionAct.currentIndex).setUseranswer(s.toString());
                }
            }
            // The limit toast appears only while the fragment is attached and the keyboard is up,
            // and only when the length equals 3000 exactly.
            if (isAdded()&&KeyboardUtils.isSoftKeyboardShowing(getActivity(), answerEditText)) {
                if (s.length() == 3000) {
                    CustomToast toast = CustomToast.makeText(getContext(), "最多输入3000个字~", 0);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_look_parsing:
                // Setting both the click flag and the question's look-parsing flag makes
                // shouldShowAnswer reveal the answer on the refresh below and on later refreshes.
                lookParsingClicked = true;
                question.setLookParsing(true);
                this.refreshAnswerView();
                break;
            case R.id.id_subjective_questions_answer:
                // Tapping the answer box scrolls to the bottom, through the group when there is
                // one, then focuses the box and opens the keyboard.
                if (groupFragment != null) {
                    groupFragment.scrollToBottom();
                } else {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                answerEditText.setFocusable(true);
                answerEditText.requestFocus();
                answerEditText.requestFocusFromTouch();
                KeyboardSwitcher.switchSoftKeyboard(answerEditText, "open");
                break;
            default:
                break;
        }
    }
}
