package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.video.InlineVideoPlayerRecyclerViewProgressCallback;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.ui.video.VideoViewAudioChangeListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the first item of the ordered list as the main inline video and the rest as headline rows.
 * When a video completes, playback moves to the next item, and after the last item it goes back to
 * the first.
 */
public class DailyRewindViewHolder extends BaseModuleViewHolder<DailyRewindViewHolder> implements InlineVideoPlayerRecyclerViewProgressCallback, VideoViewAudioChangeListener {

    @Bind(R.id.daily_rewind_master_parent_container)
    LinearLayout masterContainer;

    View mainOnClickView;

    private ArrayList<Long> dailyRewindOrderedList;

    private LongSparseArray<NewsItem> mDailyRewindNewsItemMap;

    private LongSparseArray<VideoRendition> mVideoRenditionsMap;

    private InlineVideoPlayerRecyclerView mRecyclerView;

    private List<View> itemsViewsList;

    /**
     * The rows' follow receivers, unregistered when the rows are rebuilt.
     */
    private List<FollowUnfollowReceiver> mRowFollowUnfollowReceivers = new ArrayList<>();

    private View mainItemView;

    /**
     * Follows the player's mute callbacks, so the next playback keeps the same audio state.
     * Choosing a row resets it to unmuted.
     */
    private boolean mIsMuted;

    public DailyRewindViewHolder(Context context, InlineVideoPlayerRecyclerView recyclerView, View itemView, List<Module> modulesList, LongSparseArray<VideoRendition> videoRenditionsMap, Section section) {
        super(context, itemView, modulesList, section);

        ButterKnife.bind(this, itemView);

        mRecyclerView = recyclerView;
        mVideoRenditionsMap = videoRenditionsMap;
        mIsMuted = false;
    }

    private View.OnClickListener getDailyRewindItemOnClick(final Long guid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMuted = false;

                playSelectedVideo(guid);
            }
        };
    }

    /**
     * Fills one headline row. The hashtag area appears only when both the custom attribute and the
     * display name are non-empty.
     */
    private void populateItemView(View itemView, NewsItem newsItem) {
        if (newsItem != null && itemView != null) {

            // Create inner view objects
            RelativeLayout parentContainer = (RelativeLayout) itemView.findViewById(R.id.headline_list_parent_container);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.headline_list_image);
            ImageView imageOverlayView = (ImageView) itemView.findViewById(R.id.headline_list_image_overlay);
            TextView titleText = (TextView) itemView.findViewById(R.id.headline_list_title);
            TextView pubDate = (TextView) itemView.findViewById(R.id.headline_list_pub_date);
            RelativeLayout hashtagContainer = (RelativeLayout) itemView.findViewById(R.id.headline_list_hashtag_container);
            TextView hashTagLabel = (TextView) itemView.findViewById(R.id.headline_list_hashtag_text);
            final ImageView hashtagBellIcon = (ImageView) itemView.findViewById(R.id.headline_list_hashtag_icon);

            // Extract values from the NewsItem object
            String titleValue = newsItem.getTitle();
            long timestampValue = newsItem.getPubTimestamp();
            final String hashtagCustomAttribute = newsItem.getCustomAttribute();
            String hashtagDisplayName = newsItem.getDisplayName();

            // Setup UI
            setupImageThumbnail(imageView, newsItem);
            imageOverlayView.setImageResource(R.drawable.icon_play_large);
            imageOverlayView.setVisibility(View.VISIBLE);

            if (StringUtils.isNonEmpty(hashtagCustomAttribute) && StringUtils.isNonEmpty(
                    hashtagDisplayName)) {
                // The receiver refreshes this row's bell icon whenever follow state changes
                // elsewhere.
                FollowUnfollowReceiver followUnfollowReceiver = new FollowUnfollowReceiver() {
                    @Override
                    protected void onFollowUnfollowUpdate() {
                        updateHashtagBellIcon(hashtagBellIcon, hashtagCustomAttribute);
                    }
                };
                mRowFollowUnfollowReceivers.add(followUnfollowReceiver);
                NotificationUtils.registerFollowUnfollowReceiver(mContext, followUnfollowReceiver);

                hashTagLabel.setText(hashtagDisplayName);
                updateHashtagBellIcon(hashtagBellIcon, hashtagCustomAttribute);

                // Show container
                hashtagContainer.setVisibility(View.VISIBLE);
            } else {
                // Hide container
                hashtagContainer.setVisibility(View.GONE);
            }

            // Setup core UI
            titleText.setText(titleValue);
            titleText.setTextColor(mContext.getResources().getColor(R.color.white));
            pubDate.setText(NewsItemUtil.relativeDate(timestampValue, mContext, false));

            BaseKebabViewHolder kebabViewHolder = new BaseKebabViewHolder(mContext, itemView, mModulesList, mSection);
            kebabViewHolder.setupKebab(newsItem);

            // Setup other UI
            parentContainer.setBackgroundResource(R.drawable.daily_rewind_item_background_selector);
            // Clicking a row plays that item, which also moves it to the top of the module.
            parentContainer.setOnClickListener(getDailyRewindItemOnClick(newsItem.getNewsItemGuid()));
            parentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the main video block from the item at the front of the ordered list.
     */
    private void populateMainVideoItem(View itemView, NewsItem newsItem) {
        if (newsItem != null) {

            // Create inner view objects
            RelativeLayout mainContainer = (RelativeLayout) itemView.findViewById(R.id.daily_rewind_main_container);
            ImageView mainImage = (ImageView) itemView.findViewById(R.id.daily_rewind_main_image);
            ImageView mainImageIcon = (ImageView) itemView.findViewById(R.id.daily_rewind_main_image_icon);
            TextView mainTitle = (TextView) itemView.findViewById(R.id.daily_rewind_main_title);
            TextView mainPubDate = (TextView) itemView.findViewById(R.id.daily_rewind_main_pub_date);

            // Extract values from the NewsItem object
            String titleValue = newsItem.getTitle();
            long timestampValue = newsItem.getPubTimestamp();
            String imgUrlValue = newsItem.getImageUrl(Image.ImageType.DETAIL);

            // Setup UI
            mainTitle.setText(titleValue);
            mainPubDate.setText(NewsItemUtil.relativeDate(timestampValue, mContext, false));

            mainImageIcon.setImageResource(R.drawable.icon_module_video);
            mainImageIcon.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmptyOrNull(imgUrlValue)) {
                Picasso.with(mContext).load(imgUrlValue).placeholder(R.drawable.ic_imageplaceholder_lg).into(mainImage);
                mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else { // Remove the backgroundImage if there is no new image in order to prevent the old one from showing
                mainImage.setImageResource(R.drawable.widget_imgplaceholder_lrg);
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // Setup follow and/or save
            setupFollowSaveBar(mContext, itemView, newsItem);

            // Update overall video styles and behaviors
            mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fields at click time, so it plays whatever playSelectedVideo or
                    // onBind stored last.
                    mRecyclerView.playInlineVideo(mVideoRendition, mVideoNewsItem, DailyRewindViewHolder.this, mIsMuted);
                }
            });

            mainContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every child from dailyRewindOrderedList, so it must run after any reordering for
     * the new first item to become the main video.
     */
    private void populateUIViews() {

        masterContainer.removeAllViews();
        itemsViewsList.clear();
        for (FollowUnfollowReceiver followUnfollowReceiver : mRowFollowUnfollowReceivers) {
            NotificationUtils.unregisterReceiver(mContext, followUnfollowReceiver);
        }
        mRowFollowUnfollowReceivers.clear();

        for (int i=0; i<dailyRewindOrderedList.size(); i++) {

            NewsItem newsItem = mDailyRewindNewsItemMap.get(dailyRewindOrderedList.get(i));

            if (i == 0) { // Add first video item as main video

                // Get main item view
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated with no parent, so the view is attached only by addView below.
                View mainView = inflater.inflate(R.layout.module_daily_rewind_main, null, false);

                itemsViewsList.add(mainView);
                populateMainVideoItem(mainView, newsItem);
                initInlineVideoContainer(mainView);

                masterContainer.addView(mainView);

            }
            else { // Add remaining entries as headlines

                // Get headline item view
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View headlineItemView = inflater.inflate(R.layout.module_headline_list_item, null, false);

                itemsViewsList.add(headlineItemView);
                populateItemView(headlineItemView, newsItem);

                masterContainer.addView(headlineItemView);

            }

        }

        // Set parent view for keeping track of video view during inflation/deflation process
        setParentVideoView(itemView);

    }

    /**
     * Rotates the list so the given guid comes first and relative order is kept. For example, with
     * [A, B, C, D] and C, the tail [C, D] is removed and put in front, giving [C, D, A, B]. A null
     * or absent guid leaves the list unchanged, and with duplicates the last match is used.
     */
    private void reorderListInCarouselFormat(Long guidOrderedToFirst) {

        // Find index of object being placed at the top of the list
        int indexOfObjectOrderedToTop = -1;

        int numberItemsProcessed = 0;

        ArrayList<Long> tempListToHoldReorderedItems = new ArrayList<Long>();

        for (int i=0; i<dailyRewindOrderedList.size(); i++) {

            if ((guidOrderedToFirst != null) && (guidOrderedToFirst.equals(dailyRewindOrderedList.get(i)))) {
                indexOfObjectOrderedToTop = i;
            }

        }

        if (indexOfObjectOrderedToTop > -1) {

            for (int j=indexOfObjectOrderedToTop; j<dailyRewindOrderedList.size(); j++) {
                tempListToHoldReorderedItems.add(dailyRewindOrderedList.get(j));
                numberItemsProcessed++;
            }

            for (int k=0; k<numberItemsProcessed; k++) {
                dailyRewindOrderedList.remove(dailyRewindOrderedList.size() - 1);
            }

            dailyRewindOrderedList.addAll(0, tempListToHoldReorderedItems);
        }

    }

    private void updateHashtagBellIcon(final ImageView hashtagBellIcon, final String hashtagCustomAttribute) {
        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(
                mContext,
                hashtagCustomAttribute)) {
            hashtagBellIcon.setVisibility(View.VISIBLE);
        } else {
            hashtagBellIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBind(Module module) {
        // Rebuilds all lookup state on every bind, since the holder may be recycled for a
        // different module.
        if (module != null && module.getNewsItems() != null) {

            // Turn autoplay off by default
            setShouldAutoplayInlineVideo(false);

            // Get list of news items
            List<NewsItem> newsItemList = module.getNewsItems();

            // Create LongSparseArray to hold items for future manipulation and use
            mDailyRewindNewsItemMap = new LongSparseArray<NewsItem>();

            // Create list to hold the display order of items on the view
            dailyRewindOrderedList = new ArrayList<Long>();

            // Create list of view items for future bind calls
            itemsViewsList = new ArrayList<View>();

            // Track whether this is the first item; used to track first video in list since
            // it is often used as main item
            int i=0;

            if (newsItemList != null) {
                for (NewsItem newsItem : newsItemList) {

                    // Add to ordered list and to map array for faster data access
                    if (dailyRewindOrderedList != null) {
                        Long itemGuid = newsItem.getGuidLong();

                        dailyRewindOrderedList.add(itemGuid);
                        // A repeated guid appears twice in the order list, but the map keeps only
                        // the last item for it.
                        mDailyRewindNewsItemMap.put(itemGuid, newsItem);
                    }

                    if (i == 0) {
                        // Save video rendition and newsItem for Video for future use
                        mVideoRendition = mVideoRenditionsMap.get(newsItem.getGuidLong());
                        mVideoNewsItem = newsItem;

                    }

                    i++;
                }
            }

            // Views are built only after the order list and map are complete, because
            // populateUIViews reads both.
            populateUIViews();

            // Listen to certain video events
            mRecyclerView.setVideoProgressListener(this);

            mRecyclerView.setVideoAudioChangeListener(this);
        }
    }

    @Override
    public void onMute() {

        mIsMuted = true;

    }

    @Override
    public void onUnmute() {

        mIsMuted = false;

    }

    @Override
    public void onVideoStarted(long videoId) {
        // Do nothing
    }

    @Override
    public void onVideoProgress(long videoId, int progress) {
        // Do nothing
    }

    @Override
    public void onVideoStop(long videoId) {
        // Do nothing
    }

    /**
     * Advances to the item after the completed one, wrapping to index 0. In [A, B, C], finishing C
     * plays A. Videos not in this module are ignored.
     */
    @Override
    public void onVideoComplete(long videoId) {
        if (dailyRewindOrderedList.contains(videoId)) {
            int indexOfVideo = dailyRewindOrderedList.indexOf(videoId);
            int indexOfNextVideo = indexOfVideo + 1;

            if (indexOfNextVideo >= dailyRewindOrderedList.size()) {
                playSelectedVideo(dailyRewindOrderedList.get(0));
            } else {
                playSelectedVideo(dailyRewindOrderedList.get(indexOfNextVideo));
            }
        }
    }

    /**
     * Does nothing when the guid is not in this module. When no rendition exists, nothing is
     * stored, reordered or played.
     */
    public void playSelectedVideo(Long guid) {
        // Get new newsItem to be video for view
        NewsItem newsItem = mDailyRewindNewsItemMap.get(guid);

        if (newsItem != null) {
            VideoRendition videoRendition = mVideoRenditionsMap.get(newsItem.getGuidLong());

            if (videoRendition!=null && mRecyclerView != null) {

                // Store rendition and newsItem for future use
                mVideoRendition = videoRendition;
                mVideoNewsItem = newsItem;

                // Re-order daily rewind list so that the latest selected video is first if possible
                reorderListInCarouselFormat(guid);

                // Update module view to match new video selection
                populateUIViews();

                // Stop/release any actively playing videos
                mRecyclerView.stopExistingPlayingView(true);

                // Instruct recyclerview to start playback of new video
                mRecyclerView.playInlineVideo(mVideoRendition, newsItem, this, mIsMuted);
            }

        }
    }
}
