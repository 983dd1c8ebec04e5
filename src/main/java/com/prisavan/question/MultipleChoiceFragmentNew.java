/*
 * Shows one multiple-choice question and stores its answer. Options are inflated from the
 * question's option ids and texts, and the selection lives in each tab's selected state. Every
 * toggle rebuilds the comma-joined id string and writes it to the question and, on the practice
 * page, to the paper's current question. refreshAnswerView uses shouldShowAnswer to pick the
 * answer state, which disables, colours and explains the options, or the answering state, which
 * hides the explanation. Inside a group, the parent GroupOBJFragmentNew is used to move to the
 * next sub-question.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import richtext.HtmlTextRenderer;

import util.ListUtils;
import util.TextFormatUtil;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.view.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one multiple-choice question. Taps toggle options; the answer is the chosen option ids
 * joined with ",". In practice mode the answer is judged when the user confirms with the submit
 * button. fromWhere works as in SingleChoiceFragmentNew.
 */
public class MultipleChoiceFragmentNew extends QuestionFragmentBase implements View.OnClickListener {

    /** Option letters as QuestionNew.getAnswerTxt gives them (there is no "I"). */
    private static final String LETTERS = "ABCDEFGHJ";

    /**
     * Null unless fromWhere is 0; every use below is guarded by a null check or by fromWhere.
     */
    private QuestionAct activity;
    /**
     * Set only for a sub-question on the practice page; when it is null, moving on uses the
     * activity's pager.
     */
    private GroupOBJFragmentNew groupFragment;
    private QuestionNew question;
    /**
     * Parallel to optionTexts: index i in both lists is option i, matching getOptionIDs()[i].
     */
    private final List<TextView> optionTabs = new ArrayList<>();
    private final List<TextView> optionTexts = new ArrayList<>();
    private Button submitButton;
    private ExplainFragmentNew explainFragment;
    private int fromWhere = 0;

    public static MultipleChoiceFragmentNew newInstance(QuestionNew question, int fromWhere) {
        MultipleChoiceFragmentNew f = new MultipleChoiceFragmentNew();
        Bundle bdl = new Bundle();
        bdl.putSerializable("question", question);
        bdl.putInt("fromwhere", fromWhere);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        if (fromWhere == 0) {
            activity = (QuestionAct) getActivity();
            if (!TextUtils.isEmpty(question.getParentqid())) {// 共用题干的小题
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_choice_question, null);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        try {
            new HtmlTextRenderer(getActivity(), (TextView) v.findViewById(R.id.question_title), question.getTitle(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A sub-question's stem is shown once by its group fragment, so it is skipped here.
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {// 共用题干
            LinearLayout stemLayout = (LinearLayout) v.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new HtmlTextRenderer(getActivity(), (TextView) v.findViewById(R.id.question_stem), question.getStem(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        submitButton = (Button) v.findViewById(R.id.btn_multi_submit);
        submitButton.setOnClickListener(this);

        // Without option ids nothing can be shown, so the toast appears and the whole activity
        // closes.
        if (question.getOptionIDs() == null) {
            CustomToast.makeToast(getActivity(), "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        LinearLayout optionRoot = (LinearLayout) v.findViewById(R.id.question_option_root);
        optionTabs.clear();// the view is created again when the pager comes back to this page
        optionTexts.clear();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Restores the selection from the saved answer: "12,15" selects the options whose ids are
        // 12 and 15.
        List<String> chosen = splitIds(question.getUseranswer());
        for (int i = 0; i < question.getOptionIDs().length; i++) {
            View subV = inflater.inflate(R.layout.sub_question_option, null);
            TextView optionTab = (TextView) subV.findViewById(R.id.question_option_tab);
            TextView optionText = (TextView) subV.findViewById(R.id.question_option_txt);
            optionTab.setBackgroundResource(R.drawable.multiple_question_option_selector);
            // Labels come from the index, with 65 as 'A', so i = 2 gives "C".
            optionTab.setText(Html.fromHtml(String.valueOf(Character.toChars(i + 65))));
            optionTab.setOnClickListener(this);
            optionText.setOnClickListener(this);
            try {
                // getOption() is indexed in step with getOptionIDs(), so it needs the same order
                // and at least the same length.
                new HtmlTextRenderer(getActivity(), optionText, TextFormatUtil.format(question.getOption()[i]), true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            optionTab.setSelected(chosen.contains(question.getOptionIDs()[i]));
            optionRoot.addView(subV, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            optionTabs.add(optionTab);
            optionTexts.add(optionText);
        }
        // Runs on every view creation, so an answered question appears in its answered state at
        // once.
        refreshAnswerView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_multi_submit) {
            submitAnswer();
            return;
        }
        // A tap on either the letter or the text toggles the same option; the lookup finds which
        // list holds the view.
        int index = optionTabs.indexOf(v);
        if (index < 0) {
            index = optionTexts.indexOf(v);
        }
        if (index >= 0) {
            TextView tab = optionTabs.get(index);
            tab.setSelected(!tab.isSelected());
            // The answer is saved on every tap, even in practice mode, where judging waits for
            // submit.
            saveUserAnswer();
        }
    }

    /** 选中的选项 id 以 "," 连接，写入题目及试卷中当前题 */
    private void saveUserAnswer() {
        // Ids are joined in option order, not tap order: choosing the fourth option and then the
        // first gives "firstId,fourthId".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < optionTabs.size(); i++) {
            if (optionTabs.get(i).isSelected()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(question.getOptionIDs()[i]);
            }
        }
        question.setUseranswer(sb.toString());
        if (activity != null && !ListUtils.isEmpty(activity.paper)) {
            // Writes to the paper entry at the activity's current outer index as well.
            activity.paper.getQuestionList().get(activity.currentIndex).setUseranswer(sb.toString());
        }
    }

    /** 练习模式下确认作答：显示答案，答对且开启自动跳题时进入下一题 */
    private void submitAnswer() {
        // An empty answer shows a prompt and is not judged.
        if (TextUtils.isEmpty(question.getUseranswer())) {
            CustomToast.makeToast(getActivity(), "请选择答案", Toast.LENGTH_SHORT).show();
            return;
        }
        // refreshAnswerView reads shouldShowAnswer again; in practice mode that turns on once
        // isRight is not "0".
        refreshAnswerView();
        // Moves on only when the switch is on and isRight is "1".
        if (activity != null && activity.isSwitchOn && question.isRight().equals("1")) {// 自动答题开启
            goToNextQuestion();
        }
    }

    /** Same navigation as SingleChoiceFragmentNew: inner group pager first, then the outer one. */
    private void goToNextQuestion() {
        activity.recordWasteTime(true);
        // On sub-question 2 of 3 the inner pager moves to 3; on 3 of 3 the outer pager moves on,
        // or the answer card opens if this is the last outer question.
        if (groupFragment == null) {
            if (activity.currentIndex == activity.fragments.size() - 1) {
                activity.showAnswerCard(false);
            } else {
                activity.viewPager.setCurrentItem(activity.currentIndex + 1);
            }
        } else if (groupFragment.currentIndex < groupFragment.fragments.size() - 1) {
            groupFragment.viewPager.setCurrentItem(groupFragment.currentIndex + 1);
        } else if (activity.currentIndex == activity.fragments.size() - 1) {
            activity.showAnswerCard(false);
        } else {
            activity.viewPager.setCurrentItem(activity.currentIndex + 1);
        }
    }

    private static List<String> splitIds(String ids) {
        // Null or empty gives an empty list; Arrays.asList gives a fixed-size list, which is only
        // read.
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : Arrays.asList(ids.split(","));
    }

    /**
     * Removes both listeners and the clickability, so answered options cannot change.
     */
    private void disableOptions() {
        for (int i = 0; i < optionTabs.size(); i++) {
            optionTabs.get(i).setOnClickListener(null);
            optionTabs.get(i).setClickable(false);
            optionTexts.get(i).setOnClickListener(null);
            optionTexts.get(i).setClickable(false);
        }
    }

    /** Right options turn green; chosen options that are not right turn red. */
    private void showResultColors() {
        // Both texts are split on commas and matched against LETTERS by option position: answer
        // "A,C" with user answer "A,B" turns A and C green and B red, and other options keep their
        // selector background.
        List<String> answer = Arrays.asList(question.getAnswerTxt().split(","));
        List<String> user = Arrays.asList(question.getUserAnswerTxt().split(","));
        // Options past the length of LETTERS stay uncoloured.
        for (int i = 0; i < optionTabs.size() && i < LETTERS.length(); i++) {
            String letter = String.valueOf(LETTERS.charAt(i));
            TextView tab = optionTabs.get(i);
            if (answer.contains(letter)) {
                tab.setBackgroundResource(R.mipmap.single_choose_true);
                tab.setTextColor(getResources().getColor(R.color.g82c12f));
            } else if (user.contains(letter)) {
                tab.setBackgroundResource(R.mipmap.single_choose_false);
                tab.setTextColor(getResources().getColor(R.color.ge93434));
            }
        }
    }

    private void showExplain() {
        // Created once and reused; off the practice page, learnType is "14".
        if (explainFragment == null) {
            Bundle e_b = new Bundle();
            e_b.putSerializable("question", question);
            e_b.putString("learnType", fromWhere == 0 ? activity.learnType : "14");
            explainFragment = ExplainFragmentNew.newInstance(e_b, fromWhere);
        }
        // Added only once; later calls reuse the fragment already added.
        if (!explainFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        }
    }

    /**
     * 刷新答案显示状态
     */
    public void refreshAnswerView() {
        showExplain();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (shouldShowAnswer()) {// 显示答案
            disableOptions();
            showResultColors();
            submitButton.setVisibility(View.GONE);
            transaction.show(explainFragment).commit();
            // Commits are applied later, so right after the first add isAdded may still be false;
            // the fragment then refreshes itself in its own onCreateView.
            if (explainFragment.isAdded()) {
                explainFragment.refresh();
            }
            // Records on the question whether the answer is showing.
            question.setShowAnswer(true);
        } else {
            boolean practice = QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice;
            // The submit button appears only in practice study mode.
            submitButton.setVisibility(practice ? View.VISIBLE : View.GONE);
            transaction.hide(explainFragment).commit();
            question.setShowAnswer(false);
        }
    }

    /**
     * 是否应该显示答案
     */
    public boolean shouldShowAnswer() {
        if (fromWhere != 0) {
            // Off the practice page, any saved answer shows the result.
            return !TextUtils.isEmpty(question.getUseranswer());
        }
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {// 练习模式
            // Shows the answer unless isRight is "0".
            return !question.isRight().equals("0");
        }
        // In other study modes, the answer shows only in analysis mode.
        return QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 转发给解析等子fragment
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
