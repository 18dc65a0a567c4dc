/*
 * A RecyclerView layout manager that flows items in rows. On each layout it scraps every view and
 * places all items again from the top-left padding corner. It moves to a new row when the next
 * item would pass the right padding. The row height is the tallest item in the row, and there is
 * no scrolling or recycling of off-screen items.
 */
package com.lordavia.commonui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out left to right and starts a new line where the next one does not fit.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Returned to RecyclerView to choose whether it measures this layout by laying out the
     * children itself.
     */
    private final boolean autoMeasure;

    public FlowLayoutManager(Context context, boolean autoMeasure) {
        this.autoMeasure = autoMeasure;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return autoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Items wrap their content so their measured widths decide where rows break.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All current views go to the scrap first so each pass starts empty and getViewForPosition
        // can reuse them.
        detachAndScrapAttachedViews(recycler);
        // The usable right edge; items are measured against this, not the full width.
        int right = getWidth() - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // For example, with 300 px inside and items 120 px wide, the first two sit at x 0 and
            // 120, and the third (240 + 120 > 300) starts a new row. The x > left check keeps an
            // item wider than the row on its own row instead of leaving an empty row first.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins are included in w and h, and layoutDecoratedWithMargins takes them back off
            // when it places the child.
            layoutDecoratedWithMargins(child, x, y, x + w, y + h);
            x += w;
            // Item heights can differ, so the row advances by its tallest item.
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
