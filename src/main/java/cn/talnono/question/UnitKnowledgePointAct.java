package cn.talnono.question;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

/** The knowledge points of an e-book unit (extra ebookunitid): so far its title and the course; the list itself is issue 14's. */
public class UnitKnowledgePointAct extends BaseAct {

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
    }
}
