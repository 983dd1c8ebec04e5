package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;

import download.CoursewareDownloader;

import java.util.List;

/**
 * 讲义下载页两级目录（grade "2"）：组为章，子项为章下的各节。单节的点击由页面的
 * OnChildClickListener 处理；组行的“全部下载”交给 LessonDownloadListener。
 */
public class ChapterListAdapter extends BaseExpandableListAdapter {

    /** 组行“全部下载”：下载该章下所有可下载的节 */
    public interface LessonDownloadListener {
        void onSectionDownloadClick(ChaptersAndLessons.ListBean listBean);
    }

    private final Context context;
    private final ChaptersAndLessons data;
    private LessonDownloadListener lessonDownloadListener;

    public ChapterListAdapter(Context context, ChaptersAndLessons data) {
        this.context = context;
        this.data = data;
    }

    public void setLessonDownloadListener(LessonDownloadListener listener) {
        this.lessonDownloadListener = listener;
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
        showDownloadAll(downloadAllText, group.isIsdownall());
        downloadAllText.setOnClickListener(v -> {
            if (lessonDownloadListener != null) {
                lessonDownloadListener.onSectionDownloadClick(group);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_lesson, parent, false);
        }
        ChaptersAndLessons.ListBean.OnelistBean section = getChild(groupPosition, childPosition);
        TextView titleText = (TextView) convertView.findViewById(R.id.download_lesson_title_tv);
        TextView stateText = (TextView) convertView.findViewById(R.id.download_lesson_state_tv);
        titleText.setText(TextUtils.isEmpty(section.getTitle()) ? section.getTwo() : section.getTitle());
        showLessonState(context, stateText, section.getVid(), section.getIsbuy(), section.getIsfree());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** “全部下载”按钮：已全部下载时置灰 */
    static void showDownloadAll(TextView button, boolean allDownloaded) {
        button.setEnabled(!allDownloaded);
        button.setText(allDownloaded ? "已全部下载" : "全部下载");
    }

    /** 单个讲义的状态：已下载、可下载、未购买 */
    static void showLessonState(Context context, TextView stateText, String vid, String isbuy, String isfree) {
        if (CoursewareDownloader.isDownloaded(context, vid)) {
            stateText.setText("已下载");
            stateText.setEnabled(false);
        } else if (TextUtils.equals(isbuy, "1") || TextUtils.equals(isfree, "1")) {
            stateText.setText("下载");
            stateText.setEnabled(true);
        } else {
            stateText.setText("未购买");
            stateText.setEnabled(false);
        }
    }
}
