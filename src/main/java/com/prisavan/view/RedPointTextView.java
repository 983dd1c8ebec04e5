/*
 * Paints a filled red dot near the top-right corner, over the text, when show is true. setShow
 * stores the flag and triggers a redraw.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 右上角可显示小红点（有新内容）的TextView。
 */
public class RedPointTextView extends TextView {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pointRadius;
    private boolean show;

    public RedPointTextView(Context context) {
        this(context, null);
    }

    public RedPointTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pointPaint.setColor(Color.RED);
        // A 3.5 dp radius, which is 7 px at density 2.
        pointRadius = 3.5f * context.getResources().getDisplayMetrics().density;
    }

    /** 是否显示红点 */
    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (show) {
            // Drawn after the text so the dot sits on top. Its center is one diameter in from the
            // right edge and one diameter down from the top, so it ignores padding but stays
            // inside the view.
            canvas.drawCircle(getWidth() - pointRadius * 2, pointRadius * 2, pointRadius, pointPaint);
        }
    }
}
