package com.abc.abcnews.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A plain RecyclerView; all constructors pass straight to the
 * superclass.
 */
public class AnimateReorderRecyclerListView extends RecyclerView {

	public AnimateReorderRecyclerListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimateReorderRecyclerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimateReorderRecyclerListView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Runs the superclass detach behaviour.
		super.onDetachedFromWindow();
	}
}
