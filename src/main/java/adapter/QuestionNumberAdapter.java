/*
 * Lists the question-count choices and marks the one whose isChoose is true with the accent color
 * and a visible check. The list is held by reference and replaced by setData. The adapter never
 * changes isChoose itself, so the caller updates the items and then calls setData or
 * notifyDataSetChanged to redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.R;
import com.prisavan.bean.SetQuestionNumberData;

import java.util.List;

/**
 * 设置页“每次刷题数量”的选项列表，选中项打勾
 */
public class QuestionNumberAdapter extends BaseAdapter {

    private final Context context;
    private List<SetQuestionNumberData> list;

    public QuestionNumberAdapter(Context context, List<SetQuestionNumberData> list) {
        this.context = context;
        // Kept as given, and null is allowed because getCount treats null as empty.
        this.list = list;
    }

    public void setData(List<SetQuestionNumberData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SetQuestionNumberData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_number, parent, false);
            holder = new ViewHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.question_number_title_tv);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.question_number_check_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SetQuestionNumberData data = getItem(position);
        // The title gets "题" appended, so "20" shows as "20题".
        holder.numberText.setText(data.getTitle() + "题");
        // A color is set on every bind so a recycled row doesn't keep the chosen color.
        holder.numberText.setTextColor(ContextCompat.getColor(context, data.isChoose() ? R.color.theme_bar_title : R.color.g333333));
        // INVISIBLE rather than GONE keeps the check's space, so titles stay aligned whether
        // chosen or not.
        holder.checkImage.setVisibility(data.isChoose() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView numberText;
        ImageView checkImage;
    }
}
