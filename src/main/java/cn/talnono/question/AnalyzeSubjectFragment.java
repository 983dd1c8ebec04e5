/*
 * Shows the analysis of a subjective question, with an optional row of tabs for its branch
 * questions. initView reads the Question from the arguments, renders the stem and title through
 * MyImageGetter, and hides either area when its text is empty. When branch questions exist, it
 * adds one radio tab for the main question plus one per branch, and each tab's id is its index.
 * onCheckedChanged maps the checked id to the main question or to a branch, updates the answer
 * label and asks the parent SolutionFragment to refresh its explanation.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.pic.MyImageGetter;

public class AnalyzeSubjectFragment extends Fragment implements
        QuestionAct.onSwithQuestionListener, RadioGroup.OnCheckedChangeListener {
    private Question question;
    private LinearLayout lytStem, lytTitle;
    private TextView txtAnswer;
    /**
     * Holds the time at which the view was created, in milliseconds since the epoch.
     */
    private long wasttime;
    private RadioGroup radio_category;
    private HorizontalScrollView order_category_layout;
    private TextView titleView;

    /**
     * Stores the question under "question" and its position under "index". initView reads the
     * question back from these arguments.
     */
    public static AnalyzeSubjectFragment newInstance(Question question,
                                                     int position) {
        AnalyzeSubjectFragment constructorCase = new AnalyzeSubjectFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("index", position);
        constructorCase.setArguments(args);
        return constructorCase;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View lytMainView = inflater.inflate(
                R.layout.analyze_fragment_constructor_case, null);
        initView(lytMainView);
        wasttime = System.currentTimeMillis();
        return lytMainView;
    }

    private void initView(View lytMainView) {
        question = (Question) getArguments().getSerializable("question");
        lytStem = (LinearLayout) lytMainView.findViewById(R.id.lyt_stem);
        txtAnswer = (TextView) lytMainView.findViewById(R.id.lbl_answer);
        // A null or empty stem hides the whole stem layout, so MyImageGetter only receives
        // non-empty stem text.
        if (TextUtils.isEmpty(question.getStem())) {
            lytStem.setVisibility(View.GONE);
        } else {
            try {
                new MyImageGetter(getActivity(),
                        ((TextView) lytMainView
                                .findViewById(R.id.question_stem)),
                        question.getStem());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lytTitle = (LinearLayout) lytMainView.findViewById(R.id.lyt_title);  //加载图片布局

        titleView = (TextView) lytMainView.findViewById(R.id.question_title);
        // A null or empty branch list shows the plain question_text view and never attaches the
        // radio listener, so onCheckedChanged does not run in that case.
        if(question.getBranchque() == null || question.getBranchque().size() == 0){
            TextView question_text = (TextView) lytMainView.findViewById(R.id.question_text);
            question_text.setVisibility(View.VISIBLE);
        }else {
            //分支题
            radio_category = (RadioGroup) lytMainView.findViewById(R.id.radio_category);
            order_category_layout = (HorizontalScrollView) lytMainView.findViewById(R.id.category_layout);
            // The listener is attached before the buttons are added, so checking the first button
            // below already goes through onCheckedChanged with id 0.
            radio_category.setOnCheckedChangeListener(this); //分支监听
            TextView question_text = (TextView) lytMainView.findViewById(R.id.question_text);
            question_text.setVisibility(View.GONE);
            radio_category.setVisibility(View.VISIBLE);
            order_category_layout.setVisibility(View.VISIBLE);
            addque = new Question();

                // The loop creates size()+1 buttons, with the extra one standing for the main
                // question. With 2 branches it adds "要求1" to "要求3" with ids 0, 1 and 2.
                for (int i = 0; i < question.getBranchque().size()+1; i++) {
                    RadioButton categoryItemView = (RadioButton) LayoutInflater.from(getActivity()).inflate(
                            R.layout.radio_category_item, null);
                    radio_category.addView(categoryItemView);
                    // The id must equal the loop index, because onCheckedChanged treats it as 0
                    // for the main question and as the branch index plus one otherwise.
                    categoryItemView.setId(i);
                    categoryItemView.setText("要求" + (i + 1));
                    if (i == 0) {
                        categoryItemView.setChecked(true);
                    }
                }
        }
        if (TextUtils.isEmpty(question.getTitle())) {
            lytTitle.setVisibility(View.GONE);
        } else {
            try {
                new MyImageGetter(getActivity(),
                        ((TextView) lytMainView
                                .findViewById(R.id.question_title)),
                        question.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    //分支  作答
    private Question addque;
    /**
     * Records the id of the last checked tab, where 0 is the main question and k is branch k-1.
     */
    private int questionId;  //解析分支
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        group.getChildAt(checkedId);
        questionId = checkedId;
        // Id 0 shows the main question's user answer and hands the main question to the parent for
        // its explanation. This cast requires the parent fragment to be a SolutionFragment.
        if(checkedId == 0){
            try {
                new MyImageGetter(getActivity(),
                        titleView,
                        question.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //判断图片是否存在
            if(question.getImgTitle()!=null && question.getImgTitle().size()>0){
            }
            //用户答案
            txtAnswer.setText("你的答案是："+question.getUseranswer());
            ((SolutionFragment) getParentFragment()).refreshExplainView(question);
            // When App.isUserAnswer is false, the answer label is disabled and made unfocusable.
            // This happens only in the main-question branch.
            if(!App.getInstance().isUserAnswer){
            	txtAnswer.setEnabled(false); //设置为灰色，不可用状态
            	txtAnswer.setFocusable(false);  //不能修改  
            }
        }else {
            // Id k selects branch k-1: with 3 tabs, id 2 gives getBranchque().get(1). The title
            // view still receives the main question's title.
            addque = question.getBranchque().get(checkedId-1);
            try {  //显示图片
                new MyImageGetter(getActivity(),
                        titleView,
                        question.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((SolutionFragment) getParentFragment()).refreshExplainView(addque);
            //用户答案
            try {
            txtAnswer.setText("你的答案是："+addque.getUseranswer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Satisfies QuestionAct.onSwithQuestionListener. It has no body, so calling it has no effect
     * for this fragment.
     */
    @Override
    public void saveAnswer(boolean next) {
    }
}
