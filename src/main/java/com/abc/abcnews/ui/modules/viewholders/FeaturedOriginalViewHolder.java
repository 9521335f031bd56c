/*
 * Shows the first news item of a module as a featured show card: a background, a logo and a show
 * name taken from the matching section, plus a detail thumbnail, a video badge and the item title.
 * A section matches when its custom attribute equals the item's, ignoring case, among those
 * returned by getUserPreferredOriginalAndShowList. onBind stores the item in
 * mFeaturedOriginalNewsItem, which every loader then reads, and populateFeaturedOriginalView runs
 * the loaders once per bind. Images load through Picasso. An empty URL cancels any pending request
 * for that view and shows a local placeholder with FIT_XY. Each of the three section lookups
 * fetches the section list again from WebConfigurationManager.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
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
import com.abc.abcnews.model.Module;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FeaturedOriginalViewHolder extends BaseModuleViewHolder<FeaturedOriginalViewHolder>
{
    /**
     * Fixed label for moreTextView, set on every bind regardless of the item.
     */
    private static final String MORE_EPISODES = "MORE EPISODES";

    @Bind(R.id.top_original_background_image) ImageView backgroundHeaderImageView;
    @Bind(R.id.top_original_logo) ImageView logoImageView;
    @Bind(R.id.top_original_thumbnail) ImageView thumbnailView;
    @Bind(R.id.top_original_icon_overlay) TextView videoIconOverlay;
    @Bind(R.id.top_original_title) TextView titleTextView;
    @Bind(R.id.top_original_more) TextView moreTextView;
    @Bind(R.id.top_original_pub_date) TextView pubDateTextView;
    @Bind(R.id.top_original_original_name) TextView originalNameTextView;
    @Bind(R.id.top_original_on_click) View onClickView;

    /**
     * Set only by onBind, to the module's first item. Every loader reads it, so it must be set
     * before populateFeaturedOriginalView runs.
     */
    protected NewsItem mFeaturedOriginalNewsItem;

    /**
     * Captured once, in the constructor, before any bind changes the logo's scale type. A
     * placeholder switches the logo to FIT_XY, and this value lets a later successful load restore
     * the layout's setting.
     */
    private final ImageView.ScaleType mLogoScaleType;

    public FeaturedOriginalViewHolder(Context context, View itemView, List<Module> moduleList, Section section)
    {
        super(context, itemView, moduleList, section);
        ButterKnife.bind(this, itemView);
        // Runs after ButterKnife.bind, because logoImageView is null until the views are bound.
        mLogoScaleType = logoImageView.getScaleType();
    }

    /**
     * If no section matches, or the item is null, backgroundUrl stays empty, and loadImageIntoView
     * then shows the placeholder instead of keeping an older image.
     */
    private void loadBackground()
    {
        String backgroundUrl = "";
        ArrayList<Section> sectionList = WebConfigurationManager.getInstance().getMainConfig().getUserPreferredOriginalAndShowList(mContext);

        if (mContext != null && sectionList != null)
        {
            if (mFeaturedOriginalNewsItem != null)
            {
                String customAttribute = mFeaturedOriginalNewsItem.getCustomAttribute();

                // The loop does not stop at a match, so when several sections share the attribute,
                // the last one in the list supplies the URL.
                for (Section section : sectionList)
                {
                    if (section != null && section.getCustomAttribute() != null && section.getCustomAttribute().equalsIgnoreCase(customAttribute))
                    {
                        backgroundUrl = section.getBgImageUrl();
                    }
                }
            }

            // Runs whenever a context and a list exist, even with no item, so the background is
            // always reset for this bind.
            loadImageIntoView(backgroundHeaderImageView, backgroundUrl, ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Picasso replaces any earlier request for the same view. If scaleType is null, the view keeps
     * its current scale type after a successful load.
     */
    private void loadImageIntoView(ImageView imageView, String url, ImageView.ScaleType scaleType)
    {
        if (!StringUtils.isEmptyOrNull(url))
        {
            Picasso.with(mContext).load(url).placeholder(R.drawable.ic_imageplaceholder_lg).into(imageView);

            if (scaleType != null)
                imageView.setScaleType(scaleType);
        }
        else
        {
            // Cancelling first stops an earlier request, still in flight for this reused view,
            // from later overwriting the placeholder.
            Picasso.with(mContext).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Called only from populateFeaturedOriginalView, which has already checked that
     * mFeaturedOriginalNewsItem is not null. As in loadBackground, the last matching section wins,
     * and no match leaves the URL empty, which shows the placeholder.
     */
    private void loadLogo()
    {
        String url = "";
        ArrayList<Section> sectionList = WebConfigurationManager.getInstance().getMainConfig().getUserPreferredOriginalAndShowList(mContext);

        if (mContext != null && sectionList != null)
        {
            String customAttribute = mFeaturedOriginalNewsItem.getCustomAttribute();

            for (Section section : sectionList)
            {
                if (section != null && section.getCustomAttribute() != null && section.getCustomAttribute().equalsIgnoreCase(customAttribute))
                {
                    url = section.getThumbnail();
                }
            }
        }

        // A loaded logo uses the scale type set in the layout.
        loadImageIntoView(logoImageView, url, mLogoScaleType);
    }

    /**
     * Uses the item's DETAIL image. A real image is cropped to fill the view with CENTER_CROP,
     * while the placeholder is stretched with FIT_XY.
     */
    private void loadThumbnailImage()
    {
        if (mContext != null)
        {
            String imageUrl = mFeaturedOriginalNewsItem.getImageUrl(Image.ImageType.DETAIL);

            if (StringUtils.isEmptyOrNull(imageUrl))
            {
                Picasso.with(mContext).cancelRequest(thumbnailView);
                thumbnailView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else
            {
                Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.ic_imageplaceholder_lg).into(thumbnailView);
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    /**
     * Does nothing when no item is set. The publish date is always hidden on this card, and the
     * click target opens the item through the base holder's default listener.
     */
    private void populateFeaturedOriginalView()
    {
        if (mFeaturedOriginalNewsItem != null)
        {
            loadLogo();
            loadBackground();
            loadThumbnailImage();
            setupVideoIconOverlay();
            moreTextView.setText(MORE_EPISODES);
            pubDateTextView.setVisibility(View.GONE);
            setOriginalNameTitle();
            titleTextView.setText(mFeaturedOriginalNewsItem.getTitle());

            onClickView.setOnClickListener(getDefaultItemOnClickListener(mSection, mFeaturedOriginalNewsItem));
        }
    }

    /**
     * Shows the matching section's title as the show name, or hides the view when that title is
     * empty. If no section matches, the view keeps whatever text and visibility it had before.
     */
    private void setOriginalNameTitle()
    {
        ArrayList<Section> sectionList = WebConfigurationManager.getInstance().getMainConfig().getUserPreferredOriginalAndShowList(mContext);

        if (sectionList != null && mFeaturedOriginalNewsItem != null)
        {
            String customAttribute = mFeaturedOriginalNewsItem.getCustomAttribute();

            for (Section section : sectionList)
            {
                if (section != null && section.getCustomAttribute() != null && section.getCustomAttribute().equalsIgnoreCase(customAttribute))
                {
                    if (StringUtils.isNonEmpty(section.getTitle()))
                    {
                        originalNameTextView.setText(section.getTitle());
                        originalNameTextView.setVisibility(View.VISIBLE);
                    }
                    else
                        originalNameTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The badge shows only for Video items. Any other item type, or a null item, hides it.
     */
    private void setupVideoIconOverlay()
    {
        if (!(mFeaturedOriginalNewsItem instanceof Video))
            videoIconOverlay.setVisibility(View.GONE);
        else
            videoIconOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first item of the module is used. A null module, a null list or an empty list
     * leaves the views showing their previous content.
     */
    @Override
    public void onBind(Module module)
    {
        if (module != null && module.getNewsItems() != null)
        {
            List<NewsItem> newsItems = module.getNewsItems();

            if (newsItems.size() > 0)
            {
                mFeaturedOriginalNewsItem = newsItems.get(0);
                populateFeaturedOriginalView();
            }
        }
    }
}
