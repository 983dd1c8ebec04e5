/*
 * Builds the chapter list from the fragment arguments and, by grade, wires a two-level or
 * three-level adapter, both built over this same chapters list. A tap marks that video alone as
 * checked at every level, then asks the hosting BJYViewVideoAct for its play code. The refresh
 * methods redraw the list and expand each chapter that holds a checked video. They do nothing
 * until onCreateView has made the matching adapter.
 */
package com.prisavan.baijiayun.fragment;

import adapter.SecondLevelVideoAdapter;
import adapter.ThreeLevelVideoAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.fragments.BaseFragmentNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Video list tab of the Baijiayun video page: the chapters of argument "beanlist" with their
 * videos, two levels deep ("gradle" 2) or three ("gradle" 3). Picking a video asks the page for its
 * play address; the page calls refreshTwoLevelList / refreshThreeLevelList once it plays.
 */
public class BJYViewVideoListFragment extends BaseFragmentNew {

    /**
     * Stays an empty list when the beanlist argument is missing, so the list falls back to its
     * empty view.
     */
    private List<VideolistOne> chapters = new ArrayList<>();
    /**
     * Any grade other than 3, including the default of 2 when the argument is absent, uses the
     * two-level adapter.
     */
    private int grade;
    private String courseId;
    private String module;

    private ExpandableListView listView;
    private SecondLevelVideoAdapter secondLevelAdapter;
    private ThreeLevelVideoAdapter threeLevelAdapter;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bjy_video_list, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.bjy_video_list_elv);
        // Removes the default group arrow.
        listView.setGroupIndicator(null);
        listView.setEmptyView((TextView) view.findViewById(R.id.bjy_video_list_empty_tv));
        Bundle args = getArguments();
        String shareFlag = "";
        if (args != null) {
            // The serializable argument is cast without a check, hence the suppressed unchecked
            // warning on this method.
            List<VideolistOne> list = (List<VideolistOne>) args.getSerializable("beanlist");
            if (list != null) {
                chapters = list;
            }
            grade = args.getInt("gradle", 2);
            courseId = args.getString("courseId");
            module = args.getString("module");
            shareFlag = args.getString("isshare");
        }
        if (grade == 3) {
            threeLevelAdapter = new ThreeLevelVideoAdapter(context, chapters, shareFlag);
            threeLevelAdapter.setOnVideoClickListener((one, two, three) -> {
                // The three indices walk chapter, section and video, e.g. (0, 1, 2) is the third
                // video of the second section of the first chapter.
                VideolistThree video = chapters.get(one).getOnelist().get(two).getTwolist().get(three);
                markChecked(video.getVid());
                play(video.getVid());
            });
            listView.setAdapter(threeLevelAdapter);
            refreshThreeLevelList();
        } else {
            secondLevelAdapter = new SecondLevelVideoAdapter(context, chapters, shareFlag);
            listView.setAdapter(secondLevelAdapter);
            listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                VideolistTwo video = chapters.get(groupPosition).getOnelist().get(childPosition);
                markChecked(video.getVid());
                play(video.getVid());
                // Returning true marks the click as handled.
                return true;
            });
            refreshTwoLevelList();
        }
        return view;
    }

    private void play(String vid) {
        // Outside BJYViewVideoAct the tap still marks the video but requests nothing.
        if (getActivity() instanceof BJYViewVideoAct) {
            ((BJYViewVideoAct) getActivity()).requestVideoCode(courseId, module, vid, true);
        }
    }

    /** Marks the video with this id as the one playing, and no other. */
    private void markChecked(String vid) {
        for (VideolistOne chapter : chapters) {
            if (chapter.getOnelist() == null) continue;
            for (VideolistTwo two : chapter.getOnelist()) {
                // Every entry is set, so the previously checked video is cleared; a null id clears
                // all of them.
                two.setIscheck(vid != null && vid.equals(two.getVid()));
                if (two.getTwolist() == null) continue;
                for (VideolistThree three : two.getTwolist()) {
                    three.setIscheck(vid != null && vid.equals(three.getVid()));
                }
            }
        }
    }

    /** Shows the checked video of a two-level list and opens its chapter. */
    public void refreshTwoLevelList() {
        // Null before onCreateView, and always null in three-level mode, so such calls do nothing.
        if (secondLevelAdapter == null) {
            return;
        }
        secondLevelAdapter.notifyDataSetChanged();
        for (int i = 0; i < chapters.size(); i++) {
            List<VideolistTwo> videos = chapters.get(i).getOnelist();
            if (videos == null) continue;
            for (VideolistTwo two : videos) {
                // Only expands: groups already open stay open and none are collapsed.
                if (two.isIscheck()) {
                    listView.expandGroup(i);
                }
            }
        }
    }

    /** Shows the checked video of a three-level list and opens its chapter and section. */
    public void refreshThreeLevelList() {
        if (threeLevelAdapter == null) {
            return;
        }
        for (int i = 0; i < chapters.size(); i++) {
            List<VideolistTwo> sections = chapters.get(i).getOnelist();
            if (sections == null) continue;
            for (VideolistTwo two : sections) {
                boolean playing = false;
                if (two.getTwolist() != null) {
                    for (VideolistThree three : two.getTwolist()) {
                        // A section counts as playing if any one of its videos is checked.
                        playing |= three.isIscheck();
                    }
                }
                if (playing) {
                    // Marks the section itself as open as well as expanding its chapter group.
                    two.setExpland(true);
                    listView.expandGroup(i);
                }
            }
        }
        // The redraw comes after the flags are set, so the new expansion state is drawn.
        threeLevelAdapter.notifyDataSetChanged();
    }
}
