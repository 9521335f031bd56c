/*
 * Draws a horizontal divider drawable under each visible child of a RecyclerView, spanning the
 * parent's width inside its left and right padding. The drawable is loaded once in the constructor
 * and reused for every child on every draw pass.
 */
package com.abc.abcnews.ui.savedArticles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.abc.abcnews.R;

public class ArticlesListRecyclerViewItemDecorator extends RecyclerView.ItemDecoration {

    private Drawable mArticlesListRecyclerViewDivider;

    public ArticlesListRecyclerViewItemDecorator(Context context) {
        super();

        mArticlesListRecyclerViewDivider = ResourcesCompat.getDrawable(context.getResources(), R.drawable.articles_list_recycler_view_divider, null);
    }

    /**
     * onDraw runs before the children are drawn, so the dividers sit beneath the item views.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; for example, a child bottom of 200 with a margin of 8
            // and a height of 2 gives bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mArticlesListRecyclerViewDivider.getIntrinsicHeight();

            mArticlesListRecyclerViewDivider.setBounds(left, top, right, bottom);
            mArticlesListRecyclerViewDivider.draw(c);
        }
    }
}
