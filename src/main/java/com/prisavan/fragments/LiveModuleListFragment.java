/*
 * Shows the lessons of one LiveList, with an optional teacher header, and starts LiveEnterAction
 * for the tapped lesson. newInstance stores the list as JSON in the arguments. onCreateView parses
 * it back, fills the lessons field and decides the header. It then wires a LessonAdapter and a
 * click listener that both read that same lessons list by position.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import util.LiveEnterAction;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.LiveList;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of a live course (a LiveList) with their time and state; a tap enters the live room
 * or its replay. Type 1 is a live tab and shows the teacher above the lessons; type 2 is the
 * catalogue inside a commodity's details, without the teacher.
 */
public class LiveModuleListFragment extends BaseFragmentNew {

    private LiveList liveList;
    /**
     * Starts empty so the adapter and click handler work when the response has no Vip_list; it is
     * only ever replaced by the parsed list, never added to.
     */
    private List<LiveList.Vip_list> lessons = new ArrayList<>();

    public static LiveModuleListFragment newInstance(LiveList liveList, int type) {
        LiveModuleListFragment fragment = new LiveModuleListFragment();
        Bundle bundle = new Bundle();
        // Kept as JSON text in the Bundle, so the fragment can be rebuilt from its arguments
        // alone, and each onCreateView works on a freshly parsed copy.
        bundle.putString("liveList", new Gson().toJson(liveList));
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_module_list, container, false);
        LinearLayout teacherLayout = (LinearLayout) view.findViewById(R.id.live_teacher_ll);
        NetworkImageView teacherIcon = (NetworkImageView) view.findViewById(R.id.live_teacher_icon_iv);
        TextView teacherName = (TextView) view.findViewById(R.id.live_teacher_name_tv);
        TextView teacherIntro = (TextView) view.findViewById(R.id.live_teacher_intro_tv);
        ListView listView = (ListView) view.findViewById(R.id.live_lesson_lv);
        listView.setEmptyView((TextView) view.findViewById(R.id.live_lesson_empty_tv));

        liveList = new Gson().fromJson(getArguments().getString("liveList"), LiveList.class);
        // Both a null liveList and a null Vip_list keep the empty default, so getCount returns 0
        // and the empty view shows.
        if (liveList != null && liveList.getVip_list() != null) {
            lessons = liveList.getVip_list();
        }
        LiveList.Teacher teacher = liveList == null ? null : liveList.getTeacher();
        // The header is hidden for type 2, for a missing teacher and for a teacher without a
        // truename; for example, type 1 with an empty truename still hides it.
        if (getArguments().getInt("type") == 2 || teacher == null || TextUtils.isEmpty(teacher.getTruename())) {
            teacherLayout.setVisibility(View.GONE);
        } else {
            teacherName.setText(teacher.getTruename());
            teacherIntro.setText(teacher.getJieshao());
            // The icon is requested only when there is both a non-empty URL and an
            // App.imageLoader; otherwise the view keeps its layout default.
            if (!TextUtils.isEmpty(teacher.getIcon()) && App.imageLoader != null) {
                teacherIcon.setImageUrl(teacher.getIcon(), App.imageLoader);
            }
        }
        listView.setAdapter(new LessonAdapter());
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // position indexes lessons directly, which matches the rows because getCount and
            // getView read the same list.
            LiveList.Vip_list lesson = lessons.get(position);
            new LiveEnterAction(getActivity(), lesson.getChannelNumber(), lesson.getType(),
                    lesson.getCourseId(), lesson.getCourseName()).start();
        });
        return view;
    }

    private class LessonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public LiveList.Vip_list getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every field is set on each call, so a recycled row shows nothing left over from
            // another lesson.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_lesson, parent, false);
            }
            LiveList.Vip_list lesson = lessons.get(position);
            TextView titleText = (TextView) convertView.findViewById(R.id.live_lesson_title_tv);
            TextView timeText = (TextView) convertView.findViewById(R.id.live_lesson_time_tv);
            TextView stateText = (TextView) convertView.findViewById(R.id.live_lesson_state_tv);
            titleText.setText(lesson.getTitle());
            // For example, start "19:00" and end "21:00" give "19:00 - 21:00".
            timeText.setText(lesson.getStartTime() + " - " + lesson.getEndTime());
            stateText.setText(lesson.getState());
            // Only the exact state text 直播中 marks the row selected; any other state, including
            // null, clears the flag a recycled row may carry.
            stateText.setSelected("直播中".equals(lesson.getState()));
            return convertView;
        }
    }
}
