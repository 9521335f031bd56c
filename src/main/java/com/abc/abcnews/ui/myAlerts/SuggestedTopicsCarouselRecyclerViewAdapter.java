/*
 * Supplies a list of suggested topics to a RecyclerView and picks a followed or not-followed
 * layout for each item. The follow state is not cached. getItemViewType asks NotificationUtils on
 * every call, so each notifyDataSetChanged re-reads it. View holders report changes back through
 * ViewHolderListItemDataChangeListener, and the adapter then redraws itself and tells its own
 * change listener.
 */
package com.abc.abcnews.ui.myAlerts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.model.SuggestedTopic;
import com.abc.abcnews.ui.enums.ListItemType;
import com.abc.abcnews.ui.viewHolders.SuggestedTopicsCarouselItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SuggestedTopicsCarouselRecyclerViewAdapter extends RecyclerView.Adapter<SuggestedTopicsCarouselItemViewHolder> implements ViewHolderListItemDataChangeListener {

    private Context mContext;
    /**
     * Starts empty and is later replaced by reference in updateSuggestedTopicsList. getItemCount
     * still reads a null list as zero items.
     */
    private List<SuggestedTopic> mSuggestedTopics;
    private SuggestedTopicsCarouselChangeListener mSuggestedTopicsCarouselChangeListener;

    public SuggestedTopicsCarouselRecyclerViewAdapter(Context context, SuggestedTopicsCarouselChangeListener suggestedTopicsCarouselChangeListener) {
        mContext = context;
        mSuggestedTopics = new ArrayList<>();
        mSuggestedTopicsCarouselChangeListener = suggestedTopicsCarouselChangeListener;
    }

    @Override
    public int getItemCount() {
        return mSuggestedTopics != null ? mSuggestedTopics.size() : 0;
    }

    /**
     * A null topic, or one whose custom attribute is not followed in local storage, gets
     * CAROUSEL_NOT_FOLLOWED.
     */
    @Override
    public int getItemViewType(int position) {
        //Determine which view type to return
        if (mSuggestedTopics.get(position) != null && NotificationUtils.isFollowingCustomAttributeInLocalStorage(mContext, mSuggestedTopics.get(position).getCustomAttribute())){
            return ListItemType.CAROUSEL_FOLLOWED.getValue();
        } else {
            return ListItemType.CAROUSEL_NOT_FOLLOWED.getValue();
        }
    }

    @Override
    public void onBindViewHolder(SuggestedTopicsCarouselItemViewHolder holder, int position) {
        //Bind the given viewholder with the data for this index
        SuggestedTopic suggestedTopic = mSuggestedTopics.get(position);
        // Passing this adapter lets the holder call onViewHolderDataChange after a follow change.
        holder.onBindViewHolder(mContext, suggestedTopic, this);
    }

    /**
     * viewType is used as an index into ListItemType.values(). Every constant other than
     * CAROUSEL_FOLLOWED falls through to the not-followed layout.
     */
    @Override
    public SuggestedTopicsCarouselItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //Based on the view type, create and return different type of ViewHolders
        switch (ListItemType.values()[viewType]) {
            case CAROUSEL_FOLLOWED:
                return new SuggestedTopicsCarouselItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.suggested_topics_carousel_item_followed, viewGroup, false));
            default:
                return new SuggestedTopicsCarouselItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.suggested_topics_carousel_item_not_followed, viewGroup, false));
        }
    }

    @Override
    public void onViewHolderDataChange() {
        // Redraws every item, so the view type is recomputed for all topics and layouts swap
        // wherever the follow state changed.
        notifyDataSetChanged();

        if (mSuggestedTopicsCarouselChangeListener != null) {
            mSuggestedTopicsCarouselChangeListener.suggestedTopicsDataChange();
        }
    }

    /**
     * Does nothing, so per-position changes are not redrawn here.
     */
    @Override
    public void onViewHolderDataChangeOnPosition(int position) {
    }

    /**
     * Both getItemViewType and onCreateViewHolder use mContext, so call this only when no more
     * items will be bound.
     */
    public void setContextToNull() {
        mContext = null;
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the caller's own list becomes
     * the data.
     */
    public void updateSuggestedTopicsList(List<SuggestedTopic> suggestedTopicList) {
        if (suggestedTopicList != null) {
            mSuggestedTopics = suggestedTopicList;
            notifyDataSetChanged();
        }
    }
}
