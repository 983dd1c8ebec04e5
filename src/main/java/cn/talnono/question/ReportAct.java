package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;

/** The report of the paper just worked: answered, right and wrong counts and the accuracy; opens the solutions. */
public class ReportAct extends BaseAct implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_report);
        TestPaper paper = App.getInstance().testPaper;
        TextView unit = (TextView) findViewById(R.id.report_unit_name);
        TextView answered = (TextView) findViewById(R.id.report_answered);
        TextView right = (TextView) findViewById(R.id.report_right);
        TextView wrong = (TextView) findViewById(R.id.report_wrong);
        TextView accuracy = (TextView) findViewById(R.id.report_accuracy);
        unit.setText(paper.getUnitname());
        answered.setText(paper.getAnsewrNum() + "/" + paper.getAllTestNum());
        right.setText(paper.getRightNum());
        wrong.setText(paper.getWrongNum());
        accuracy.setText(paper.getAccuracy());
        findViewById(R.id.btn_report_all).setOnClickListener(this);
        findViewById(R.id.btn_report_wrong).setOnClickListener(this);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report_all:
                startActivity(new Intent(context, SolutionAct.class));
                break;
            case R.id.btn_report_wrong:
                startActivity(new Intent(context, SolutionAct.class).putExtra("isWrong", true));
                break;
            default:
                finish();
                break;
        }
    }
}
