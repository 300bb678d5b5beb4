/*
 * Draws a spinning loading ring: a translucent white circle under a 100-degree white arc whose
 * start angle turns a full circle every second. onMeasure fixes the diameter, and onDraw paints
 * both shapes from that size and the current angle. start creates a ValueAnimator that updates the
 * angle and calls invalidate on every frame, and stop cancels it.
 */
package com.pridatra.gamebooster.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircularView extends View {
    private Paint paint; //画笔
    private float size = 0; //圆的直径
    private float inset = 0; //偏移量
    private float startAngle = 0; //起始角度
    /**
     * Reused on each frame, so onDraw allocates no new rectangle.
     */
    private RectF arcBounds = new RectF();
    /**
     * Null until start is first called, which is why stop checks for null.
     */
    ValueAnimator animator;

    public CircularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CircularView(Context context) {
        this(context, null);
    }

    public CircularView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The shorter side sets the diameter. On a 200x120 view, size is 120 and the ring is drawn
        // at the top-left, centred at (60, 60).
        if(getMeasuredWidth() > getMeasuredHeight()){
            size = getMeasuredHeight();
        }else {
            size = getMeasuredWidth();
        }
        // The 8px stroke is centred on the path and spreads 4px to each side, so a 5px inset keeps
        // it inside the view.
        inset = 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha 100 out of 255 makes the base ring about 40% opaque. The paint is shared, so its
        // colour must be set before each shape is drawn.
        paint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(size / 2, size / 2, size / 2 - inset, paint);

        paint.setColor(Color.WHITE); //动态参数设置. 由于是做动画会一直进入;
        arcBounds.set(inset, inset, size - inset, size - inset);
        // The arc sweeps 100 degrees clockwise from startAngle; useCenter is false, so only the
        // stroke is drawn, with no pie wedge.
        canvas.drawArc(arcBounds, startAngle, 100, false, paint);
    }

    //初始化画笔数值;
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.STROKE); //画圆环
        paint.setColor(Color.WHITE); //颜色
        paint.setStrokeWidth(8);//圆环宽度
    }

    //开始动画;
    public void start() {
        // Stopping first keeps an earlier animator from still updating startAngle alongside the
        // new one.
        stop();
        animate(0f, 1f, 1000L);
    }

    //停止动画
    public void stop() {
        if (animator != null) {
            clearAnimation();
            animator.setRepeatCount(1);
            animator.cancel();
            animator.end();
        }
    }

    private ValueAnimator animate(float from, float to, long duration) {
        // Each call replaces the field, so stop only reaches the animator created most recently.
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator()); //插值器
        animator.setRepeatCount(ValueAnimator.INFINITE);//循环播放
        animator.setRepeatMode(ValueAnimator.RESTART); //循环模式
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // The 0 to 1 fraction maps to 0 to 360 degrees at constant speed. For example,
                // 250ms into a cycle the fraction is 0.25 and the arc starts at 90 degrees.
                startAngle = val * 360;
                invalidate(); //刷新绘制
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        if (!animator.isRunning()) {
            animator.start();
        }

        return animator;
    }
}
