/*
 * Builds a code entry widget from a row of CODE_LENGTH bordered boxes, with a transparent,
 * cursorless, number-only EditText laid over them at the same 48dp height. Every edit to the
 * hidden field runs showCode. showCode copies one character into each box and then tells the
 * listener whether the code is full. The length filter caps input at CODE_LENGTH, so there is
 * always a box for every character. getEditContent reads straight from the hidden field.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 短信验证码输入框：一个透明的EditText接收输入，下面的格子逐位显示数字。
 * 输满后回调 onInputComplete，删除到不满时回调 onInputIncomplete。
 */
public class VerifyCodeView extends RelativeLayout {

    /**
     * Called after every text change, not only when the state flips, so onInputIncomplete fires
     * again on each digit typed before the code is full.
     */
    public interface OnInputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }

    private static final int CODE_LENGTH = 4;

    private final EditText editText;
    private final TextView[] codeViews;
    private OnInputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel sizes below are dp values times this density. For example, 48dp at density 3 is
        // 144 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        codeViews = new TextView[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            box.setTextColor(Color.parseColor("#333333"));
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, Color.parseColor("#CCCCCC"));
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            // Width 0 with weight 1 splits the row evenly among the boxes, each with 8dp of margin
            // on both sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            lp.leftMargin = lp.rightMargin = (int) (8 * density);
            boxes.addView(box, lp);
            codeViews[i] = box;
        }
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 透明的输入框盖在格子上，接收键盘输入
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Keeps input to at most CODE_LENGTH characters, so showCode never gets more characters
        // than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // Added after the boxes, so it is drawn above them and receives the touches.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
    }

    private void showCode(String code) {
        for (int i = 0; i < codeViews.length; i++) {
            // Boxes past the text length are cleared, so deleting a digit empties its box. For
            // example, "12" fills boxes 0 and 1 and blanks boxes 2 and 3.
            codeViews[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        if (inputCompleteListener == null) {
            return;
        }
        // Complete only at exactly CODE_LENGTH characters; the length filter keeps the text from
        // going over.
        if (code.length() == codeViews.length) {
            inputCompleteListener.onInputComplete();
        } else {
            inputCompleteListener.onInputIncomplete();
        }
    }

    public void setInputCompleteListener(OnInputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /** 当前输入的验证码 */
    public String getEditContent() {
        return editText.getText().toString();
    }
}
