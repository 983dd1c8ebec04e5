/*
 * Feeds a chapter list, and the know point list attached to each chapter, to TreeListAdapter
 * through groups and children. It draws every row with a stat line looked up by id in two analysis
 * maps. The page fills the chapter list and those maps through the setters; rows never change data
 * themselves and only report positions to the listener. A group row chooses between an expand
 * request and a collapse from the isExpanded flag the list passes in, so the page must expand or
 * collapse the group for the arrow and the next click to change.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的章 / 考点刷题列表：组为章，子项为章下的考点（由页面在点章后取回并挂到章上）。
 * 章、考点后面显示刷题统计（已做/总题数、正确率）。点击都交给 ChapterClickListener：
 * 点收起的章请求考点，点展开的章收起，点“练习”做整章特训，点考点做考点特训。
 */
public class ChapterExpandableAdapter extends TreeListAdapter<ChapterUnti, KnowPoint> {

    public interface ChapterClickListener {
        void onChapterClick(int chapterIndex);

        void onChapterCollapse(int chapterIndex);

        void onChapterPractice(int chapterIndex);

        void onKnowPointClick(int chapterPosition, int knowpointPosition);
    }

    private final Context context;
    /**
     * Converted once from the int flags, so changing them needs a new adapter.
     */
    private final boolean showAccuracy;
    private final boolean showPractice;
    private List<ChapterUnti> chapters;
    private ChapterClickListener listener;
    /**
     * Keyed by chapter unit id and filled only through setChapterAnalysis.
     */
    private final Map<String, ShuatiAnalysisData.ListBean> chapterAnalysis = new HashMap<>();
    /**
     * Keyed by know point id; a row whose id has no entry shows an empty stat line.
     */
    private final Map<String, ShuatiAnalysisData.ListBean> knowPointAnalysis = new HashMap<>();

    /**
     * @param showAccuracy 非 0 时显示正确率
     * @param showPractice 非 0 时章后面显示“练习”按钮
     */
    public ChapterExpandableAdapter(Context context, ChapterClickListener listener, List<ChapterUnti> chapters,
                                    int showAccuracy, int showPractice) {
        this.context = context;
        this.listener = listener;
        this.chapters = chapters;
        this.showAccuracy = showAccuracy != 0;
        this.showPractice = showPractice != 0;
    }

    public void setChapterClickListener(ChapterClickListener listener) {
        this.listener = listener;
    }

    public void setChapters(List<ChapterUnti> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    /** 章的刷题统计，按章 id 对应 */
    public void setChapterAnalysis(ShuatiAnalysisData data) {
        // No redraw is triggered here, so chapter stats appear with the next refresh, such as the
        // one setKnowPointAnalysis or setChapters sends.
        fill(chapterAnalysis, data);
    }

    /** 考点的刷题统计，按考点 id 对应 */
    public void setKnowPointAnalysis(ShuatiAnalysisData data) {
        fill(knowPointAnalysis, data);
        notifyDataSetChanged();
    }

    /**
     * Entries are only added or overwritten, never cleared, so stats from an earlier call stay
     * until the same id comes again; null data or a null list leaves the map untouched.
     */
    private static void fill(Map<String, ShuatiAnalysisData.ListBean> map, ShuatiAnalysisData data) {
        if (data == null || data.getList() == null) {
            return;
        }
        for (ShuatiAnalysisData.ListBean item : data.getList()) {
            map.put(item.getId(), item);
        }
    }

    @Override
    protected List<ChapterUnti> groups() {
        return chapters;
    }

    @Override
    protected List<KnowPoint> children(int groupPosition) {
        // Returns the know points currently attached to the chapter, which the page attaches after
        // the chapter is clicked.
        return chapters.get(groupPosition).getKnowPoints();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_chapter_unit_group, convertView, parent);
        TextView titleText = (TextView) convertView.findViewById(R.id.chapter_unit_title_tv);
        TextView statText = (TextView) convertView.findViewById(R.id.chapter_unit_stat_tv);
        TextView practiceText = (TextView) convertView.findViewById(R.id.chapter_unit_practice_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.chapter_unit_arrow_iv);
        ChapterUnti chapter = getGroup(groupPosition);
        titleText.setText(chapter.getTitle());
        statText.setText(statText(chapterAnalysis.get(chapter.getUnitid())));
        arrowImage.setImageResource(isExpanded ? R.drawable.chapter_arrow_down : R.drawable.chapter_arrow_right);
        practiceText.setVisibility(showPractice ? View.VISIBLE : View.GONE);
        // The listener field is read at click time; with it null the button does nothing.
        practiceText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChapterPractice(groupPosition);
            }
        });
        // The group row handles its own click: the page expands the chapter once its know points
        // have arrived.
        convertView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // isExpanded is the value captured when this row was last bound.
            if (isExpanded) {
                listener.onChapterCollapse(groupPosition);
            } else {
                listener.onChapterClick(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_chapter_unit_child, convertView, parent);
        TextView titleText = (TextView) convertView.findViewById(R.id.know_point_title_tv);
        TextView statText = (TextView) convertView.findViewById(R.id.know_point_stat_tv);
        KnowPoint point = getChild(groupPosition, childPosition);
        titleText.setText(point.getTitle());
        statText.setText(statText(knowPointAnalysis.get(point.getKnowPointId())));
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                // Positions are reported, not ids, so the page must resolve them against the same
                // chapter list this adapter holds.
                listener.onKnowPointClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    private String statText(ShuatiAnalysisData.ListBean stat) {
        if (stat == null) {
            return "";
        }
        String text = stat.getDoneNum() + "/" + stat.getTotalNum() + "题";
        // For example, 12 done of 40 with accuracy "85" reads "12/40题  正确率85%"; a null accuracy or
        // a disabled flag leaves just "12/40题".
        if (showAccuracy && stat.getAccuracy() != null) {
            text += "  正确率" + stat.getAccuracy() + "%";
        }
        return text;
    }
}
