/*
 * Expandable list for downloading handouts, built on ChaptersAndLessonsAdapter, which supplies the
 * data accessors, inflation and row helpers used here. Group views come from
 * ChapterListAdapter.downloadGroupView with a download-all callback. Each child view is a section
 * with its title, a download-all text and one row per lesson under it. Three optional listeners
 * receive the group, section and single-lesson download taps; each is read when the tap happens,
 * so setting one later still takes effect.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;

/**
 * 讲义下载页三级目录（grade "3"）：组为章，子项为节，节下列出各课时。章、节的“全部下载”
 * 和单个课时的下载分别交给三个监听。
 */
public class LessonTreeAdapter extends ChaptersAndLessonsAdapter {

    /** 章的“全部下载” */
    public interface GroupDownloadListener {
        void onGroupDownloadClick(ChaptersAndLessons.ListBean listBean);
    }

    /** 节的“全部下载” */
    public interface ChapterDownloadListener {
        void onChapterDownloadClick(ChaptersAndLessons.ListBean.OnelistBean onelistBean);
    }

    /** 单个课时的下载：第 groupPosition 章第 chapterPosition 节的第 lessonPosition 个课时 */
    public interface SectionDownloadListener {
        void onLessonDownloadClick(int groupPosition, int chapterPosition, int lessonPosition);
    }

    /**
     * Any of these may be null; a tap with no listener set does nothing.
     */
    private GroupDownloadListener groupDownloadListener;
    private ChapterDownloadListener chapterDownloadListener;
    private SectionDownloadListener sectionDownloadListener;

    public LessonTreeAdapter(Context context, ChaptersAndLessons data) {
        super(context, data);
    }

    public void setGroupDownloadListener(GroupDownloadListener listener) {
        this.groupDownloadListener = listener;
    }

    public void setChapterDownloadListener(ChapterDownloadListener listener) {
        this.chapterDownloadListener = listener;
    }

    public void setSectionDownloadListener(SectionDownloadListener listener) {
        this.sectionDownloadListener = listener;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Captured once per bind, so the callback reports the group shown in this view.
        final ChaptersAndLessons.ListBean group = getGroup(groupPosition);
        return ChapterListAdapter.downloadGroupView(context, group, isExpanded, convertView, parent, v -> {
            if (groupDownloadListener != null) {
                groupDownloadListener.onGroupDownloadClick(group);
            }
        });
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_download_section, convertView, parent);
        TextView titleText = (TextView) convertView.findViewById(R.id.download_section_title_tv);
        TextView downloadAllText = (TextView) convertView.findViewById(R.id.download_section_all_tv);
        LinearLayout lessonLayout = (LinearLayout) convertView.findViewById(R.id.download_section_lessons_ll);
        // groupPosition and childPosition are final so the click lambdas keep the values from this
        // bind.
        final ChaptersAndLessons.ListBean.OnelistBean section = getChild(groupPosition, childPosition);
        titleText.setText(section.getTwo());
        ChapterListAdapter.showDownloadAll(downloadAllText, section.isIsdownall());
        downloadAllText.setOnClickListener(v -> {
            if (chapterDownloadListener != null) {
                chapterDownloadListener.onChapterDownloadClick(section);
            }
        });
        // The lessonPosition given to this callback is passed on unchanged together with the two
        // captured positions. For example, a tap on lesson index 1 of section 1 in chapter 0
        // reports (0, 1, 1).
        addRows(lessonLayout, R.layout.item_download_lesson, section.getTwolist(), (row, lesson, lessonPosition) -> {
            TextView lessonTitle = (TextView) row.findViewById(R.id.download_lesson_title_tv);
            TextView lessonState = (TextView) row.findViewById(R.id.download_lesson_state_tv);
            lessonTitle.setText(lesson.getTitle());
            ChapterListAdapter.showLessonState(context, lessonState, lesson.getVid(), lesson.getIsbuy(), lesson.getIsfree());
            row.setOnClickListener(v -> {
                if (sectionDownloadListener != null) {
                    sectionDownloadListener.onLessonDownloadClick(groupPosition, childPosition, lessonPosition);
                }
            });
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
