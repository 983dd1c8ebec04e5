/*
 * Fetches the user's questions and lists them with title, time and a state label. onCreateView
 * hands its list view to showQuestions, which installs the adapter and click handler. onResume
 * then requests the list, so it reloads each time the page comes back to the foreground.
 * onRequestSuccess replaces the shared questions list and notifies the adapter. Subclasses change
 * the layout, the filter sent (putFilter) and the tap action (open) while reusing this flow.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MyQuestionsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of 我的提问 (MyQuestionActivity): the user's questions of a course in one state
 * (-1 all, 1 in progress, 4 completed); a tap opens the conversation. MyQuestionsFragment lists
 * the same way.
 */
public class MyQuestionFragment extends BaseFragmentNew {

    private static final int REQUEST_QUESTIONS = 0x0e02;
    /**
     * Indexed by each question's numeric state: 0 待解答, 1 解答中, 2 已解答, 3 and 4 both 已完成, 5 已关闭.
     */
    private static final String[] STATE_NAMES = {"待解答", "解答中", "已解答", "已完成", "已完成", "已关闭"};

    /**
     * Shared by the adapter, the click handler and onRequestSuccess; list-view positions are
     * indexes into it.
     */
    private final List<JSONObject> questions = new ArrayList<>();
    private QuestionAdapter adapter;

    /**
     * courseId and categoryId may be null; putFilter sends them as empty strings then.
     */
    public static MyQuestionFragment newInstance(int state, String courseId, String categoryId) {
        MyQuestionFragment fragment = new MyQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("courseId", courseId);
        bundle.putString("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_question_list, container, false);
        showQuestions((ListView) view.findViewById(R.id.my_question_list_lv), (TextView) view.findViewById(R.id.my_question_list_empty_tv));
        return view;
    }

    /** Lists the questions in the list view, with the empty text while there are none; a tap opens one. */
    protected void showQuestions(ListView listView, TextView emptyText) {
        listView.setEmptyView(emptyText);
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        // The question is looked up at tap time, so the tap follows the list as it stood after the
        // latest reload.
        listView.setOnItemClickListener((parent, itemView, position, id) -> open(questions.get(position)));
    }

    /** Opens the conversation; the activity passes an OK result of the details on to its caller. */
    protected void open(JSONObject question) {
        // Started from the activity with request code 1, so the result reaches the activity's
        // onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(new Intent(context, MyQuestionsDetailsActivity.class)
                .putExtra("questions", question.toString()), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the adapter that onRequestSuccess notifies already exists.
        loadQuestions();
    }

    private void loadQuestions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // Calls the overridable filter, so a subclass decides which of state, courseid and
        // categoryid are sent.
        putFilter(params);
        params.put("market", App.market);
        postRequest(App.baseUrl + "/question/getMyQuestionList", "【我的提问】获取提问列表", params, REQUEST_QUESTIONS, true, true);
    }

    /** Which questions to list: the state, course and category of this page. */
    protected void putFilter(HashMap<String, String> params) {
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when "state" is absent, which sends state "0".
        params.put("state", String.valueOf(args.getInt("state")));
        params.put("courseid", args.getString("courseId") == null ? "" : args.getString("courseId"));
        params.put("categoryid", args.getString("categoryId") == null ? "" : args.getString("categoryId"));
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        // The old entries are dropped before refilling, so an empty or missing "list" leaves the
        // page on its empty text.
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
            // A state outside the table gets a blank label: state 2 shows 已解答, while -1 or 6 show
            // nothing. optInt gives 0 (待解答) when "state" is missing.
            stateText.setText(state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : "");
            return convertView;
        }
    }
}
