/*
 * A headline-list row for film strips. Tapping a Video item opens the related-items video
 * playlist, and every other item uses the parent's click setup.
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

public class FilmStripHeadlineViewHolder extends HeadlineListViewHolder
{
    public FilmStripHeadlineViewHolder(Context context, View itemView, List<Module> moduleList, Section mSection)
    {
        super(context, itemView, moduleList, mSection);
    }

    /**
     * Unlike the featured film-strip variant, this passes the tapped item's own guid. The section
     * argument is ignored, and mSection is read when tapped instead.
     */
    @Override
    protected View.OnClickListener getVideoSectionClickListener(final Section section, final NewsItem newsItem, final View transitionView)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VideoPlaylistActivity.startActivity(mContext, VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS, newsItem.getNewsItemGuid(), mSection, transitionView, 0, null, false,
                                                    mHeadlineModule.getDisplayName(), false, newsItem);
            }
        };
    }

    /**
     * Overrides the parent's method, so the name must keep the parent's spelling. For videos the
     * whole container is the tap target, and thumbnailView is passed as the view for the playlist
     * start.
     */
    @Override
    protected void setupClickListner(NewsItem newsItem)
    {
        if (newsItem instanceof Video)
        {
            container.setOnClickListener(getVideoSectionClickListener(mSection, newsItem, thumbnailView));
        }
        else
        {
            super.setupClickListner(newsItem);
        }
    }
}
