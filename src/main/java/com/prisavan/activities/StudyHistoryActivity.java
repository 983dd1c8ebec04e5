package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 刷题记录；由班级页打开。
 */
public class StudyHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_study_history);
        TextView title = findViewById(R.id.title);
        title.setText("刷题记录");
    }
}
