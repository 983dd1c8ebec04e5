/*
 * Stores the message, sub-message, gravity, button text and listener. Each show builds a new
 * ConfirmDialog, applies them and shows it, so one builder can show several identical dialogs. The
 * dialog only ever gets one button. with and builder, the three-argument setMessage, setTexts and
 * setContent, and setButton and setPositiveButton each lead to the same fields.
 */
package com.prisavan.view;

import android.content.Context;
import android.view.Gravity;

/**
 * ConfirmDialog 的链式构建器，用法：
 * ConfirmDialogBuilder.with(context).setMessage(...).setButton("我知道了", listener).show();
 */
public class ConfirmDialogBuilder {

    private final Context context;
    private CharSequence message;
    private CharSequence subMessage;
    /**
     * By default the message is centered, the button reads "确定" and has no listener, and there is
     * no sub-message.
     */
    private int gravity = Gravity.CENTER;
    private CharSequence buttonText = "确定";
    private ConfirmDialog.ButtonClickListener listener;

    private ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public static ConfirmDialogBuilder with(Context context) {
        return new ConfirmDialogBuilder(context);
    }

    public static ConfirmDialogBuilder builder(Context context) {
        return new ConfirmDialogBuilder(context);
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** 主消息、副消息及其对齐方式 */
    public ConfirmDialogBuilder setMessage(CharSequence message, CharSequence subMessage, int gravity) {
        this.message = message;
        this.subMessage = subMessage;
        this.gravity = gravity;
        return this;
    }

    public ConfirmDialogBuilder setTexts(CharSequence message, CharSequence subMessage, int gravity) {
        return setMessage(message, subMessage, gravity);
    }

    public ConfirmDialogBuilder setContent(CharSequence message, CharSequence subMessage, int gravity) {
        return setMessage(message, subMessage, gravity);
    }

    /**
     * Replaces both text and listener, whereas setOnButtonClickListener changes only the listener
     * and keeps the text.
     */
    public ConfirmDialogBuilder setButton(CharSequence text, ConfirmDialog.ButtonClickListener listener) {
        this.buttonText = text;
        this.listener = listener;
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(CharSequence text, ConfirmDialog.ButtonClickListener listener) {
        return setButton(text, listener);
    }

    public ConfirmDialogBuilder setOnButtonClickListener(ConfirmDialog.ButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    private ConfirmDialog build() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(message);
        // A null sub-message stays hidden through ConfirmDialog's empty check.
        dialog.setSubMessage(subMessage);
        dialog.setMessageGravity(gravity);
        // No negative button is ever set, so the dialog always shows a single button.
        dialog.setPositiveButton(buttonText, listener);
        return dialog;
    }

    public ConfirmDialog show() {
        ConfirmDialog dialog = build();
        dialog.show();
        return dialog;
    }
}
