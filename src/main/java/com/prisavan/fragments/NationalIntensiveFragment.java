/*
 * Shows a three-level course tree in an ExpandableListView. Each chapter is a group, and its
 * children are a flat run of section headers, each followed by that section's points. onCreateView
 * loads the tree and the current kpid from the arguments into PointListAdapter and expands every
 * chapter. It routes a point tap to the hosting TvActivity, which loads that point. The adapter is
 * a public final field created with the fragment, so setCurrentKpid can be called on it from
 * outside and its data survives view re-creation.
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
import com.prisavan.activities.TvActivity;
import com.prisavan.bean.ClassListBaen;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter tab of the national textbook lessons (TvActivity): chapters, their sections and the
 * points (videos) of each section. Arguments: "ClassListBaen" (the list as JSON), "courseId",
 * "module" and "kpid" (the point playing). Picking a point plays it in the page.
 */
public class NationalIntensiveFragment extends BaseFragmentNew {

    public final PointListAdapter listAdapter = new PointListAdapter();

    private String courseId;
    private String module;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_national_intensive, container, false);
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.national_intensive_elv);
        Bundle args = getArguments();
        // Without arguments the adapter stays empty, and courseId and module stay null.
        if (args != null) {
            courseId = args.getString("courseId");
            module = args.getString("module");
            listAdapter.setList(new Gson().fromJson(args.getString("ClassListBaen"), ClassListBaen.class));
            listAdapter.setCurrentKpid(args.getString("kpid"));
        }
        listView.setAdapter(listAdapter);
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Object row = listAdapter.getChild(groupPosition, childPosition);
            // Only point rows act, and only under a TvActivity; section headers and other hosts do
            // nothing.
            if (row instanceof ClassListBaen.FstBean.SndBean.TrdBean && getActivity() instanceof TvActivity) {
                TvActivity page = (TvActivity) getActivity();
                // The detail response moves the selection once the point's video is granted.
                page.switchingPoint = true;
                page.loadKnowPoint(courseId, module, ((ClassListBaen.FstBean.SndBean.TrdBean) row).getId());
            }
            // Returning true consumes every child click, including taps on section headers.
            return true;
        });
        // Runs after the list is parsed, so getGroupCount reflects it and all chapters start open.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        return view;
    }

    /** Chapters as groups; under each, its sections (as headers) each followed by its points. */
    public static class PointListAdapter extends TreeListAdapter<String, Object> {

        private final List<String> chapters = new ArrayList<>();
        /**
         * Parallel to chapters: rows.get(i) holds the sections and points of chapters.get(i),
         * mixed as Object.
         */
        private final List<List<Object>> rows = new ArrayList<>();
        private String currentKpid;

        /**
         * Flattens the tree. For example, chapter A with section S1 (points p1, p2) and section S2
         * (no points) gives group A with children S1, p1, p2, S2. A null list or null Fst yields
         * no groups; a chapter with a null Snd still gets an empty group.
         */
        void setList(ClassListBaen list) {
            chapters.clear();
            rows.clear();
            if (list != null && list.getFst() != null) {
                for (ClassListBaen.FstBean chapter : list.getFst()) {
                    List<Object> lines = new ArrayList<>();
                    if (chapter.getSnd() != null) {
                        for (ClassListBaen.FstBean.SndBean section : chapter.getSnd()) {
                            lines.add(section);
                            if (section.getTrd() != null) {
                                lines.addAll(section.getTrd());
                            }
                        }
                    }
                    chapters.add(chapter.getName());
                    rows.add(lines);
                }
            }
            // Both lists are rebuilt in place, so the view picks up the new groups only after this
            // notification.
            notifyDataSetChanged();
        }

        /** Marks the point now playing. */
        public void setCurrentKpid(String kpid) {
            currentKpid = kpid;
            // The selection is drawn in getChildView, so a redraw is needed before the new kpid
            // shows.
            notifyDataSetChanged();
        }

        @Override
        protected List<String> groups() {
            return chapters;
        }

        @Override
        protected List<Object> children(int groupPosition) {
            return rows.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            convertView = inflate(parent.getContext(), R.layout.item_national_chapter, convertView, parent);
            TextView nameText = (TextView) convertView.findViewById(R.id.national_chapter_name_tv);
            nameText.setText(getGroup(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            convertView = inflate(parent.getContext(), R.layout.item_national_point, convertView, parent);
            Object row = getChild(groupPosition, childPosition);
            boolean header = row instanceof ClassListBaen.FstBean.SndBean;
            TextView sectionText = (TextView) convertView.findViewById(R.id.national_section_name_tv);
            TextView pointText = (TextView) convertView.findViewById(R.id.national_point_name_tv);
            // Both visibilities are set on every call, so a row never shows the section and point
            // texts together.
            sectionText.setVisibility(header ? View.VISIBLE : View.GONE);
            pointText.setVisibility(header ? View.GONE : View.VISIBLE);
            if (header) {
                sectionText.setText(((ClassListBaen.FstBean.SndBean) row).getName());
            } else {
                ClassListBaen.FstBean.SndBean.TrdBean point = (ClassListBaen.FstBean.SndBean.TrdBean) row;
                pointText.setText(point.getName());
                // TextUtils.equals is null-safe: with no current kpid, only a point whose id is
                // also null is selected.
                pointText.setSelected(TextUtils.equals(point.getId(), currentKpid));
            }
            return convertView;
        }
    }
}
