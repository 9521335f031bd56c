/*
 * Shows up to three weekend playlist rows, each pairing a news item with the playlist channel at
 * the same index and an optional thumbnail url at that index. onBind walks indexes 0 to 2 and
 * calls populateItemView with that row's bound views. A row with both an item and a channel is
 * filled and made clickable, and any other row is hidden. A tap posts a WeekendPlaylistClickEvent
 * on the shared RxEventBus carrying the channel's playlist url, the row's ImageView and its
 * thumbnail url. Thumbnail urls come from the constructor or setPlaylistThumbnailUrlList and are
 * read on each bind.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.WeekendPlaylistChannel;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.WeekendPlaylistClickEvent;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WeekendPlaylistViewHolder extends BaseModuleViewHolder<WeekendPlaylistViewHolder> {

    @Bind(R.id.daypart_weekend_playlist_parent_container) public RelativeLayout container;

    @Bind(R.id.daypart_weekend_playlist_item_container_1) public LinearLayout itemContainerOne;
    @Bind(R.id.daypart_weekend_playlist_item_container_2) public LinearLayout itemContainerTwo;
    @Bind(R.id.daypart_weekend_playlist_item_container_3) public LinearLayout itemContainerThree;

    @Bind(R.id.daypart_weekend_playlist_image_1) public ImageView itemImageOne;
    @Bind(R.id.daypart_weekend_playlist_image_2) public ImageView itemImageTwo;
    @Bind(R.id.daypart_weekend_playlist_image_3) public ImageView itemImageThree;
    @Bind(R.id.daypart_weekend_playlist_image_overlay_1) public ImageView itemImageIconOverlayOne;
    @Bind(R.id.daypart_weekend_playlist_image_overlay_2) public ImageView itemImageIconOverlayTwo;
    @Bind(R.id.daypart_weekend_playlist_image_overlay_3) public ImageView itemImageIconOverlayThree;

    @Bind(R.id.daypart_weekend_playlist_title_1) public TextView itemTitleOne;
    @Bind(R.id.daypart_weekend_playlist_title_2) public TextView itemTitleTwo;
    @Bind(R.id.daypart_weekend_playlist_title_3) public TextView itemTitleThree;

    @Bind(R.id.daypart_weekend_playlist_item_divider_1) public View itemDividerOne;
    @Bind(R.id.daypart_weekend_playlist_item_divider_2) public View itemDividerTwo;
    @Bind(R.id.daypart_weekend_playlist_item_divider_3) public View itemDividerThree;

    /**
     * Starts empty and is replaced, never set to null, by the constructor or the setter; a null
     * argument keeps the current list.
     */
    private ArrayList<String> mPlaylistThumbnailUrlList = new ArrayList<>();

    public WeekendPlaylistViewHolder(Context context, View view, List<Module> moduleList, ArrayList<String> playlistThumbnails, Section section) {
        super(context, view, moduleList, section);

        if (playlistThumbnails != null) {
            mPlaylistThumbnailUrlList = playlistThumbnails;
        }

        ButterKnife.bind(this, view);
    }

    /**
     * Captures the channel, image and thumbnail at bind time, so a tap reports the values from the
     * last populateItemView call for that row.
     */
    private View.OnClickListener getWeekendPlayItemOnClick(final WeekendPlaylistChannel playlistChannel, final ImageView itemImage, final String thumbnailImage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts an event; what happens on the tap is left to whoever subscribes to
                // the bus.
                if (mContext != null && playlistChannel != null) {
                    RxEventBus eventBus = RxEventBus.getInstance();
                    eventBus.postEvent(new WeekendPlaylistClickEvent(playlistChannel.playlistUrl, itemImage, thumbnailImage));
                }
            }
        };
    }

    /**
     * A row needs both a news item and a channel. If either is null, the container and divider are
     * hidden, while the image, overlay and title keep whatever they showed before.
     */
    private void populateItemView(NewsItem item, WeekendPlaylistChannel playlistChannel, LinearLayout itemContainer, ImageView itemImage, ImageView itemIconOverlay, TextView itemTitle, View itemDivider, String thumbnailImage) {
        if (item != null && playlistChannel != null) {

            setupWeekendPlaylistThumbnail(itemImage, thumbnailImage);
            setImageIconOverlay(itemIconOverlay);
            itemTitle.setText(item.getTitle());
            itemDivider.setVisibility(View.VISIBLE);
            // A new listener replaces the previous one on each bind, so a reused row does not keep
            // the earlier channel.
            itemContainer.setOnClickListener(getWeekendPlayItemOnClick(playlistChannel, itemImage, thumbnailImage));
            itemContainer.setVisibility(View.VISIBLE);
        } else {
            itemContainer.setVisibility(View.GONE);
            itemDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Every visible row gets the same video icon, whatever the item's type.
     */
    private void setImageIconOverlay(ImageView itemIconOverlay) {
        itemIconOverlay.setImageResource(R.drawable.icon_module_video);
        itemIconOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or null url shows the local placeholder stretched with FIT_XY. Otherwise Picasso
     * loads the url center-cropped, with a placeholder shown while loading.
     */
    private void setupWeekendPlaylistThumbnail(ImageView itemImage, String thumbnailUrl) {
        if (itemImage != null) {
            if (StringUtils.isEmptyOrNull(thumbnailUrl)) {
                itemImage.setImageResource(R.drawable.widget_imgplaceholder_lrg);
                itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(mContext)
                        .load(thumbnailUrl)
                        .placeholder(R.drawable.ic_imageplaceholder_lg)
                        .into(itemImage);
            }
        }
    }

    @Override
    public void onBind(Module module) {
        // Both lists are read at indexes 0 to 2; a missing entry hides its row.
        if (module != null && module.getNewsItems() != null && module.getWeekendPlaylistChannelList() != null) {
            List<NewsItem> newsItemList = module.getNewsItems();
            List<WeekendPlaylistChannel> weekendPlaylistChannelList = module.getWeekendPlaylistChannelList();

            if (newsItemList != null && weekendPlaylistChannelList != null) {

                // The row count is fixed at three to match the three bound rows.
                for (int i = 0; i < 3; i++) {
                    String thumbnailImage = null;

                    // The index is checked against the list size, so with two urls the third row
                    // gets null and falls back to the placeholder.
                    if (mPlaylistThumbnailUrlList != null && i < mPlaylistThumbnailUrlList.size()) {
                        thumbnailImage = mPlaylistThumbnailUrlList.get(i);
                    }

                    // Each case reads index i from both lists. For example, three news items but
                    // two channels fill rows one and two and hide row three.
                    switch (i) {
                        case 0:
                            populateItemView(newsItemList.size() > 0 ? newsItemList.get(0) : null, weekendPlaylistChannelList.size() > 0 ? weekendPlaylistChannelList.get(0) : null, itemContainerOne, itemImageOne, itemImageIconOverlayOne, itemTitleOne, itemDividerOne, thumbnailImage);
                            break;
                        case 1:
                            populateItemView(newsItemList.size() > 1 ? newsItemList.get(1) : null, weekendPlaylistChannelList.size() > 1 ? weekendPlaylistChannelList.get(1) : null, itemContainerTwo, itemImageTwo, itemImageIconOverlayTwo, itemTitleTwo, itemDividerTwo, thumbnailImage);
                            break;
                        case 2:
                            populateItemView(newsItemList.size() > 2 ? newsItemList.get(2) : null, weekendPlaylistChannelList.size() > 2 ? weekendPlaylistChannelList.get(2) : null, itemContainerThree, itemImageThree, itemImageIconOverlayThree, itemTitleThree, itemDividerThree, thumbnailImage);
                            break;
                    }
                }
            }
        }
    }

    /**
     * A null argument is ignored. The new list takes effect on the next onBind, since rows already
     * shown are not redrawn here.
     */
    public void setPlaylistThumbnailUrlList(ArrayList<String> mPlaylistThumbnailUrlList) {
        if (mPlaylistThumbnailUrlList != null) {
            this.mPlaylistThumbnailUrlList = mPlaylistThumbnailUrlList;
        }
    }
}
