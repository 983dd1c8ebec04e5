/*
 * Draws the two-level lecture download tree on top of ChaptersAndLessonsAdapter and provides three
 * package-level static helpers that other download trees reuse. Chapter rows carry the
 * download-all button, whose click is forwarded with the whole chapter. Section rows show a title
 * and a download state worked out from the stored download record and the buy and free flags.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;

import download.CoursewareDownloader;

/**
 * 讲义下载页两级目录（grade "2"）：组为章，子项为章下的各节。单节的点击由页面的
 * OnChildClickListener 处理；组行的“全部下载”交给 LessonDownloadListener。
 */
public class ChapterListAdapter extends ChaptersAndLessonsAdapter {

    /** 组行“全部下载”：下载该章下所有可下载的节 */
    public interface LessonDownloadListener {
        void onSectionDownloadClick(ChaptersAndLessons.ListBean listBean);
    }

    /**
     * Read at click time; with none set the download-all button does nothing.
     */
    private LessonDownloadListener lessonDownloadListener;

    public ChapterListAdapter(Context context, ChaptersAndLessons data) {
        super(context, data);
    }

    public void setLessonDownloadListener(LessonDownloadListener listener) {
        this.lessonDownloadListener = listener;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ChaptersAndLessons.ListBean group = getGroup(groupPosition);
        // The group is captured in the lambda, so a click reports the chapter bound to the row at
        // that moment.
        return downloadGroupView(context, group, isExpanded, convertView, parent, v -> {
            if (lessonDownloadListener != null) {
                lessonDownloadListener.onSectionDownloadClick(group);
            }
        });
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = inflate(context, R.layout.item_download_lesson, convertView, parent);
        ChaptersAndLessons.ListBean.OnelistBean section = getChild(groupPosition, childPosition);
        TextView titleText = (TextView) convertView.findViewById(R.id.download_lesson_title_tv);
        TextView stateText = (TextView) convertView.findViewById(R.id.download_lesson_state_tv);
        // An empty title falls back to the value of getTwo.
        titleText.setText(TextUtils.isEmpty(section.getTitle()) ? section.getTwo() : section.getTitle());
        showLessonState(context, stateText, section.getVid(), section.getIsbuy(), section.getIsfree());
        return convertView;
    }

    /** 章的组行：标题、展开箭头和“全部下载”，两级、三级讲义目录共用 */
    static View downloadGroupView(Context context, ChaptersAndLessons.ListBean group, boolean isExpanded,
                                  View convertView, ViewGroup parent, View.OnClickListener onDownloadAll) {
        convertView = inflate(context, R.layout.item_download_chapter_group, convertView, parent);
        TextView titleText = (TextView) convertView.findViewById(R.id.download_group_title_tv);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.download_group_arrow_iv);
        TextView downloadAllText = (TextView) convertView.findViewById(R.id.download_group_all_tv);
        titleText.setText(group.getOne());
        arrowImage.setImageResource(isExpanded ? R.drawable.chapter_arrow_down : R.drawable.chapter_arrow_right);
        showDownloadAll(downloadAllText, group.isIsdownall());
        // A disabled button receives no clicks, so a fully downloaded chapter cannot start another
        // download-all.
        downloadAllText.setOnClickListener(onDownloadAll);
        return convertView;
    }

    /** “全部下载”按钮：已全部下载时置灰 */
    static void showDownloadAll(TextView button, boolean allDownloaded) {
        // Text and enabled state always change together, so a recycled row never keeps the other
        // state's label.
        button.setEnabled(!allDownloaded);
        button.setText(allDownloaded ? "已全部下载" : "全部下载");
    }

    /** 单个讲义的状态：已下载、可下载、未购买 */
    static void showLessonState(Context context, TextView stateText, String vid, String isbuy, String isfree) {
        // The checks run in order: a downloaded lecture shows as downloaded whatever its flags
        // say, and only after that does "1" in either isbuy or isfree make it downloadable. For
        // example, isbuy "0" and isfree "1", not yet downloaded, gives "下载".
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
