/*
 * Builds each row from one entry of the slideshow's image list. A row gets the entry's small image
 * URL, its own position, the whole slideshow and the section ref. The list is set once, in the
 * constructor, and there is no method that replaces it.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.ui.modules.viewholders.HeadlineListSlideshowImageViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal image strip of a slideshow module: one small image per slideshow image, each
 * opening the slideshow viewer at its own position.
 */
public class HeadlineListSlideshowRecyclerViewAdapter extends RecyclerView.Adapter<HeadlineListSlideshowImageViewHolder> {

    private Context mContext;
    private Slideshow mSlideshow;
    private String mSectionRef;
    private List<ImageItem> mImageItems = new ArrayList<>();

    public HeadlineListSlideshowRecyclerViewAdapter(Context context, Slideshow slideshow, String sectionRef) {
        mContext = context;
        mSlideshow = slideshow;
        mSectionRef = sectionRef;
        // A null slideshow or a null image list keeps the empty list, so the strip shows no rows.
        // Otherwise the slideshow's own list is used rather than a copy, so later changes to that
        // list reach this adapter.
        if (slideshow != null && slideshow.getImageItemList() != null) {
            mImageItems = slideshow.getImageItemList();
        }
    }

    @Override
    public int getItemCount() {
        return mImageItems.size();
    }

    /**
     * An image item without an image binds an empty URL, which leaves the placeholder.
     */
    @Override
    public void onBindViewHolder(HeadlineListSlideshowImageViewHolder holder, int position) {
        ImageItem imageItem = mImageItems.get(position);
        // A null item, or an item with no image, passes a null URL to the holder.
        String imageUrl = imageItem != null && imageItem.image != null ? imageItem.image.urlSmall : null;
        // The position is passed along so that a tap can open the viewer at this image.
        holder.onBindViewHolder(mContext, imageUrl, position, mSlideshow, mSectionRef);
    }

    @Override
    public HeadlineListSlideshowImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.headline_list_slideshow_image_item, parent, false);
        return new HeadlineListSlideshowImageViewHolder(view);
    }
}
