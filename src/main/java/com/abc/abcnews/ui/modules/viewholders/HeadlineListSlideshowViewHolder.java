/*
 * Renders a module row whose first news item is a slideshow: a horizontal image strip plus
 * headline, timestamp, hashtag and photo count. onBind records that slideshow's guid. If the
 * guid-to-slideshow map lacks it, the row shows a progress view; otherwise the row is filled at
 * once. setSlideshowMap later supplies a map and fills the row if a guid was recorded.
 * populateSlideshowView builds the strip adapter and the texts and installs a listener that opens
 * the slideshow screen at its first image. onDestroy drops the context and unbinds the views.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.HeadlineListSlideshowRecyclerViewAdapter;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.SlideshowViewingActivity;
import com.abc.abcnews.ui.modules.SlideshowItemDecorator;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.views.AbcTextView;

import java.util.List;

public class HeadlineListSlideshowViewHolder extends BaseModuleViewHolder<HeadlineListSlideshowViewHolder> {

    /**
     * Raw pixel spacing given to the item decorator between strip images; it is not scaled by
     * screen density.
     */
    public static final int RECYCLER_VIEW_DIVIDER_PADDING_PX = 30;

    /**
     * Keyed by slideshow guid. It starts empty so that lookups before any map arrives return null,
     * and a map passed in is held by reference.
     */
    private LongSparseArray<Slideshow> mSlideshows;
    private HeadlineListSlideshowRecyclerViewAdapter mHeadlineListSlideshowRecyclerViewAdapter;

    private Context mContext;
    private Slideshow mSlideshow;

    /**
     * Stays 0 until onBind sees a slideshow, and setSlideshowMap treats a value of 0 or less as
     * nothing to populate yet.
     */
    private long mSlideshowGuid;

    @Bind(R.id.headline_list_slideshow_recycler_view)
    RecyclerView headlineListSlideshowRecyclerView;

    @Bind(R.id.headline_list_slideshow_item_headline)
    AbcTextView headlineListSlideshowHeadline;

    @Bind(R.id.headline_list_slideshow_item_photo_count)
    AbcTextView headlineListSlideshowPhotoCount;

    @Bind(R.id.headline_list_slideshow_item_timestamp)
    AbcTextView headlineListSlideshowTimestamp;

    @Bind(R.id.save_follow_bar_hashtag_button)
    AbcTextView saveFollowBarHashtagTextView;

    @Bind(R.id.headline_list_slideshow_text_fields)
    RelativeLayout headlineListSlideshowTextFieldContainer;

    @Bind(R.id.headline_list_slideshow_on_click)
    View headlineListSlideshowOnClick;

    @Bind(R.id.headline_list_slideshow_progress_view)
    RelativeLayout slideshowProgressBar;

    public HeadlineListSlideshowViewHolder(Context context, View itemView, List<Module> modules, LongSparseArray<Slideshow> slideshowMap, Section section) {
        super(context, itemView, modules, section);
        mSection = section;

        // Begins with an empty map and replaces it only when the caller supplies a non-null one.
        mSlideshows = new LongSparseArray<>();
        mContext = context;

        if (slideshowMap != null) {
            mSlideshows = slideshowMap;
        }

        ButterKnife.bind(this, itemView);
        // Horizontal, non-reversed layout, so the strip scrolls sideways in item order.
        headlineListSlideshowRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        headlineListSlideshowRecyclerView.addItemDecoration(new SlideshowItemDecorator(RECYCLER_VIEW_DIVIDER_PADDING_PX));
    }

    @Override
    public void onDestroy() {
        mContext = null;

        if (mSlideshow != null) {
            // clear() empties the map object itself, which is the caller's map whenever one was
            // supplied.
            mSlideshows.clear();
            mSlideshow = null;
        }

        ButterKnife.unbind(this);
    }

    @Override
    public void onBind(Module module) {
        // Only the first news item is inspected. A row whose first item is not a Slideshow is left
        // untouched.
        if (module != null && module.getNewsItems() != null) {
            List<NewsItem> newsItems = module.getNewsItems();
            if (newsItems.size() > 0 && newsItems.get(0) instanceof Slideshow) {
                mSlideshowGuid = newsItems.get(0).getGuidLong();

                // For example, if guid 42 is missing from the map, the progress view shows. A
                // later setSlideshowMap with a map holding 42 then runs populateSlideshowView,
                // which hides it.
                if (mSlideshows.get(mSlideshowGuid) == null) {
                    this.slideshowProgressBar.setVisibility(View.VISIBLE);
                } else {
                    populateSlideshowView();
                }
            }
        }
    }

    /**
     * A null map is ignored and the current map is kept.
     */
    public void setSlideshowMap(LongSparseArray<Slideshow> slideshowMap) {
        if (slideshowMap != null) {
            mSlideshows = slideshowMap;
            if (mSlideshowGuid > 0) {
                populateSlideshowView();
            }
        }
    }

    /**
     * When the context is gone or the guid has no slideshow, the views are not updated. The click
     * and follow-bar setup still run with the possibly null slideshow, and setupOnClick skips
     * null.
     */
    public void populateSlideshowView() {
        mSlideshow = mSlideshows.get(mSlideshowGuid);

        if (mContext != null && mSlideshow != null) {
            slideshowProgressBar.setVisibility(View.GONE);
            // A new adapter is built on every population, replacing whatever the strip showed
            // before.
            mHeadlineListSlideshowRecyclerViewAdapter = new HeadlineListSlideshowRecyclerViewAdapter(mContext, mSlideshow, mSection.getRef());
            headlineListSlideshowRecyclerView.setAdapter(mHeadlineListSlideshowRecyclerViewAdapter);
            headlineListSlideshowHeadline.setText(mSlideshow.getTitle());
            headlineListSlideshowTimestamp.setText(NewsItemUtil.relativeDate(mSlideshow.getPubTimestamp(), mContext, false));
            saveFollowBarHashtagTextView.setText(mSlideshow.getCustomAttribute());
            // The count is the number of image items followed by a string-resource suffix, for
            // example 12 images gives "12" plus that suffix.
            headlineListSlideshowPhotoCount.setText(String.format("%s%s", mSlideshow.getImageItemList().size(), mContext.getResources().getString(R.string.headline_list_slideshow_photo_count_post_fix)));
        }

        setupOnClick(mSlideshow);
        setupFollowSaveBar(mContext, this, mSlideshow);
    }

    /**
     * The cast requires a Slideshow, and the only caller passes mSlideshow.
     */
    private void setupOnClick(NewsItem newsItem) {
        if (newsItem != null) {
            headlineListSlideshowOnClick.setOnClickListener(new SlideshowOnClickListener(mContext, (Slideshow) newsItem, mSection));
        }
    }

    /**
     * Being static, the listener holds no reference to the holder. It keeps the context, slideshow
     * and section that were current at setup.
     */
    private static class SlideshowOnClickListener implements View.OnClickListener {
        private Context mContext;
        private Slideshow mSlideshow;
        private Section mSection;

        public SlideshowOnClickListener(Context context, Slideshow slideshow, Section section) {
            mContext = context;
            mSlideshow = slideshow;
            mSection = section;
        }

        @Override
        public void onClick(View v) {
            if (mContext != null && mSlideshow != null) {
                Intent modalIntent = new Intent(mContext, SlideshowViewingActivity.class);
                // Opens at index 0, the first image, unlike a tap on a single strip image, which
                // passes that image's position.
                modalIntent.putExtra("extraPosition", 0);
                modalIntent.putExtra("extraSlideshowGuid", mSlideshow.getNewsItemGuid());
                modalIntent.putExtra("extra_ref", mSection.getRef());
                if (mContext != null) {
                    mContext.startActivity(modalIntent);
                }
            }
        }
    }
}
