/*
 * Centered dialog built from one layout with a title, message, sub-message and two buttons. At
 * first only the message and the positive button show. Chained setters reveal the optional parts
 * only for non-empty text. Both buttons go through onButton, which dismisses and then passes the
 * button's id and view to its listener. The window has a transparent background and is centered at
 * 80% of the screen width.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 通用确认对话框：标题、消息、副消息和一到两个按钮。
 * 点击按钮先关闭对话框，再把按钮id和按钮View交给对应的监听。
 */
public class ConfirmDialog extends Dialog {

    public interface ButtonClickListener {
        void onButtonClick(int id, View view);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView subMessageView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final View buttonDivider;
    private ButtonClickListener positiveListener;
    private ButtonClickListener negativeListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        View view = View.inflate(context, R.layout.dialog_confirm, null);
        setContentView(view);
        titleView = view.findViewById(R.id.confirm_title_tv);
        messageView = view.findViewById(R.id.confirm_message_tv);
        subMessageView = view.findViewById(R.id.confirm_sub_message_tv);
        positiveButton = view.findViewById(R.id.confirm_positive_tv);
        negativeButton = view.findViewById(R.id.confirm_negative_tv);
        buttonDivider = view.findViewById(R.id.confirm_button_divider);
        // Optional parts stay hidden until their setters get non-empty text.
        titleView.setVisibility(View.GONE);
        subMessageView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
        // The lambdas read the listener fields at click time, so listeners set after construction
        // still take effect.
        positiveButton.setOnClickListener(v -> onButton(positiveListener, v));
        negativeButton.setOnClickListener(v -> onButton(negativeListener, v));

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // A 1080 px wide screen gives an 864 px dialog.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
    }

    /**
     * The dialog closes even when the listener is null, and a listener always runs after the
     * dismiss.
     */
    private void onButton(ButtonClickListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onButtonClick(v.getId(), v);
        }
    }

    public ConfirmDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        // The message line is always visible, even with empty text.
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setSubMessage(CharSequence subMessage) {
        subMessageView.setText(subMessage);
        subMessageView.setVisibility(TextUtils.isEmpty(subMessage) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Both message lines get the same gravity so they stay aligned with each other.
     */
    public ConfirmDialog setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        subMessageView.setGravity(gravity);
        return this;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, ButtonClickListener listener) {
        // The positive button is always visible, and its listener may be null.
        positiveButton.setText(text);
        positiveListener = listener;
        return this;
    }

    /** 设置第二个按钮；文字为空时只保留一个按钮。 */
    public ConfirmDialog setNegativeButton(CharSequence text, ButtonClickListener listener) {
        boolean show = !TextUtils.isEmpty(text);
        negativeButton.setText(text);
        negativeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // The divider follows the negative button, so a single button shows no separator.
        buttonDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        negativeListener = listener;
        return this;
    }
}
