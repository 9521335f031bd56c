package com.abc.abcnews.ui.myAlerts;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.model.MyAlertsItem;
import com.abc.abcnews.model.SuggestedTopic;
import com.abc.abcnews.ui.enums.ListItemType;
import com.abc.abcnews.ui.viewHolders.AlertNoNewsItemViewHolder;
import com.abc.abcnews.ui.viewHolders.AlertTextOnlyWithNewsItemViewHolder;
import com.abc.abcnews.ui.viewHolders.AlertWithNewsItemAndImageViewHolder;
import com.abc.abcnews.ui.viewHolders.AlertsViewHolderWrapper;
import com.abc.abcnews.ui.viewHolders.SuggestedTopicsCarouselViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that can display a list items for alerts
 */
public class AlertsFragmentRecyclerViewAdapter extends RecyclerView.Adapter<AlertsViewHolderWrapper> implements ViewHolderListItemDataChangeListener {

    /**
     * Index where the suggested topics carousel goes, so it follows the first three alerts. With
     * fewer than four items it is appended instead, e.g. two alerts put it at index 2.
     */
    private static int CAROUSEL_POSITION = 3;

    private Context mContext;
    private List<AlertsListItemWrapperInterface> mAlertsFragmentItems;
    /**
     * Every holder created is added here and none is removed, so onDestroy can reach each holder
     * to clean it up.
     */
    private List<AlertsViewHolderWrapper> mViewHolders;

    /**
     * A single carousel instance acts as a list item. Each new carousel holder rebinds it to that
     * holder's inner RecyclerView.
     */
    private AlertsListItemRecyclerView mSuggestedTopicsCarousel;
    private SuggestedTopicsCarouselRecyclerViewAdapter mAlertsSuggestedTopicsCarouselRecyclerViewAdapter;
    private View mSuggestedTopicsCarouselView;
    private List<SuggestedTopic> mSuggestedTopics;

    /**
     * Constructor to initialize alerts list
     */
    public AlertsFragmentRecyclerViewAdapter(Context context) {

        mAlertsFragmentItems = new ArrayList<>();
        mContext = context;
        mViewHolders = new ArrayList<>(); // keep track of all viewholders
        // The carousel adapter starts with no topics. It is filled when topics arrive or when the
        // carousel view is created.
        mAlertsSuggestedTopicsCarouselRecyclerViewAdapter = new SuggestedTopicsCarouselRecyclerViewAdapter(context, null); // initially pass in null value to initialize adapter, then update with items later
        mSuggestedTopicsCarousel = new AlertsListItemRecyclerView(context); // create a new recyclerview for suggested topics
    }

    /**
     * Add alerts recyclerview items and then refresh recyclerview list
     */
    private void addSuggestedTopicsCarousel() {
        // If the list is shorter than CAROUSEL_POSITION + 1, add(CAROUSEL_POSITION, ...) could
        // overshoot its size, so the carousel is appended at the end.
        if (mAlertsFragmentItems.size() < CAROUSEL_POSITION + 1) { // position of suggested carousel position exceeds current list size
            mAlertsFragmentItems.add(mSuggestedTopicsCarousel);
            notifyItemInserted(mAlertsFragmentItems.size() - 1); // notify inserting item at END of list via last index
        } else { // insert without losing other items in alerts list
            mAlertsFragmentItems.add(CAROUSEL_POSITION, mSuggestedTopicsCarousel);
            notifyItemInserted(CAROUSEL_POSITION); // notify inserting item at given index only
        }
    }

    /**
     * Get the view type of alerts list item
     */
    private int getAlertViewType(int position) {
        // position must be in range. IMAGE needs both a news item and a non-empty thumbnail URL. A
        // news item without a thumbnail gets NO_IMAGE, and anything else gets NO_NEWS_ITEM_ALERT.
        if (mAlertsFragmentItems != null && mAlertsFragmentItems.get(position).hasAssociatedNewsItem()) {
            String thumbnailUrl = mAlertsFragmentItems.get(position).getThumbnailUrl();
            if (thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl)) {
                return ListItemType.IMAGE.getValue();
            }
            return ListItemType.NO_IMAGE.getValue();
        }
        return ListItemType.NO_NEWS_ITEM_ALERT.getValue();
    }

    @Override
    public int getItemCount() {
        return mAlertsFragmentItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // if current item in list is AlertsListItemRecyclerView i.e. Suggested Carousel, use the carousel ViewType, else retrieve alert's viewtype
        return mAlertsFragmentItems.get(position) instanceof AlertsListItemRecyclerView ? ListItemType.CAROUSEL.getValue() : getAlertViewType(position);
    }

    @Override
    public void onBindViewHolder(AlertsViewHolderWrapper holder, int position) {
        AlertsListItemWrapperInterface alertsListItem = mAlertsFragmentItems.get(position);
        holder.onBindViewHolder(mContext, alertsListItem, this);
    }

    @Override
    public AlertsViewHolderWrapper onCreateViewHolder(ViewGroup parent, int viewType) {

        /* View and ViewHolder inflation of different view types */
        switch (ListItemType.values()[viewType]) {
            case CAROUSEL: // for Carousel ViewHolder view
                // Each new carousel holder replaces this view and points the shared carousel item
                // at a freshly inflated inner RecyclerView.
                mSuggestedTopicsCarouselView = LayoutInflater.from(mContext).inflate(R.layout.suggested_topics_carousel_view, parent, false);
                mSuggestedTopicsCarouselView.setVisibility(View.VISIBLE);
                // setup and update suggested topics carousel recyclerview
                mSuggestedTopicsCarousel.setRecyclerView((RecyclerView) mSuggestedTopicsCarouselView.findViewById(R.id.suggested_topics_carousel_recycler_view));
                mSuggestedTopicsCarousel.setAdapter(mAlertsSuggestedTopicsCarouselRecyclerViewAdapter);
                mSuggestedTopicsCarousel.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                // mSuggestedTopics stays null until updateSuggestedTopicsList accepts a non-empty
                // list.
                mAlertsSuggestedTopicsCarouselRecyclerViewAdapter.updateSuggestedTopicsList(mSuggestedTopics); // pass current suggested topics to the carousel adapter

                SuggestedTopicsCarouselViewHolder suggestedTopicCarouselViewHolder = new SuggestedTopicsCarouselViewHolder(mSuggestedTopicsCarouselView);
                mViewHolders.add(suggestedTopicCarouselViewHolder);
                return suggestedTopicCarouselViewHolder;
            case IMAGE: // for News item article image ViewHolder view
                AlertWithNewsItemAndImageViewHolder alertWithNewsItemAndImageViewHolder = new AlertWithNewsItemAndImageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.base_article_list_item_image, parent, false));
                mViewHolders.add(alertWithNewsItemAndImageViewHolder);
                return alertWithNewsItemAndImageViewHolder;
            case NO_IMAGE: // for News item text only ViewHolder view
                AlertTextOnlyWithNewsItemViewHolder alertTextOnlyWithNewsItemViewHolder = new AlertTextOnlyWithNewsItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.base_article_list_item_text_only, parent, false));
                mViewHolders.add(alertTextOnlyWithNewsItemViewHolder);
                return alertTextOnlyWithNewsItemViewHolder;
            // Covers NO_NEWS_ITEM_ALERT and any other type. It reuses the text-only layout that
            // NO_IMAGE also uses.
            default: // for Alerts with no News items ViewHolder view
                AlertNoNewsItemViewHolder alertNoNewsItem = new AlertNoNewsItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.base_article_list_item_text_only, parent, false));
                mViewHolders.add(alertNoNewsItem);
                return alertNoNewsItem;
        }

    }

    /**
     * After this the context is null. Creating or binding holders afterwards would pass a null
     * context, so call this only when the list is finished.
     */
    protected void onDestroy() {
        // clear contexts
        mContext = null;
        mAlertsSuggestedTopicsCarouselRecyclerViewAdapter.setContextToNull(); // clear adapter context

        // call cleanup on each viewholder
        if (mViewHolders != null) {
            for (AlertsViewHolderWrapper viewHolderWrapper : mViewHolders) {
                viewHolderWrapper.onDestroy();
            }
        }
    }

    /**
     * Method to handle changing or updates to recyclerview data.
     */
    @Override
    public void onViewHolderDataChange() {
        // Refreshes every row, because the holder does not report which position changed.
        notifyDataSetChanged(); // update entire set of data and layouts
    }

    /**
     * Deliberately does nothing, so per-position changes cause no refresh.
     */
    @Override
    public void onViewHolderDataChangeOnPosition(int position) {

    }

    /**
     * Update the alerts list with the given data
     * @param list
     */
    public void updateAlertsList(List<MyAlertsItem> list) {

        // Clearing also removes the carousel entry. It is added back below only if suggested
        // topics were stored earlier.
        mAlertsFragmentItems.clear();

        if (list != null) {
            for (MyAlertsItem item : list) {
                // Null alerts are skipped. A null list leaves only the carousel, if topics exist.
                if (item != null) {
                    mAlertsFragmentItems.add(item); // add alert to adapter list
                }
            }
        }

        // update adapter with new suggested topics if any exist
        updateSuggestedTopicsList(mSuggestedTopics, this);
        // The full refresh follows the item-inserted notification sent while re-adding the
        // carousel.
        notifyDataSetChanged(); // update entire set of data and layouts
    }

    /**
     * Method to update a list of suggested topics for viewing on recyclerview carousel.
     * Updating this data set will notify the carousel recyclerview adapter to show items on its horizontal carousel. It will only display items if provided list is non-null and non-empty.
     * @param suggestedTopics list of suggested topics
     * @param instance adapter whose suggested topics are updated
     */
    public void updateSuggestedTopicsList(List<SuggestedTopic> suggestedTopics, AlertsFragmentRecyclerViewAdapter instance) {

        // A null or empty list, or a null instance, is ignored, leaving earlier topics and the
        // carousel in place. Each accepted call inserts one carousel entry into the alerts list.
        if (suggestedTopics != null && !suggestedTopics.isEmpty() && instance != null) {
            instance.mSuggestedTopics = suggestedTopics;
            instance.mAlertsSuggestedTopicsCarouselRecyclerViewAdapter.updateSuggestedTopicsList(suggestedTopics);
            addSuggestedTopicsCarousel(); // IMPORTANT!!! add suggested topics recyclerview to alerts list
        }
    }

}
