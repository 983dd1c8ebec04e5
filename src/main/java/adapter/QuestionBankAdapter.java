/*
 * Serves two kinds of list from one class. As a RecyclerView adapter it shows course cards from
 * list, set through setData, and hands clicks to the host activity. As a ListAdapter it shows the
 * papers passed to the three-argument constructor, inflated with the stored context. The two paths
 * share no data: list and fromPage feed only the RecyclerView methods, while papers, context and
 * observable feed only the ListAdapter methods. ListView methods not written here, such as
 * getItemViewType and hasStableIds, are inherited from RecyclerView.Adapter.
 */
package adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HighFrequencyListContentData;
import com.prisavan.bean.MyCourseNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程页的智能题库（横向卡片，RecyclerView）。点击交给宿主页面（实现 ConfigUtils.ReloadListener 的 Activity）处理。
 * 通关卷页（ClosedPassVolumeActivity）以同一名字把它当作 ListView 的适配器，列出试卷（HighFrequencyListContentData）。
 */
public class QuestionBankAdapter extends RecyclerView.Adapter<QuestionBankAdapter.BankHolder> implements ListAdapter {

    /**
     * Held by reference, because setData swaps in the caller's list rather than copying it.
     */
    private List<MyCourseNewModel> list = new ArrayList<>();
    /**
     * Used only as the log tag for clicks.
     */
    private String fromPage;

    // ListView 用法：试卷列表
    private final DataSetObservable observable = new DataSetObservable();
    private List<HighFrequencyListContentData> papers = new ArrayList<>();
    private Context context;

    /**
     * Constructor for the RecyclerView use. papers stays empty, so the ListAdapter side reports no
     * rows.
     */
    public QuestionBankAdapter() {
    }

    /** @param listType 列表样式（通关卷页传 3），不改变行的内容 */
    public QuestionBankAdapter(int listType, List<HighFrequencyListContentData> papers, Context context) {
        // listType is not stored. A null list becomes an empty one, so getCount returns 0 and
        // isEmpty returns true.
        this.papers = papers == null ? new ArrayList<>() : papers;
        this.context = context;
    }

    public void setData(List<MyCourseNewModel> list, String fromPage) {
        this.list = list == null ? new ArrayList<>() : list;
        this.fromPage = fromPage;
        // This reaches only RecyclerView observers, not the ListView observers held in observable.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_bank, parent, false);
        return new BankHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankHolder holder, int position) {
        MyCourseNewModel model = list.get(position);
        holder.iconImage.setImageUrl(model.getIcon(), App.imageLoader);
        holder.titleText.setText(model.getTitle());
        // isBuy "0"/"2"：未开通或已过期，需购买；其它为可直接学习
        boolean locked = "0".equals(model.getIsBuy()) || "2".equals(model.getIsBuy());
        holder.stateText.setText(locked ? "去开通" : "去学习");
        // The update badge shows only when isUpdate is "1". Setting GONE otherwise clears it on
        // recycled holders.
        holder.updateText.setVisibility("1".equals(model.getIsUpdate()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time rather than taken from the bound position, so the item passed on
            // matches the list after rows shift without a rebind.
            int adapterPosition = holder.getAdapterPosition();
            // The log uses the model captured at bind time, while the callback below looks up the
            // item at the click-time position.
            Log.d(fromPage == null ? "QuestionBankAdapter" : fromPage, "click " + model.getTitle());
            // Clicks go nowhere unless the view's context itself implements
            // ConfigUtils.ReloadListener.
            if (v.getContext() instanceof ConfigUtils.ReloadListener) {
                ((ConfigUtils.ReloadListener) v.getContext()).onCourseItemClick(v, adapterPosition, list.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class BankHolder extends RecyclerView.ViewHolder {
        NetworkImageView iconImage;
        TextView titleText;
        TextView stateText;
        TextView updateText;

        BankHolder(View itemView) {
            super(itemView);
            iconImage = (NetworkImageView) itemView.findViewById(R.id.question_bank_icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.question_bank_title_tv);
            stateText = (TextView) itemView.findViewById(R.id.question_bank_state_tv);
            updateText = (TextView) itemView.findViewById(R.id.question_bank_update_tv);
        }
    }

    // ---- ListAdapter（通关卷试卷列表） ----

    @Override
    public int getCount() {
        // ListView side: counts papers and never looks at list.
        return papers.size();
    }

    @Override
    public HighFrequencyListContentData getItem(int position) {
        return papers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_high_frequency_paper, parent, false);
        }
        HighFrequencyListContentData paper = papers.get(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.paper_title_tv);
        TextView infoText = (TextView) convertView.findViewById(R.id.paper_info_tv);
        TextView stateText = (TextView) convertView.findViewById(R.id.paper_state_tv);
        titleText.setText(paper.getTitle());
        infoText.setText(paper.getInfo());
        // isUnlocked only picks the row's label. Locked papers are still drawn and remain enabled.
        stateText.setText(paper.isUnlocked() ? "去做题" : "未解锁");
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type. The inherited getItemViewType returns 0 for every position, which fits
        // this count.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return papers.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row is enabled, so the ListView delivers item clicks for locked papers too.
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // ListView observers are kept in observable, separate from RecyclerView's own observer
        // list.
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
