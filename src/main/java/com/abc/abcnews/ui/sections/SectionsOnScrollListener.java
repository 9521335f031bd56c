/*
 * Writes a RecyclerView's scroll position into a shared Bundle on each scroll callback: the first
 * visible adapter position plus the top pixel offset of the first attached child.
 */
package com.abc.abcnews.ui.sections;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SectionsOnScrollListener extends RecyclerView.OnScrollListener {
  private Bundle mArguments;

  public SectionsOnScrollListener(Bundle args) {
    mArguments = args;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
        /* Save scroll state */
    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
    int index = llm.findFirstVisibleItemPosition();
    View v = recyclerView.getChildAt(0);
    final int top = (v == null) ? 0 : v.getTop();

    // At position 0, offset 0 nothing is written, leaving any earlier saved values in the Bundle.
    if (index != 0 || top != 0) {
      mArguments.putInt("com.abc.abcnews.section_fragment.key_index", index);
      mArguments.putInt("com.abc.abcnews.section_fragment.key_top", top);
    }
  }
}
