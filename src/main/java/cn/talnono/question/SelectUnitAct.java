/*
 * Lists units through UnitListAct, showing each unit's name and section count. A tap stores the
 * unit and asks the server for the last paper of that unit and LearnType. A paperid of "0" means
 * there is none, so a new paper is loaded; otherwise a dialog offers to reload that paper or start
 * a new one. Both loads share REQUEST_LOAD_INIT. The parsed paper replaces App's testPaper, and if
 * it has questions the unit and answer flag are set in App and QuestionAct opens with the
 * learnType.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Knowledge;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.view.BaseDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The units of the current course for a way of learning (extras title, LearnType); a unit starts its practice of that
 * type in QuestionAct, offering first to go on with the last paper left unfinished.
 */
public class SelectUnitAct extends UnitListAct<Knowledge> {

    private static final int REQUEST_LAST_PAPER = 1;
    private static final int REQUEST_LOAD_INIT = 2;
    private String learnType;
    /**
     * The unit last tapped, kept between the last-paper request and the load reply so the reply
     * can publish it to App.
     */
    private Unit unit;

    public SelectUnitAct() {
        super(Knowledge.class, R.layout.item_unit_practice, "http://localapi.exam.example/app/showknowpoint/getknowunitlist.ashx");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // learnType is first used on a row tap, which can only come after this has run.
        learnType = getIntent().getStringExtra("LearnType");
    }

    @Override
    protected void showRow(View view, Knowledge item) {
        ((TextView) view.findViewById(R.id.unit_practice_name)).setText(item.getNodeName().trim());
        ((TextView) view.findViewById(R.id.unit_practice_sections)).setText("共" + item.getChildlist().size() + "节");
    }

    @Override
    protected void onRowClick(Knowledge item) {
        unit = new Unit();
        // The node id must be a decimal integer; parseInt throws NumberFormatException otherwise.
        unit.setUnitid(Integer.parseInt(item.getNodeId()));
        unit.setTitle(item.getNodeName());
        HashMap<String, String> params = courseParams();
        params.put("unitid", item.getNodeId());
        params.put("type", learnType);
        post("http://api.exam.example/App/getlastpaper.ashx", params, REQUEST_LAST_PAPER);
    }

    /** A new paper of the unit's questions. */
    private void loadInit() {
        HashMap<String, String> params = courseParams();
        params.put("unitid", String.valueOf(unit.getUnitid()));
        params.put("type", learnType);
        params.put("videosource", "blws");
        post("http://api.exam.example/App/loadinit_v2.ashx", params, REQUEST_LOAD_INIT);
    }

    /** The paper left unfinished last time. */
    private void loadHistoryInit(String paperid) {
        // Only the session parameters and the paper id are sent; no course, unit or type goes with
        // this request.
        HashMap<String, String> params = params();
        params.put("paperid", paperid);
        params.put("videosource", "blws");
        post("http://api.exam.example/App/loadinitbylid_v2.ashx", params, REQUEST_LOAD_INIT);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        switch (actionId) {
            case REQUEST_LAST_PAPER:
                final String paperid = jsonObject.optString("paperid");
                // Only the exact string "0" means there is no earlier paper.
                if ("0".equals(paperid)) {
                    loadInit();
                } else {
                    // Confirm reloads the earlier paper and cancel starts a new one, so either
                    // button ends in a REQUEST_LOAD_INIT post.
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
                    // App's testPaper is replaced as soon as the reply parses, even when the new
                    // paper has no questions.
                    TestPaper testPaper = App.getInstance().testPaper = TestPaper.parse(jsonObject);
                    if (testPaper.getQuestionList().size() > 0) {
                        App.getInstance().unit = unit;
                        // Set before QuestionAct starts, so the unit and flag are in App when that
                        // screen begins.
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
