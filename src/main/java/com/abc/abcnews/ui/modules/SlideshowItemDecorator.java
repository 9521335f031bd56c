/*
 * Adds a fixed right-side gap after each item in a RecyclerView except the last, so items in a row
 * are spaced apart without extra padding after the final one.
 */
package com.abc.abcnews.ui.modules;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SlideshowItemDecorator extends RecyclerView.ItemDecoration {
    private final int mPaddingWidthInPx;

    public SlideshowItemDecorator(int slideshowItemPaddingPx) {
        mPaddingWidthInPx = slideshowItemPaddingPx;
    }

    private boolean notLastItem(View view, RecyclerView parent) {
        int pos = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0–3 get the right padding and position 4 gets none.
        return pos != parent.getAdapter().getItemCount()-1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (notLastItem(view, parent)) {
            outRect.right = mPaddingWidthInPx;
        }
    }
}
