/*
 * Backs a RecyclerView playlist of VideoItem rows. Its list is the same object the caller passed
 * in, not a copy. The query, move and remove methods hold both the adapter's monitor and
 * mSyncObject, and each change is followed by the matching notifyItem* call so the view animates
 * it. Each row shows a title, a thumbnail loaded through the owning fragment, and an up arrow
 * whose tap (via orderClick) asks the fragment to reorder. A tap on the row itself reports its
 * position to the fragment, and both callbacks are skipped once the weakly held fragment is gone.
 */
package com.abc.abcnews.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.images.ir.BRProgressImageRunnable;
import com.torlator.ui.BRImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoPlaylistRecyclerViewAdapter extends RecyclerView.Adapter<VideoPlaylistRecyclerViewAdapter.VideoPlaylistViewHolder> {

	/**
	 * Held weakly so the adapter does not keep the fragment alive; every use checks get() for null
	 * first.
	 */
	private WeakReference<BaseFragment> mFragRef;
	/**
	 * The constructor replaces this with the caller's own list, so changes made here and by the
	 * caller are seen by both.
	 */
	private ArrayList<VideoItem> mVideoItems = new ArrayList<>();
	private Object mSyncObject = new Object();
	/**
	 * When this is LIVE_VIDEO, the up arrow is hidden on every row.
	 */
	private VideoPlayerType mPlayerType;

	public VideoPlaylistRecyclerViewAdapter(BaseFragment f, ArrayList<VideoItem> data, VideoPlayerType playerType) {
		mFragRef = new WeakReference<>(f);
		mVideoItems = data;
		mPlayerType = playerType;
	}

	/**
	 * The fragment receives row taps through this only if it implements it; the holder checks with
	 * instanceof, so a fragment without it just ignores taps.
	 */
	public static interface IViewHolderClicks {
		public void onViewHolderItemClicked(int position);
	}

	/**
	 * Up-arrow taps reach the fragment through this with the row's VideoItem, read from the
	 * arrow's tag.
	 */
	public static interface ReorderAnimationI {
		public void updateVideoOrder(VideoItem vi);
	}

	/**
	 * Runs only when a holder is created, not on each bind, so a row keeps the colours chosen at
	 * that moment.
	 */
	private void applyTheme(VideoPlaylistViewHolder holder) {
		Context c = holder.getRootView().getContext();
		if (AbcNewsUtil.isDarkThemeEnabled(c)) {
			holder.getRootView().setBackgroundColor(c.getResources().getColor(R.color.dark_theme_background));
			holder.getTitleView().setTextColor(Color.WHITE);
		} else {
			holder.getRootView().setBackgroundColor(Color.WHITE);
			holder.getTitleView().setTextColor(Color.BLACK);
		}
	}

	/**
	 * A null item always gives false; otherwise the match uses VideoItem.equals through
	 * List.contains.
	 */
	public boolean containsVideoItem(VideoItem vi) {
		synchronized (this) {
			synchronized (mSyncObject) {
				if((vi != null && mVideoItems.contains(vi))) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		synchronized (this) {
			synchronized (mSyncObject) {
				return mVideoItems.size();
			}
		}
	}

	/**
	 * Calls containsVideoItem while already holding both locks, which Java monitors allow because
	 * they are reentrant. Null or absent items give -1.
	 */
	public int getPositionOfVideoItem(VideoItem vi) {
		synchronized (this) {
			synchronized (mSyncObject) {
				if(containsVideoItem(vi)) {
					return mVideoItems.indexOf(vi);
				} else {
					return -1;
				}
			}
		}
	}

	/**
	 * Out-of-range positions, such as -1 from getPositionOfVideoItem, return null instead of
	 * throwing.
	 */
	public VideoItem getVideoItemAtPosition(int pos) {
		synchronized (this) {
			synchronized (mSyncObject) {
				if(pos < 0 || pos >= mVideoItems.size()) {
					return null;
				} else {
					return mVideoItems.get(pos);
				}
			}
		}
	}

	/**
	 * A new item is appended, and an existing one is moved to the last index. Example: with 4
	 * items and vi at index 1, it is removed and re-added, then notifyItemMoved(1, 3) is sent. An
	 * item already at index 3, or a null item, causes no change.
	 */
	public void moveToEnd(VideoItem vi) {
		synchronized (this) {
			synchronized (mSyncObject) {
				if (vi != null && !mVideoItems.contains(vi)) {
					mVideoItems.add(vi);
					notifyItemInserted(mVideoItems.size() - 1);
				} else if (vi != null) {
					int pos = mVideoItems.indexOf(vi);
					if (pos >= 0 && pos < mVideoItems.size() - 1) {
						mVideoItems.remove(vi);
						mVideoItems.add(vi);
						notifyItemMoved(pos, mVideoItems.size() - 1);
					}
				}
			}
		}
	}

	/**
	 * Only an item at index 1 or later moves; index 0, an absent item (-1) or null leave the list
	 * untouched. Example: vi at index 3 goes to 0, and the former rows 0..2 shift to 1..3.
	 */
	public void moveToTop(VideoItem vi) {
		synchronized (this) {
			synchronized (mSyncObject) {
				int pos = mVideoItems.indexOf(vi);
				if(pos > 0) {
					mVideoItems.remove(vi);
					mVideoItems.add(0, vi);
					notifyItemMoved(pos, 0);
					// The up arrow depends on the row being first, so the new and the old first
					// rows are bound again.
					notifyItemRangeChanged(0, 2);
				}
			}
		}
	}

	/**
	 * The up arrow is hidden on the first row and for live video. On other rows it carries the
	 * row's VideoItem as its tag, which orderClick reads back.
	 */
	@Override
	public void onBindViewHolder(VideoPlaylistViewHolder holder, int pos) {
		VideoItem vi = mVideoItems.get(pos);
		holder.getTitleView().setText(vi.getTitle());

		String thumb = vi.getThumbnail();
		BaseFragment f = mFragRef.get();
		if(thumb != null && f != null) {
			// A new ProgressBar is created on every bind and passed with the thumbnail view to
			// BRProgressImageRunnable. No image is requested when there is no thumbnail or the
			// fragment is gone.
			f.getImage(thumb, holder.getThumbView(), new BRProgressImageRunnable(holder.getThumbView(), new ProgressBar(holder.getThumbView().getContext())));
		}

		// INVISIBLE, unlike GONE, keeps the arrow's space in the row's layout.
		if(pos == 0 || mPlayerType == VideoPlayerType.LIVE_VIDEO) {
			holder.getUpView().setVisibility(View.INVISIBLE);
		} else {
			holder.getUpView().setVisibility(View.VISIBLE);
			holder.getUpView().setTag(vi);
			holder.getUpView().setOnClickListener(orderClick);
		}
	}

	@Override
	public VideoPlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// With a null parent, the row root's layout_* attributes are not applied against the
		// RecyclerView.
		View v = inflater.inflate(R.layout.item_video, null);
		VideoPlaylistViewHolder holder = new VideoPlaylistViewHolder(v);
		applyTheme(holder);
		return holder;
	}

	/**
	 * The index is looked up before removal so notifyItemRemoved gets the exact slot. Null or
	 * absent items are ignored.
	 */
	public void remove(VideoItem vi) {
		synchronized (this) {
			synchronized (mSyncObject) {
				if (vi != null && mVideoItems.contains(vi)) {
					int posToRemove = mVideoItems.indexOf(vi);
					mVideoItems.remove(posToRemove);
					notifyItemRemoved(posToRemove);
				}
			}
		}
	}

	/**
	 * One listener is shared by every up arrow. The tapped item comes from the view tag that
	 * onBindViewHolder set.
	 */
	private View.OnClickListener orderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseFragment f = mFragRef.get();
			if(f != null) {
				if (f instanceof ReorderAnimationI) {
					((ReorderAnimationI) f).updateVideoOrder((VideoItem)v.getTag());
				}
			}
		}
	};

	/**
	 * The four row views are looked up once, in the constructor, and the whole row is made
	 * clickable.
	 */
	public class VideoPlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView mTitleView;
		private BRImageView mThumbView;
		private ImageView mUpView;
		private RelativeLayout mRootView;

		public VideoPlaylistViewHolder(View itemView) {
			super(itemView);
			mTitleView = (TextView) itemView.findViewById(R.id.video_wm_title);
			mThumbView = (BRImageView) itemView.findViewById(R.id.video_wm_thumb);
			mUpView = (ImageView) itemView.findViewById(R.id.video_wm_up);
			mRootView = (RelativeLayout) itemView.findViewById(R.id.video_headline_root);
			itemView.setOnClickListener(this);
		}

		public RelativeLayout getRootView() {
			return mRootView;
		}

		public BRImageView getThumbView() {
			return mThumbView;
		}

		public TextView getTitleView() {
			return mTitleView;
		}

		public ImageView getUpView() {
			return mUpView;
		}

		/**
		 * Sends getPosition() to the fragment. The tap is dropped if the fragment was released or
		 * does not implement IViewHolderClicks.
		 */
		@Override
		public void onClick(View v) {
			BaseFragment f = mFragRef.get();
			if(f != null) {
				if (f instanceof IViewHolderClicks) {
					((IViewHolderClicks) f).onViewHolderItemClicked(getPosition());
				}
			}
		}
	}
}
