/*
 * Shows the free trial videos as an expandable list of groups. readArguments builds the list once
 * from the fragment arguments before the adapter is attached. CatalogAdapter reads the fragment's
 * groups and playingId directly, so when a tap changes playingId, notifyDataSetChanged is enough
 * to move the highlight. Taps are forwarded to the hosting PlayFreeVideoActivityNew, and
 * needRefresh stays set for the page to read.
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
import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.bean.FreeVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue tab of the free trial videos: the groups of argument "freeVideo", or the one flat
 * group of argument "videoList"; "kpid" marks the video playing and "expandIndex" the group to
 * open. Picking a video plays it in PlayFreeVideoActivityNew.
 */
public class FreeCatalogFragment extends BaseFragmentNew {

    /** Set when the user picked another video, so the page rebuilds its tabs once it has loaded. */
    public boolean needRefresh = false;

    /**
     * Every entry has a non-null video list, which readArguments guarantees, so children() never
     * returns null for a shown group.
     */
    private final List<FreeVideo.ListBean> groups = new ArrayList<>();
    /**
     * Id of the highlighted video, taken first from "kpid" and then from the last picked video.
     */
    private String playingId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_catalog, container, false);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.free_catalog_elv);
        listView.setEmptyView((TextView) view.findViewById(R.id.free_catalog_empty_tv));
        // Must run before the adapter is set and before groups are expanded, because both depend
        // on groups being filled.
        int expandIndex = readArguments();
        final CatalogAdapter adapter = new CatalogAdapter();
        listView.setAdapter(adapter);
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            FreeVideo.ListBean.Video video = adapter.getChild(groupPosition, childPosition);
            // A tap is ignored unless the player page hosts this fragment and the tapped id
            // differs from the playing one, so tapping the current video does nothing.
            if (getActivity() instanceof PlayFreeVideoActivityNew && !TextUtils.equals(video.getId(), playingId)) {
                playingId = video.getId();
                adapter.notifyDataSetChanged();
                // The highlight moves before playVideoAt is called, so the catalogue already marks
                // the new video while the page switches.
                needRefresh = true;
                ((PlayFreeVideoActivityNew) getActivity()).playVideoAt(video.getId(), groupPosition);
            }
            // Returns true in every case, including ignored taps, so the list treats each child
            // click as handled.
            return true;
        });
        // A single group, such as the flat videoList, is always opened. Otherwise expandIndex is
        // used only when it is a valid position, so -1 or an index of 5 with three groups opens
        // nothing.
        if (groups.size() == 1) {
            listView.expandGroup(0);
        } else if (expandIndex >= 0 && expandIndex < groups.size()) {
            listView.expandGroup(expandIndex);
        }
        return view;
    }

    private int readArguments() {
        // onCreateView can run again for the same fragment, and clearing keeps groups from being
        // added twice.
        groups.clear();
        Bundle args = getArguments();
        if (args == null) {
            return -1;
        }
        Gson gson = new Gson();
        playingId = args.getString("kpid");
        // Gson returns null for a missing string, and the null check below handles that case.
        FreeVideo freeVideo = gson.fromJson(args.getString("freeVideo"), FreeVideo.class);
        if (freeVideo != null && freeVideo.getList() != null) {
            for (FreeVideo.ListBean group : freeVideo.getList()) {
                // Null groups and groups without a video list are dropped here.
                if (group != null && group.getVideoList() != null) {
                    groups.add(group);
                }
            }
        }
        // The flat "videoList" is read only when "freeVideo" yields no usable group, and it
        // becomes a single group.
        if (groups.isEmpty()) {
            FreeVideo.ListBean flat = gson.fromJson(args.getString("videoList"), FreeVideo.ListBean.class);
            if (flat != null && flat.getVideoList() != null) {
                groups.add(flat);
            }
        }
        // -1 when no group to open was passed.
        return args.getInt("expandIndex", -1);
    }

    private class CatalogAdapter extends TreeListAdapter<FreeVideo.ListBean, FreeVideo.ListBean.Video> {

        @Override
        protected List<FreeVideo.ListBean> groups() {
            return groups;
        }

        @Override
        protected List<FreeVideo.ListBean.Video> children(int groupPosition) {
            return groups.get(groupPosition).getVideoList();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            convertView = inflate(parent.getContext(), R.layout.item_free_catalog_group, convertView, parent);
            TextView titleText = (TextView) convertView.findViewById(R.id.free_group_title_tv);
            String title = getGroup(groupPosition).getTitle();
            // A group with no title shows 试听课程.
            titleText.setText(TextUtils.isEmpty(title) ? "试听课程" : title);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            convertView = inflate(parent.getContext(), R.layout.item_free_catalog_video, convertView, parent);
            FreeVideo.ListBean.Video video = getChild(groupPosition, childPosition);
            TextView titleText = (TextView) convertView.findViewById(R.id.free_video_title_tv);
            titleText.setText(video.getTitle());
            // Only the row whose id equals playingId is drawn as selected.
            titleText.setSelected(TextUtils.equals(video.getId(), playingId));
            return convertView;
        }
    }
}
