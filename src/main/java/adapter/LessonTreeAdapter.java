package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;

import java.util.List;

/**
 * 讲义下载页三级目录（grade "3"）：组为章，子项为节，节下列出各课时。章、节的“全部下载”
 * 和单个课时的下载分别交给三个监听。
 */
public class LessonTreeAdapter extends BaseExpandableListAdapter {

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

    private final Context context;
    private final ChaptersAndLessons data;
    private GroupDownloadListener groupDownloadListener;
    private ChapterDownloadListener chapterDownloadListener;
    private SectionDownloadListener sectionDownloadListener;

    public LessonTreeAdapter(Context context, ChaptersAndLessons data) {
        this.context = context;
        this.data = data;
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
    public int getGroupCount() {
        return data == null || data.getList() == null ? 0 : data.getList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ChaptersAndLessons.ListBean.OnelistBean> sections = getGroup(groupPosition).getOnelist();
        return sections == null ? 0 : sections.size();
    }

    @Override
    public ChaptersAndLessons.ListBean getGroup(int groupPosition) {
        return data.getList().get(groupPosition);
    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_chapter_group, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.download_group_title_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.download_group_arrow_iv);
        TextView downloadAllText = (TextView) convertView.findViewById(R.id.download_group_all_tv);
        final ChaptersAndLessons.ListBean group = getGroup(groupPosition);
        titleText.setText(group.getOne());
        arrowImage.setImageResource(isExpanded ? R.drawable.chapter_arrow_down : R.drawable.chapter_arrow_right);
        ChapterListAdapter.showDownloadAll(downloadAllText, group.isIsdownall());
        downloadAllText.setOnClickListener(v -> {
            if (groupDownloadListener != null) {
                groupDownloadListener.onGroupDownloadClick(group);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_section, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.download_section_title_tv);
        TextView downloadAllText = (TextView) convertView.findViewById(R.id.download_section_all_tv);
        LinearLayout lessonLayout = (LinearLayout) convertView.findViewById(R.id.download_section_lessons_ll);
        final ChaptersAndLessons.ListBean.OnelistBean section = getChild(groupPosition, childPosition);
        titleText.setText(section.getTwo());
        ChapterListAdapter.showDownloadAll(downloadAllText, section.isIsdownall());
        downloadAllText.setOnClickListener(v -> {
            if (chapterDownloadListener != null) {
                chapterDownloadListener.onChapterDownloadClick(section);
            }
        });

        lessonLayout.removeAllViews();
        List<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> lessons = section.getTwolist();
        if (lessons == null) {
            return convertView;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < lessons.size(); i++) {
            final int lessonPosition = i;
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson = lessons.get(i);
            View row = inflater.inflate(R.layout.item_download_lesson, lessonLayout, false);
            TextView lessonTitle = (TextView) row.findViewById(R.id.download_lesson_title_tv);
            TextView lessonState = (TextView) row.findViewById(R.id.download_lesson_state_tv);
            lessonTitle.setText(lesson.getTitle());
            ChapterListAdapter.showLessonState(context, lessonState, lesson.getVid(), lesson.getIsbuy(), lesson.getIsfree());
            row.setOnClickListener(v -> {
                if (sectionDownloadListener != null) {
                    sectionDownloadListener.onLessonDownloadClick(groupPosition, childPosition, lessonPosition);
                }
            });
            lessonLayout.addView(row);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
