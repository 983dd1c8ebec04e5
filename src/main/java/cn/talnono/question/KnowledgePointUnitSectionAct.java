/*
 * Lists the sections of one knowledge unit, which arrives as Knowledge JSON in the launching
 * Intent, and starts practice from them. Tapping a section row posts for that node's exam points
 * and opens KnowledgeExaminationPointAct for a result. On return, onActivityResult adds the
 * reported count to that row's mastered figure. The unit-test button asks the server for the last
 * paper. With none, loadInit posts through the base class, and the reply comes back in
 * onResponseOk; otherwise the user picks between the stored paper and a fresh one. Every practice
 * path stores the parsed TestPaper on the App singleton before starting QuestionAct with learnType
 * "2". getData must run before initView, because the view setup reads the title, counts and child
 * list it fills.
 */
package cn.talnono.question;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.ExaminationPoint;
import cn.talnono.domain.Knowledge;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.util.StringUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识点练习单元列表节点列表
 *
 */
public class KnowledgePointUnitSectionAct extends BaseAct {

    /**
     * Declared but never read in this class; only REQUEST_LOAD_INIT is used.
     */
    private final static int REQUEST_GET_UNIT = 0;
    /**
     * Serves as both the activity request code for the exam-point screen and the "what" code for
     * the base-class post in loadInit. The two come back through different callbacks
     * (onActivityResult and onResponseOk), so sharing the value does not mix them up.
     */
    private final static int REQUEST_LOAD_INIT = 1;

    /**
     * Reused for every section tap and cleared at the start of each successful reply, so only the
     * latest node's points are passed on.
     */
    private List<ExaminationPoint> ExaminationPoinlist = new ArrayList<ExaminationPoint>();

    private ListView listUnit;
    private ListKnowledgeAdapter listKnowledgeAdapter;
    private TextView select_unit_left;
    private TextView select_unit_right;
    private TextView select_unit_no_data;
    private ProgressDialog progressDialog;
    private String Knowledgelist;
    private String title;
    private String kpcount;
    /**
     * Parsed from the "Knowledgelist" extra; its child list is the adapter's backing data, so rows
     * are the same Knowledge objects that onActivityResult updates.
     */
    private Knowledge knowledge;
    /**
     * Remembers the last tapped row; it is set before the request is sent.
     */
    private Knowledge itemClickKnowledge;
    private String chlidcount;
    private TestPaper testPaper;
    private String unitid;
    private Course curCourse;
    private String courseid;
    private TextView text_unit_test;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with App before any extras are read.
        App.addActivity(this);
        getData(getIntent());
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getData(Intent intent) {
        if (intent != null) {
            Knowledgelist = intent.getStringExtra("Knowledgelist");
            title = intent.getStringExtra("title");
            kpcount = intent.getStringExtra("kpcount");
            chlidcount = intent.getStringExtra("chlidcount");
            // Gson turns the JSON extra into the unit; initView later needs its non-null child
            // list for the adapter.
            knowledge = new Gson().fromJson(Knowledgelist, Knowledge.class);
            unitid = intent.getStringExtra("unitid");
            curCourse = App.getInstance().curCourse;
            // Without a current course, courseid stays null, and the section request then sends no
            // usable course id.
            if (curCourse != null) {

                courseid = String.valueOf(curCourse.getCourseId());

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the exam-point screen with RESULT_OK are applied; a cancelled return
        // changes nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_LOAD_INIT) {
            int count = data.getIntExtra("count", 0);
            String nodeid = data.getStringExtra("nodeid");
            // Scans the adapter rather than a separate list, so the object changed is the one the
            // row displays.
            int list = listUnit.getAdapter().getCount();
            for (int i = 0; i < list; i++) {
                Knowledge knowledge = (Knowledge) listUnit.getAdapter().getItem(i);
                if (knowledge.getNodeId().equals(nodeid)) {
                    // Adds the returned count to the string counter. For example, mastered "3"
                    // plus count 2 is stored as "5", and the row then reads 掌握：5/kpcount.
                    knowledge.setMasterkpcount("" + (Integer.parseInt(knowledge.getMasterkpcount()) + count));
                    ((BaseAdapter) listUnit.getAdapter()).notifyDataSetChanged();
                    // Node ids are treated as unique, so the scan stops at the first match.
                    return;
                }
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_select_knowledgepoint_unit);
        // The title fragment is left at its layout default when the extra is empty or the literal
        // text "null".
        if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
            TitleHomeFragment titleFragment = (TitleHomeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_title);
            titleFragment.setTitle(title);
        }
        select_unit_left = (TextView) findViewById(R.id.point_left_txt);
        // chlidcount and kpcount are shown exactly as received, so a missing extra prints as
        // "null".
        select_unit_left.setText("共" + this.chlidcount + "节");
        select_unit_right = (TextView) findViewById(R.id.point_right_txt);
        select_unit_right.setText(this.kpcount + "个考点");

        listUnit = (ListView) findViewById(R.id.list_unit);

        text_unit_test = (TextView) findViewById(R.id.text_unit_test);
        text_unit_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLastPaper();
            }
        });

        // Rows come from the unit's child list in the order the JSON gave.
        listKnowledgeAdapter = new ListKnowledgeAdapter(context, R.layout.item_select_unit,
                knowledge.getChildlist());
        listUnit.setAdapter(listKnowledgeAdapter);

        listUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is taken from the adapter, so its node id and name match what the
                // user saw.
                itemClickKnowledge = (Knowledge) parent.getItemAtPosition(position);
                getKnowcontent(itemClickKnowledge.getNodeId(), itemClickKnowledge.getNodeName());
            }
        });

        select_unit_no_data = (TextView) findViewById(R.id.select_unit_no_data);

    }


    /**
     * 合并章节练习
     */
    private void getLastPaper() {
        // Asks whether a paper was left for this unit; type "2" matches the type loadInit sends.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", String.valueOf(curCourse.getCourseId()));
        params.put("unitid", unitid);
        params.put("type", "2");
        VolleyHttpUtil.post("http://api.exam.example/App/getlastpaper.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);

                    int errcode = jsonObject.optInt("errcode");
                    // A non-zero errcode ends the flow with no message and no paper.
                    if (errcode == 0) {
                        final String paperid = jsonObject.optString("paperid");
                        // A paperid of "0" means there is no earlier paper, so a fresh one is
                        // loaded directly.
                        if (paperid.equals("0")) {
                            loadInit();
                        } else {
                            // StringUtil.isFastClick gates the prompt; when it returns true, no
                            // dialog is shown and nothing loads.
                            if (!StringUtil.isFastClick()) {
                                showAlertDialog(
                                        getString(R.string.app_alert),
                                        "是否导入最近一次的学习记录？",
                                        getString(R.string.app_confirm),
                                        new BaseDialog.ButtonClickListener() {
                                            @Override
                                            public void onButtonClick(int button, View view) {
                                                // Confirm resumes the stored paper by its id.
                                                loadHistoryInit(paperid);
                                            }
                                        }, getString(R.string.app_cancel),
                                        new BaseDialog.ButtonClickListener() {
                                            @Override
                                            public void onButtonClick(int button, View view) {
                                                // Cancel throws the record aside and starts a fresh
                                                // paper for the unit.
                                                loadInit();
                                            }
                                        });
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ve) {
                // A network failure here shows the same "no questions" toast as an empty paper.
                showToast("当前章节暂无试题");
                ve.printStackTrace();
            }
        });
    }

    /**
     * 合并章节练习
     */
    private void loadHistoryInit(String paperid) {
        // Loads an existing paper by id instead of by course and unit.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", paperid);
        params.put("videosource", "blws");
        VolleyHttpUtil.post("http://api.exam.example/App/loadinitbylid_v2.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);

                    int errcode = jsonObject.optInt("errcode");
                    // On a session timeout, refreshSessionId is called, but parsing still runs on
                    // this same reply.
                    if (Errcode.OVERTIME_UID == errcode) {
                        refreshSessionId(App.getAccount(context).getSessionid());
                    }
                    // The paper is kept both on this activity and on App, which is where
                    // QuestionAct reads it.
                    testPaper = App.getInstance().testPaper = TestPaper.parse(jsonObject);
                    // Only a paper with at least one question opens QuestionAct; an empty one only
                    // shows a toast.
                    if (testPaper.getQuestionList().size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(context, QuestionAct.class);
                        intent.putExtra("learnType", "2");
                        startActivity(intent);
                    } else {
                        showToast("当前章节暂无试题");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(SHOW_TOAST, "Json格式错误").sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ve) {
                ve.printStackTrace();
            }
        });
    }

    /**
     * 合并章节练习
     */
    private void loadInit() {
        // Builds a fresh paper for the unit; the reply arrives in onResponseOk under
        // REQUEST_LOAD_INIT.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", String.valueOf(curCourse.getCourseId()));
        params.put("unitid", unitid);
        params.put("type", "2");
        params.put("videosource", "blws");
        post("http://api.exam.example/App/loadinit_v2.ashx", params, REQUEST_LOAD_INIT);
    }


    /**
     * 获取节点下的考点列表并打开考点页面
     */
    private void getKnowcontent(final String nodeid, final String nodeName) {
        // The progress dialog is dismissed on every outcome below: success, server error, parse
        // failure or network error.
        showDialog("页面加载中.....");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", courseid);//课程id
        params.put("nodeid", nodeid);//节点id
        VolleyHttpUtil.post("http://localapi.exam.example/app/showknowpoint/getknowpointlist.ashx",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {
                                // Clearing first keeps points from an earlier tap out of this
                                // node's list.
                                ExaminationPoinlist.clear();
                                JSONArray jsonarray = jsonObject.getJSONArray("list");
                                // Each entry is decoded as an ExaminationPoint from its own JSON
                                // text.
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    String nodeStr = jsonarray.optJSONObject(i).toString();
                                    String nodeId = jsonarray.optJSONObject(i).optString("NodeId");

                                    if (nodeId != null) {
                                        ExaminationPoinlist.add(new Gson().fromJson(nodeStr, ExaminationPoint.class));
                                    }
                                }
                                // The points travel as a JSON string extra, together with the unit
                                // title, the section name and the node id.
                                Intent knowledgePointContentAct = new Intent(context, KnowledgeExaminationPointAct.class);
                                String ExaminationPoinlistStr = new Gson().toJson(ExaminationPoinlist).toString();
                                knowledgePointContentAct.putExtra("ExaminationPoinlist", ExaminationPoinlistStr);
                                knowledgePointContentAct.putExtra("title", title);
                                knowledgePointContentAct.putExtra("point", nodeName);
                                knowledgePointContentAct.putExtra("nodeid", nodeid);
                                // The node id sent here is what onActivityResult later matches
                                // against the rows.
                                startActivityForResult(knowledgePointContentAct, REQUEST_LOAD_INIT);
                                dismissDialog();
                            } else {
                                dismissDialog();
                                // Uses the server's errmsg when there is one, otherwise the
                                // generic no-data text.
                                showToast(TextUtils.isEmpty(errmsg) ? getString(R.string.no_data) : errmsg);
                            }
                        } catch (Exception e) {
                            // Any exception, including a reply with no "list" array, ends in the
                            // no-data toast.
                            e.printStackTrace();
                            dismissDialog();
                            showToast(R.string.no_data);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures show the network error text, not the no-data text.
                        showToast(R.string.network_error);
                        dismissDialog();
                    }
                });
    }


    /**
     * Receives the loadInit reply; the base class passes the parsed JSON together with the request
     * code.
     */
    @Override
    protected void onResponseOk(JSONObject jsonObject, int what) {
        switch (what) {
            case REQUEST_LOAD_INIT:
                try {
                    App.getInstance().testPaper = TestPaper.parse(jsonObject);
                    testPaper = App.getInstance().testPaper;
                    if (testPaper.getQuestionList().size() > 0) {
                        // Sets the App-wide isUserAnswer flag to true; the question fragments
                        // check this flag before they accept option taps.
                        App.getInstance().isUserAnswer = true;
                        Intent intent = new Intent(context, QuestionAct.class);
                        intent.putExtra("learnType", "2");
                        startActivity(intent);
                    } else {
                        showToast("当前章节暂无试题");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that TestPaper.parse cannot read shows the unknown-JSON text and
                    // does not open QuestionAct.
                    showToast(R.string.unknown_json);

                }
                break;

        }
    }

    /**
     * 章节列表适配器
     */
    public class ListKnowledgeAdapter extends ArrayAdapter<Knowledge> {

        int resId;

        /**
         * The resource is passed to ArrayAdapter, but getView always inflates item_knowledgepoint
         * itself.
         */
        public ListKnowledgeAdapter(Context context, int resource, List<Knowledge> objects) {
            super(context, resource, objects);
            resId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated only when there is none to recycle; reused views bring back their
            // holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_knowledgepoint,
                        null);
                holder.nodeName = (TextView) convertView.findViewById(R.id.knowledge_lbl_title);
                //知识点总数
                holder.nodetest = (TextView) convertView.findViewById(R.id.lbl_test);
                //知识点掌握程度
                holder.nodeHold = (TextView) convertView.findViewById(R.id.lbl_hlod);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The mastered count is read on every bind, so a notifyDataSetChanged after
            // onActivityResult shows the new value.
            Knowledge knowledge = getItem(position);
            holder.nodeName.setText(knowledge.getNodeName().trim());
            holder.nodetest.setText("考点" + knowledge.getKpcount() + "个");
            // Shows mastered against the total, for example 掌握：3/10 for 3 of 10 points.
            holder.nodeHold.setText("掌握：" + knowledge.getMasterkpcount() + "/" + knowledge.getKpcount());

            return convertView;
        }

        /**
         * Caches the three text views so a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            TextView nodeName;
            TextView nodetest;
            TextView nodeHold;
        }
    }
}
