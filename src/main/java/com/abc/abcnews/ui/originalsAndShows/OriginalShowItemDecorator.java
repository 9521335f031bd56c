/*
 * Adds a fixed gap below each RecyclerView item except the last. Spacing then appears only between
 * rows, and nothing is added after the final one.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OriginalShowItemDecorator extends RecyclerView.ItemDecoration {

    private final int mPaddingHeightInPx;

    public OriginalShowItemDecorator(int paddingHeightInPx) {
        mPaddingHeightInPx = paddingHeightInPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (notLastItem(view, parent)) {
            outRect.bottom = mPaddingHeightInPx;
        }
    }

    private boolean notLastItem(View view, RecyclerView parent) {
        // Compares the view's adapter position with the last index and assumes the parent has an
        // adapter. With 5 items, positions 0 to 3 get the gap and position 4 does not.
        return parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1;
    }

}
