/*
 * Reuses MyQuestionFragment's loading and listing with its own layout. It adds a back button,
 * shown only in standalone mode, and an ask button that opens SubmitQuestionsActivity. It narrows
 * the request to the current category alone and opens a question with a plain startActivity, so no
 * result comes back. Course and category both come from App's shared selection.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.activities.SubmitQuestionsActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的提问: the questions the user asked the teachers, with their state; a tap opens the
 * conversation, the ask button a new question. As its own page (QuizActivity) it has a back
 * button; as a tab of the main page it does not.
 */
public class MyQuestionsFragment extends MyQuestionFragment {

    /** @param standalone shown as its own page, with a back button */
    public static MyQuestionsFragment newInstance(boolean standalone) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("standalone", standalone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_questions, container, false);
        ImageView backImage = (ImageView) view.findViewById(R.id.my_questions_back_iv);
        TextView askText = (TextView) view.findViewById(R.id.my_questions_ask_tv);
        showQuestions((ListView) view.findViewById(R.id.my_questions_lv), (TextView) view.findViewById(R.id.my_questions_empty_tv));

        // Missing arguments count as not standalone, so the back button is hidden.
        boolean standalone = getArguments() != null && getArguments().getBoolean("standalone");
        backImage.setVisibility(standalone ? View.VISIBLE : View.GONE);
        // The listener is set in both modes; while the button is GONE it cannot be tapped.
        backImage.setOnClickListener(v -> getActivity().finish());
        // The extras use the keys "courseId" and "categoryid" exactly as written; both are empty
        // strings when nothing is selected.
        askText.setOnClickListener(v -> startActivity(new Intent(context, SubmitQuestionsActivity.class)
                .putExtra("courseId", currentCourseId())
                .putExtra("categoryid", currentCategoryId())));
        return view;
    }

    @Override
    protected void open(JSONObject question) {
        startActivity(new Intent(context, MyQuestionsDetailsActivity.class).putExtra("questions", question.toString()));
    }

    /** All the user's questions of the current exam. */
    @Override
    protected void putFilter(HashMap<String, String> params) {
        // Replaces the parent's filter entirely: no state or courseid parameter is sent, only uid,
        // sessionid, market and this category.
        params.put("categoryid", currentCategoryId());
    }

    private String currentCourseId() {
        return App.getInstance().currentCourse == null ? "" : App.getInstance().currentCourse.getId();
    }

    private String currentCategoryId() {
        return App.getInstance().homeSelectCourse == null ? "" : String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
    }
}
