/*
 * Draws one dot per item of a RecyclerView's adapter and darkens the dot at the list's first fully
 * visible position. attachToRecyclerView hooks a scroll listener and an adapter observer, and both
 * call update. update recounts the items and recomputes the selected dot. It asks for a new layout
 * when the count changes and only a redraw when just the selection moves. onMeasure and onDraw
 * share one geometry: each dot is one dotSize wide, with a one-dotSize gap between dots.
 */
package com.zoho.commons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of dots under a paged RecyclerView: one dot per page, the page shown drawn darker.
 */
public class PagerScrollingIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private RecyclerView recyclerView;
    /** The adapter the observer is registered with; the list may have been given another since. */
    private RecyclerView.Adapter adapter;
    private int count;
    private int selected;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            update();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };

    public PagerScrollingIndicator(Context context) {
        this(context, null);
    }

    public PagerScrollingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six density-independent pixels converted to screen pixels, e.g. 12 px at density 2; this
        // value is both the dot diameter and the gap between dots.
        dotSize = 6 * getResources().getDisplayMetrics().density;
    }

    /**
     * Follows the pages of the list; a list and adapter attached before are let go.
     */
    public void attachToRecyclerView(RecyclerView list) {
        // The old listener and observer are removed first, so a reattached indicator is not driven
        // by two lists or two adapters at once.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        recyclerView = list;
        adapter = list.getAdapter();
        list.addOnScrollListener(scrollListener);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        update();
    }

    private void update() {
        // The count comes from the list's current adapter rather than the stored field, so an
        // adapter set on the list later still gives the right number.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int newCount = adapter != null ? adapter.getItemCount() : 0;
        int newSelected = selected;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int pos = lm.findFirstCompletelyVisibleItemPosition();
            // When no item is fully visible, as in mid-swipe, the first partly visible item is
            // used; NO_POSITION (-1) from both calls falls to 0.
            newSelected = pos != RecyclerView.NO_POSITION ? pos : Math.max(lm.findFirstVisibleItemPosition(), 0);
        }
        // Keeps the selection inside 0..count-1, e.g. 5 pages shrinking to 3 moves a selection of
        // 4 to 2; with no items it is 0.
        newSelected = Math.min(newSelected, Math.max(newCount - 1, 0));
        if (newCount != count) {
            count = newCount;
            selected = newSelected;
            // A new count changes the measured width, so layout must run again and not just
            // drawing.
            requestLayout();
            invalidate();
        } else if (newSelected != selected) {
            selected = newSelected;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // count dots plus count-1 gaps, each dotSize wide: 3 pages at 12 px give 5 × 12 = 60 px
        // before padding.
        int width = count > 0 ? (int) (dotSize * (2 * count - 1)) : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Left edge that centres the row in the view's width; the centre of dot i then sits at
        // start + 2i·dotSize + dotSize/2.
        float start = (getWidth() - dotSize * (2 * count - 1)) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + dotSize * (2 * i) + dotSize / 2, cy, dotSize / 2, paint);
        }
    }
}
