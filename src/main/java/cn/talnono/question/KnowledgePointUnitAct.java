/*
 * Lists the current course's units through UnitListAct. Each row shows the unit name, its
 * knowledge point count and how many of those are mastered, e.g. "掌握：3/10". A tap opens
 * KnowledgePointUnitSectionAct with the whole unit serialized to JSON by Gson, plus its name,
 * counts and id as separate extras.
 */
package cn.talnono.question;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.Knowledge;

import com.google.gson.Gson;

/** The units of the current course with their knowledge points (extras title, LearnType); a unit opens its sections. */
public class KnowledgePointUnitAct extends UnitListAct<Knowledge> {

    public KnowledgePointUnitAct() {
        super(Knowledge.class, R.layout.item_knowledgepoint, "http://localapi.exam.example/app/showknowpoint/getknowunitlist.ashx");
    }

    @Override
    protected void showRow(View view, Knowledge unit) {
        ((TextView) view.findViewById(R.id.knowledge_lbl_title)).setText(unit.getNodeName().trim());
        ((TextView) view.findViewById(R.id.lbl_test)).setText("考点" + unit.getKpcount() + "个");
        ((TextView) view.findViewById(R.id.lbl_hlod)).setText("掌握：" + unit.getMasterkpcount() + "/" + unit.getKpcount());
    }

    @Override
    protected void onRowClick(Knowledge unit) {
        Intent intent = new Intent(context, KnowledgePointUnitSectionAct.class);
        intent.putExtra("Knowledgelist", new Gson().toJson(unit));
        intent.putExtra("title", unit.getNodeName());
        intent.putExtra("kpcount", unit.getKpcount());
        // The child count is sent as a string via String.valueOf, while kpcount is sent as
        // getKpcount returns it. The receiving screen must read each extra with the matching
        // getter.
        intent.putExtra("chlidcount", String.valueOf(unit.getChildlist().size()));
        intent.putExtra("unitid", unit.getNodeId());
        startActivity(intent);
    }
}
