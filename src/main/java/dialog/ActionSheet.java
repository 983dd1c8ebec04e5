/*
 * Bottom sheet that offers two download actions plus cancel. Each call to show() builds a fresh
 * view, fills in the title and the two state labels, wires the clicks and then displays the
 * dialog. Every choice dismisses the sheet first and then hands off to the ActionListener. Because
 * of its default methods, a caller can implement either the onDownload* pair or the on*Click pair.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 视频页底部的下载选择框：下载视频 / 下载讲义 / 取消。
 * 每一项后面显示它当前的下载状态（如“已下载”），为空时不显示。
 */
public class ActionSheet extends Dialog {

    /**
     * 选项点击回调。onDownloadVideo / onDownloadCourseware 默认转给 onVideoClick / onHandoutClick，
     * 实现其中一组即可。
     */
    public interface ActionListener {
        /**
         * Unless it is overridden, each download callback falls through to its click callback, and
         * that callback does nothing by default.
         */
        default void onDownloadVideo() {
            onVideoClick();
        }

        default void onDownloadCourseware() {
            onHandoutClick();
        }

        default void onVideoClick() {
        }

        default void onHandoutClick() {
        }
    }

    private final ActionListener listener;

    public ActionSheet(Context context, ActionListener listener) {
        super(context, R.style.MyDialogStyle);
        this.listener = listener;
    }

    /**
     * @param videoState      视频的下载状态文字
     * @param coursewareState 讲义的下载状态文字
     * @param title           标题（当前视频名）
     */
    public void show(String videoState, String coursewareState, String title) {
        // The view is inflated inside show(), so each call replaces the previous content and the
        // same sheet can be reused with new states.
        View view = View.inflate(getContext(), R.layout.dialog_action_sheet, null);
        setContentView(view);
        TextView titleView = view.findViewById(R.id.action_sheet_title_tv);
        TextView videoView = view.findViewById(R.id.action_sheet_video_tv);
        TextView videoStateView = view.findViewById(R.id.action_sheet_video_state_tv);
        TextView coursewareView = view.findViewById(R.id.action_sheet_courseware_tv);
        TextView coursewareStateView = view.findViewById(R.id.action_sheet_courseware_state_tv);
        TextView cancelView = view.findViewById(R.id.action_sheet_cancel_tv);

        titleView.setText(title);
        // An empty or null title hides the label instead of leaving a blank row. The state labels
        // follow the same rule, so the empty string that means not downloaded shows nothing.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        videoStateView.setText(videoState);
        videoStateView.setVisibility(TextUtils.isEmpty(videoState) ? View.GONE : View.VISIBLE);
        coursewareStateView.setText(coursewareState);
        coursewareStateView.setVisibility(TextUtils.isEmpty(coursewareState) ? View.GONE : View.VISIBLE);

        videoView.setOnClickListener(v -> {
            // The sheet is dismissed before the listener runs, in the same order as the courseware
            // item.
            dismiss();
            listener.onDownloadVideo();
        });
        coursewareView.setOnClickListener(v -> {
            dismiss();
            listener.onDownloadCourseware();
        });
        cancelView.setOnClickListener(v -> dismiss());

        // These window settings are applied before show(). They anchor the sheet to the bottom,
        // make the background transparent so the layout's own shape shows, and use full width with
        // content height.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        show();
    }
}
