/*
 * Lists the sub-exams of an Exam passed in the Intent and acts on a tap according to the "type"
 * extra. With type 0, the chosen exam is remembered in SharedPreferences, returned to the caller
 * as the result and also kept in staticExam before the screen closes. With type 1, the exam id is
 * posted to fetch its courses, and a non-empty course list opens ClassesListAct, whose result is
 * passed back as this activity's own.
 */
package cn.talnono.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Exam;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.pc.ClassesListAct;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类型列表
 */
public class SelectExamAct extends BaseAct {

    /**
     * Shared across the app as a static field; it holds the Intent from the last type 0 selection
     * and starts as an empty Intent.
     */
    public static Intent staticExam = new Intent();
    protected final static int REQUEST_EXAM_BUY = 0;
    /**
     * 0 means pick an exam and 1 means find courses to buy; other values show the list but ignore
     * taps.
     */
    private int type = 0;
    Exam exam;
    private ListView listExam;
    private ListExamAdapter listExamAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        getData(getIntent());
        initView();
    }

    private void getData(Intent intent) {
        // The "exam" extra is required: initView reads its title and sub-exam list without a null
        // check.
        exam = (Exam) intent.getSerializableExtra("exam");
        type = intent.getIntExtra("type", 0);
    }

    private void initView() {
        setContentView(R.layout.activity_exam_type_list);
        findViewById(R.id.bottom_title).setVisibility(View.GONE);
        if (type == 1) {
            ((TextView) findViewById(R.id.top_title)).setText("请选择您要购买课程的考试");
        }

        TitleBackFragment titleFragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_title);
        titleFragment.setTitle(exam.getTitle());

        listExam = (ListView) findViewById(R.id.list_exam);
        listExamAdapter = new ListExamAdapter(context, R.layout.item_select_unit, exam
                .getSmallclass());
        listExam.setAdapter(listExamAdapter);
        listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Exam curExam = (Exam) parent.getItemAtPosition(position);
                if (type == 0) {
                    // Saves the title using the same name for both the preference file and the
                    // key, with mode 0 being private; commit writes it before the screen closes.
                    SharedPreferences examePreferences = context.getSharedPreferences(
                            "exameTitle", 0);
                    SharedPreferences.Editor editor = examePreferences.edit();
                    editor.putString("exameTitle", curExam.getTitle());
                    editor.commit();
                    Intent data = new Intent();
                    data.putExtra("exam", curExam);
                    setResult(Activity.RESULT_OK, data);
                    staticExam = data;
                    finish();
                } else if (1 == type) {
                    getCourseByCategory(curExam.getId());
                }
            }
        });
    }

    private void getCourseByCategory(String categoryid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categoryid", categoryid);
        // Sent without an action id, so onResponseOk does not look at actionId.
        post("http://api.service.example/App/getcoursebycategory.ashx", params);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        // A missing or empty courselist only shows a toast; otherwise the whole response travels
        // as a JSON string in the "exam" extra.
        JSONArray courselistArray = jsonObject.optJSONArray("courselist");
        if (courselistArray != null && courselistArray.length() > 0) {
            Intent intent = new Intent(context, ClassesListAct.class);
            intent.putExtra("exam", jsonObject.toString());
            startActivityForResult(intent, REQUEST_EXAM_BUY);
        } else {
            showToast("暂无课程");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies ClassesListAct's result code and data as this activity's result; the caller
        // receives it only when this activity finishes.
        setResult(resultCode, data);
    }

    public class ListExamAdapter extends ArrayAdapter<Exam> {
        int resId;

        public ListExamAdapter(Context context, int textViewResourceId, List<Exam> list) {
            super(context, textViewResourceId, list);
            this.resId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and keeps its title view in a
            // tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(resId, null);
                holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(getItem(position).getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView title;
        }
    }
}
