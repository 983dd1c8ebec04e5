/*
 * Centered pop-up that pages through a list of ad images one at a time, with index as the only
 * cursor into a private copy of the list. Closing the current ad logs event "3" for it and
 * advances, and once the index passes the end the dialog dismisses. Tapping the image logs event
 * "2", dismisses the dialog and jumps to the ad's target after converting the ad to a banner
 * through AdmConverter.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.view.HomePageViewImageView;

import java.util.ArrayList;
import java.util.List;

import helper.AdmConverter;
import util.JumpManager;

/**
 * 弹窗广告：依次显示每条广告图，点关闭看下一条，全部看完关闭对话框。
 * 点击图片记录点击事件（2）并按广告配置跳转，关闭记录关闭事件（3）。
 */
public class AdDialog extends Dialog {

    /**
     * The list is copied in the constructor, so later changes to the caller's list cannot shift
     * what index points at.
     */
    private final List<ADMData.ListBean> ads = new ArrayList<>();
    private final HomePageViewImageView imageView;
    private int index;

    public AdDialog(Context context, List<ADMData.ListBean> data) {
        super(context, R.style.MyDialogStyle);
        // The list must not be empty, because showAd() below reads ads.get(0) at once.
        ads.addAll(data);
        View view = View.inflate(context, R.layout.dialog_ad, null);
        setContentView(view);
        imageView = view.findViewById(R.id.ad_dialog_image);
        ImageView closeView = view.findViewById(R.id.ad_dialog_close_iv);
        closeView.setOnClickListener(v -> showNext());
        imageView.setOnClickListener(v -> onAdClick());
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 80% of the screen, so a 1080 px wide screen gives 864 px; the height
            // stays as the window attributes already had it.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
        showAd();
    }

    private void showAd() {
        ADMData.ListBean bean = ads.get(index);
        // Prefers img and falls back to imgUrl, the same choice AdmConverter.toBanner makes.
        imageView.setImageUrl(bean.getImg() == null ? bean.getImgUrl() : bean.getImg(), App.imageLoader);
    }

    /** 关闭当前广告（记录关闭事件），有下一条就显示下一条 */
    private void showNext() {
        MainActivity.recordAdEvent(ads.get(index).getId(), "3", "", getContext(), getClass().getSimpleName());
        // Example with three ads: closing at index 2 makes it 3, which equals the size, so the
        // dialog dismisses instead of reading past the end.
        index++;
        if (index < ads.size()) {
            showAd();
        } else {
            dismiss();
        }
    }

    private void onAdClick() {
        ADMData.ListBean bean = ads.get(index);
        MainActivity.recordAdEvent(bean.getId(), "2", "", getContext(), getClass().getSimpleName());
        dismiss();
        JumpManager.getInstance().jump(getContext(), new JumpParam(AdmConverter.toBanner(bean)));
    }
}
