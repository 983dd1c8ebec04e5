/*
 * Draws a gauge: a fixed 220-degree background arc with a progress arc on top, whose length
 * follows a percentage and whose colouring depends on the band that percentage falls in. setAngel
 * and setAngelWithDuration clamp the percentage to 1–99, rebuild the listeners, the handler and a
 * 0-to-1 ValueAnimator, then start it; each animation frame sets progressAngle and invalidates.
 * onDraw recomputes the geometry from the current size, draws both arcs into an offscreen bitmap
 * and copies it to the screen. When the animation ends, the handler removes the animator's
 * listeners.
 */
package com.prisavan.tools.arcView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.R;

/**
 * 描述：仪表盘控件（带渐变效果）
 */
public class PercentView extends View {

    private int backgroundColor, progressColor, warnColor, dangerColor;
    public float ringStrokeWidth;// 圆环宽度
    public float strokeWidth;// 刻度宽度
    private Paint backgroundPaint;// 背景刻度画笔
    /**
     * onDraw picks centerY so that a point at this angle below the horizontal, on a circle of
     * radius centerY, lies on the view's bottom edge.
     */
    private double tiltAngle = 22.5D;// 上翘角度
    /**
     * The background arc reaches this many degrees below the horizontal on each side, so it spans
     * 180 + 2 × 20 = 220 degrees.
     */
    private double gapAngle = 20.0D;// 背景刻度的每侧从下方最低点算起的空白角度
    private int viewWidth;// 控件宽度
    private int viewHeight;// 控件高度
    private int centerY;// 被绘制的半圆的中心点纵坐标
    public float outerPadding;// 背景刻度圆弧圆心距离外侧的距离
    public float innerPadding;// 背景刻度圆弧圆心距离内侧的距离
    private Paint progressPaint;// 进度画笔
    /**
     * The animated fraction times percent; it grows from 0 to percent during the animation and is
     * scaled to degrees in drawProgress.
     */
    private double progressAngle;// 当前进度值对应的角度
    private float arcRadius;// 弧形刻度的半径，根据控件大小和paddings等属性计算的

    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Animator.AnimatorListener animatorListener;
    private ValueAnimator animator;
    private Handler handler;
    /**
     * The clamped target percentage; it selects the colour band and stays fixed while
     * progressAngle animates.
     */
    private double percent = 0.0D;

    private int gradientEndColor;

    /**
     * Offscreen target for both arcs, needed so the SRC_ATOP progress paint has the background
     * arc's pixels to draw onto.
     */
    private Bitmap bmp;
    private Canvas bmpCanvas;
    private int mRingColor;
    /**
     * Animation length in milliseconds; setAngelWithDuration overwrites it, and the new value also
     * applies to later setAngel calls.
     */
    private int duration = 2000;

    public PercentView(Context context) {
        super(context);
        init(context);

    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets the default dimensions and colours; setData can later replace the four dimensions.
     */
    private void init(Context context) {
        // 进度画笔
        progressPaint = new Paint();

        // 背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.RED);

        ringStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2_dip);// 圆环宽度
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_10_dip);// 刻度宽度
        outerPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip);// 刻度圆弧中心点距离绘制区域外侧
        innerPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_4_dip);// 刻度圆弧中心点距离绘制区域内侧

        backgroundColor = Color.parseColor("#F0F0F0");
        progressColor = Color.parseColor("#FEC101");
        warnColor = Color.parseColor("#ff5656");
        dangerColor = Color.parseColor("#fa4040");
        gradientEndColor = Color.parseColor("#FD2743");
        mRingColor = Color.parseColor("#FF00FF");

    }

    /**
     * Only changes the fields; the new sizes take effect on the next onDraw, which this method
     * does not request.
     */
    public void setData(Context context) {
        ringStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip);// 圆环宽度
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_6_dip);// 刻度宽度
        outerPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_6_dip);// 刻度圆弧中心点距离绘制区域外侧
        innerPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_2_dip);// 刻度圆弧中心点距离绘制区域内侧
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // A new bitmap sized to the view is allocated on every draw, so it always starts fully
        // transparent.
        bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bmpCanvas = new Canvas(bmp);


        // Example: a height of 200 px gives 200 / (1 + sin 22.5°) ≈ 200 / 1.383 ≈ 144.6, truncated
        // to 144; the arc radius is then that value minus both paddings.
        centerY = (int) (viewHeight / (1 + Math.sin(Math.toRadians(tiltAngle))));
        // 弧半径
        arcRadius = centerY - innerPadding - outerPadding;


        // 画 背景刻度
        drawBackgroundArc(bmpCanvas);

        // 画当前进度值
        drawProgress(progressAngle, percent, bmpCanvas);

        canvas.drawBitmap(bmp, 0, 0, null);
    }

    /**
     * 画背景刻度
     *
     * @param canvas
     */
    private void drawBackgroundArc(Canvas canvas) {
        // The ring colour and width set here are replaced before drawing, so the arc uses
        // backgroundColor at strokeWidth with round caps.
        backgroundPaint.setColor(mRingColor);
        backgroundPaint.setStrokeWidth(ringStrokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        //设置画笔样式，圆形线帽
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // Android measures angles clockwise from 3 o'clock, so a start of 160° and a sweep of 220°
        // run from 20° below the left horizontal, over the top, to 20° below the right horizontal.
        canvas.drawArc(new RectF(viewWidth / 2 - arcRadius, centerY - arcRadius, viewWidth / 2 + arcRadius,
                centerY + arcRadius), (float) (180.0D - gapAngle), (float) (180.0D + gapAngle * 2.0D), false,
                backgroundPaint);
    }

    /**
     * 画进度
     *
     * @param progressAngle
     * @param canvas
     */
    private void drawProgress(double progressAngle, double percent, Canvas canvas) {

        // 进度 滑过的角度
        double angle = 0.01 * progressAngle * 225;
        // angle converts progressAngle to degrees at 2.25 per percentage point; at the end of the
        // animation with percent 50 that is 112.5°.
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        // SRC_ATOP draws only where the bitmap already has pixels, so the progress is clipped to
        // the background arc drawn first.
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // 0-20直接绘制
        if (!(percent>=0)||!(percent<=20)) {
            // The outer condition holds only when percent lies outside 0–20, so no shader is set
            // here for 0–20. SweepGradient positions are fractions of a full turn from 3 o'clock,
            // so 0.5 is the left horizontal (180°) and 0.7 is 252°, which puts the colour change
            // along the upper-left part of the arc.
            if (percent > 20 && percent <= 60) {
                // 60%以内绘制渐变
                int[] colors = new int[]{progressColor, warnColor};
                SweepGradient gradientRadial = new SweepGradient(viewWidth / 2, centerY, colors, new float[]{0.5F, 0.7F});
                progressPaint.setShader(gradientRadial);
            } else if (percent > 60 && percent <= 90) {
                // 90%以内绘制渐变
                int[] colors = new int[]{progressColor, warnColor, dangerColor};
                SweepGradient gradientRadial = new SweepGradient(viewWidth / 2, centerY, colors, new float[]{0.5F, 0.7F, 0.8F});
                progressPaint.setShader(gradientRadial);
            } else if (percent > 90) {
                int[] colors = new int[]{gradientEndColor, progressColor, progressColor, warnColor, dangerColor, gradientEndColor};
                SweepGradient gradientRadial = new SweepGradient(viewWidth / 2, centerY, colors, new float[]{0.2f, 0.4f, 0.5f, 0.7F, 0.9f, 1.0F});
                progressPaint.setShader(gradientRadial);
            }
        }
        // Up to 20 the sweep is angle itself; from 20 to 90 it is shortened by tiltAngle −
        // gapAngle = 2.5°, and above 90 by 5°. Example: percent 99 gives 222.75 − 5 = 217.75°,
        // which stays inside the 220° background.
        if (percent <= 10) {
            drawArc((float) (180.0D - gapAngle), (float) angle, canvas);
        } else if (percent > 10 && percent <= 20) {
            drawArc((float) (180.0D - gapAngle), (float) angle, canvas);
        } else if (percent > 20 && percent <= 60) {
            drawArc((float) (180.0D - gapAngle), (float) (angle - (tiltAngle - gapAngle)), canvas);
        } else if (percent > 60 && percent <= 90) {
            drawArc((float) (180.0D - gapAngle), (float) (angle - (tiltAngle - gapAngle)), canvas);
        } else
            drawArc((float) (180.0D - gapAngle), (float) (angle - (tiltAngle - gapAngle) * 2), canvas);

    }

    /**
     * 画圆弧
     *
     * @param startAngle
     * @param sweepAngle
     * @param canvas
     */
    private void drawArc(float startAngle, float sweepAngle, Canvas canvas) {
        // Uses the same strokeWidth and rectangle as the background arc, so the two arcs lie on
        // the same path.
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(
                new RectF(viewWidth / 2 - arcRadius, centerY - arcRadius, viewWidth / 2 + arcRadius, centerY + arcRadius),
                startAngle, sweepAngle, false, progressPaint);
    }

    /**
     * 执行绘制动画
     *
     * @param percent
     */
    public void setAngel(double percent) {
        {
            //百分比限制在1到99之间
            if(percent<1){
                // Example: 0 becomes 1 and 150 becomes 99, which keeps the raw angle between 2.25°
                // and 222.75°.
                percent = 1;
            }else if(percent>99){
                percent = 99;
            }
            this.percent = percent;
            // The listeners, handler and animator are rebuilt on each call; createAnimator
            // attaches updateListener and animatorListener, so those must be created first.
            createListeners();
            createHandler();
            createAnimator();
            animator.start();
        }
    }
    /**
     * 按指定时长执行绘制动画
     *
     * @param percent
     */
    public void setAngelWithDuration(double percent,int duration) {
        {
            // Stored before createAnimator, which reads it.
            this.duration = duration;
            //百分比限制在1到99之间
            if(percent<1){
                percent = 1;
            }else if(percent>99){
                percent = 99;
            }
            this.percent = percent;
            createListeners();
            createHandler();
            createAnimator();
            animator.start();
        }
    }

    /**
     * 创建监听
     */
    private void createListeners() {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 1, so progressAngle goes from 0 to percent,
                // and each update redraws the view.
                float varlue = (float) animation.getAnimatedValue();
                // 当前进度值对应的角度
                progressAngle = varlue * PercentView.this.percent;
                invalidate();

            }
        };
        animatorListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end is passed to the handler as message 0 carrying the animator, and the
                // handler then removes that animator's listeners.
                handler.obtainMessage(0, animation).sendToTarget();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        };
    }

    private void createHandler() {
        // The no-argument Handler binds to the calling thread's looper, so setAngel needs a thread
        // that has one, normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        ((ValueAnimator) msg.obj).removeAllUpdateListeners();
                        ((ValueAnimator) msg.obj).removeAllListeners();

                        break;
                    case 1:
                        invalidate();
                        break;

                }
            }
        };
    }

    private void createAnimator() {
        // A new animator is built on every call; an earlier one still running is detached and
        // cancelled first.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        // Values run from 0 to 1 over duration milliseconds and are read on each frame by
        // updateListener.
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
    }
}
