/*
 * Shows a question that holds sub-questions: the shared stem is rendered once at the top, and a
 * ViewPager below holds one option fragment per sub-question, chosen by engine mode. The shown
 * sub-question index is kept both in currentIndex and on the question, so the position is restored
 * when the fragment is created again, and every page change updates both and the "n/total" label.
 * MultipleChoiceFragmentNew reaches back into viewPager, fragments and currentIndex to move to the
 * next sub-question, which is why those fields are public.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;

import java.util.ArrayList;
import java.util.List;

import richtext.HtmlTextRenderer;

/**
 * A combined question (struct 2): the shared material on top and its sub-questions in a pager
 * below, one option fragment per sub-question.
 */
public class GroupOBJFragmentNew extends QuestionFragmentBase {

    private QuestionNew question;
    private ScrollView scrollView;
    private TextView indexText;

    public ViewPager viewPager;
    /** One option fragment per sub-question, in order. */
    public List<Fragment> fragments = new ArrayList<>();
    /** Sub-question on show. */
    public int currentIndex = 0;

    public static GroupOBJFragmentNew newInstance(QuestionNew question) {
        GroupOBJFragmentNew fragment = new GroupOBJFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        // Restores the sub-question last shown, which onPageSelected and setSubQuestionIndex save
        // on the question.
        currentIndex = question.getCurSubQuestionIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_obj_questionnew, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.id_scroll);
        indexText = (TextView) view.findViewById(R.id.sub_question_index);
        viewPager = (ViewPager) view.findViewById(R.id.sub_question_pager);

        if (!TextUtils.isEmpty(question.getStem())) {
            LinearLayout stemLayout = (LinearLayout) view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new HtmlTextRenderer(getActivity(), (TextView) view.findViewById(R.id.question_stem), question.getStem(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared because onCreateView runs again when the view is recreated, and each run builds
        // new fragments for every sub-question.
        fragments.clear();
        for (QuestionNew sub : question.getSubquestionList()) {
            fragments.add(createOptionFragment(sub));
        }
        // The child fragment manager nests the pages in this fragment, so getParentFragment in a
        // page returns it; only the visible page is resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                question.setCurSubQuestionIndex(position);
                showIndex();
            }
        });
        // A saved index out of range, e.g. 4 with only three sub-questions, falls back to the
        // first.
        if (currentIndex < 0 || currentIndex >= fragments.size()) {
            currentIndex = 0;
        }
        viewPager.setCurrentItem(currentIndex);
        // Sets the label for the starting page.
        showIndex();
        return view;
    }

    /** The option fragment that fits the sub-question's engine mode. */
    private Fragment createOptionFragment(QuestionNew sub) {
        switch (sub.getEnginemode()) {
            case 2:
                return MultipleChoiceFragmentNew.newInstance(sub, 0);
            case 3:
                return JudgementFragmentNew.newInstance(sub, 0);
            case 4:
                return SubjectFragmentNew.newInstance(sub, 0);
            default:
                // Any other mode falls back to the single-choice view; fromWhere 0 marks every
                // page as being inside the practice page.
                return SingleChoiceFragmentNew.newInstance(sub, 0);
        }
    }

    private void showIndex() {
        // For example "2/5" on the second of five sub-questions.
        indexText.setText((currentIndex + 1) + "/" + fragments.size());
    }

    /** Shows the given sub-question, e.g. one picked on the answer card. */
    public void setSubQuestionIndex(int index) {
        // The index is recorded even before the pager exists; a value out of range leaves the
        // pager where it is.
        question.setCurSubQuestionIndex(index);
        if (viewPager != null && index >= 0 && index < fragments.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    /** Scrolls the page down to the sub-question, e.g. when its answer box takes the focus. */
    public void scrollToBottom() {
        if (scrollView != null) {
            // Posted so the scroll runs after the pending layout pass, when the content height is
            // known.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        }
    }
}
