/*
 * Shows the first news item of a module in the morning main layout: title, formatted publish date,
 * an optional type icon, a background image loaded with Picasso, the follow/save bar and click
 * handling. onBind picks the item and populateContent runs the setup helpers in order, revealing
 * the container only after the other views have been filled. Each bind rewrites the item-specific
 * views from the item, so nothing from a previous item is carried over when the holder is reused.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

@Deprecated
public class DaypartMorningMainViewHolder extends BaseModuleViewHolder<DaypartMorningMainViewHolder> {

    @Bind(R.id.daypart_morning_main_container) RelativeLayout container;
    @Bind(R.id.daypart_morning_main_image_container) RelativeLayout imageContainer;
    @Bind(R.id.daypart_morning_main_image) ImageView mainImageView;
    @Bind(R.id.daypart_morning_main_image_icon) ImageView iconView;
    @Bind(R.id.daypart_morning_main_title) TextView titleView;
    @Bind(R.id.daypart_morning_main_pub_date) TextView publishView;
    @Bind(R.id.daypart_morning_main_onclick) View onClickView;

    public DaypartMorningMainViewHolder(Context context, View view, List<Module> modules, Section section) {
        super(context, view, modules, section);
        ButterKnife.bind(this, view);
    }

    /**
     * A null item skips every update; otherwise the title, date, icon, image and listeners are all
     * set from this item.
     */
    private void populateContent(NewsItem newsItem) {
        if (newsItem != null) {
            String title = newsItem.getTitle();
            long timestamp = newsItem.getPubTimestamp();
            String backgroundImageUrl = newsItem.getImageUrl(Image.ImageType.DETAIL);

            titleView.setText(title);
            publishView.setText(NewsItemUtil.relativeDate(timestamp, mContext, false));
            setupIcon(newsItem);
            setupImageBackground(backgroundImageUrl);
            setupFollowSaveBar(mContext, this, newsItem);
            setupOnClick(newsItem);

            // Made visible last so the container appears only once its children are filled.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slideshow is tested before Video. An item matching neither gets resource 0, which clears the
     * drawable, and is set to GONE so it takes no layout space.
     */
    private void setupIcon(NewsItem newsItem){
        if (newsItem instanceof Slideshow) {
            iconView.setImageResource(R.drawable.icon_module_slideshow);
            iconView.setVisibility(View.VISIBLE);
        }
        else if (newsItem instanceof Video) {
            iconView.setImageResource(R.drawable.icon_module_video);
            iconView.setVisibility(View.VISIBLE);
        }
        else {
            iconView.setImageResource(0);
            iconView.setVisibility(View.GONE);
        }
    }

    private void setupImageBackground(String imageUrl){
        if (!StringUtils.isEmptyOrNull(imageUrl)) {
            Picasso.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.ic_imageplaceholder_lg)
                .into(mainImageView);
            // CENTER_CROP fills the view with the loaded picture and crops the overflow, while the
            // fallback placeholder below is stretched with FIT_XY instead.
            mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Cancelling the pending Picasso request matters when the holder is reused. Without
            // it, a load started for an earlier item could finish later and replace the
            // placeholder set next.
            Picasso.with(mContext).cancelRequest(mainImageView);
            mainImageView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Each view gets its own listener from getDefaultItemOnClickListener, both built from the same
     * section and item, so tapping the image area or the click overlay behaves alike.
     */
    private void setupOnClick(NewsItem newsItem){
        onClickView.setOnClickListener(getDefaultItemOnClickListener(mSection, newsItem));
        imageContainer.setOnClickListener(getDefaultItemOnClickListener(mSection, newsItem));
    }

    @Override
    public void onBind(Module dataModule) {
        // Only the first item is shown. A null module, null list or empty list leaves the views
        // untouched.
        if (dataModule != null && dataModule.getNewsItems() != null) {
            List<NewsItem> newsItems = dataModule.getNewsItems();
            if (newsItems.size() > 0) {
                populateContent(newsItems.get(0));
            }
        }
    }
}
