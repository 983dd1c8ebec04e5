/*
 * List adapter in which each row shows the module name of one DoExercise. setData replaces the
 * data as a whole and refreshes the list. A null list is stored as an empty one, so getCount and
 * getItem never see null.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.DoExercise;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷题页的模块列表：每行一个刷题模块的名称。
 */
public class ExerciseListAdapter extends BaseAdapter {

    private final Context context;
    private List<DoExercise> exercises = new ArrayList<>();

    public ExerciseListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DoExercise> exercises) {
        // The given list is stored as it is, not copied, and null becomes an empty list.
        this.exercises = exercises == null ? new ArrayList<>() : exercises;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public DoExercise getItem(int position) {
        return exercises.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exercise_module, parent, false);
        }
        // No holder is cached, so the name view is looked up on every bind, for new and recycled
        // rows alike.
        TextView nameText = (TextView) convertView.findViewById(R.id.exercise_module_name_tv);
        nameText.setText(exercises.get(position).getModule());
        return convertView;
    }
}
