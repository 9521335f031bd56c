/*
 * Renders a module as a full-width cinematic card: the first news item fills a resized background
 * image with its title, date, credit and follow/save bar, and up to two more items appear as
 * related title rows. onBind first hides the related rows, then fills whichever slots the list
 * size allows. Each filled view gets a click listener that opens either the related-items video
 * playlist for Video items or the inherited default destination.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CinematicViewHolder extends BaseModuleViewHolder<CinematicViewHolder> {

    /**
     * The screen width is divided by this value, so the card comes out taller than wide. For
     * example, 1080 / 0.7994791667 is about 1350.9, and the int cast gives 1350 px.
     */
    private static final double HEIGHT_RATIO_FOR_CINEMATIC_IMAGE_BG = 0.7994791667;

    @Bind(R.id.cinematic_container)
    public RelativeLayout container;

    @Bind(R.id.cinematic_background_image)
    public ImageView backgroundView;

    @Bind(R.id.cinematic_title)
    public TextView titleView;

    @Bind(R.id.cinematic_pub_date)
    public TextView publishView;

    @Bind(R.id.cinematic_related_divider)
    public View relatedDivider;

    @Bind(R.id.cinematic_related_container_one)
    public LinearLayout relatedItemContainerOne;

    @Bind(R.id.cinematic_related_title_one)
    public AbcTextView relatedItemTitleOne;

    @Bind(R.id.cinematic_related_container_two)
    public LinearLayout relatedItemContainerTwo;

    @Bind(R.id.cinematic_related_title_two)
    public AbcTextView relatedItemTitleTwo;

    @Bind(R.id.cinematic_main_onclick)
    public View mainOnClickView;

    @Bind(R.id.cinematic_image_credit)
    public AbcTextView imageCredit;

    /**
     * The fields are bound only after the base constructor has run, so nothing in super can use
     * them.
     */
    public CinematicViewHolder(Context context, View itemView, List<Module> modulesList, Section section) {
        super(context, itemView, modulesList, section);
        ButterKnife.bind(this, itemView);
    }

    /**
     * The listener captures the item when it is created. On click it opens the playlist in
     * related-items mode, keyed by the item's long guid and passing the item itself.
     */
    private View.OnClickListener getVideoNewsItemOnClickListener(final NewsItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlaylistActivity.startActivity(mContext,
                        VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS,
                        item.getGuidLong(),
                        null,
                        null,
                        0,
                        null,
                        false,
                        "",
                        false,
                        item);
            }
        };
    }

    /**
     * A null item leaves every main view untouched, including the container's visibility.
     */
    private void populateMainCinematicView(NewsItem newsItem) {

        if (newsItem != null) {
            // Change size of relative container for main view
            resizeContainerHeight();

            String title = newsItem.getTitle();
            String imgUrl = newsItem.getImageUrl(Image.ImageType.VERTICAL);
            long timestamp = newsItem.getPubTimestamp();

            // Setup text
            titleView.setText(title);
            publishView.setText(NewsItemUtil.relativeDate(timestamp, mContext, false));

            // Setup onclick listener
            if (newsItem instanceof Video) {
                // Every bind replaces the listener, so a recycled holder never opens the previous
                // item.
                mainOnClickView.setOnClickListener(getVideoNewsItemOnClickListener(newsItem));
            } else {
                mainOnClickView.setOnClickListener(getDefaultItemOnClickListener(mSection, newsItem));
            }

            // Adjust background image
            setupImageBackground(imgUrl);

            // Add image credit
            imageCredit.setText(newsItem.getImageCredit());

            // Setup follow and/or save
            setupFollowSaveBar(mContext, this, newsItem);

            // Make sure view is shown!
            container.setVisibility(View.VISIBLE);

        }
    }


    /**
     * The titleView parameter hides the field of the same name, so the caller chooses which row is
     * filled.
     */
    private void populateRelatedCinematicNewsItem(View containerView, TextView titleView, NewsItem newsItem) {
        if (newsItem != null) {

            // Setup text
            titleView.setText(newsItem.getTitle());

            // Setup on click listener
            if (newsItem instanceof Video) {
                containerView.setOnClickListener(getVideoNewsItemOnClickListener(newsItem));
            } else {
                containerView.setOnClickListener(getDefaultItemOnClickListener(mSection, newsItem));
            }

            // Make sure view is shown!
            containerView.setVisibility(View.VISIBLE);
        }
    }

    private void resizeContainerHeight() {
        // Without a context or a bound container the height is simply left as the layout gave it.
        if (mContext != null && container != null) {
            // Set height dynamically using screen width and predefined height-to-screen-width ratio
            int heightOfContainer = (int) (mContext.getResources().getDisplayMetrics().widthPixels / HEIGHT_RATIO_FOR_CINEMATIC_IMAGE_BG);

            // Change height of container
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) container.getLayoutParams();
            // The cast only holds while container's layout params are RecyclerView.LayoutParams,
            // which means it is laid out directly by the RecyclerView.
            layoutParams.height = heightOfContainer;
            // The changed params must be set again to take effect on the next layout pass.
            container.setLayoutParams(layoutParams);
        }
    }

    private void setupImageBackground(String imageUrl) {
        // Reset the backgroundView if there is no imageUrl
        if(!StringUtils.isEmptyOrNull(imageUrl)){
            Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.ic_imageplaceholder_lg).into(backgroundView);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Cancelling any pending load keeps an earlier request for this recycled view from
            // replacing the placeholder later.
            Picasso.with(mContext).cancelRequest(backgroundView);
            backgroundView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            // FIT_XY stretches the placeholder over the whole area, whereas loaded photos use
            // CENTER_CROP.
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onBind(Module module) {
        if (module != null && module.getNewsItems() != null) {

            List<NewsItem> newsItems = module.getNewsItems();

            // Hide related item views until they are populated
            relatedItemContainerOne.setVisibility(View.GONE);
            // Both rows start hidden, so a recycled holder never shows rows from its previous
            // module. Only rows that get an item are shown again.
            relatedItemContainerTwo.setVisibility(View.GONE);

            // An empty list changes nothing beyond hiding the rows. One item shows the main card
            // with an invisible divider, two add row one, and three or more fill both rows. Items
            // past index 2 are ignored.
            if (newsItems.size() > 0) {

                populateMainCinematicView(newsItems.get(0));

                if (newsItems.size() > 1) {

                    relatedDivider.setVisibility(View.VISIBLE);

                    populateRelatedCinematicNewsItem(relatedItemContainerOne, relatedItemTitleOne, newsItems.get(1));

                    if (newsItems.size() > 2) {
                        populateRelatedCinematicNewsItem(relatedItemContainerTwo, relatedItemTitleTwo, newsItems.get(2));
                    }
                }
                else {
                    // INVISIBLE rather than GONE keeps the divider's space in the layout.
                    relatedDivider.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
}
