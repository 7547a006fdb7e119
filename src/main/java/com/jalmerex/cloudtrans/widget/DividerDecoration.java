/*
 * Two passes share one rule. getItemOffsets reserves a bottom gap as tall as the drawable's
 * intrinsic height under each row whose adapter position comes before the last item. onDraw skips
 * that same last position and paints the drawable into each gap across the padded width. Because
 * it draws in onDraw, the divider lies beneath the row views.
 */
package com.jalmerex.cloudtrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable under each row but the last, in room that the offsets leave for it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerDecoration(Context context, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 3 items, positions 0 and 1 get the gap and position 2 none; with 0 items the check
        // is -1 < -1, which is false.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            // Decoration insets lie outside the child's margins, so the gap starts after the
            // bottom margin rather than at getBottom().
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
