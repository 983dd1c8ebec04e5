package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MyQuestionsDetailsActivity;
import com.prisavan.activities.SubmitQuestionsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提问: the questions the user asked the teachers, with their state; a tap opens the
 * conversation, the ask button a new question. As its own page (QuizActivity) it has a back
 * button; as a tab of the main page it does not.
 */
public class MyQuestionsFragment extends BaseFragmentNew {

    private static final int REQUEST_QUESTIONS = 0x0e01;
    private static final String[] STATE_NAMES = {"待解答", "解答中", "已解答", "已完成", "已完成", "已关闭"};

    private final List<JSONObject> questions = new ArrayList<>();
    private QuestionAdapter adapter;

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
        ListView listView = (ListView) view.findViewById(R.id.my_questions_lv);
        listView.setEmptyView((TextView) view.findViewById(R.id.my_questions_empty_tv));

        boolean standalone = getArguments() != null && getArguments().getBoolean("standalone");
        backImage.setVisibility(standalone ? View.VISIBLE : View.GONE);
        backImage.setOnClickListener(v -> getActivity().finish());
        askText.setOnClickListener(v -> startActivity(new Intent(context, SubmitQuestionsActivity.class)
                .putExtra("courseId", currentCourseId())
                .putExtra("categoryid", currentCategoryId())));
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) ->
                startActivity(new Intent(context, MyQuestionsDetailsActivity.class)
                        .putExtra("questions", questions.get(position).toString())));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadQuestions();
    }

    private String currentCourseId() {
        return App.getInstance().currentCourse == null ? "" : App.getInstance().currentCourse.getId();
    }

    private String currentCategoryId() {
        return App.getInstance().homeSelectCourse == null ? "" : String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
    }

    private void loadQuestions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("categoryid", currentCategoryId());
        params.put("market", App.market);
        postRequest(App.baseUrl + "/question/getMyQuestionList", "【我的提问】获取提问列表", params, REQUEST_QUESTIONS, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        questions.clear();
        JSONArray list = response.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                questions.add(list.optJSONObject(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_question, parent, false);
            }
            JSONObject question = questions.get(position);
            TextView titleText = (TextView) convertView.findViewById(R.id.my_question_title_tv);
            TextView timeText = (TextView) convertView.findViewById(R.id.my_question_time_tv);
            TextView stateText = (TextView) convertView.findViewById(R.id.my_question_state_tv);
            titleText.setText(question.optString("title"));
            timeText.setText(question.optString("createtime"));
            int state = question.optInt("state");
            stateText.setText(state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : "");
            return convertView;
        }
    }
}
