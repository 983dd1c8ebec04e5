/*
 * Draws a vertical column of index letters, each in an equal slice of the view's height, and maps
 * touches to a letter. A touch on a new slice highlights it, notifies the listener and shows the
 * letter in the optional overlay TextView. Lifting or cancelling clears the highlight and hides
 * the overlay. setIndexText must supply the letters before anything is drawn or reported.
 */
package com.prisavan.utils.SizeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 右侧字母索引条：按下或滑动到一个字母时回调，并在中间的 TextView 上显示该字母 */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Starts empty, so nothing is drawn and touches are swallowed until setIndexText; the list
     * passed there is kept by reference.
     */
    private List<String> letters = new ArrayList<>();
    private OnLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, or -1 while not touching.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setIndexText(List<String> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        float cell = (float) height / letters.size();
        // Text fits the smaller of 70% of a slice and 80% of the width; e.g. a 520 px bar with 26
        // letters has 20 px slices, so text is at most 14 px.
        paint.setTextSize(Math.min(cell * 0.7f, width * 0.8f));
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.parseColor("#ffaf02") : Color.parseColor("#666666"));
            float x = width / 2f - paint.measureText(letters.get(i)) / 2f;
            // Each letter is centred horizontally, with its baseline 80% of the way down its
            // slice.
            canvas.drawText(letters.get(i), x, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters.isEmpty() || getHeight() == 0) {
            return true;
        }
        // The touch height is scaled to a slice index, e.g. y 130 of 520 with 26 letters gives 6;
        // the cast truncates toward zero, so a touch up to one slice above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < letters.size()) {
            // Only a change of slice fires the listener, so moving within one letter does not
            // repeat callbacks, and touches below the last slice are ignored.
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (textView != null) {
                textView.setText(letters.get(index));
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Every event is consumed, even with no letters, so onTouchEvent is never reached and the
        // bar always keeps the gesture.
        return true;
    }
}
