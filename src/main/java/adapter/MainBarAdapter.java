/*
 * Bottom navigation bar in which each MainBarList entry becomes a tab whose numeric type decides
 * its selection, icon, red dot and click behaviour. The state kept here (selected type, two
 * red-dot flags and the pinned flag) is applied at bind time; the setters for selection and red
 * dots refresh all tabs, while setPinned does not. A tap is reported as onItemClick with the tab's
 * position, except on the selected home tab while pinned, which reports onScrollToTop instead.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.bean.MainBarList;

import java.util.List;

/**
 * MainActivity 的底部菜单栏。每项的 type 对应 MainActivity.switchFragment 的页面类型。
 * 班级 tab（2、5）与我的 tab（6）可显示红点；首页滚动过半时首页 tab 置为“回到顶部”。
 */
public class MainBarAdapter extends RecyclerView.Adapter<MainBarAdapter.BarHolder> {

    private static final int TYPE_HOME = 1;
    private static final int TYPE_CLASS = 2;
    private static final int TYPE_ALL_CLASS = 5;
    private static final int TYPE_MY = 6;
    private static final int TYPE_OPEN_CLASS = 9;

    public interface OnMainBarClickListener {
        void onItemClick(View view, int position);

        /** 首页 tab 处于“回到顶部”状态时被点击 */
        void onScrollToTop(View view);
    }

    private final Context context;
    private final List<MainBarList> bars;
    /**
     * Templates 1, 3 and 4 take the icon from each bar; every other value picks an icon by tab
     * type in iconOf.
     */
    private final int templateId;
    private int selectedTab;
    private boolean classRedDot;
    private boolean myRedDot;
    /**
     * Read only during binding, so a change shows after the next refresh, such as a call to
     * setSelectedTab or to a red-dot setter.
     */
    private boolean pinned;
    private OnMainBarClickListener listener;

    /**
     * @param selectedTab 选中 tab 的类型
     * @param templateId  模板 1、3、4 的 tab 自带本地图标，其余模板的 tab 来自服务器，按类型配图标
     * @param classRedDot 班级 tab 是否显示红点
     * @param myRedDot    我的 tab 是否显示红点
     */
    public MainBarAdapter(int selectedTab, Context context, List<MainBarList> bars, int templateId,
                          boolean classRedDot, boolean myRedDot) {
        this.selectedTab = selectedTab;
        this.context = context;
        this.bars = bars;
        this.templateId = templateId;
        this.classRedDot = classRedDot;
        this.myRedDot = myRedDot;
    }

    public void setOnMainBarClickListener(OnMainBarClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedTab(int type) {
        selectedTab = type;
        notifyDataSetChanged();
    }

    /**
     * Same effect as setSelectedTab.
     */
    public void select(int type) {
        setSelectedTab(type);
    }

    /** 班级 tab 的红点 */
    public void setShowRedDot(boolean show) {
        classRedDot = show;
        notifyDataSetChanged();
    }

    /** 我的 tab 的红点 */
    public void setRedDotVisible(boolean visible) {
        myRedDot = visible;
        notifyDataSetChanged();
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /** 底部栏中是否有公开课 tab */
    public boolean isOpenClassVisible() {
        for (MainBarList bar : bars) {
            // Compares the type text with "9", so a bar typed "9" counts but one typed "09" does
            // not, although onBindViewHolder would parse both to 9.
            if (String.valueOf(TYPE_OPEN_CLASS).equals(bar.getType())) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public BarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_bar, parent, false);
        return new BarHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BarHolder holder, int position) {
        MainBarList bar = bars.get(position);
        // Throws NumberFormatException when the type text is not an integer, such as null or
        // empty.
        int type = Integer.parseInt(bar.getType());
        boolean selected = type == selectedTab;
        // When pinned is set, the home tab is selected and this bar is that tab, the tab shows the
        // back-to-top icon and title and its tap goes to onScrollToTop.
        boolean backToTop = pinned && selected && type == TYPE_HOME;

        holder.itemView.setSelected(selected);
        holder.iconImage.setSelected(selected);
        holder.titleText.setSelected(selected);
        holder.iconImage.setImageResource(backToTop ? R.drawable.main_back_top : iconOf(bar, type));
        holder.titleText.setText(backToTop ? "回到顶部" : bar.getTitle());
        holder.titleText.setTextColor(ContextCompat.getColor(context,
                selected ? R.color.theme_bar_title : R.color.theme_bar_other_title_text));

        // The class red dot covers types 2 and 5 and the other covers type 6; for example,
        // classRedDot true shows dots on both the type 2 and type 5 tabs.
        boolean redDot = (classRedDot && (type == TYPE_CLASS || type == TYPE_ALL_CLASS)) || (myRedDot && type == TYPE_MY);
        holder.redDot.setVisibility(redDot ? View.VISIBLE : View.GONE);

        // backToTop is fixed when the tab is bound, while the position is read at tap time.
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (backToTop) {
                listener.onScrollToTop(v);
            } else {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return bars == null ? 0 : bars.size();
    }

    private int iconOf(MainBarList bar, int type) {
        // For template 3, bar.getIconRes() is used whatever the type. For template 2, a type-9 tab
        // gets the live-bar selector and any unlisted type gets the study selector.
        if (templateId == 1 || templateId == 3 || templateId == 4) {
            return bar.getIconRes();
        }
        switch (type) {
            case TYPE_HOME:
                return R.drawable.main_homebar_selector;
            case TYPE_CLASS:
            case TYPE_ALL_CLASS:
                return R.drawable.main_classbar_selector;
            case 4:
            case 10:
                return R.drawable.main_icon_hot_sale_selector;
            case TYPE_MY:
                return R.drawable.main_mybar_selector;
            case 7:
            case TYPE_OPEN_CLASS:
                return R.drawable.main_livebar_selector;
            case 8:
            case 19:
                return R.drawable.main_icon_tiku_selector;
            default:
                return R.drawable.main_icon_study_selector;
        }
    }

    static class BarHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView titleText;
        View redDot;

        BarHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.main_bar_icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.main_bar_title_tv);
            redDot = itemView.findViewById(R.id.main_bar_red_dot);
        }
    }
}
