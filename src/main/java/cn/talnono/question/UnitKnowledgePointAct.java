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
import cn.talnono.domain.ExaminationPoint;
import cn.talnono.main.BaseAct;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The knowledge points of an e-book unit (extra ebookunitid) of the current course; a point opens its e-book page. */
public class UnitKnowledgePointAct extends BaseAct {

    private static final int LOAD_POINTS = 1;
    private final List<ExaminationPoint> points = new ArrayList<ExaminationPoint>();
    private ArrayAdapter<ExaminationPoint> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_unit_list);
        TextView title = (TextView) findViewById(R.id.unit_list_title);
        TextView course = (TextView) findViewById(R.id.unit_list_course);
        title.setText("知识库");
        course.setText(App.getInstance().curCourse == null ? "" : App.getInstance().curCourse.getCourseName());
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list_unit);
        adapter = new ArrayAdapter<ExaminationPoint>(this, R.layout.item_unit_knowledge_point, points) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : View.inflate(context, R.layout.item_unit_knowledge_point, null);
                ExaminationPoint point = getItem(position);
                ((TextView) view.findViewById(R.id.unit_kp_title)).setText(point.getDesc().trim());
                ((TextView) view.findViewById(R.id.unit_kp_times)).setText("已学习" + point.getLearningtimes() + "次");
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExaminationPoint point = (ExaminationPoint) parent.getItemAtPosition(position);
                startActivity(new Intent(context, UnitEbookAct.class)
                        .putExtra("title", point.getDesc())
                        .putExtra("content", point.getContent()));
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
        params.put("nodeid", getIntent().getStringExtra("ebookunitid"));
        post("http://localapi.exam.example/app/showknowpoint/getknowpointlist.ashx", params, LOAD_POINTS);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        if (actionId == LOAD_POINTS) {
            JSONArray list = jsonObject.optJSONArray("list");
            points.clear();
            for (int i = 0; list != null && i < list.length(); i++) {
                points.add(new Gson().fromJson(list.optJSONObject(i).toString(), ExaminationPoint.class));
            }
            adapter.notifyDataSetChanged();
            if (points.isEmpty()) {
                showToast(R.string.no_data);
            }
        }
    }
}
