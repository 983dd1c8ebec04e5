/*
 * Binds exam categories for SelectExaminTwoActivity using item_exam_category_two rows. Each row
 * holds a two-column grid whose buttons come from ExamTwoView.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试页：第二种首页模板（两列）。每行一个考试大类，标题下是该类考试的按钮网格（ExamTwoView）。
 */
public class ExamCategoryTwoAdapter extends ExamCategoryListAdapter {

    private final SelectExaminTwoActivity activity;

    public ExamCategoryTwoAdapter(SelectExaminTwoActivity activity, List<ExamByCategory> categories) {
        super(activity, categories, R.layout.item_exam_category_two, R.id.exam_category_two_title_tv, R.id.exam_category_two_rv, 2);
        this.activity = activity;
    }

    @Override
    protected RecyclerView.Adapter<?> examAdapter(List<ExamByCategory.ExamListBean> exams) {
        // Each bind gets a fresh ExamTwoView tied to the activity. It reads the activity's
        // selectedExam for highlighting and sets it on click.
        return new ExamTwoView(activity, exams);
    }
}
