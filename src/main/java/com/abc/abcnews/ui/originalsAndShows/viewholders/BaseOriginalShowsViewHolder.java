/*
 * Abstract base for rows in the top originals and shows list; it fills the shared header
 * (background image, logo, thumbnail, video duration overlay and title) and the row's click
 * handler. Subclasses implement onBind and can call loadCommonUIElements with the row model. That
 * method matches the model against the user's preferred originals and shows sections from the web
 * configuration to pick the background and logo. It then uses the model's news item for the
 * thumbnail, title and overlay. Images load through Picasso with mContext, and clicks go to the
 * callback given at construction.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.model.TopOriginalShowModel;
import com.abc.abcnews.model.TopOriginalShowRecyclerViewType;
import com.abc.abcnews.ui.originalsAndShows.TopOriginalsFragment;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public abstract class BaseOriginalShowsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Top padding in dp for the logo of an original. loadLogo multiplies it by screen density, so
     * at density 2.0 it becomes 60 px.
     */
    private static final int ORIGINAL_NO_LOGO_PADDING = 30;

    protected Context mContext;
    /**
     * May be null; every click handler checks it before calling.
     */
    TopOriginalsFragment.TopOriginalsClickCallbackInterface mCallbackInterface;

    @Bind(R.id.top_original_background_image)
    ImageView backgroundHeaderImageView;

    @Bind(R.id.top_original_logo)
    ImageView logoImageView;

    @Bind(R.id.top_original_thumbnail)
    ImageView thumbnailView;

    @Bind(R.id.top_original_icon_overlay)
    TextView videoIconOverlay;

    @Bind(R.id.top_original_title)
    TextView titleTextView;

    @Bind(R.id.top_original_more)
    TextView moreTextView;

    @Bind(R.id.top_original_on_click)
    View onClickView;

    /**
     * Binds the annotated view fields from itemView here, so they are set before any onBind call.
     */
    public BaseOriginalShowsViewHolder(Context context,
                                       View itemView,
                                       TopOriginalsFragment.TopOriginalsClickCallbackInterface callbackInterface) {
        super(itemView);
        mContext = context;
        mCallbackInterface = callbackInterface;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Called for each row to show model. Subclasses do the layout-specific filling and can reuse
     * loadCommonUIElements for the shared header.
     */
    abstract public void onBind(final TopOriginalShowModel model);

    /**
     * Clears the Context. loadBackground and loadLogo test mContext and do nothing once it is
     * null.
     */
    public void onDestroy() {
        mContext = null;
    }

    /**
     * Gives any view, such as a more link, a listener that reports model to the callback. A null
     * model or a null callback makes the click do nothing.
     */
    protected void setMoreClipsOnClickListener(View more, final TopOriginalShowModel model) {

        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isCallbackExist = (mCallbackInterface != null);
                boolean isObjectExist = (model != null);
                if ((isCallbackExist & isObjectExist)) {
                    mCallbackInterface.onTopOriginalsSectionClick(model);
                }
            }
        });
    }

    /**
     * Does nothing for a null model. Logo and background depend only on the model type and the
     * section lookup, so they load even when the news item is null. Thumbnail, overlay, title and
     * duration need the item.
     */
    protected void loadCommonUIElements(final TopOriginalShowModel model) {
        if (model != null) {
            NewsItem newsItem = model.getNewsItem();

            // Load logo header
            loadLogo(model);

            // Load background header
            loadBackground(model);

            if (newsItem != null) {
                // Load predetermined image
                loadThumbnailImage(newsItem);

                // Load overlays
                setupVideoIconOverlay(newsItem);

                // Load the title
                titleTextView.setText(newsItem.getTitle());
                // Prepare the time for the video player icon
                videoIconOverlay.setText(AbcNewsUtil.getFormattedVideoDuration(newsItem.getDuration()));
            }

            // The whole row responds to a tap through onClickView, with the same null checks as
            // setMoreClipsOnClickListener.
            onClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isCallbackExist = (mCallbackInterface != null);
                    boolean isObjectExist = (model != null);
                    if ((isCallbackExist & isObjectExist)) {
                        mCallbackInterface.onTopOriginalsSectionClick(model);
                    }
                }
            });
        }
    }

    /**
     * With a detail image URL, Picasso loads it behind a placeholder and the view crops to fill.
     * Without one, any pending request for this view is cancelled first, so a late load for a
     * previous row cannot replace the fallback drawable. The fallback is then stretched with
     * FIT_XY.
     */
    private void loadThumbnailImage(NewsItem newsItem) {
        String urlString = newsItem.getImageUrl(Image.ImageType.DETAIL);

        // Load the image
        if (!StringUtils.isEmptyOrNull(urlString)) {
            Picasso.with(mContext).load(urlString)
                    .placeholder(R.drawable.ic_imageplaceholder_lg)
                    .into(thumbnailView);
            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            Picasso.with(mContext).cancelRequest(thumbnailView);
            thumbnailView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Picks the background URL by matching the model to a configured section, ignoring case. SHOW
     * rows match the channel ref against each section's ref. ORIGINAL rows match the news item's
     * custom attribute against each section's custom attribute. The loop does not stop at a match,
     * so if two sections match, the last one wins. With no match, or any other type, urlString
     * stays empty and the fallback drawable is shown.
     */
    private void loadBackground(TopOriginalShowModel model) {
        ArrayList<Section> originalAndShowSections =
                WebConfigurationManager.getInstance().getMainConfig().getUserPreferredOriginalAndShowList(mContext);

        if (mContext != null && model != null && originalAndShowSections != null) {
            String urlString = "";
            if (model.getType() == TopOriginalShowRecyclerViewType.SHOW) {
                String sectionRef = model.getChannelRef();
                for (Section channel : originalAndShowSections) {
                    if (channel != null && channel.getRef() != null
                            && channel.getRef().equalsIgnoreCase(sectionRef)) {
                        // This is a Section we care about - set the header properly
                        urlString = channel.getBgImageUrl();
                    }
                }
            } else if (model.getType() == TopOriginalShowRecyclerViewType.ORIGINAL) {
                NewsItem newsItem = model.getNewsItem();
                if (newsItem != null) {
                    String originalCustomAttribute = newsItem.getCustomAttribute();
                    for (Section channel : originalAndShowSections) {
                        if (channel != null && channel.getCustomAttribute() != null
                                && channel.getCustomAttribute().equalsIgnoreCase(originalCustomAttribute)) {
                            // This is a Section we care about - set the header properly
                            urlString = channel.getBgImageUrl();
                        }
                    }
                }
            }

            // Load the background image
            loadImageIntoView(backgroundHeaderImageView, urlString, ImageView.ScaleType.FIT_XY, true);
        }
    }

    /**
     * Uses the same section matching as loadBackground. A matching SHOW section has its thumbnail
     * loaded into the logo view, with the scale type left unchanged. A matching ORIGINAL gets no
     * logo image, only top padding. With no match nothing changes.
     */
    private void loadLogo(TopOriginalShowModel model) {
        ArrayList<Section> originalAndShowSections =
                WebConfigurationManager.getInstance().getMainConfig().getUserPreferredOriginalAndShowList(mContext);
        if (mContext != null && model != null && originalAndShowSections != null) {
            if (model.getType() == TopOriginalShowRecyclerViewType.SHOW) {
                String sectionRef = model.getChannelRef();
                for (Section channel : originalAndShowSections) {
                    if (channel != null && channel.getRef() != null
                            && channel.getRef().equalsIgnoreCase(sectionRef)) {
                        // This is a Section we care about - set the logo properly
                        String urlString = channel.getThumbnail();

                        // Load the logo image
                        loadImageIntoView(logoImageView, urlString, null, false);
                    }
                }
            } else if (model.getType() == TopOriginalShowRecyclerViewType.ORIGINAL) {
                NewsItem newsItem = model.getNewsItem();
                if (newsItem != null) {
                    String originalCustomAttribute = newsItem.getCustomAttribute();
                    for (Section channel : originalAndShowSections) {
                        if (channel != null && channel.getCustomAttribute() != null
                                && channel.getCustomAttribute().equalsIgnoreCase(originalCustomAttribute)) {
                            int paddingPx = (int) (ORIGINAL_NO_LOGO_PADDING
                                    * mContext.getResources().getDisplayMetrics().density);

                            logoImageView.setPadding(0, paddingPx, 0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * The duration overlay shows only for Video items. Other items get GONE, so the overlay also
     * takes no space.
     */
    private void setupVideoIconOverlay(NewsItem newsItem) {
        if (newsItem instanceof Video) {
            videoIconOverlay.setVisibility(View.VISIBLE);
        } else {
            videoIconOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Shared loader for background and logo. Background loads show a placeholder while fetching;
     * logo loads show none. A null scaleType leaves the view's current scale type. An empty or
     * null URL cancels any pending load on the view, then sets the fallback drawable stretched
     * with FIT_XY.
     */
    private void loadImageIntoView(ImageView view,
                                   String url,
                                   ImageView.ScaleType scaleType,
                                   boolean isBackground) {

        // Load the image
        if (!StringUtils.isEmptyOrNull(url)) {
            if (isBackground) {
                // Load the image as a background
                Picasso.with(mContext).load(url)
                        .placeholder(R.drawable.ic_imageplaceholder_lg)
                        .into(view);
            } else {
                // Load the image as a logo
                Picasso.with(mContext).load(url)
                        .into(view);
            }
            if (scaleType != null) {
                view.setScaleType(scaleType);
            }
        } else {
            Picasso.with(mContext).cancelRequest(view);
            view.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
