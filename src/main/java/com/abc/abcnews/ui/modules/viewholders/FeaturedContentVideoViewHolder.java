/*
 * Extends the featured content holder so that its item can be played as inline video in an
 * InlineVideoPlayerRecyclerView. On each bind the parent fills the views and picks the first item.
 * This class then looks up that item's rendition by GUID in the shared rendition map and rereads
 * the autoplay preference. Tapping the item opens VideoPlaylistActivity, resuming at the inline
 * player's current position when this holder's own rendition is the one playing. The background
 * image height is set once, in the constructor, from the recycler view's width.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;

import java.util.List;

public class FeaturedContentVideoViewHolder extends FeaturedContentViewHolder {
    /**
     * Shared lookup of renditions keyed by the item's long GUID; an item with no entry yields a
     * null rendition.
     */
    private LongSparseArray<VideoRendition> mVideoRenditionsMap;
    private InlineVideoPlayerRecyclerView mRecyclerView;
    private boolean mHasTappedToUnmute;
    /**
     * This class's own module field, assigned in onBind after the parent's bind; the click handler
     * reads its display name.
     */
    private Module mFeaturedContentModule;

    public FeaturedContentVideoViewHolder(Context context,
                                          InlineVideoPlayerRecyclerView recyclerView,
                                          View view,
                                          List<Module> modulesList,
                                          LongSparseArray<VideoRendition> videoRenditionsMap,
                                          boolean isUsedForGeneralSection,
                                          Section parentSection)
    {
        super(context, view, modulesList, isUsedForGeneralSection, parentSection);

        //set up member variables for VH
        mVideoRenditionsMap = videoRenditionsMap;
        // Must be assigned before setBackgroundViewHeight below, which reads the recycler view's
        // width.
        mRecyclerView = recyclerView;

        //set up interfaces for the VH
        initInlineVideoContainer(view);

        // Binds the views again on top of the binding done in the super class
        ButterKnife.bind(this, view);

        setBackgroundViewHeight();
    }

    private boolean isViewHolderVideoCurrentlyPlaying(){
        boolean isPlaying = false;

        if(mRecyclerView != null) {
            // True only when the recycler is playing and the playing holder's rendition equals
            // this one. The && ensures getCurrentlyPlayingViewHolder is not called while nothing
            // plays.
            isPlaying = mRecyclerView.isPlayingVideo() &&
                mRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition()
                    .equals(mVideoRendition);
        }

        return isPlaying;
    }

    public String logString(){
        String logStr = "";
        if(featuredContentNewsItem != null){
            logStr += featuredContentNewsItem.getVideoInfoStringForDebug();
        }

        return logStr;
    }

    @Override
    public void onBind(Module dataModule) {
        super.onBind(dataModule);

        mFeaturedContentModule = dataModule;

        // The preference is read again on every bind, so a change takes effect the next time a
        // holder is bound.
        setShouldAutoplayInlineVideo(AbcPreferences.getVideoPlayerAutoPlayFlagForTopStories(mContext));

        //grab video and rendition for given NewsItem
        if(featuredContentNewsItem != null) {
            // The listener installed during super.onBind reads mVideoRendition only when clicked,
            // so it sees this updated value even though it was installed first.
            mVideoRendition = mVideoRenditionsMap.get(featuredContentNewsItem.getGuidLong());
            mVideoNewsItem = featuredContentNewsItem;
        }

        mHasTappedToUnmute = false;
    }

    public void setBackgroundViewHeight() {
        ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
        // Height is derived from the recycler's width at construction time, and setLayoutParams is
        // needed for the view to pick up the changed height.
        layoutParams.height = AbcNewsUtil.getHeightBasedOnAspectRatio(mRecyclerView.getWidth());
        backgroundView.setLayoutParams(layoutParams);
    }

    @Override
    protected void setupOnClick(final NewsItem newsItem){
        onClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int timestampToLoadAt = 0;
                if(isViewHolderVideoCurrentlyPlaying()) {
                    timestampToLoadAt = getIntegratedVideoView().getCurrentVideoPosition();
                }
                VideoPlaylistActivity.startActivity(mContext, mVideoRendition, VideoPlaylistActivity.INVALID_GUID, VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS, mSection, backgroundView, timestampToLoadAt, null, false, mFeaturedContentModule.getDisplayName(), false);
            }
        });
    }
}
