package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Knowledge;
import cn.talnono.main.BaseAct;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The units of the current course with their knowledge points (extras title, LearnType); a unit opens its sections. */
public class KnowledgePointUnitAct extends BaseAct {

    private static final int REQUEST_GET_UNIT = 0;
    private final List<Knowledge> units = new ArrayList<Knowledge>();
    private ArrayAdapter<Knowledge> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_unit_list);
        TextView title = (TextView) findViewById(R.id.unit_list_title);
        TextView course = (TextView) findViewById(R.id.unit_list_course);
        title.setText(getIntent().getStringExtra("title"));
        course.setText(App.getInstance().curCourse == null ? "" : App.getInstance().curCourse.getCourseName());
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list_unit);
        adapter = new ArrayAdapter<Knowledge>(context, R.layout.item_knowledgepoint, units) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : View.inflate(context, R.layout.item_knowledgepoint, null);
                Knowledge unit = getItem(position);
                ((TextView) view.findViewById(R.id.knowledge_lbl_title)).setText(unit.getNodeName().trim());
                ((TextView) view.findViewById(R.id.lbl_test)).setText("考点" + unit.getKpcount() + "个");
                ((TextView) view.findViewById(R.id.lbl_hlod)).setText("掌握：" + unit.getMasterkpcount() + "/" + unit.getKpcount());
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Knowledge unit = (Knowledge) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, KnowledgePointUnitSectionAct.class);
                intent.putExtra("Knowledgelist", new Gson().toJson(unit));
                intent.putExtra("title", unit.getNodeName());
                intent.putExtra("kpcount", unit.getKpcount());
                intent.putExtra("chlidcount", String.valueOf(unit.getChildlist().size()));
                intent.putExtra("unitid", unit.getNodeId());
                startActivity(intent);
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
        post("http://localapi.exam.example/app/showknowpoint/getknowunitlist.ashx", params, REQUEST_GET_UNIT);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        if (actionId == REQUEST_GET_UNIT) {
            units.clear();
            JSONArray list = jsonObject.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                units.add(new Gson().fromJson(list.optJSONObject(i).toString(), Knowledge.class));
            }
            adapter.notifyDataSetChanged();
            if (units.isEmpty()) {
                showToast(R.string.no_data);
            }
        }
    }
}
