/*
 * Wraps an Android Dialog that has no title bar and a given layout. Subclasses find their views in
 * it and wire their buttons through buttonClick. That listener closes the dialog before reporting
 * the button to the caller's listener.
 */
package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** Dialog base of the earlier screens: a window whose buttons report to a ButtonClickListener, then close it. */
public class BaseDialog {

    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;

    public interface ButtonClickListener {
        void onButtonClick(int button, View view);
    }

    protected final Dialog dialog;

    public BaseDialog(Context context, int layoutResID) {
        dialog = new Dialog(context);
        // This must come before setContentView, or Android rejects the window feature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResID);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    protected View.OnClickListener buttonClick(final int button, final ButtonClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so the listener may open another dialog. With a null
                // listener the click only closes it.
                dismiss();
                if (listener != null) {
                    listener.onButtonClick(button, v);
                }
            }
        };
    }
}
