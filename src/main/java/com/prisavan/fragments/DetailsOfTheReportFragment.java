/*
 * Shows one group of a learning report as a flat list: each unit's title row is followed by an
 * indented row for each of its knowledge points. Tapping a point row starts a practice session for
 * that point through MockExamLauncher. The row texts, the row's point and the row's unit are kept
 * in three parallel lists built once in onCreateView.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisavan.R;
import com.prisavan.bean.DetailsReport;
import com.prisavan.bean.KnowPoint;

import java.util.ArrayList;
import java.util.List;

import util.MockExamLauncher;

/**
 * 学习报告的一类知识点（未掌握、薄弱或已掌握）：按章列出章名和其下的知识点；点知识点开始该知识点的智能特训。
 */
public class DetailsOfTheReportFragment extends BaseFragmentNew {

    private final List<DetailsReport.UnMasterListBean> units;
    private final String courseId;

    /** Used when the system re-creates the fragment: it is empty until the screen's reload replaces it. */
    public DetailsOfTheReportFragment() {
        this(null, null);
    }

    public DetailsOfTheReportFragment(List<DetailsReport.UnMasterListBean> units, String courseId) {
        // A null list becomes an empty one, so the row-building loop needs no null check and the
        // screen simply lists nothing.
        this.units = units == null ? new ArrayList<>() : units;
        this.courseId = courseId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_of_the_report, container, false);
        ListView listView = (ListView) view.findViewById(R.id.report_know_point_lv);
        // 每行：一章的标题，或其下一个知识点（缩进）；rowPoints/rowUnits 记下知识点行所属
        List<String> rows = new ArrayList<>();
        List<KnowPoint> rowPoints = new ArrayList<>();
        List<String> rowUnits = new ArrayList<>();
        // The three lists grow together, one entry each per row, so a click position indexes all
        // of them. For example, unit A with points p1 and p2 plus unit B with none gives rows A,
        // p1, p2, B and points null, p1, p2, null.
        for (DetailsReport.UnMasterListBean unit : units) {
            rows.add(unit.getTitle());
            // null marks a title row, and the click handler ignores such rows.
            rowPoints.add(null);
            rowUnits.add(unit.getUnitid());
            if (unit.getKnowPointList() != null) {
                for (KnowPoint point : unit.getKnowPointList()) {
                    rows.add("    " + point.getTitle());
                    rowPoints.add(point);
                    rowUnits.add(unit.getUnitid());
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            KnowPoint point = rowPoints.get(position);
            if (point != null) {
                // The unit id comes from the clicked row, which is the unit the point was listed
                // under.
                new MockExamLauncher(getActivity(), 17, "智能特训", courseId, point.getKnowPointId()).start(rowUnits.get(position));
            }
        });
        return view;
    }
}
