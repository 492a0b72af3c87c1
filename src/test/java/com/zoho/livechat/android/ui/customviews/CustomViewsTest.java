/*
 * Robolectric tests that lay two custom views out at a fixed width and check the outcome: a
 * FlowLayout must wrap its children into rows, and a RangeSeekBar driven by synthetic touches must
 * keep a gap between its thumbs.
 */
package com.zoho.livechat.android.ui.customviews;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zoho.livechat.android.ui.customviews.slider.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures at exactly the given width with unbounded height, then lays out at the measured
     * size, so assertions see the height the view chose.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void flowLayoutWrapsChipsIntoLines() {
        FlowLayout flow = new FlowLayout(context);
        for (int i = 0; i < 3; i++) {
            TextView chip = new TextView(context);
            chip.setMinimumWidth(40);
            chip.setMinimumHeight(20);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 20);
            params.setMargins(0, 0, 6, 6);
            chip.setLayoutParams(params);
            flow.addView(chip);
        }
        layout(flow, 100);

        // Each chip takes 40 plus a 6 margin, so 46 pixels; a third chip at 92 would end at 132,
        // past 100, so it wraps to top 20 + 6 = 26, and two rows give 52.
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(46, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(26, flow.getChildAt(2).getTop());
        assertEquals(52, flow.getMeasuredHeight());
    }

    private static void touch(View view, int action, float x) {
        // A single-pointer event at y = 10 with no meta state, recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rangeSeekBarKeepsTheGapBetweenThumbs() {
        FrameLayout parent = new FrameLayout(context);
        RangeSeekBar bar = new RangeSeekBar(context);
        parent.addView(bar);
        bar.setSeekBarMode(2);
        bar.setTickMarkTextArray(new String[]{"1", "2", "3", "4", "5"});
        bar.setRangeInterval(1f);
        final ArrayList<String> reported = new ArrayList<>();
        bar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(ArrayList<String> values) {
                reported.clear();
                reported.addAll(values);
            }
        });
        layout(bar, 440);
        // Before any touch the thumbs rest on the first and last tick.
        assertEquals(Arrays.asList("1", "5"), bar.getValues());

        // Converts 20 density-independent pixels to pixels; the five ticks then sit one step
        // apart, starting half a thumb in.
        float thumb = 20 * context.getResources().getDisplayMetrics().density;
        float step = (440 - thumb) / 4;
        // Drag the right thumb past the left one: it stops one step after it.
        touch(bar, MotionEvent.ACTION_DOWN, thumb / 2 + 4 * step);
        touch(bar, MotionEvent.ACTION_MOVE, thumb / 2);
        touch(bar, MotionEvent.ACTION_UP, thumb / 2);
        assertEquals(Arrays.asList("1", "2"), bar.getValues());
        assertEquals(Arrays.asList("1", "2"), reported);
    }
}
