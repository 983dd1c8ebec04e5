/*
 * Shows the title of the question held in App.curQuestion, or an empty title when there is none.
 * The static AskFlag stays true from creation until destruction.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

/** Questions and answers on the current question (App.curQuestion): its title. */
public class AskAnswerAct extends BaseAct {

    /** True while this screen is open, so a reply started from a comment returns here. */
    public static boolean AskFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        AskFlag = true;
        setContentView(R.layout.act_ask_answer);
        TextView title = (TextView) findViewById(R.id.ask_question_title);
        title.setText(App.getInstance().curQuestion == null ? "" : App.getInstance().curQuestion.getTitle());
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy. Because there is a single static flag, it becomes false
        // after any instance is destroyed, even if another instance is still open.
        AskFlag = false;
        super.onDestroy();
    }
}
