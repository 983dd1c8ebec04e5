/*
 * Lists an e-book unit's knowledge points through UnitListAct under a fixed title. The request
 * carries the course and the node id from the ebookunitid extra. Each row shows the point's
 * description and learning count, e.g. "已学习3次". A tap hands the description and content to
 * UnitEbookAct.
 */
package cn.talnono.question;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.ExaminationPoint;

import java.util.HashMap;

/** The knowledge points of an e-book unit (extra ebookunitid) of the current course; a point opens its e-book page. */
public class UnitKnowledgePointAct extends UnitListAct<ExaminationPoint> {

    public UnitKnowledgePointAct() {
        super(ExaminationPoint.class, R.layout.item_unit_knowledge_point,
                "http://localapi.exam.example/app/showknowpoint/getknowpointlist.ashx");
    }

    @Override
    protected String title() {
        return "知识库";
    }

    @Override
    protected HashMap<String, String> listParams() {
        HashMap<String, String> params = courseParams();
        // listParams runs from the base onCreate, so the intent is available here. A missing extra
        // puts null in as the nodeid.
        params.put("nodeid", getIntent().getStringExtra("ebookunitid"));
        return params;
    }

    @Override
    protected void showRow(View view, ExaminationPoint point) {
        ((TextView) view.findViewById(R.id.unit_kp_title)).setText(point.getDesc().trim());
        ((TextView) view.findViewById(R.id.unit_kp_times)).setText("已学习" + point.getLearningtimes() + "次");
    }

    @Override
    protected void onRowClick(ExaminationPoint point) {
        startActivity(new Intent(context, UnitEbookAct.class)
                .putExtra("title", point.getDesc())
                .putExtra("content", point.getContent()));
    }
}
