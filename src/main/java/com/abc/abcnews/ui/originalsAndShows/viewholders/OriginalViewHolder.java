/*
 * Shows one news item as a card row: a title, a subtitle, a thumbnail loaded with Picasso, a
 * divider, and a tap target that opens the item's detail screen by its guid. Each onBind fills the
 * views through populateUI and then replaces its follow/unfollow receiver with a new one tied to
 * the newly bound item. Before registering the new receiver, it hands the previous one to
 * NotificationUtils for unregistering. When the receiver fires, it refreshes the save/follow state
 * through the inherited setupSaveAndFollow. onDestroy unregisters the current receiver and clears
 * the context, so it belongs at the end of the holder's life.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

public class OriginalViewHolder extends CommonShowOriginalViewHolder {

    @Bind(R.id.original_title)
    TextView titleView;
    @Bind(R.id.original_description)
    TextView descriptionView;
    @Bind(R.id.original_thumbnail_image)
    ImageView backgroundView;
    @Bind(R.id.original_divider_line)
    View dividerLine;
    @Bind(R.id.original_onclick)
    View onClickView;
    /**
     * Set by the latest onBind. Each new bind unregisters it before replacing it.
     */
    private FollowUnfollowReceiver mShowsFollowUnfollowReceiver;
    private Context mContext;

    public OriginalViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;
        // Fills the @Bind fields from the row view, and every later method relies on them being
        // set.
        ButterKnife.bind(this, view);
    }

    /**
     * Each bind creates a new listener that holds that bind's item. A tap opens NewsItemActivity
     * with the item's guid in the extra named extraNewsItemGuid.
     */
    private View.OnClickListener getVideoLinkOutClickListener(final NewsItem newsItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent originalItemIntent = new Intent(mContext, NewsItemActivity.class);
                originalItemIntent.putExtra("extraNewsItemGuid", newsItem.getNewsItemGuid());
                // onDestroy clears the context, so a tap after it starts nothing.
                if (mContext != null) {
                    mContext.startActivity(originalItemIntent);
                }

            }
        };
    }


    /**
     * An empty or null URL cancels any Picasso load still pending for this image view, so a slow
     * request from a previously bound item cannot replace the fallback drawable. The fallback is
     * stretched with FIT_XY, while loaded images are center-cropped.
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
     * A null item changes no view, so a recycled row keeps what it showed before.
     */
    private void populateUI(NewsItem newsItem, boolean hideDivider) {
        if (newsItem != null) {
            titleView.setText(newsItem.getTitle());
            descriptionView.setText(newsItem.getSubTitle());
            loadImageThumbnail(newsItem.getImageUrl(Image.ImageType.DETAIL));
            setupSaveAndFollow(newsItem);
            dividerLine.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
            onClickView.setOnClickListener(getVideoLinkOutClickListener(newsItem));
            setupIcon(newsItem);
        }
    }

    public void onBind(final NewsItem originalItem, boolean hideDivider) {
        populateUI(originalItem, hideDivider);
        // Unregistering first stops an earlier receiver from staying registered and refreshing the
        // follow state with a stale item.
        NotificationUtils.unregisterReceiver(mContext, mShowsFollowUnfollowReceiver);
        mShowsFollowUnfollowReceiver = new FollowUnfollowReceiver() {
            @Override
            protected void onFollowUnfollowUpdate() {
                // followButton is inherited, and the refresh is skipped when that button is
                // absent.
                if (followButton != null) {
                    setupSaveAndFollow(originalItem);
                }
            }
        };
        NotificationUtils.registerFollowUnfollowReceiver(mContext, mShowsFollowUnfollowReceiver);
    }

    public void onDestroy() {
        if (null != mContext) {
            if (null != mShowsFollowUnfollowReceiver) {
                mContext.unregisterReceiver(mShowsFollowUnfollowReceiver);
            }
            mContext = null;
        }
    }
}
