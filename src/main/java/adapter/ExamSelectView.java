/*
 * Binds one category's exam buttons on SelectExaminActivity. The two lambdas passed to the base
 * class read and write the activity's selectedExam field.
 */
package adapter;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试页中一个大类下的考试按钮（item_exam_select）。
 */
public class ExamSelectView extends ExamButtonAdapter {

    /**
     * Adds no methods to Callback; the activity passed as host receives the clicks through this
     * type.
     */
    public interface ExamSelectCallback extends ExamButtonAdapter.Callback {
    }

    public ExamSelectView(SelectExaminActivity activity, List<ExamByCategory.ExamListBean> exams) {
        super(activity, exams, R.layout.item_exam_select, R.id.exam_select_title_tv,
                () -> activity.selectedExam, exam -> activity.selectedExam = exam);
    }
}
