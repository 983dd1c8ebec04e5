/*
 * Draws a pie from an array of integers, each slice's angle proportional to its share of the
 * positive total. Slices start at twelve o'clock and go clockwise. setData copies the array and
 * redraws; null becomes an empty array, which draws as the grey circle.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 学习报告的饼图：按百分比画出未掌握、薄弱、已掌握三段；全为 0 时画一个灰色整圆。
 */
public class PieChart extends View {

    private static final int[] COLORS = {Color.parseColor("#F25B5B"), Color.parseColor("#FFB23F"), Color.parseColor("#3FC17B")};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] percentages = new int[0];

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int[] percentages) {
        this.percentages = percentages == null ? new int[0] : percentages.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pie is a square sized to the smaller padded side and centered in the padded area. A
        // 300 by 200 view with no padding gets a 200 px circle at left 50.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);
        int total = 0;
        for (int p : percentages) {
            // Negative values count as zero in the total and in each slice's sweep.
            total += Math.max(p, 0);
        }
        if (total == 0) {
            paint.setColor(Color.LTGRAY);
            canvas.drawOval(oval, paint);
            return;
        }
        float start = -90;
        for (int i = 0; i < percentages.length; i++) {
            // For values 20, 30 and 50 the sweeps are 72, 108 and 180 degrees. Colors cycle, so a
            // fourth value reuses the first color.
            float sweep = 360f * Math.max(percentages[i], 0) / total;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
