/*
 * Tells a listener when the back key is released while this EditText has input focus. The call
 * happens before the input method handles the key.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 能感知软键盘被返回键收起的EditText（主观题作答框）。
 */
public class TextEditTextView extends EditText {

    public interface OnKeyBoardHideListener {
        void onKeyBoardHide(int keyCode, KeyEvent event);
    }

    private OnKeyBoardHideListener keyBoardHideListener;

    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
        this.keyBoardHideListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // 软键盘打开时按返回键，先收起键盘，这里通知一次
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyBoardHideListener != null) {
            // Fires on the release of the back key only; the down event is skipped.
            keyBoardHideListener.onKeyBoardHide(keyCode, event);
        }
        // The event always continues to the superclass, so the keyboard still closes and the
        // return value is the superclass's.
        return super.onKeyPreIme(keyCode, event);
    }
}
