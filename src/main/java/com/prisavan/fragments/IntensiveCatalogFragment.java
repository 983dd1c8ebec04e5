/*
 * Turns an intensive lecture into an expandable catalogue. readArguments flattens each group into
 * a list of Row objects, kept in groupRows at the same index as the group's name in groupNames.
 * CatalogAdapter draws those lists and uses playingId for the highlight. A user tap and
 * selectVideo both set playingId, redraw, and call onVideoSelected. onVideoSelected picks the
 * player call by whether the row has a video index. The purchase check applies only to user taps.
 */
package com.prisavan.fragments;

import adapter.TreeListAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.R;
import com.prisavan.activities.PlayIntensiveLectureVideoActivityNew;
import com.prisavan.bean.IntensiveLecture;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue tab of an intensive lecture. Argument "IntensiveLectureDetails" is the lecture
 * (IntensiveLecture as JSON); "grade" "2" lists videos under each group, any other grade lists
 * sections with their videos. "currentVideoId" or "playId" marks the video playing and
 * "expandIndex" the group to open. Picking a video hands it to the page through onVideoSelected.
 */
public class IntensiveCatalogFragment extends BaseFragmentNew {

    /** A line under a group: a section title or a video. */
    protected static class Row {
        /** Position of the section in the group, and of the video in the section (-1: none). */
        public final int child;
        /**
         * Index of the video within its section's list, or -1 for section rows and for every row
         * in two-level mode. onVideoSelected chooses the player call by this value.
         */
        public final int last;
        public final String id;
        public final String name;
        public final String videoSource;
        /**
         * Header rows are section titles and can never be played.
         */
        public final boolean header;

        Row(int child, int last, String id, String name, String videoSource, boolean header) {
            this.child = child;
            this.last = last;
            this.id = id;
            this.name = name;
            this.videoSource = videoSource;
            this.header = header;
        }
    }

    /**
     * Parsed from "IntensiveLectureDetails", and null when that argument is missing. Rows exist
     * only when it parsed, so a row click can rely on it.
     */
    protected IntensiveLecture lecture;
    protected String grade;
    private String playingId;
    /**
     * Parallel to groupRows: index i in both lists is the same group, even for a group with no
     * sections.
     */
    private final List<String> groupNames = new ArrayList<>();
    private final List<List<Row>> groupRows = new ArrayList<>();
    private CatalogAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intensive_catalog, container, false);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.intensive_catalog_elv);
        listView.setEmptyView((TextView) view.findViewById(R.id.intensive_catalog_empty_tv));
        int expandIndex = readArguments();
        adapter = new CatalogAdapter();
        listView.setAdapter(adapter);
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Row row = groupRows.get(groupPosition).get(childPosition);
            // Taps on section titles are absorbed without changing anything.
            if (row.header) {
                return true;
            }
            // Playback is blocked unless the lecture is bought (isBuy 1) or free (isfree 1), and
            // the highlight stays on the old video.
            if (lecture.getIsBuy() != 1 && lecture.getIsfree() != 1) {
                showToast("暂未购买此视频，请先购买！");
                return true;
            }
            playingId = row.id;
            adapter.notifyDataSetChanged();
            onVideoSelected(groupPosition, row);
            return true;
        });
        // -1 or an out-of-range index leaves every group closed.
        if (expandIndex >= 0 && expandIndex < groupNames.size()) {
            listView.expandGroup(expandIndex);
        }
        return view;
    }

    /**
     * Plays the first video of section childPosition in group groupPosition, e.g. the next one
     * when a video has ended.
     */
    public void selectVideo(int groupPosition, int childPosition) {
        // Out-of-range groups are ignored, for example after the last group has finished.
        if (groupPosition < 0 || groupPosition >= groupRows.size()) {
            return;
        }
        // Takes the first playable row of section childPosition. In two-level mode that is the
        // section row itself, and otherwise it is the section's first video. A section without
        // videos starts nothing.
        for (Row row : groupRows.get(groupPosition)) {
            if (row.child == childPosition && !row.header) {
                playingId = row.id;
                adapter.notifyDataSetChanged();
                onVideoSelected(groupPosition, row);
                return;
            }
        }
    }

    /** Plays the picked video in the lecture page. */
    protected void onVideoSelected(int groupPosition, Row row) {
        // Hosted anywhere but the lecture player page, a selection only moves the highlight.
        if (!(getActivity() instanceof PlayIntensiveLectureVideoActivityNew)) {
            return;
        }
        PlayIntensiveLectureVideoActivityNew page = (PlayIntensiveLectureVideoActivityNew) getActivity();
        // last < 0 only happens for section rows of two-level mode, which are played from their
        // videoSource. Video rows also pass their index within the section.
        if (row.last < 0) {
            page.playCatalogVideo(row.id, groupPosition, row.child, row.videoSource);
        } else {
            page.playListVideo(row.id, groupPosition, row.child, row.last);
        }
    }

    private int readArguments() {
        // Cleared so that a second onCreateView does not append the groups again.
        groupNames.clear();
        groupRows.clear();
        Bundle args = getArguments();
        if (args == null) {
            return -1;
        }
        lecture = new Gson().fromJson(args.getString("IntensiveLectureDetails"), IntensiveLecture.class);
        grade = args.getString("grade");
        // "currentVideoId" wins when it is non-empty, and "playId" is used otherwise.
        playingId = !TextUtils.isEmpty(args.getString("currentVideoId")) ? args.getString("currentVideoId") : args.getString("playId");
        // Without a parsed lecture or a group list, the catalogue stays empty and no group is
        // expanded.
        if (lecture == null || lecture.getFst() == null) {
            return -1;
        }
        // For example, a section A with videos a0 and a1 plus a section B gives these rows in the
        // default mode: A header (0,-1), a0 (0,0), a1 (0,1), B header (1,-1). In mode "2" the same
        // data gives A (0,-1) and B (1,-1), and both are playable.
        boolean twoLevels = "2".equals(grade);
        for (IntensiveLecture.FstBean group : lecture.getFst()) {
            List<Row> rows = new ArrayList<>();
            List<IntensiveLecture.FstBean.SndBean> sections = group.getSnd() == null
                    ? new ArrayList<>() : group.getSnd();
            for (int c = 0; c < sections.size(); c++) {
                IntensiveLecture.FstBean.SndBean section = sections.get(c);
                if (twoLevels) {
                    rows.add(new Row(c, -1, section.getId(), section.getName(), section.getVideosource(), false));
                    continue;
                }
                rows.add(new Row(c, -1, section.getId(), section.getName(), section.getVideosource(), true));
                if (section.getList() != null) {
                    for (int l = 0; l < section.getList().size(); l++) {
                        IntensiveLecture.FstBean.SndBean.ListBean video = section.getList().get(l);
                        rows.add(new Row(c, l, video.getId(), video.getName(), video.getVideosource(), false));
                    }
                }
            }
            // Names and rows are appended together, which keeps both lists indexed alike.
            groupNames.add(group.getName());
            groupRows.add(rows);
        }
        return args.getInt("expandIndex", -1);
    }

    private class CatalogAdapter extends TreeListAdapter<String, Row> {

        @Override
        protected List<String> groups() {
            return groupNames;
        }

        @Override
        protected List<Row> children(int groupPosition) {
            return groupRows.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            convertView = inflate(parent.getContext(), R.layout.item_intensive_catalog_group, convertView, parent);
            TextView nameText = (TextView) convertView.findViewById(R.id.intensive_group_name_tv);
            nameText.setText(getGroup(groupPosition));
            // The group name is drawn as selected while its group is open.
            nameText.setSelected(isExpanded);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            convertView = inflate(parent.getContext(), R.layout.item_intensive_catalog_video, convertView, parent);
            Row row = getChild(groupPosition, childPosition);
            TextView sectionText = (TextView) convertView.findViewById(R.id.intensive_section_name_tv);
            TextView videoText = (TextView) convertView.findViewById(R.id.intensive_video_name_tv);
            // Both texts are filled, but only one is visible: the section text for headers, and
            // the video text for videos.
            sectionText.setVisibility(row.header ? View.VISIBLE : View.GONE);
            videoText.setVisibility(row.header ? View.GONE : View.VISIBLE);
            sectionText.setText(row.name);
            videoText.setText(row.name);
            // Header rows are never highlighted, and of the video rows only the one whose id
            // matches playingId is.
            videoText.setSelected(!row.header && TextUtils.equals(row.id, playingId));
            return convertView;
        }
    }
}
