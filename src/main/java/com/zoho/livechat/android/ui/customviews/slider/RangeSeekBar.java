/*
 * Holds each thumb as an index into ticks and maps an index to x by spacing the ticks evenly along
 * a track inset by half a thumb at each end. A touch is rounded to the nearest tick, the nearer
 * thumb is taken on down, and moveTo clamps it against the other thumb by minGap before the
 * listener gets the labels from getValues. Setting the mode, ticks or gap sends the thumbs back to
 * their starting ticks.
 */
package com.zoho.livechat.android.ui.customviews.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Slider over a list of labelled steps (the tick marks): one thumb (mode 1) or two thumbs for a
 * range (mode 2). The values are the labels under the thumbs.
 */
public class RangeSeekBar extends View {

    private static final int MODE_SINGLE = 1;
    private static final int MODE_RANGE = 2;
    /**
     * Indicator mode 1 shows the value over the thumb while it is dragged; other modes hide it.
     */
    private static final int INDICATOR_WHEN_TOUCHING = 1;

    public interface OnRangeChangeListener {
        void onRangeChanged(ArrayList<String> values);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int mode = MODE_SINGLE;
    private String[] ticks = new String[0];
    /**
     * Rounded from setRangeInterval; moveTo holds each thumb this many steps from the other.
     */
    private int minGap;
    /**
     * Tick indexes of the thumbs; single mode moves only left.
     */
    private int left, right;
    /**
     * Held thumb: 0 left, 1 right, -1 when no drag is in progress.
     */
    private int dragging = -1;
    private int indicatorShowMode;
    private int indicatorColor = Color.DKGRAY;
    private int progressBackground = Color.LTGRAY, progressColor = Color.DKGRAY;
    private int dotColor = Color.GRAY, dotColorLight = Color.WHITE;
    private int progressHeight;
    private Drawable thumb;
    private OnRangeChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        progressHeight = (int) (4 * density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode;
        resetThumbs();
    }

    public void setTickMarkTextArray(String[] ticks) {
        // Null becomes an empty array, so other methods read ticks.length without a null check.
        this.ticks = ticks != null ? ticks : new String[0];
        resetThumbs();
    }

    /**
     * The least number of steps between the two thumbs of a range.
     */
    public void setRangeInterval(float steps) {
        this.minGap = Math.round(steps);
        resetThumbs();
    }

    public void setIndicatorShowMode(int mode) {
        this.indicatorShowMode = mode;
    }

    public void setIndicatorBackgroundColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setProgressColor(int background, int progress) {
        this.progressBackground = background;
        this.progressColor = progress;
        invalidate();
    }

    public void setDotColor(int color) {
        this.dotColor = color;
        invalidate();
    }

    public void setDotColorLight(int color) {
        this.dotColorLight = color;
        invalidate();
    }

    public void setProgressHeight(int px) {
        this.progressHeight = px;
        requestLayout();
    }

    public void setThumbDrawable(Drawable drawable) {
        this.thumb = drawable;
        requestLayout();
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<>();
        if (ticks.length > 0) {
            // Empty when there are no ticks, so the indexes are never read from an empty array.
            values.add(ticks[left]);
            if (mode == MODE_RANGE) {
                values.add(ticks[right]);
            }
        }
        return values;
    }

    private void resetThumbs() {
        left = 0;
        // Range mode starts the thumbs at both ends; with no ticks right stays 0, not -1.
        right = mode == MODE_RANGE ? Math.max(ticks.length - 1, 0) : 0;
        invalidate();
    }

    private int thumbSize() {
        return thumb != null && thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() : (int) (20 * density);
    }

    private int indicatorHeight() {
        return (int) (paint.getTextSize() + 12 * density);
    }

    private float trackStart() {
        return getPaddingLeft() + thumbSize() / 2f;
    }

    private float stepWidth() {
        // The track runs between the centres of a thumb at each end, so no thumb overhangs the
        // padding.
        float track = getWidth() - getPaddingRight() - thumbSize() / 2f - trackStart();
        // e.g. 300 px of track and 4 ticks give 100 px steps; one tick gives 0, putting every
        // index at trackStart.
        return ticks.length > 1 ? track / (ticks.length - 1) : 0;
    }

    private float xOf(int index) {
        return trackStart() + index * stepWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = indicatorHeight() + Math.max(thumbSize(), progressHeight) + getPaddingTop() + getPaddingBottom();
        int width = thumbSize() * Math.max(ticks.length, 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre line of the bar, below the indicator band and centred in the taller of thumb and
        // bar.
        float cy = getPaddingTop() + indicatorHeight() + Math.max(thumbSize(), progressHeight) / 2f;
        float half = progressHeight / 2f;
        // Filled span: first tick to the thumb in single mode, thumb to thumb in range mode; dots
        // inside it, ends included, take the light colour.
        int from = mode == MODE_RANGE ? left : 0;
        int to = mode == MODE_RANGE ? right : left;
        paint.setColor(progressBackground);
        canvas.drawRoundRect(new RectF(xOf(0), cy - half, xOf(Math.max(ticks.length - 1, 0)), cy + half), half, half, paint);
        paint.setColor(progressColor);
        canvas.drawRoundRect(new RectF(xOf(from), cy - half, xOf(to), cy + half), half, half, paint);
        for (int i = 0; i < ticks.length; i++) {
            paint.setColor(i >= from && i <= to ? dotColorLight : dotColor);
            canvas.drawCircle(xOf(i), cy, half, paint);
        }
        int size = thumbSize();
        // One thumb, or two in range mode; t uses the same numbers as dragging.
        for (int t = 0; t < (mode == MODE_RANGE ? 2 : 1); t++) {
            int index = t == 0 ? left : right;
            int x = (int) xOf(index);
            if (thumb != null) {
                thumb.setBounds(x - size / 2, (int) cy - size / 2, x + size / 2, (int) cy + size / 2);
                thumb.draw(canvas);
            } else {
                paint.setColor(progressColor);
                canvas.drawCircle(x, cy, size / 2f, paint);
            }
            if (dragging == t && indicatorShowMode == INDICATOR_WHEN_TOUCHING && ticks.length > 0) {
                float top = getPaddingTop();
                float w = paint.measureText(ticks[index]) / 2 + 6 * density;
                paint.setColor(indicatorColor);
                canvas.drawRoundRect(new RectF(x - w, top, x + w, top + indicatorHeight() - 4 * density), 4 * density, 4 * density, paint);
                paint.setColor(Color.WHITE);
                // Adding a third of the text size lowers the baseline to about the middle of the
                // bubble.
                canvas.drawText(ticks[index], x, top + indicatorHeight() / 2f + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty leaves the touch to other views.
        if (!isEnabled() || ticks.length == 0) {
            return false;
        }
        // Nearest tick: x 250 with trackStart 10 and 100 px steps gives round(2.4) = 2, then it is
        // clamped to the tick range.
        int index = stepWidth() > 0 ? Math.round((event.getX() - trackStart()) / stepWidth()) : 0;
        index = Math.max(0, Math.min(ticks.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // The right thumb is taken only when strictly nearer; ties and single mode take
                // the left.
                dragging = mode == MODE_RANGE && Math.abs(index - right) < Math.abs(index - left) ? 1 : 0;
                moveTo(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Applies the final position before releasing, then redraws so the bubble goes
                // away.
                moveTo(index);
                dragging = -1;
                invalidate();
                return true;
        }
        return false;
    }

    private void moveTo(int index) {
        // No held thumb, as on a move that came without a down.
        if (dragging < 0) {
            return;
        }
        int oldLeft = left, oldRight = right;
        if (mode != MODE_RANGE) {
            left = index;
        } else if (dragging == 0) {
            // Right 5, minGap 2, touch at 4: left becomes min(4, 3) = 3.
            left = Math.max(0, Math.min(index, right - minGap));
        } else {
            // Kept at least minGap above left and not past the last tick.
            right = Math.min(ticks.length - 1, Math.max(index, left + minGap));
        }
        invalidate();
        // The listener hears only real changes, not each move inside the same tick.
        if ((left != oldLeft || right != oldRight) && listener != null) {
            listener.onRangeChanged(getValues());
        }
    }
}
