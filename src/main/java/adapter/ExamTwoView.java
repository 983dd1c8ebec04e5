/*
 * Binds one category's exam buttons on SelectExaminTwoActivity. The two lambdas passed to the base
 * class read and write the activity's selectedExam field.
 */
package adapter;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试页（第二种首页模板）中一个大类下的考试按钮（item_exam_two）。
 */
public class ExamTwoView extends ExamButtonAdapter {

    /**
     * Adds no methods to Callback; the activity passed as host receives the clicks through this
     * type.
     */
    public interface ExamTwoCallback extends ExamButtonAdapter.Callback {
    }

    public ExamTwoView(SelectExaminTwoActivity activity, List<ExamByCategory.ExamListBean> exams) {
        super(activity, exams, R.layout.item_exam_two, R.id.exam_two_title_tv,
                () -> activity.selectedExam, exam -> activity.selectedExam = exam);
    }
}
