/*
 * Shows the first news item of a module as one large card: title, subtitle with a read-more
 * toggle, relative publish date, a two-digit grouping number, a type icon and a hero image. The
 * constructor binds the views, and onBind picks item zero and hands it to populateContent, which
 * fills each view and wires clicks to the base class's default item listener. setPosition stores
 * the position that populateContent later passes to the read-more listener, so only a call made
 * before onBind reaches that listener.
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
import com.abc.abcnews.ui.listen.ReadMoreExpandedRunnable;
import com.abc.abcnews.ui.modules.ReadLessCallback;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TheLatestMainViewHolder extends BaseModuleViewHolder<TheLatestMainViewHolder> {

    /**
     * Line limit handed to ReadMoreExpandedRunnable for the subtitle.
     */
    public static final int MAX_DESCRIPTION_LINES = 3;

    @Bind(R.id.the_latest_container) RelativeLayout container;
    @Bind(R.id.the_latest_image) public ImageView mainImageView;
    @Bind(R.id.the_latest_image_icon) ImageView iconView;
    @Bind(R.id.the_latest_title) TextView titleView;
    @Bind(R.id.the_latest_subtitle) TextView subTitleView;
    @Bind(R.id.the_latest_pub_date) TextView publishView;
    @Bind(R.id.the_latest_image_click) View imageClick;
    @Bind(R.id.the_latest_circle) TextView circleView;
    @Bind(R.id.the_latest_read_more) TextView readMore;
    private ReadLessCallback mReadLessCallback;

    /**
     * Stays -1 until setPosition is called, and is passed as is to the read-more listener.
     */
    private int mPosition;

    public TheLatestMainViewHolder(Context context, View view, List<Module> moduleList, Section section, ReadLessCallback readLessCallback) {
        super(context, view, moduleList, section);

        this.mReadLessCallback = readLessCallback;
        mPosition = -1;
        // Fills the @Bind fields from the item view; until this returns they are null.
        ButterKnife.bind(this, view);
    }

    /**
     * Does nothing unless both arguments are non-null, which leaves the card's views as they were.
     */
    private void populateContent(Module module, NewsItem newsItem) {
        if (newsItem != null && module != null) {
            String title = newsItem.getTitle();
            String subTitle = newsItem.getSubTitle();
            long pubTimestamp = newsItem.getPubTimestamp();
            String imageUrl = newsItem.getImageUrl(Image.ImageType.DETAIL);

            titleView.setText(title);
            subTitleView.setText(subTitle);
            // Hidden here and labelled from the module's saved expanded state; whether it is shown
            // again is left to the layout listener added next.
            readMore.setVisibility(View.GONE);

            readMore.setText(module.getReadMoreState().getIsExpanded() ? R.string.read_less : R.string.read_more);

            subTitleView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ReadMoreExpandedRunnable(module.getReadMoreState(),
                            subTitleView,
                            readMore,
                            MAX_DESCRIPTION_LINES,
                            false,
                            mPosition,
                            mReadLessCallback));

            publishView.setText(NewsItemUtil.relativeDate(pubTimestamp, mContext, false));
            // Zero-pads to at least two digits: 7 becomes "07", 12 stays "12", and 123 is printed
            // whole.
            circleView.setText(String.format("%02d", module.getInnerGroupingNumber()));

            setupIcon(newsItem);
            setupImageBackground(imageUrl);
            setupFollowSaveBar(mContext, this, newsItem);
            setupOnClick(newsItem);

            // The container is made visible only after every view is filled.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slideshow is tested before Video. Any other item type clears the drawable (resource 0) and
     * removes the icon from the layout.
     */
    private void setupIcon(NewsItem newsItem) {
        if (newsItem instanceof Slideshow) {
            iconView.setImageResource(R.drawable.icon_module_slideshow);
            iconView.setVisibility(View.VISIBLE);
        } else if (newsItem instanceof Video) {
            iconView.setImageResource(R.drawable.icon_module_video);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageResource(0);
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null url shows a local placeholder stretched with FIT_XY. Otherwise Picasso
     * loads the url with a placeholder shown while loading, and the image is center-cropped.
     */
    private void setupImageBackground(String url) {
        if (!StringUtils.isEmptyOrNull(url)) {
            Picasso.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.ic_imageplaceholder_lg)
                    .into(mainImageView);
            mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Cancels any load still pending for this ImageView, so an earlier url cannot finish
            // later and replace the placeholder when the holder is reused.
            Picasso.with(mContext).cancelRequest(mainImageView);
            mainImageView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Both the card and the image click area open the same item through the base class's default
     * listener.
     */
    private void setupOnClick(NewsItem newsItem) {
        container.setOnClickListener(getDefaultItemOnClickListener(mSection, newsItem));
        imageClick.setOnClickListener(getDefaultItemOnClickListener(mSection, newsItem));
    }

    public View getOnClickView() {
        return container;
    }

    /**
     * Only the first news item is shown. A null module, a null list or an empty list leaves the
     * views unchanged.
     */
    @Override
    public void onBind(Module module) {
        if (module != null && module.getNewsItems() != null) {
            List<NewsItem> newsItemList = module.getNewsItems();
            if (newsItemList.size() > 0) {
                populateContent(module, newsItemList.get(0));
            }
        }
    }

    public void setPosition(int newPos) {
        mPosition = newPos;
    }
}
