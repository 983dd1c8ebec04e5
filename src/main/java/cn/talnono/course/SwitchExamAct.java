/*
 * Reuses SelectExamAct, but any layout it requests is replaced with activity_switch_exam.
 */
package cn.talnono.course;

import cn.talnono.R;

/**
 * 切换课程界面，复用选择考试课程界面
 */
public class SwitchExamAct extends SelectExamAct {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_switch_exam);
    }
}
