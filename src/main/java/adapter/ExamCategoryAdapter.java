/*
 * Binds exam categories for SelectExaminActivity using item_exam_category rows. Each row holds a
 * three-column grid whose buttons come from ExamSelectView.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试页：每行一个考试大类，标题下是该类考试的三列按钮网格（ExamSelectView）。
 */
public class ExamCategoryAdapter extends ExamCategoryListAdapter {

    private final SelectExaminActivity activity;

    public ExamCategoryAdapter(SelectExaminActivity activity, List<ExamByCategory> categories) {
        super(activity, categories, R.layout.item_exam_category, R.id.exam_category_title_tv, R.id.exam_category_rv, 3);
        this.activity = activity;
    }

    @Override
    protected RecyclerView.Adapter<?> examAdapter(List<ExamByCategory.ExamListBean> exams) {
        // A new button adapter is created on every bind and tied to the activity, so clicks update
        // the activity's selectedExam.
        return new ExamSelectView(activity, exams);
    }
}
