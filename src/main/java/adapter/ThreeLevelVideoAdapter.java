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
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;

import java.util.List;

/**
 * 三级视频目录：章（VideolistOne）下是节（VideolistTwo），节可展开，列出视频（VideolistThree）。
 * 点击视频通过 OnVideoClickListener 回传三级下标。
 */
public class ThreeLevelVideoAdapter extends BaseExpandableListAdapter {

    public interface OnVideoClickListener {
        void onVideoClick(int oneIndex, int twoIndex, int threeIndex);
    }

    private final Context context;
    private final List<VideolistOne> chapters;
    private final String shareFlag;
    private OnVideoClickListener listener;

    public ThreeLevelVideoAdapter(Context context, List<VideolistOne> chapters, String shareFlag) {
        this.context = context;
        this.chapters = chapters;
        this.shareFlag = shareFlag;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<VideolistTwo> sections = chapters.get(groupPosition).getOnelist();
        return sections == null ? 0 : sections.size();
    }

    @Override
    public VideolistOne getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public VideolistTwo getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getOnelist().get(childPosition);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_chapter, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.video_chapter_title_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.video_chapter_arrow_iv);
        titleText.setText(getGroup(groupPosition).getOne());
        arrowImage.setImageResource(isExpanded ? R.drawable.video_arrow_up : R.drawable.video_arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_section, parent, false);
        }
        final VideolistTwo section = getChild(groupPosition, childPosition);
        TextView titleText = (TextView) convertView.findViewById(R.id.video_section_title_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.video_section_arrow_iv);
        LinearLayout videoLayout = (LinearLayout) convertView.findViewById(R.id.video_section_list_ll);
        titleText.setText(section.getTwo());
        arrowImage.setImageResource(section.isExpland() ? R.drawable.video_arrow_up : R.drawable.video_arrow_down);
        // 节标题点击展开/收起该节
        titleText.setOnClickListener(v -> {
            section.setExpland(!section.isExpland());
            notifyDataSetChanged();
        });

        videoLayout.removeAllViews();
        List<VideolistThree> videos = section.getTwolist();
        videoLayout.setVisibility(section.isExpland() ? View.VISIBLE : View.GONE);
        if (section.isExpland() && videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                final int threeIndex = i;
                VideolistThree video = videos.get(i);
                View row = LayoutInflater.from(context).inflate(R.layout.item_video_lesson, videoLayout, false);
                SecondLevelVideoAdapter.VideoTags.bind(context, row, video.getTitle(), video.isIscheck(),
                        video.getIsbuy(), video.getIsfree(), shareFlag);
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVideoClick(groupPosition, childPosition, threeIndex);
                    }
                });
                videoLayout.addView(row);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
