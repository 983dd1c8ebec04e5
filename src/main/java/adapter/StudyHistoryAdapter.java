/*
 * Lists question bank study records, each row showing the title, module name and creation time
 * plus an action label. setRecords replaces the list and the shared state value together, then
 * redraws. That one state applies to every row, so all rows show the report label or all show the
 * continue label. getRecord gives callers a bounds-checked lookup for handling clicks.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.QuestionBankStudyHistoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库学习记录（按模块）列表。state 为 "1" 时点击查看报告，否则继续做题
 */
public class StudyHistoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list starts empty, and setRecords swaps a null argument for a new empty list, so
     * getCount and getRecord never see null.
     */
    private List<QuestionBankStudyHistoryData.RecordListBean> records = new ArrayList<>();
    /**
     * This stays null until setRecords runs. Any value other than "1", null included, gives the
     * continue label.
     */
    private String state;

    public StudyHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<QuestionBankStudyHistoryData.RecordListBean> records, String state) {
        this.records = records == null ? new ArrayList<>() : records;
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * 位置越界（如列表的头尾行）时返回 null
     */
    public QuestionBankStudyHistoryData.RecordListBean getRecord(int position) {
        // Example: with 3 records, positions 0 to 2 return a record, while -1 or 3 return null
        // instead of throwing.
        if (position < 0 || position >= records.size()) {
            return null;
        }
        return records.get(position);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public QuestionBankStudyHistoryData.RecordListBean getItem(int position) {
        // Unlike getRecord, this does no bounds check; getView calls it only for positions below
        // getCount.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_bank_history, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.history_title_tv);
            holder.moduleText = (TextView) convertView.findViewById(R.id.history_module_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.history_time_tv);
            holder.actionText = (TextView) convertView.findViewById(R.id.history_action_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionBankStudyHistoryData.RecordListBean record = getItem(position);
        holder.titleText.setText(record.getTitle());
        holder.moduleText.setText(record.getModuleName());
        holder.timeText.setText(record.getCreatetime());
        holder.actionText.setText("1".equals(state) ? "查看报告" : "继续做题");
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        TextView moduleText;
        TextView timeText;
        TextView actionText;
    }
}
