/*
 * Clips an ImageView's drawing to a rounded rectangle over the full view bounds, using a pixel
 * radius set at runtime.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（课程封面），圆角半径由 setBorderRadius 设置（像素）。
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * Starts at 0, which gives square corners until setBorderRadius is called.
     */
    private int borderRadius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        // Redraws so the new radius applies at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, borderRadius, borderRadius, Path.Direction.CW);
        canvas.save();
        // The path is rebuilt every frame so it follows size changes. The clip sits between save
        // and restore, so it covers only the image.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
