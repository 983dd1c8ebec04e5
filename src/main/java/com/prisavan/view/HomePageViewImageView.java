/*
 * Draws a Volley network image clipped to a rounded rectangle covering the whole view. The corner
 * radius is converted from dp to pixels once, at construction.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 首页轮播图、广告图用的圆角网络图片。
 */
public class HomePageViewImageView extends NetworkImageView {

    /**
     * Path and rectangle are reused on every draw, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public HomePageViewImageView(Context context) {
        this(context, null);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Six dp scaled by screen density; at density 3.0 the radius is 18 px.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // The superclass draws between save and restore, so the clip applies only to the image and
        // is removed afterwards.
        super.onDraw(canvas);
        canvas.restore();
    }
}
