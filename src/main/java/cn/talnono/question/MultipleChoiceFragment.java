/*
 * Shows one multiple-choice question and keeps the user's selections as a comma-joined string of
 * option IDs. newInstance puts the Question and its index into the arguments; onAttach reads them
 * back before the view is built. Taps toggle an option, write getAnswer() into the Question and
 * ask the parent QuestionFragment to refresh. saveAnswer hands the answer and the seconds spent to
 * QuestionAct, but only when the answer differs from the one last saved. In practice mode, an
 * existing answer shows the explanation at once, and the submit button shows it on demand.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.util.DensityUtil;
import cn.talnono.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选题型
 */
public class MultipleChoiceFragment extends Fragment implements View.OnClickListener,
        QuestionAct.onSwithQuestionListener {

    private View view;
    private LinearLayout lytStem;
    private ViewGroup optionRoot;

    /**
     * The question's position; saveAnswer passes it to QuestionAct.
     */
    private int index;
    private List<ViewGroup> options = null;

    /**
     * The last answer passed to QuestionAct; it starts null, so the first non-empty answer is
     * always saved.
     */
    private String tempAnswer;
    private Question question;
    private boolean cannotAnswer;
    private Spanned spanned;
    /**
     * Set when the view is created and never reset, so every save measures from that moment.
     */
    private long wasttime = 0;
    private List<String> urlList = new ArrayList<String>();
    /**
     * Becomes true when any option was already picked; in practice mode it hides the submit
     * button.
     */
    private boolean btnFlag = false;

    public MultipleChoiceFragment() {
    }

    /**
     * The arguments Bundle is kept across re-creation, unlike fields set through a constructor.
     */
    public static MultipleChoiceFragment newInstance(Question question, int index) {
        MultipleChoiceFragment multipleQuestionFragment = new MultipleChoiceFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("index", index);
        multipleQuestionFragment.setArguments(args);
        return multipleQuestionFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Reads the arguments here so question and index are set before onCreateView builds the
        // view.
        question = (Question) getArguments().getSerializable("question");
        index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_single_choice_question, null);

        initView(view);
        // Starts the timer only after the options are built.
        wasttime = System.currentTimeMillis();

        return view;
    }

    @SuppressLint({"HandlerLeak", "NewApi"})
    private void initView(View view) {

        final Button btnSubmit = (Button) view.findViewById(R.id.btn_multi_submit);
        try {
            MyImageGetter myImageGetter = new MyImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle());

        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView txtType = (TextView) view.findViewById(R.id.question_type);
        txtType.setText(question.getQuetypename());
        // The title always goes to question_title; a stem, when present, also reveals lyt_stem and
        // fills question_stem.
        if (TextUtils.isEmpty(question.getStem())) {
            try {
                MyImageGetter myImageGetter = new MyImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                MyImageGetter myImageGetter1 = new MyImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            lytStem = (LinearLayout) view.findViewById(R.id.lyt_stem);
            lytStem.setVisibility(View.VISIBLE);
            try {
                MyImageGetter myImageGetter2 = new MyImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_stem), question.getStem());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        optionRoot = (ViewGroup) view.findViewById(R.id.question_option_root);

        // One row per option ID; the option texts are read at the same indexes.
        int optSize = question.getOptionIDs().length;

        options = new ArrayList<ViewGroup>();

        View optView;  // 选项的外层布局
        TextView tab;  // 选项的排位布局
        TextView txt;  // 选项的文本布局
        ViewGroup eventView;  // 监听点击的事件布局

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        String userAnswer = question.getUseranswer();
        for (int i = 0; i < optSize; i++) {
            optView = layoutInflater.inflate(R.layout.sub_question_option, null);
            tab = (TextView) optView.findViewById(R.id.question_option_tab);
            txt = (TextView) optView.findViewById(R.id.question_option_txt);
            tab.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.multiple_question_option_selector));
            // Letter labels come from 65 + i, so i=0 gives A and i=2 gives C.
            tab.setText(Html.fromHtml(String.valueOf(Character.toChars(i + 65))));
            try {
                MyImageGetter myImageGetter3 = new MyImageGetter(getActivity(), txt, question.getOption()[i]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            eventView = (ViewGroup) optView.findViewById(R.id.question_option);
            // The option ID, not the letter, is stored as the tag that getAnswer joins.
            String optionId = question.getOptionIDs()[i];
            eventView.setTag(optionId);
            // 用户选中的答案
            if (userAnswer != null && userAnswer.contains(optionId)) {
                // contains is a substring test on the saved answer string. Each matching option
                // starts selected, both on the tab and on the click area.
                tab.setSelected(true);
                eventView.setSelected(true);
                btnFlag = true;
                if (((QuestionFragment) getParentFragment()).isPracticeMode()) {
                    ((QuestionFragment) getParentFragment()).showExplainFragments();
                }

            }
            eventView.setOnClickListener(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 15dp side margins and 20dp top margin are converted to pixels for the screen
            // density.
            layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), 15);
            layoutParams.rightMargin = DensityUtil.dip2px(getActivity(), 15);
            layoutParams.topMargin = DensityUtil.dip2px(getActivity(), 20);
            optionRoot.addView(optView, layoutParams);

            // Only the click areas are kept; their selected state is the answer.
            options.add(eventView);
        }

        // Outside practice mode, the button keeps the visibility set in the layout.
        if (((QuestionFragment) getParentFragment()).isPracticeMode()) {
            if (btnFlag) {
                btnSubmit.setVisibility(View.GONE);
            } else {
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explanation is shown whether or not isRight is "1"; the button then hides so
                // it runs once.
                if (TextUtils.equals("1", question.isRight())) {
                    ((QuestionFragment) getParentFragment()).showExplainFragment();
                } else {
                    ((QuestionFragment) getParentFragment()).showExplainFragment();
                }
                btnSubmit.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 获得用户点的答案，如果多选，用","分隔
     *
     * @return
     */
    public String getAnswer() {
        // Joins the tags of selected options in display order. With the first and third selected,
        // the result is "id1,id3"; with none selected, it is "".
        StringBuffer sb = new StringBuffer();
        boolean flag = false;

        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isSelected()) {
                // The flag and the endsWith check put a comma only before the second and later
                // tags.
                if (flag && sb.length() > 0
                        && !sb.toString().endsWith(",")) {
                    sb.append(",");
                }
                sb.append(options.get(i).getTag());
                flag = true;
            }
        }
        return sb.toString();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Taps are ignored unless App.isUserAnswer is true, a flag set before QuestionAct is
        // opened from a fresh paper.
        if (!App.getInstance().isUserAnswer) {
            LogUtil.i(null, "user cannot answer");
            return;
        }
        // A paused activity or the cannotAnswer flag also blocks changes.
        if (((QuestionAct) getActivity()).isPause || cannotAnswer) {
            return;
        }
        // Toggles the click area and its first child, the letter tab, together so they always show
        // the same state.
        ViewGroup viewGroup = (ViewGroup) view;
        if (viewGroup.isSelected()) {
            viewGroup.setSelected(false);
            viewGroup.getChildAt(0).setSelected(false);
        } else {
            viewGroup.setSelected(true);
            viewGroup.getChildAt(0).setSelected(true);
        }
        // The Question is updated on every tap, not only when saveAnswer runs.
        question.setUseranswer(getAnswer());
        ((QuestionFragment) getParentFragment()).refreshUserAnswer();
    }

    /**
     * 保存用户答案
     *
     * @param next 保存答案后是否自动switch到下一题
     */
    @Override
    public void saveAnswer(boolean next) {

        // The answer is read again from the views rather than from the Question.
        String unswer = getAnswer();  // 选项标记<eg. A,B,C> 多个答案用","隔开
        // Skips the save when both the current and the previous answer are empty.
        if (!TextUtils.isEmpty(unswer) || !TextUtils.isEmpty(tempAnswer)) {
            // An unchanged answer is not sent again. Clearing every option after a save still
            // counts as a change and saves "".
            if (!TextUtils.equals(unswer, tempAnswer)) {
                // Whole seconds since the view was created; for example, 12,500 ms gives 12.
                int seconds = (int) ((System.currentTimeMillis() - wasttime) / 1000);
                ((QuestionAct) getActivity()).saveAnswer(unswer, index, seconds, next, true);

                // Recorded after the call, so the next comparison is against what was just sent.
                tempAnswer = unswer;
            }
        }
    }

}
