/*
 * Binds a two-level expandable list of videos, where each chapter is a group whose children come
 * from its getOnelist() list. Each child row shows one video with its title and a price tag. Group
 * and child rows reuse convertView through the inherited inflate helper. The nested VideoTags
 * helper holds the row binding, and the three-level adapter calls it too, with the same shareFlag
 * passed down from the constructor.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.R;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;

import java.util.List;

/**
 * 两级视频目录：章（VideolistOne）下列出视频（VideolistTwo），当前视频高亮
 */
public class SecondLevelVideoAdapter extends TreeListAdapter<VideolistOne, VideolistTwo> {

    /**
     * These fields are left without private so that ThreeLevelVideoAdapter, in the same package,
     * can bind its rows with the same context, chapters and shareFlag.
     */
    final Context context;
    final List<VideolistOne> chapters;
    final String shareFlag;

    public SecondLevelVideoAdapter(Context context, List<VideolistOne> chapters, String shareFlag) {
        this.context = context;
        this.chapters = chapters;
        this.shareFlag = shareFlag;
    }

    @Override
    protected List<VideolistOne> groups() {
        return chapters;
    }

    @Override
    protected List<VideolistTwo> children(int groupPosition) {
        // A chapter whose getOnelist() is null counts as having no children, because the base
        // class treats a null list as empty.
        return chapters.get(groupPosition).getOnelist();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_video_chapter, convertView, parent);
        TextView titleText = (TextView) convertView.findViewById(R.id.video_chapter_title_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.video_chapter_arrow_iv);
        titleText.setText(getGroup(groupPosition).getOne());
        // The arrow follows the expansion state the list passes in: it points up when the chapter
        // is open and down when it is closed.
        arrowImage.setImageResource(isExpanded ? R.drawable.video_arrow_up : R.drawable.video_arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_video_lesson, convertView, parent);
        VideolistTwo video = getChild(groupPosition, childPosition);
        VideoTags.bind(context, convertView, video.getTitle(), video.isIscheck(), video.getIsbuy(), video.getIsfree(), shareFlag);
        return convertView;
    }

    /**
     * 视频行的公共绑定：标题（当前视频高亮）与试看/解锁标签，两级、三级目录共用
     */
    static class VideoTags {

        /**
         * Expects a row inflated from item_video_lesson, because it looks up the title, tag and
         * play views by their ids in that layout. A checked video gets the highlight color and a
         * selected play icon. Every other video gets the plain color and an unselected icon, so a
         * reused row never keeps an old highlight.
         */
        static void bind(Context context, View row, String title, boolean checked, int isbuy, int isfree, String shareFlag) {
            TextView titleText = (TextView) row.findViewById(R.id.video_lesson_title_tv);
            TextView tagText = (TextView) row.findViewById(R.id.video_lesson_tag_tv);
            ImageView playImage = (ImageView) row.findViewById(R.id.video_lesson_play_iv);
            titleText.setText(title);
            titleText.setTextColor(ContextCompat.getColor(context, checked ? R.color.theme_bar_title : R.color.g333333));
            playImage.setSelected(checked);
            String tag = tagOf(isbuy, isfree, shareFlag);
            tagText.setText(tag);
            // When tagOf returns null, as it does for a bought video, the tag view is hidden
            // entirely rather than left showing empty text.
            tagText.setVisibility(tag == null ? View.GONE : View.VISIBLE);
        }

        /** 已购买不显示；isfree 1 免费，2 分享后免费看（shareFlag "1" 表示已分享），其它为付费 */
        private static String tagOf(int isbuy, int isfree, String shareFlag) {
            // Order matters here: a bought video shows no tag even when isfree is 1 or 2. Example:
            // isbuy 0, isfree 2 and shareFlag "0" give "分享免费看", while the same values with
            // shareFlag "1" give "免费".
            if (isbuy == 1) {
                return null;
            }
            if (isfree == 1) {
                return "免费";
            }
            if (isfree == 2) {
                return "1".equals(shareFlag) ? "免费" : "分享免费看";
            }
            return "付费";
        }
    }
}
