/*
 * Adds a third level to the two-level video list. Each child row of a chapter is a section that
 * expands in place, and its videos appear as rows added into a LinearLayout rather than as list
 * children. The expansion state is stored on the section object through setExpland, so it survives
 * row reuse, and toggling it redraws the whole list. Video rows reuse VideoTags for binding and
 * report clicks as chapter, section and video indices.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;

import java.util.List;

/**
 * 三级视频目录：章（VideolistOne）下是节（VideolistTwo），节可展开，列出视频（VideolistThree）。
 * 章行与两级目录相同；点击视频通过 OnVideoClickListener 回传三级下标。
 */
public class ThreeLevelVideoAdapter extends SecondLevelVideoAdapter {

    public interface OnVideoClickListener {
        void onVideoClick(int oneIndex, int twoIndex, int threeIndex);
    }

    private OnVideoClickListener listener;

    public ThreeLevelVideoAdapter(Context context, List<VideolistOne> chapters, String shareFlag) {
        super(context, chapters, shareFlag);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // This child layout differs from the parent class's, so chapter rows still come from the
        // parent while section rows come from here.
        convertView = inflate(context, R.layout.item_video_section, convertView, parent);
        final VideolistTwo section = getChild(groupPosition, childPosition);
        TextView titleText = (TextView) convertView.findViewById(R.id.video_section_title_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.video_section_arrow_iv);
        LinearLayout videoLayout = (LinearLayout) convertView.findViewById(R.id.video_section_list_ll);
        titleText.setText(section.getTwo());
        arrowImage.setImageResource(section.isExpland() ? R.drawable.video_arrow_up : R.drawable.video_arrow_down);
        // 节标题点击展开/收起该节
        titleText.setOnClickListener(v -> {
            // The toggle changes the data, not the view, and then redraws; getChildView rebuilds
            // the section from its new state.
            section.setExpland(!section.isExpland());
            notifyDataSetChanged();
        });

        videoLayout.setVisibility(section.isExpland() ? View.VISIBLE : View.GONE);
        // A collapsed section passes null, so addRows only clears the old rows and adds none.
        List<VideolistThree> videos = section.isExpland() ? section.getTwolist() : null;
        addRows(videoLayout, R.layout.item_video_lesson, videos, (row, video, threeIndex) -> {
            VideoTags.bind(context, row, video.getTitle(), video.isIscheck(), video.getIsbuy(), video.getIsfree(), shareFlag);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    // groupPosition and childPosition are final parameters captured at bind time,
                    // and threeIndex is the video's index within the section's getTwolist() list.
                    listener.onVideoClick(groupPosition, childPosition, threeIndex);
                }
            });
        });
        return convertView;
    }
}
