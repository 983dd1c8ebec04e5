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
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.view.BaseDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The units of the current course for a way of learning (extras title, LearnType); a unit starts its practice of that
 * type in QuestionAct, offering first to go on with the last paper left unfinished.
 */
public class SelectUnitAct extends BaseAct {

    private static final int REQUEST_GET_UNIT = 0;
    private static final int REQUEST_LAST_PAPER = 1;
    private static final int REQUEST_LOAD_INIT = 2;
    private final List<Knowledge> units = new ArrayList<Knowledge>();
    private ArrayAdapter<Knowledge> adapter;
    private String learnType;
    private Unit unit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        learnType = getIntent().getStringExtra("LearnType");
        setContentView(R.layout.act_unit_list);
        TextView title = (TextView) findViewById(R.id.unit_list_title);
        TextView course = (TextView) findViewById(R.id.unit_list_course);
        title.setText(getIntent().getStringExtra("title"));
        course.setText(App.getInstance().curCourse.getCourseName());
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list_unit);
        adapter = new ArrayAdapter<Knowledge>(context, R.layout.item_unit_practice, units) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : View.inflate(context, R.layout.item_unit_practice, null);
                Knowledge item = getItem(position);
                ((TextView) view.findViewById(R.id.unit_practice_name)).setText(item.getNodeName().trim());
                ((TextView) view.findViewById(R.id.unit_practice_sections)).setText("共" + item.getChildlist().size() + "节");
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Knowledge item = (Knowledge) parent.getItemAtPosition(position);
                unit = new Unit();
                unit.setUnitid(Integer.parseInt(item.getNodeId()));
                unit.setTitle(item.getNodeName());
                HashMap<String, String> params = params();
                params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
                params.put("unitid", item.getNodeId());
                params.put("type", learnType);
                post("http://api.exam.example/App/getlastpaper.ashx", params, REQUEST_LAST_PAPER);
            }
        });
        HashMap<String, String> params = params();
        params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
        post("http://localapi.exam.example/app/showknowpoint/getknowunitlist.ashx", params, REQUEST_GET_UNIT);
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        return params;
    }

    /** A new paper of the unit's questions. */
    private void loadInit() {
        HashMap<String, String> params = params();
        params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
        params.put("unitid", String.valueOf(unit.getUnitid()));
        params.put("type", learnType);
        params.put("videosource", "blws");
        post("http://api.exam.example/App/loadinit_v2.ashx", params, REQUEST_LOAD_INIT);
    }

    /** The paper left unfinished last time. */
    private void loadHistoryInit(String paperid) {
        HashMap<String, String> params = params();
        params.put("paperid", paperid);
        params.put("videosource", "blws");
        post("http://api.exam.example/App/loadinitbylid_v2.ashx", params, REQUEST_LOAD_INIT);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        switch (actionId) {
            case REQUEST_GET_UNIT:
                units.clear();
                JSONArray list = jsonObject.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    units.add(new Gson().fromJson(list.optJSONObject(i).toString(), Knowledge.class));
                }
                adapter.notifyDataSetChanged();
                if (units.isEmpty()) {
                    showToast(R.string.no_data);
                }
                break;
            case REQUEST_LAST_PAPER:
                final String paperid = jsonObject.optString("paperid");
                if ("0".equals(paperid)) {
                    loadInit();
                } else {
                    showAlertDialog(getString(R.string.app_alert), "是否导入最近一次的学习记录？", getString(R.string.app_confirm),
                            new BaseDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int button, View view) {
                                    loadHistoryInit(paperid);
                                }
                            }, getString(R.string.app_cancel),
                            new BaseDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int button, View view) {
                                    loadInit();
                                }
                            });
                }
                break;
            case REQUEST_LOAD_INIT:
                try {
                    TestPaper testPaper = App.getInstance().testPaper = TestPaper.parse(jsonObject);
                    if (testPaper.getQuestionList().size() > 0) {
                        App.getInstance().unit = unit;
                        App.getInstance().isUserAnswer = true;
                        Intent intent = new Intent(context, QuestionAct.class);
                        intent.putExtra("learnType", learnType);
                        startActivity(intent);
                    } else {
                        showToast("当前章节暂无试题");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.unknown_json);
                }
                break;
        }
    }
}
