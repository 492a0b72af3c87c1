/*
 * Draws a ring inside the padding: a quarter arc turning once a second while indeterminate,
 * otherwise a sweep from the top in proportion to progress over maxProgress. setIndeterminate
 * starts or stops the ValueAnimator that moves startAngle, and each animation frame and each
 * setter invalidates so onDraw repaints. Leaving the window stops the animator.
 */
package com.zoho.livechat.android.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round progress ring of the attachment rows: a spinning arc while the size of a transfer is not
 * known, then an arc for progress out of maxProgress (20 steps unless set).
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int maxProgress = 20;
    private boolean indeterminate;
    private float startAngle;
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (indeterminate) {
            startAnimation();
        } else {
            stopAnimation();
        }
        invalidate();
    }

    private void startAnimation() {
        // Cancels any running animator first, so two never update startAngle at once.
        stopAnimation();
        // One turn from 0 to 360 degrees per second at constant speed, repeated until cancelled.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the spinning; the ring then starts again from the top.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        startAngle = 0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        // indeterminate stays true here, so after reattaching the arc stays still until
        // setIndeterminate is called again.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the stroke's outer edge stays in the padded area; a 6 px
        // stroke moves the path in 3 px.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (indeterminate) {
            // Minus 90 moves angle 0 from three o'clock to twelve o'clock; the arc always spans 90
            // degrees.
            canvas.drawArc(bounds, startAngle - 90, 90, false, paint);
        } else if (maxProgress > 0) {
            // Progress is capped at the max: 5 of 20 sweeps 360 * 5 / 20 = 90 degrees clockwise
            // from the top.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }
}
