/*
 * Reuses ExamTypeListAct's exam list with a class-switching layout. initView binds the inherited
 * exams list to ListExamAdapter using item_select_unit rows, and sends the menu button to this
 * activity's click handler. Tapping an exam opens SwitchExamAct for a result, with the chosen Exam
 * in the "exam" extra.
 */
package cn.talnono.course;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnono.R;
import cn.talnono.domain.Exam;
import cn.talnono.pc.ExamTypeListAct;

/**
 * 切换班型界面
 */
public class SwitchClassAct extends ExamTypeListAct {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_switch_class);
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);

        listExam = (ListView) findViewById(R.id.list_exam);
        listExamAdapter = new ListExamAdapter(context, R.layout.item_select_unit, exams);
        listExam.setAdapter(listExamAdapter);
        listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is cast to Exam. Passing it with putExtra requires it to be
                // Serializable or Parcelable.
                Exam curExam = (Exam) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, SwitchExamAct.class);
                intent.putExtra("exam", curExam);
                startActivityForResult(intent, 0);
            }
        });
    }
}
