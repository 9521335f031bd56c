/*
 * Reserves a gap below every row that equals the divider's intrinsic height, then draws the
 * divider into that gap. The divider spans the list's width inside its left and right padding. The
 * last row also gets a gap and a divider.
 */
package com.abc.abcnews.ui.listen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.abc.abcnews.R;

/**
 * Separates the rows of a channel overview (the channel header, then its episodes) with a divider
 * under each row, in space kept free below it.
 */
public class ListenChannelItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public ListenChannelItemDecoration(Context context) {
        super();

        // Loaded once with no theme, then reused for every offset and every draw.
        mDivider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.listen_channel_divider, null);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin, so it lands in the reserved gap.
            // For example, a child bottom of 200, a margin of 8 and an intrinsic height of 2 give
            // a divider from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
