/*
 * A film-strip version of the featured content card. Taps on Video items go to the related-items
 * video playlist, and every other item keeps the parent's click handling.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.view.View;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;

import java.util.List;

public class FilmStripFeaturedContentViewHolder extends FeaturedContentViewHolder
{
    public FilmStripFeaturedContentViewHolder(Context context, View itemView, List<Module> moduleList, boolean isFeatured, Section section)
    {
        super(context, itemView, moduleList, isFeatured, section);
    }

    /**
     * The listener reads mFeaturedContentModule when tapped, not when created, so it uses
     * whichever module is bound at that moment. The playlist starts at index 0 with the tapped
     * item and the module's display name, and transitionView is passed through to startActivity.
     */
    @Override
    protected View.OnClickListener getVideoSectionClickListener(final Section section, final NewsItem newsItem, final View transitionView)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes INVALID_GUID in the guid position, where the headline variant passes the item's
                // guid. It also uses the mSection field rather than the section argument.
                VideoPlaylistActivity.startActivity(mContext, VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS, VideoPlaylistActivity.INVALID_GUID, mSection, transitionView, 0, null, false,
                                                    mFeaturedContentModule.getDisplayName(), false, newsItem);
            }
        };
    }

    /**
     * Replaces the parent's handler only for Video items. The parent's onClickView is the tap
     * target, and backgroundView is the view handed to the playlist start.
     */
    @Override
    protected void setupOnClick(NewsItem newsItem)
    {
        if (newsItem instanceof Video)
        {
            onClickView.setOnClickListener(getVideoSectionClickListener(mSection, newsItem, backgroundView));
        }
        else
        {
            super.setupOnClick(newsItem);
        }
    }
}
