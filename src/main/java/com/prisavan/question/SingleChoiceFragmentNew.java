/*
 * Shows one single-choice question: the title, an optional shared stem, and one lettered row per
 * option ID, with the stored user answer preselected. Tapping a letter or an option text records
 * the chosen ID on the question and in the activity's paper. In practice mode it then refreshes
 * the answer view and may advance; in other modes it advances directly. refreshAnswerView asks
 * shouldShowAnswer whether to lock the options, colour the right and wrong letters, and reveal the
 * child explanation fragment. When fromWhere is 0, the host is QuestionAct and the parent is a
 * group or single-question fragment. Otherwise, only the presence of a user answer decides whether
 * to show the answer.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import richtext.HtmlTextRenderer;

import util.DensityUtil2;
import util.ListUtils;
import util.TextFormatUtil;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFragmentNew extends QuestionFragmentBase implements View.OnClickListener {

    private QuestionAct activity;//题目页activity
    private QuestionFragmentNew questionFragment;
    private GroupOBJFragmentNew groupFragment;
    private QuestionNew question;//题目
    private ViewGroup optionRoot;
    private ArrayList<ViewGroup> optionGroups;//选项
    private ArrayList<TextView> optionTexts;//选项内容
    private ArrayList<TextView> optionTabs;//选项
    private LinearLayout stemLayout;
    private TextView optionTab;
    private ExplainFragmentNew explainFragment;
    /**
     * When this is 0, activity and either groupFragment or questionFragment are resolved in
     * onCreate; for any other value they stay null.
     */
    private int fromWhere = 0;

    public static SingleChoiceFragmentNew newInstance(QuestionNew question, int fromWhere) {
        SingleChoiceFragmentNew f = new SingleChoiceFragmentNew();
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
            // The parent fragment type follows parentqid: a non-empty parent id means the question
            // sits inside a group pager, otherwise inside a single-question fragment. The cast
            // must match the real parent.
            if (!TextUtils.isEmpty(question.getParentqid())) {// 有父母
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            } else {
                questionFragment = (QuestionFragmentNew) getParentFragment();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_choice_question, null);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        try {
            new HtmlTextRenderer(getActivity(), (TextView) v.findViewById(R.id.question_title), question.getTitle(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shared stem is shown only for questions without a parent id.
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {// 共用题干(没有父母的才强制显示题干)
            stemLayout = (LinearLayout) v.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new HtmlTextRenderer(getActivity(), (TextView) v.findViewById(R.id.question_stem), question.getStem(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        optionRoot = (ViewGroup) v.findViewById(R.id.question_option_root);
        // With no option IDs, a toast is shown and the hosting activity is finished instead of
        // building options.
        if (question == null || question.getOptionIDs() == null) {
            CustomToast toast = CustomToast.makeToast(activity, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT);
            toast.show();
            getActivity().finish();

        } else {
            int optionCount = question.getOptionIDs().length;
            optionGroups = new ArrayList<ViewGroup>();
            optionTabs = new ArrayList<TextView>();
            optionTexts = new ArrayList<TextView>();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            String userAnswer = question.getUseranswer();

            for (int i = 0; i < optionCount; i++) {
                View subV = inflater.inflate(R.layout.sub_question_option, null);
                TextView optionText = (TextView) subV.findViewById(R.id.question_option_txt);
                optionTab = (TextView) subV.findViewById(R.id.question_option_tab);
                // The letter is derived from the index: 65 is 'A', so i = 0 gives "A" and i = 2
                // gives "C".
                optionTab.setText(Html.fromHtml(String.valueOf(Character.toChars(i + 65))));
                optionTab.setOnClickListener(this);
                optionText.setOnClickListener(this);

                try {
                    // The option text is read by the same index as the option ID, so getOption()
                    // and getOptionIDs() must be aligned and equally long.
                    new HtmlTextRenderer(getActivity(), optionText, TextFormatUtil.format(question.getOption()[i]), true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ViewGroup vg = (ViewGroup) subV.findViewById(R.id.question_option);
                String it = question.getOptionIDs()[i];// 选项名
                // Each row's container is tagged with its option ID.
                vg.setTag(it);

                // The letter is selected when the stored answer equals this row's option ID
                // exactly.
                if (TextUtils.equals(userAnswer, it)) {
                    optionTab.setSelected(true);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.leftMargin = DensityUtil2.dip2px(getActivity(), 0F);
                params.rightMargin = DensityUtil2.dip2px(getActivity(), 0F);
                params.topMargin = DensityUtil2.dip2px(getActivity(), 0F);
                params.bottomMargin = DensityUtil2.dip2px(getActivity(), 0F);
                optionRoot.addView(subV, params);// 添加到选项目
                optionGroups.add(vg);
                optionTabs.add(optionTab);
                optionTexts.add(optionText);
            }

            // Second selection pass. indexOfOptionId returns 0 when no ID matches, so a non-empty
            // answer such as "x" that matches no option selects the first letter, "A".
            if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
                for (int i = 0; i < optionTabs.size(); i++) {
                    int k = indexOfOptionId(question.getUseranswer());
                    if (i == k) {
                        optionTabs.get(i).setSelected(true);
                    }
                }
            }
            // This also adds the explanation fragment, which later refreshes rely on.
            refreshAnswerView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_option_tab:
                selectOption((TextView) v);
                submitAnswer();
                break;
            case R.id.question_option_txt:
                // A tap on option text is mapped to the letter at the same index;
                // indexOfOptionView falls back to 0 if the view is not found.
                int index = indexOfOptionView((TextView) v);
                TextView option = optionTabs.get(index);
                selectOption(option);
                submitAnswer();
                break;
            default:
                break;
        }
    }

    private void submitAnswer() {
        // In practice mode, the view refreshes first and auto-advance happens only when the
        // activity's switch is on and the answer is right ("1"). In any other mode, it advances at
        // once.
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {// 练习模式
            refreshAnswerView();
            if (activity.isSwitchOn && question.isRight().equals("1")) {// 自动答题开启
                goToNextQuestion();
            }
        } else {
            goToNextQuestion();
        }
    }

    private int indexOfOptionView(TextView view) {
        int index = 0;
        for (int i = 0; i < optionTexts.size(); i++) {
            if (view == optionTexts.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void goToNextQuestion() {
        if (fromWhere == 0) {
            // Time tracking runs only when hosted by QuestionAct.
            activity.recordWasteTime(true);
        }
        // Navigation happens only in exam or practice mode; other modes, such as analysis, stay on
        // the current page.
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam || QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            // A top-level question shows the answer card on the last outer page, otherwise it
            // moves the outer pager forward one page.
            if (TextUtils.isEmpty(question.getParentqid())) {// 不是共用题干，直接滑动
                if (activity.currentIndex == activity.fragments.size() - 1) {
                    activity.showAnswerCard(false);
                } else {
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            } else {
                // A grouped question shows the answer card only when both the inner and outer
                // pagers are on their last page. Otherwise it moves the inner pager, or moves the
                // outer pager once the inner one is at its end.
                if (groupFragment.currentIndex == groupFragment.fragments.size() - 1 && activity.currentIndex == activity.fragments.size() - 1) {
                    activity.showAnswerCard(false);
                } else {
                    if (groupFragment.currentIndex < groupFragment.fragments.size() - 1) {
                        groupFragment.viewPager.setCurrentItem(groupFragment.currentIndex + 1);
                    } else {
                        activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                    }
                }
            }
        }
    }

    /**
     * Exactly one letter stays selected. The chosen option ID is written to the question and to
     * the paper's question list at the activity's current outer index.
     */
    private void selectOption(TextView v) {
        for (int i = 0; i < optionTabs.size(); i++) {
            if (v == optionTabs.get(i)) {
                optionTabs.get(i).setSelected(true);
                question.setUseranswer(getOptionId(i));
                if (!ListUtils.isEmpty(activity.paper)) {
                    activity.paper.getQuestionList().get(activity.currentIndex).setUseranswer(getOptionId(i));
                }
            } else {
                optionTabs.get(i).setSelected(false);
            }
        }
    }

    /**
     * Clearing the listeners as well as clickability stops any further answer changes once results
     * are shown.
     */
    private void disableOptions() {
        for (TextView tab : optionTabs) {
            tab.setClickable(false);
            tab.setOnClickListener(null);
        }

        for (TextView tv : optionTexts) {
            tv.setClickable(false);
            tv.setOnClickListener(null);
        }
    }

    /**
     * Maps an index string to a letter: "0" to "7" give "A" to "H", "8" gives "J", and anything
     * else gives "".
     */
    private String toOptionLetter(String index) {
        String res = "";
        switch (index) {
            case "0":
                res = "A";
                break;
            case "1":
                res = "B";
                break;
            case "2":
                res = "C";
                break;
            case "3":
                res = "D";
                break;
            case "4":
                res = "E";
                break;
            case "5":
                res = "F";
                break;
            case "6":
                res = "G";
                break;
            case "7":
                res = "H";
                break;
            case "8":
                res = "J";
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Returns the ID at the given index, or "" when the index is past the end; for example, index
     * 5 with 4 IDs gives "".
     */
    private String getOptionId(int index) {
        String[] optionIds = question.getOptionIDs();
        for (int i = 0; i < optionIds.length; i++) {
            if (i == index) {
                return optionIds[i];
            }
        }
        return "";
    }

    /**
     * Returns the first position whose ID equals optionId, or 0 when none does, including for
     * null.
     */
    private int indexOfOptionId(String optionId) {

        String[] optionIds = question.getOptionIDs();
        for (int i = 0; i < optionIds.length; i++) {
            if (optionIds[i].equals(optionId)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Matches the answer-text fields against toOptionLetter of each index. For a right answer,
     * only the user's letter turns green. For a wrong one, the correct letter turns green and the
     * user's letter turns red; red is applied last.
     */
    private void showResultColors() {
        for (int i = 0; i < optionTabs.size(); i++) {
            if (question.isRight().equals("1")) { // 答案对
                if (question.getUserAnswerTxt().equals(toOptionLetter("" + i))) { // 用户所选
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                }
            } else { // 答案错
                if (question.getAnswerTxt().equals(toOptionLetter("" + i))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                }
                if (question.getUserAnswerTxt().equals(toOptionLetter("" + i))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_false);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
                }
            }
        }
    }

    /**
     * The explanation fragment is created once, with learnType taken from the activity or fixed to
     * "14" outside it. On later calls it is re-added only if it is no longer attached.
     */
    private void showExplain() {
        if (explainFragment == null) {
            Bundle e_b = new Bundle();
            e_b.putSerializable("question", question);
            if (fromWhere == 0) {
                e_b.putString("learnType", activity.learnType);
            } else {
                e_b.putString("learnType", "14");
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragmentNew.newInstance(e_b, fromWhere);
            transaction.add(R.id.lyt_explain, explainFragment).commit();
        } else {
            if (!explainFragment.isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.lyt_explain, explainFragment).commit();
            }
        }
    }

    /**
     * 刷新答案显示状态
     */
    public void refreshAnswerView() {
        // showExplain runs first so explainFragment exists before it is shown or hidden below.
        showExplain();
        if (shouldShowAnswer()) {// 显示答案
            disableOptions();
            showResultColors();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(explainFragment).commit();
            if (explainFragment.isAdded()) {
                explainFragment.refresh();
            }
            // The show-answer state is stored on the question itself.
            question.setShowAnswer(true);
        } else { // 不显示答案
            getChildFragmentManager().beginTransaction().hide(explainFragment).commit();

            question.setShowAnswer(false);
        }
    }

    /**
     * 是否应该显示答案
     */
    public boolean shouldShowAnswer() {
        // When fromWhere is 0, practice mode shows the answer unless isRight is "0", exam mode
        // never shows it, analysis mode always shows it, and any other mode stays false.
        // Otherwise, it shows only when the user answer is non-empty.
        boolean show = false;
        if (fromWhere == 0) {
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {// 练习模式
                show = !question.isRight().equals("0");
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {//考试模式
                show = false;
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                show = true;
            }
        } else {
            if (question.getUseranswer().equals("")) {
                show = false;
            } else {
                show = true;
            }
        }
        return show;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to every child fragment, such as the explanation
        // fragment.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    //调用对应Fragment的
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


}
