/*
 * Shows one knowledge point from the launching intent's extras. Title and learning times go in as
 * plain text. Intro and content are each handed to a MyImageGetter together with their text view.
 * The back button finishes the activity.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.pic.MyImageGetter;

/** One knowledge point (extras title, intro, content, learningtimes). */
public class KnowledgePointContentAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with App on create, as the other screens here do.
        App.addActivity(this);
        setContentView(R.layout.act_knowledge_point_content);
        TextView title = (TextView) findViewById(R.id.kp_title);
        TextView intro = (TextView) findViewById(R.id.kp_intro);
        TextView content = (TextView) findViewById(R.id.kp_content);
        TextView times = (TextView) findViewById(R.id.kp_learningtimes);
        title.setText(getIntent().getStringExtra("title"));
        // Neither MyImageGetter instance is kept. Constructing each one with its view and extra is
        // all this screen does with them.
        new MyImageGetter(this, intro, getIntent().getStringExtra("intro"));
        new MyImageGetter(this, content, getIntent().getStringExtra("content"));
        times.setText(getIntent().getStringExtra("learningtimes"));
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
