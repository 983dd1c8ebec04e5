/*
 * Binds the test list from setData to rows and forwards the two button taps with the row position,
 * leaving the host to look up the test.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.TestBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能组卷历史列表：每行一份组卷（标题、题数与时长、时间），"开始/继续做题" 与 "查看报告" 交给宿主处理。
 */
public class CombinationTestHistoryAdapter extends BaseAdapter {

    public interface OnTestClickListener {
        void onStartClick(int position);

        void onReportClick(int position);
    }

    private final Context context;
    private List<TestBean> tests = new ArrayList<>();
    /**
     * Read at tap time; with none set the buttons do nothing.
     */
    private OnTestClickListener listener;

    public CombinationTestHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TestBean> tests) {
        // A null list becomes an empty one, so getCount never sees null.
        this.tests = tests == null ? new ArrayList<>() : tests;
        notifyDataSetChanged();
    }

    public void setOnTestClickListener(OnTestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tests.size();
    }

    @Override
    public TestBean getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated, but since no holder is kept the five views are looked up
        // again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_combination_test_history, parent, false);
        }
        TestBean test = tests.get(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.test_history_title_tv);
        TextView infoText = (TextView) convertView.findViewById(R.id.test_history_info_tv);
        TextView timeText = (TextView) convertView.findViewById(R.id.test_history_time_tv);
        TextView startText = (TextView) convertView.findViewById(R.id.test_history_start_tv);
        TextView reportText = (TextView) convertView.findViewById(R.id.test_history_report_tv);
        titleText.setText(test.getTitle());
        // For example, 20 questions and 30 minutes read "20题  30分钟".
        infoText.setText(test.getQuestionNum() + "题  " + test.getTimes() + "分钟");
        timeText.setText(test.getCreatetime());
        // 状态 "1"：试卷尚未生成，从头开始；其它为已有试卷
        startText.setText("1".equals(test.getState()) ? "开始做题" : "继续做题");
        // Each bind replaces both listeners, so a recycled row reports its new position, not the
        // one it was first built for.
        startText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onStartClick(position);
            }
        });
        reportText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReportClick(position);
            }
        });
        return convertView;
    }
}
