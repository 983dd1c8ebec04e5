/*
 * Two-level chapter list: groups are chapters and children are sections. A section with lessons
 * shows its name, with its lessons listed beneath as clickable rows. A section without lessons
 * becomes a clickable video row itself, with a purchase tag. Inflation, data access and building
 * the lesson rows go through helpers of ChaptersAndLessonsAdapter. Clicks are forwarded to an
 * optional ChapterItemListener.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;

import java.util.List;

/**
 * VIP 班（grade "2"）章节课的两级列表：组为章，子项为章下的节。节下有课时的，课时列在节的下面；
 * 没有课时的节本身就是一节视频。点击交给 ChapterItemListener。
 */
public class ExpandableChapterAdapter extends ChaptersAndLessonsAdapter {

    /**
     * 点击回调。两代页面用了两套方法名：onVideoItemClick / onOneListItemClick 默认转给
     * onChildClick / onGroupChildClick，实现其中一组即可。
     */
    public interface ChapterItemListener {
        /** 点了第 group 章第 child 节下的第 lesson 个课时 */
        default void onVideoItemClick(int group, int child, int lesson) {
            // Forwarding to the other method name lets a listener override either onVideoItemClick
            // or onChildClick. If it overrides neither, the click does nothing.
            onChildClick(group, child, lesson);
        }

        /** 点了没有课时的第 group 章第 child 节 */
        default void onOneListItemClick(int group, int child) {
            onGroupChildClick(group, child);
        }

        default void onChildClick(int group, int child, int lesson) {
        }

        default void onGroupChildClick(int group, int child) {
        }
    }

    /**
     * Optional; while it is null, clicks on sections and lessons are ignored.
     */
    private ChapterItemListener listener;

    /**
     * @param activity 宿主页面，module 当前模块 id：都不影响显示，点击的处理在 ChapterItemListener 里
     */
    public ExpandableChapterAdapter(Context context, ChaptersAndLessons data, Activity activity, String module) {
        super(context, data);
    }

    public void setChapterItemListener(ChapterItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_expandable_chapter_group, convertView, parent);
        TextView titleText = (TextView) convertView.findViewById(R.id.chapter_group_title_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.chapter_group_arrow_iv);
        titleText.setText(getGroup(groupPosition).getOne());
        // The arrow is set on every bind, so a recycled group view always matches the current
        // expanded state.
        arrowImage.setImageResource(isExpanded ? R.drawable.chapter_arrow_down : R.drawable.chapter_arrow_right);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_expandable_chapter_child, convertView, parent);
        TextView titleText = (TextView) convertView.findViewById(R.id.chapter_child_title_tv);
        TextView tagText = (TextView) convertView.findViewById(R.id.chapter_child_tag_tv);
        LinearLayout lessonLayout = (LinearLayout) convertView.findViewById(R.id.chapter_child_lessons_ll);
        ChaptersAndLessons.ListBean.OnelistBean section = getChild(groupPosition, childPosition);
        List<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> lessons = section.getTwolist();
        // Each lesson row's click carries the fixed group and child positions plus the row's own
        // lessonPosition, so the listener receives all three indices.
        addRows(lessonLayout, R.layout.item_expandable_chapter_lesson, lessons, (row, lesson, lessonPosition) -> {
            TextView lessonTitle = (TextView) row.findViewById(R.id.chapter_lesson_title_tv);
            TextView lessonTag = (TextView) row.findViewById(R.id.chapter_lesson_tag_tv);
            lessonTitle.setText(lesson.getTitle());
            showTag(lessonTag, lesson.getIsbuy(), lesson.getIsfree());
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onVideoItemClick(groupPosition, childPosition, lessonPosition);
                }
            });
        });
        // Null and empty lesson lists are treated alike: the section itself becomes the playable
        // row. Its title falls back to getTwo when getTitle is null.
        if (lessons == null || lessons.isEmpty()) {
            // A section without lessons is itself one video.
            titleText.setText(section.getTitle() != null ? section.getTitle() : section.getTwo());
            showTag(tagText, section.getIsbuy(), section.getIsfree());
            // Hiding the lesson container is needed on recycled views, which may have shown
            // another section's lessons.
            lessonLayout.setVisibility(View.GONE);
            convertView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOneListItemClick(groupPosition, childPosition);
                }
            });
            return convertView;
        }
        titleText.setText(section.getTwo());
        tagText.setVisibility(View.GONE);
        // A recycled view may still hold the section click listener set in the branch above. It is
        // cleared and the row made non-clickable, leaving clicks to the lesson rows.
        convertView.setOnClickListener(null);
        convertView.setClickable(false);
        lessonLayout.setVisibility(View.VISIBLE);
        return convertView;
    }

    /** 已购买不显示标签；未购买的显示“免费”或“未购买” */
    private static void showTag(TextView tagText, String isbuy, String isfree) {
        // Only isbuy "1" hides the tag. Any other isbuy, including null, shows it. For example,
        // isbuy "0" with isfree "1" shows "免费", and isfree null shows "未购买".
        if ("1".equals(isbuy)) {
            tagText.setVisibility(View.GONE);
        } else {
            tagText.setVisibility(View.VISIBLE);
            tagText.setText("1".equals(isfree) ? "免费" : "未购买");
        }
    }
}
