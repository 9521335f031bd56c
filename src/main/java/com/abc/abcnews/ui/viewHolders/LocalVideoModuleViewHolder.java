/*
 * Shows one local video as a headline-style row: a thumbnail loaded with Picasso, a title, a
 * relative publish date and an optional up button. The constructor binds the views, sets the play
 * overlay and hides the hashtag area. Click listeners come in through setItemOnClick and
 * setUpButtonOnClick, but they are attached only when onBind runs, so they must be set before
 * binding.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.LocalVideoItemWrapper;
import com.abc.abcnews.data.LocalVideoViewItem;
import com.abc.abcnews.data.table.LocalVideoItem;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.views.AbcTextView;
import com.squareup.picasso.Picasso;

public class LocalVideoModuleViewHolder extends LocalVideoViewHolder {

    @Bind(R.id.headline_list_title)
    AbcTextView mTitleTextView;

    @Bind(R.id.headline_list_image)
    ImageView mThumbnailView;

    @Bind(R.id.headline_list_pub_date)
    TextView mPublishView;

    @Bind(R.id.headline_list_image_overlay)
    ImageView mThumbnailIconView;

    @Bind(R.id.headline_list_hashtag_container)
    RelativeLayout mHashtagContainer;

    @Bind(R.id.module_kebab_menu_main_icon)
    ImageButton mKebabMenuButton;

    @Bind(R.id.video_up_button)
    ImageView mVideoUpButton;

    /**
     * Both listeners stay null until their setters run; onBind then passes whatever value they
     * hold to the views.
     */
    private View.OnClickListener mClickListener;
    private View.OnClickListener mUpButtonOnClick;
    private boolean mShowUpButton;

    public LocalVideoModuleViewHolder(View v, boolean showUpButton)
    {
        super(v);

        ButterKnife.bind(this, v);
        // The play overlay and the hidden hashtag container are set once here, because no bind
        // path changes them.
        mThumbnailIconView.setImageResource(R.drawable.icon_play_large);
        mThumbnailIconView.setVisibility(View.VISIBLE);
        mHashtagContainer.setVisibility(View.GONE);

        mShowUpButton = showUpButton;
    }

    public void onBind(LocalVideoViewItem item) {

        // Binds only a LocalVideoItemWrapper that holds a non-null LocalVideoItem; for any other
        // input every view keeps its previous content.
        if ((item != null) && (item instanceof LocalVideoItemWrapper) &&
                (((LocalVideoItemWrapper) item).getLocalVideoItem() != null)) {
            LocalVideoItem videoItem = ((LocalVideoItemWrapper) item).getLocalVideoItem();
            Picasso.with(mThumbnailView.getContext())
                    .load(videoItem.mediaThumbnailUrl)
                    .placeholder(R.drawable.widget_imgplaceholder_lrg)
                    .into(mThumbnailView);

            mTitleTextView.setText(videoItem.getTitle());

            mPublishView.setText(NewsItemUtil.relativeDate(videoItem.getVideoRenditionPubDate(), mPublishView.getContext(), false));

            itemView.setOnClickListener(mClickListener);
            mKebabMenuButton.setVisibility(View.GONE);
            mVideoUpButton.setOnClickListener(mUpButtonOnClick);
            // mShowUpButton is fixed when the holder is built, and this is the only place that
            // sets visibility. When it is false, the button keeps the visibility the layout gave
            // it.
            if (mShowUpButton) {
                mVideoUpButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The listener takes effect at the next onBind, not on a row that is already bound.
     */
    public void setItemOnClick(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setUpButtonOnClick(View.OnClickListener listener) { mUpButtonOnClick = listener;}
}
