/*
 * Lists note entries in a ListView, one row per item with a title and an added time; setData swaps
 * in the list, with null becoming empty, and refreshes.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.MyNotesData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记列表：每行一份记过笔记的试卷（标题、时间）。
 */
public class NotesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Never null, so getCount needs no check.
     */
    private List<MyNotesData.NotesListBean> notes = new ArrayList<>();

    public NotesAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyNotesData.NotesListBean> notes) {
        this.notes = notes == null ? new ArrayList<>() : notes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public MyNotesData.NotesListBean getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no row is offered for reuse. Views are looked up on every call since
        // no holder is kept, and both texts are set each time so a reused row shows no stale
        // values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_notes, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.notes_title_tv);
        TextView timeText = (TextView) convertView.findViewById(R.id.notes_time_tv);
        MyNotesData.NotesListBean note = notes.get(position);
        titleText.setText(note.getTitle());
        timeText.setText(note.getAddtime());
        return convertView;
    }
}
