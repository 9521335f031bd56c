/*
 * Row holder for one live video in a list, built on the shared inline-video holder so the scroll
 * listener can autoplay it. The constructor marks it as an autoplaying live video and binds its
 * views. onBind then stores the item as the playable rendition and fills in the title, the
 * thumbnail and the divider.
 */
package com.abc.abcnews.ui.live.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.ui.viewHolders.BaseInlineVideoViewHolder;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

public class LiveVideoItemViewHolder extends BaseInlineVideoViewHolder {
    @Bind(R.id.live_video_thumbnail_image)
    ImageView backgroundView;

    @Bind(R.id.live_video_title)
    TextView titleView;

    @Bind(R.id.live_video_divider_line)
    View dividerLine;

    @Bind(R.id.live_video_onclick)
    View onClickView;

    /**
     * Used only as the Picasso context for thumbnail loads.
     */
    private Context mContext;

    /**
     * The flags are set before binding so that any scan of this holder sees it as an autoplaying
     * live video.
     */
    public LiveVideoItemViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        setShouldAutoplayInlineVideo(true);
        setLiveVideo(true);
        initInlineVideoContainer(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * With a URL, Picasso fills the image and CENTER_CROP crops it to fill the view. With an empty
     * or null URL, the pending request is cancelled first, so a load started for an earlier item
     * on this recycled row cannot replace the placeholder. The placeholder is then stretched with
     * FIT_XY.
     */
    private void loadImageThumbnail(String assetURL) {
        if (!StringUtils.isEmptyOrNull(assetURL)) {
            Picasso.with(mContext).load(assetURL).into(backgroundView);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            Picasso.with(mContext).cancelRequest(backgroundView);
            backgroundView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * A null item leaves the previous item's title, image and divider on screen.
     */
    private void populateUI(VideoItem videoItem, boolean isLast) {
        if (videoItem != null) {
            titleView.setText(videoItem.getTitle());
            loadImageThumbnail(videoItem.getThumbnail());
            // Hides the separator under the final row only.
            dividerLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The item must be a VideoRendition or the cast throws. A null item is stored as null and
     * leaves the views unchanged.
     */
    public void onBind(VideoItem item, boolean isLast) {
        mVideoRendition = (VideoRendition) item;
        populateUI(item, isLast);
    }
}
