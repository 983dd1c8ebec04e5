/*
 * Lists the chapters that still hold questions of one practice type and starts a practice on a
 * tap. onResume calls loadUnits, which reads the category and course ids from the host when it is
 * a WrongTopicsAndCollectionActivity and posts them with the type. onRequestSuccess refills the
 * shared units list, which both UnitAdapter and the click listener read by position. learnType and
 * typeTitle drive the request, the empty text and the practice title, so a subclass can override
 * them to show another kind of question.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import util.MockExamLauncher;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题重做: the chapters of the host's courses that have wrongly answered questions, with their
 * count; a tap practises those questions again.
 */
public class WrongTopicsFragment extends BaseFragmentNew {

    private static final int REQUEST_UNITS = 0x0f01;

    /**
     * Chapters with at least one question, in server order; this fragment owns the list, and
     * UnitAdapter and the click listener read it.
     */
    private final List<JSONObject> units = new ArrayList<>();
    private UnitAdapter adapter;

    /** Learn type of the practice (see cn.pelvefen.LearnType): 7 wrong questions. */
    protected int learnType() {
        return 7;
    }

    protected String typeTitle() {
        return "错题重做";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_units, container, false);
        ListView listView = (ListView) view.findViewById(R.id.question_units_lv);
        TextView emptyText = (TextView) view.findViewById(R.id.question_units_empty_tv);
        emptyText.setText("暂无" + typeTitle() + "的题目");
        listView.setEmptyView(emptyText);
        adapter = new UnitAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            JSONObject unit = units.get(position);
            // Starts a practice of only this chapter's questions, with the same learn type and
            // title that loaded the list.
            new MockExamLauncher(getActivity(), learnType(), typeTitle(), unit.optString("courseid"), "",
                    unit.optString("unitid")).start();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts change after a practice.
        loadUnits();
    }

    private void loadUnits() {
        String categoryId = "", courseIds = "";
        // With any other host, the category and course ids stay empty strings and the request
        // still goes out.
        if (getActivity() instanceof WrongTopicsAndCollectionActivity) {
            WrongTopicsAndCollectionActivity host = (WrongTopicsAndCollectionActivity) getActivity();
            categoryId = host.categoryId == null ? "" : host.categoryId;
            courseIds = host.courseIds == null ? "" : host.courseIds;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("categoryid", categoryId);
        params.put("courseids", courseIds);
        params.put("type", String.valueOf(learnType()));
        postRequest(App.baseUrl + "/study/getMyQuestionUnits", "【" + typeTitle() + "】获取章节列表", params, REQUEST_UNITS, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        units.clear();
        // A reply without a list leaves units empty, and the ListView then shows the empty text.
        JSONArray list = response.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Chapters whose num is zero or missing are dropped; optInt gives 0 for a missing
                // num.
                if (list.optJSONObject(i).optInt("num") > 0) {
                    units.add(list.optJSONObject(i));
                }
            }
        }
        // Runs after every reload, including an empty one, so old rows disappear.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads units directly, so it must be notified after every change to that list.
     */
    private class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a view is inflated only when none is passed in, and every
                // field is set on each call, including the visibility of the course header.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_unit, parent, false);
            }
            JSONObject unit = units.get(position);
            TextView courseText = (TextView) convertView.findViewById(R.id.question_unit_course_tv);
            TextView nameText = (TextView) convertView.findViewById(R.id.question_unit_name_tv);
            TextView numText = (TextView) convertView.findViewById(R.id.question_unit_num_tv);
            // The course name heads the first chapter of each course.
            boolean firstOfCourse = position == 0
                    || !unit.optString("courseid").equals(units.get(position - 1).optString("courseid"));
            // Relies on the server keeping the chapters of a course together: for course ids A, A,
            // B the header shows on rows 0 and 2 only.
            courseText.setVisibility(firstOfCourse ? View.VISIBLE : View.GONE);
            courseText.setText(unit.optString("coursename"));
            nameText.setText(unit.optString("unitname"));
            numText.setText(unit.optInt("num") + "题");
            return convertView;
        }
    }
}
