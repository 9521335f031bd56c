/*
 * Shows one show episode as a row: a title, an optional description, a relative publish date, a
 * Picasso thumbnail, a divider, and a tap target that opens the video playlist screen. onBind
 * first stores the rendition list and module, then fills the views through populateUI. It then
 * swaps its follow/unfollow receiver for one bound to the new item. The tap listener reads the
 * stored renditions and module only when it is tapped, so it uses whatever the most recent onBind
 * supplied. onDestroy unregisters the current receiver through the context and then clears the
 * context.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShowViewHolder extends CommonShowOriginalViewHolder {

    @Bind(R.id.show_title)
    TextView titleView;
    @Bind(R.id.show_pub_date)
    TextView publishView;
    @Bind(R.id.show_description_text)
    TextView descriptionText;
    @Bind(R.id.show_thumbnail_image)
    ImageView backgroundView;
    @Bind(R.id.show_divider_line)
    View dividerLine;
    @Bind(R.id.show_onclick)
    View onClickView;

    private FollowUnfollowReceiver mShowsFollowUnfollowReceiver;
    /**
     * Rendition list and module from the last onBind, both read by the tap listener at tap time.
     */
    private List<VideoRendition> mVideoRenditions;
    private Module mModule;

    public ShowViewHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * A linear search that returns the first rendition whose guid equals the given one. It returns
     * null when none match or when AbcNewsUtil.isNotEmpty rejects the list. Example: guids 5, 9, 9
     * searched for 9 return the first 9, and searched for 7 return null.
     */
    private VideoRendition getSelectedVideoRendition(long newsItemGuid) {
        VideoRendition contentCvp = null;

        if (AbcNewsUtil.isNotEmpty(mVideoRenditions)) {
            for (VideoRendition rendition : mVideoRenditions) {
                if (rendition.getGuid() == newsItemGuid) {
                    contentCvp = rendition;
                    break;
                }
            }
        }

        return contentCvp;
    }

    /**
     * On tap, looks up the rendition for the item's guid, which may be null, and launches the
     * playlist as related items. It passes the thumbnail as the transition view and a copy of the
     * rendition list wrapped in MinimizedVideoRenditionHolder. It also passes the module's display
     * name, or null when there is no module.
     */
    private View.OnClickListener getVideoPlaylistClickListener(final NewsItem newsItem, final View transitionView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRendition contentCvp = getSelectedVideoRendition(newsItem.getNewsItemGuid());
                VideoPlaylistActivity.startActivity(mContext, contentCvp, newsItem.getNewsItemGuid(), VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS, null, transitionView, 0,
                        new MinimizedVideoRenditionHolder(new ArrayList<>(mVideoRenditions)), false,
                        mModule != null ? mModule.getDisplayName() : null, false);
            }
        };
    }

    /**
     * An empty or null URL cancels the pending Picasso load before the stretched fallback is set,
     * so a late image from an earlier bind cannot overwrite it.
     */
    private void loadImageThumbnail(String imgUrl) {
        if (!StringUtils.isEmptyOrNull(imgUrl)) {
            Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.ic_imageplaceholder_lg).into(backgroundView);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            Picasso.with(mContext).cancelRequest(backgroundView);
            backgroundView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * A null item leaves every view as it was on the recycled row.
     */
    private void populateUI(NewsItem newsItem, boolean hideDivider) {
        if (newsItem != null) {
            titleView.setText(newsItem.getTitle());
            // The description is shown when present. A null description hides the view, since
            // recycled rows keep the previous item's text.
            if (newsItem.getNewsItemDescription() != null) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(newsItem.getNewsItemDescription());
            } else {
                descriptionText.setVisibility(View.GONE);
            }
            long pubTimestamp = newsItem.getPubTimestamp();
            // NewsItemUtil.relativeDate formats this text from the publish timestamp, and it is
            // recomputed only when the row is bound again.
            publishView.setText(NewsItemUtil.relativeDate(pubTimestamp, mContext, false));
            loadImageThumbnail(newsItem.getImageUrl(Image.ImageType.DETAIL));
            setupSaveAndFollow(newsItem);
            dividerLine.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
            // The thumbnail doubles as the transition view handed to the playlist screen.
            onClickView.setOnClickListener(getVideoPlaylistClickListener(newsItem, backgroundView));
            setupIcon(newsItem);
        }
    }

    public void onBind(final NewsItem showItem, boolean hideDivider,
                       List<VideoRendition> videoRenditions, Module module) {
        // These are kept in fields rather than captured by the listener, so a tap always uses the
        // latest bind's list and module.
        this.mVideoRenditions = videoRenditions;
        this.mModule = module;
        populateUI(showItem, hideDivider);
        // The old receiver is unregistered before a new one captures showItem, so only the current
        // item's follow state gets refreshed.
        NotificationUtils.unregisterReceiver(mContext, mShowsFollowUnfollowReceiver);
        mShowsFollowUnfollowReceiver = new FollowUnfollowReceiver() {
            @Override
            protected void onFollowUnfollowUpdate() {
                if (followButton != null) {
                    setupSaveAndFollow(showItem);
                }
            }
        };
        NotificationUtils.registerFollowUnfollowReceiver(mContext, mShowsFollowUnfollowReceiver);
    }

    /**
     * Unregisters through the context directly. Because the context is then cleared, a second call
     * does nothing.
     */
    public void onDestroy() {
        if (null != mContext) {
            if (null != mShowsFollowUnfollowReceiver) {
                mContext.unregisterReceiver(mShowsFollowUnfollowReceiver);
            }
            mContext = null;
        }
    }

}
