/*
 * Renders the first news item of a featured module: title, formatted publish date, a caption from
 * the image credit, a video icon, a background image through Picasso, the follow/save bar, and a
 * divider shown only when the holder serves a general section. onBind stores the module, registers
 * it with setCurrentModule and passes the first item to populateFeaturedContentView, which runs
 * the setup helpers. The item and module sit in protected fields, and setupOnClick is protected,
 * so a subclass can read the same item after the bind and replace the click behaviour.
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
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeaturedContentViewHolder extends BaseModuleViewHolder<FeaturedContentViewHolder> {

    @Bind(R.id.featured_content_container) public RelativeLayout container;
    @Bind(R.id.featured_content_background_image) public ImageView backgroundView;
    @Bind(R.id.featured_content_type_icon) public ImageView iconView;
    @Bind(R.id.featured_content_title) public TextView titleView;
    @Bind(R.id.featured_content_pub_date) public TextView publishView;
    @Bind(R.id.featured_content_caption) public TextView captionView;
    @Bind(R.id.featured_content_onclick) public View onClickView;
    @Bind(R.id.feature_content_divider) public View divider;

    /**
     * Fixed at construction; true shows the divider, false hides it with GONE.
     */
    private boolean mIsUsedForGeneralSection;

    protected NewsItem featuredContentNewsItem;
    protected Module mFeaturedContentModule;

    public FeaturedContentViewHolder(Context context,
                                     View view,
                                     List<Module> modulesList,
                                     boolean isUsedForGeneralSection,
                                     Section parentSection)
    {
        super(context, view, modulesList, parentSection);

        mIsUsedForGeneralSection = isUsedForGeneralSection;

        //load butterknife bindings
        ButterKnife.bind(this, view);
    }

    private void populateFeaturedContentView(NewsItem featuredContentItem) {
        if (featuredContentItem != null) {
            String title = featuredContentItem.getTitle();
            long timestamp = featuredContentItem.getPubTimestamp();
            String captionText = featuredContentItem.getImageCredit();
            String backgroundImageUrl = featuredContentItem.getImageUrl(Image.ImageType.DETAIL);

            titleView.setText(title);
            publishView.setText(NewsItemUtil.relativeDate(timestamp, mContext, false));
            captionView.setText(captionText);

            // Called through the overridable setupOnClick, so a subclass's version installs its
            // listener instead of the one below.
            setupOnClick(featuredContentItem);

            //video icon or not
            setupIcon(featuredContentItem);

            setupImageBackground(backgroundImageUrl);
            setupFollowSaveBar(mContext, this, featuredContentItem);

            if (mIsUsedForGeneralSection) {
                divider.setVisibility(View.VISIBLE);
            }
            else {
                divider.setVisibility(View.GONE);
            }

            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only Video items get an icon. Other types get resource 0, which clears the image, and GONE,
     * so no space is reserved.
     */
    private void setupIcon(NewsItem newsItem){
        if (newsItem instanceof Video) {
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
            // The scale type is set before the request so the placeholder and the loaded image are
            // both drawn with CENTER_CROP.
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_imageplaceholder_lg)
                    .into(backgroundView);
        } else {
            // Cancels any Picasso load still pending for this view so a result meant for a
            // previous item cannot overwrite the placeholder.
            Picasso.with(mContext).cancelRequest(backgroundView);
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
        }
    }

    public View getOnClickView() {
        return onClickView;
    }

    //method called for binding of the VH
    @Override
    public void onBind(Module dataModule) {
        if (dataModule != null && dataModule.getNewsItems() != null) {
            // The module is stored even when its list is empty, while featuredContentNewsItem
            // changes only when at least one item exists.
            mFeaturedContentModule = dataModule;
            setCurrentModule(mFeaturedContentModule);
            List<NewsItem> newsItems = dataModule.getNewsItems();
            if (newsItems.size() > 0) {
                featuredContentNewsItem = newsItems.get(0);
                populateFeaturedContentView(featuredContentNewsItem);
            }
        }
    }

    protected void setupOnClick(NewsItem newsItem){
        // The default click builds its listener from the section, the item and backgroundView.
        // FeaturedContentVideoViewHolder overrides this method to open a video playlist instead.
        onClickView.setOnClickListener(getClickListener(mSection, newsItem, backgroundView));
    }
}
