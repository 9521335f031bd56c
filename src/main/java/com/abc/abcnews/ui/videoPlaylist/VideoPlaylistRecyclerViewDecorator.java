/*
 * Adds empty space as tall as the screen below the last adapter item, so the final row can still
 * scroll upward. All other items get no offset.
 */
package com.abc.abcnews.ui.videoPlaylist;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class VideoPlaylistRecyclerViewDecorator extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;

		// A view being removed can report NO_POSITION (-1), which matches no last index here.
		int position = parent.getChildAdapterPosition(view);
		int childCount = state.getItemCount();
		// With zero items, childCount - 1 would be -1 and match NO_POSITION; this check prevents
		// that.
		if(childCount > 0) {
			if(position == childCount - 1) {
				outRect.set(0, 0, 0, screenHeight);
			}
		}
	}
}
