/*
 * Wraps any caller-built view in a dialog anchored to the bottom of the screen, stretched to full
 * width with its height following the content. The transparent window background lets the view's
 * own shape show, and touching outside dismisses it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prisavan.R;

/**
 * 以给定View为内容、铺满屏幕宽度的底部对话框（调用方可通过 getWindow() 改变位置）。
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context, View contentView) {
        super(context, R.style.MyDialogStyle);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
