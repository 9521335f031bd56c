/*
 * Renders a takeover module in a feed list. The header comes from metadata sub-modules, and
 * headline, micro-object, live-video and featured-content sub-modules are each inflated and
 * appended to one container in list order. Each bind keeps the first two children of that
 * container and replaces the rest. It also picks the video rendition and autoplay setting from the
 * first video sub-module. Video taps go through the shared inline-player recycler view, while
 * article and slideshow taps start activities. Video containers are tagged with news item guids so
 * the first one can be found again later.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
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
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.TakeoverModuleType;
import com.abc.abcnews.model.TakeoverSubModule;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.SlideshowViewingActivity;
import com.abc.abcnews.ui.modules.TakeoverModule;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the takeover module from the last bind in mTakeoverModule, and every populate and lookup
 * method reads that field.
 */
public class TakeoverViewHolder extends BaseModuleViewHolder<TakeoverViewHolder> {
    /**
     * Number of leading children of the content container that survive a rebind. With 5 children,
     * onBind removes 3 starting at index 2 and leaves 2.
     */
    public static final int POSITION_AFTER_METADATA = 2;
    /**
     * Used when there is no live video item, or a featured content sub-module has no first item.
     * As a map key it finds no rendition, and as a view tag it is never searched because only
     * positive guids are looked up.
     */
    public static final long INVALID_GUID = -1;

    LayoutInflater mLayoutInflater;
    @Bind(R.id.takeover_content_container) LinearLayout mTakeoverMainModuleContainer;
    @Bind(R.id.takeover_title) TextView mTakeoverTitleView;
    @Bind(R.id.takeover_subtitle) TextView mTakeoverSubtitleView;
    @Bind(R.id.takeover_background_image) ImageView mTakeoverBackgroundView;

    private Section mSection;
    private View mItemView;
    TakeoverModule mTakeoverModule;

    private RelativeLayout mVideoContainer;
    private InlineVideoPlayerRecyclerView mRecyclerView;
    /**
     * Lets a tap unmute a playing live video only once per bind; onBind resets it to false.
     */
    private boolean mHasTappedToUnmute;

    public TakeoverViewHolder(Context context,
                              InlineVideoPlayerRecyclerView recyclerView,
                              View itemView,
                              List<Module> moduleList,
                              Section section) {
        super(context, itemView, moduleList, section);
        this.mSection = section;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mItemView = itemView;
        this.mRecyclerView = recyclerView;

        // Fills the @Bind fields from itemView; every populate method writes into these views, so
        // this must come before the first onBind.
        ButterKnife.bind(this, itemView);
        setIsTakeoverModule(true);
    }

    /**
     * Returns the guid of the first news item of the first LIVE_VIDEO sub-module. The chain of
     * checks returns INVALID_GUID when the module, its sub-module list, the live-video flag, the
     * typed list or the item list is null or empty, instead of failing on get(0).
     */
    private Long getTakeoverLiveVideoGuid() {
        if ((mTakeoverModule != null) &&
                (mTakeoverModule.getTakeoverSubModuleArrayList() != null) &&
                (mTakeoverModule.hasLiveVideoSubmodule()) &&
                mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.LIVE_VIDEO) !=  null &&
                mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.LIVE_VIDEO).get(0)
                .getNewsItems() != null &&
                mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.LIVE_VIDEO).get(0)
                .getNewsItems().size() > 0) {

            return mTakeoverModule.getAllSubModulesOfType(
                    TakeoverModuleType.LIVE_VIDEO).get(0)
                    .getNewsItems().get(0).getGuidLong();
        }

        return INVALID_GUID;
    }

    public NewsItem getTakeoverLiveVideoNewsItem() {
        return null;
    }

    /**
     * True only when a LIVE_VIDEO sub-module exists and the rendition map holds an entry for the
     * guid from getTakeoverLiveVideoGuid. A live sub-module with no matching rendition therefore
     * counts as having no live video.
     */
    @NonNull
    public Boolean hasLiveVideo() {
        return (mTakeoverModule != null
                && mTakeoverModule.getTakeoverSubModuleArrayList() != null
                && (mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.LIVE_VIDEO) != null)
                && (mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.LIVE_VIDEO).size() > 0)
                && (mTakeoverModule.getTakeoverVideoRenditionMap() != null
                && mTakeoverModule.getTakeoverVideoRenditionMap().get(getTakeoverLiveVideoGuid()) != null));
    }

    /**
     * Both live-video overrides delegate to hasLiveVideo, so they give the same answer as it does.
     */
    @Override
    public Boolean isLiveVideo() {
        return hasLiveVideo();
    }

    @Override
    public Boolean isTakeoverLiveVideo() {
        return hasLiveVideo();
    }

    /**
     * If the Takeover module contains a video submodule (which may be Featured Content type videos
     * or live videos), this method  will return a boolean indicating so. If the Takeover module does
     * not contain a video submodule (Featured Content/Live Blogging), this method will return false.
     * @return returns true if the takeover module contains videos, otherwise returns false.
     */
    public boolean hasTakeoverVideo() {
        // Featured content video is judged by the module's own flag, while live video also needs a
        // rendition, through hasLiveVideo.
        return ((mTakeoverModule != null && mTakeoverModule.hasFeaturedContentVideoSubmodule()) ||
                (hasLiveVideo()));
    }

    /**
     * Compares the rendition of the recycler's current view holder with the given one. It returns
     * false when there is no recycler or nothing is playing, which keeps the getter chain from
     * running in those cases.
     */
    private boolean isViewHolderVideoCurrentlyPlaying(VideoRendition vRendition) {

        if (mRecyclerView != null && mRecyclerView.isPlayingVideo() &&
                mRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition().
                        equals(vRendition)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBind(Module module) {
        // Modules of any other type are ignored, so the holder keeps the views and state from its
        // previous bind.
        if (module instanceof TakeoverModule) {
            mTakeoverModule = (TakeoverModule)module;

            // Metadata fills the fixed header views, which sit inside the first
            // POSITION_AFTER_METADATA children and are not removed below.
            populateMetadata();

            // Keep the metadata views and drop submodule views from a previous bind
            if (mTakeoverMainModuleContainer != null &&
                    mTakeoverMainModuleContainer.getChildCount() > POSITION_AFTER_METADATA) {
                mTakeoverMainModuleContainer.removeViews(POSITION_AFTER_METADATA,
                        mTakeoverMainModuleContainer.getChildCount() - POSITION_AFTER_METADATA);
            }

            // Must run after the removal above. Otherwise the new sub-module views would be
            // appended after the old ones.
            populateSubmodules();

            // The rendition is looked up by the guid of the first video sub-module, which may be a
            // featured content video and not the live one. The map is read without a null check
            // here, unlike in hasLiveVideo.
            if (mTakeoverModule.hasLiveVideoSubmodule()) {
                mVideoRendition = mTakeoverModule.getTakeoverVideoRenditionMap().
                        get(getFirstVideoSubModuleGuid());
            }
            mHasTappedToUnmute = false;
        }
    }

    /**
     * Walks every METADATA sub-module and uses only the first news item of each. When there are
     * several, the last one with an item sets the header texts and background.
     */
    private void populateMetadata() {
        if (mTakeoverModule != null) {
            ArrayList<TakeoverSubModule> takeoverMetadataSubModules =
                    mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.METADATA);
            if (takeoverMetadataSubModules != null ) {
                for (TakeoverSubModule takeoverMetadataSubModule : takeoverMetadataSubModules) {
                    List<NewsItem> newsItemArrayList = takeoverMetadataSubModule.getNewsItems();
                    if (newsItemArrayList != null && newsItemArrayList.size() > 0) {
                        NewsItem takeoverMetadataNewsItem = newsItemArrayList.get(0);
                        if (takeoverMetadataNewsItem != null) {
                            String title = takeoverMetadataNewsItem.getNewsItemDescription();
                            String subtitle = takeoverMetadataNewsItem.getTitle();
                            String bkgdImageUrl = takeoverMetadataNewsItem.getImageUrl();

                            // The title view shows the item's description, and the subtitle view
                            // shows the item's title.
                            mTakeoverTitleView.setText(title);
                            mTakeoverSubtitleView.setText(subtitle);

                            // Loads the background through Picasso with a large placeholder and
                            // crops it to fill the view.
                            if (!StringUtils.isEmptyOrNull(bkgdImageUrl)) {
                                Picasso.with(mContext).load(bkgdImageUrl).
                                        placeholder(R.drawable.ic_imageplaceholder_lg).
                                        into(mTakeoverBackgroundView);
                                mTakeoverBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                // With no URL, cancelling the pending Picasso load stops an image
                                // from an earlier bind arriving later into a recycled view. The
                                // drawable is cleared so the navy background shows.
                                Picasso.with(mContext).cancelRequest(mTakeoverBackgroundView);
                                mTakeoverBackgroundView.setImageDrawable(null);
                                mTakeoverBackgroundView.setBackgroundColor(
                                        mContext.getResources().getColor(R.color.navy_blue));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches each sub-module to its populate method by type. Views are appended in list order,
     * and any type not matched adds nothing.
     */
    private void populateSubmodules() {
        if (mTakeoverModule != null) {
            ArrayList<TakeoverSubModule> takeoverSubmodules =
                    mTakeoverModule.getTakeoverSubModuleArrayList();

            if (takeoverSubmodules != null) {
                // Live blog submodules are not rendered
                for (TakeoverSubModule takeoverSubModule : takeoverSubmodules) {
                    if (TakeoverModuleType.HEADLINE.equals(takeoverSubModule.getType())) {
                        populateHeadlineModule(takeoverSubModule);
                    } else if (TakeoverModuleType.MICRO_OBJECT.equals(takeoverSubModule.getType())) {
                        populateMicroObjectModule(takeoverSubModule);
                    } else if (TakeoverModuleType.LIVE_VIDEO.equals(takeoverSubModule.getType())) {
                        populateLiveVideoModule(takeoverSubModule);
                    } else if (TakeoverModuleType.FEATURED_CONTENT.equals(takeoverSubModule
                            .getType())) {
                        populateFeaturedContent(takeoverSubModule);
                    }
                }

                // Autoplay follows the stored top-stories preference only when the first video
                // sub-module is a live video. A featured content video first, or no video at all,
                // turns autoplay off.
                TakeoverSubModule takeoverVideoSubModule = getFirstVideoSubModule();
                if (takeoverVideoSubModule != null &&
                        takeoverVideoSubModule.getType() == TakeoverModuleType.LIVE_VIDEO) {
                    setShouldAutoplayInlineVideo(AbcPreferences.
                            getVideoPlayerAutoPlayFlagForTopStories(mContext));
                } else {
                    setShouldAutoplayInlineVideo(false);
                }
            }
        }
    }

    /**
     * Adds one header with the sub-module title and one clickable row per non-null news item. A
     * sub-module with a null or empty item list adds no view at all.
     */
    private void populateHeadlineModule(TakeoverSubModule takeoverSubModule) {

        if (takeoverSubModule != null) {
            if (takeoverSubModule.getNewsItems() != null &&
                    !takeoverSubModule.getNewsItems().isEmpty()) {

                LinearLayout moduleHeaderLayout =
                        (LinearLayout) mLayoutInflater.inflate(R.layout.module_takeover_headline_header,
                                null, false);
                // Each appended header is tagged with its sub-module type.
                moduleHeaderLayout.setTag(takeoverSubModule.getType());

                mTakeoverMainModuleContainer.addView(moduleHeaderLayout);

                TextView headlineModuleTitleTextView = (TextView) moduleHeaderLayout.
                        findViewById(R.id.takeover_headline_title);
                headlineModuleTitleTextView.setText(StringUtils.getNonNullString(
                        takeoverSubModule.getTitle()));

                LinearLayout headlineModuleArticlesContainer = (LinearLayout) moduleHeaderLayout.
                        findViewById(R.id.takeover_headline_content_container);
                // Clears the item container of the header just inflated before the rows are added
                // to it.
                headlineModuleArticlesContainer.removeAllViews();

                for (NewsItem takeoverHeadlineNewsItem : takeoverSubModule.getNewsItems()) {
                    if (takeoverHeadlineNewsItem != null) {
                        View takeoverHeadlineItemView = mLayoutInflater.inflate(
                                R.layout.module_takeover_headline_item, null, false);

                        TextView articleTitle = (TextView) takeoverHeadlineItemView.
                                findViewById(R.id.takeover_headline_item_title);
                        articleTitle.setText(StringUtils.getNonNullString(takeoverHeadlineNewsItem.
                                getTitle()));

                        // The intent is built once per row, before the listener, so each click
                        // opens the article for that row's guid.
                        final Intent newsArticleIntent = new Intent(mContext, NewsItemActivity.class);
                        newsArticleIntent.putExtra("extraNewsItemGuid", takeoverHeadlineNewsItem.
                                getGuidLong());

                        takeoverHeadlineItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mContext != null) {
                                    mContext.startActivity(newsArticleIntent);
                                }
                            }
                        });
                        headlineModuleArticlesContainer.addView(takeoverHeadlineItemView);
                    }
                }
            }
        }
    }

    /**
     * Builds the micro-object section like the headline section, but its rows are not clickable
     * and show each item's description.
     */
    private void populateMicroObjectModule(TakeoverSubModule takeoverSubModule) {

        if (takeoverSubModule != null) {
            if (takeoverSubModule.getNewsItems() != null && !takeoverSubModule.getNewsItems().isEmpty()) {

                LinearLayout microObjectHeaderLayout = (LinearLayout) mLayoutInflater.
                        inflate(R.layout.module_takeover_micro_object_header, null, false);
                microObjectHeaderLayout.setTag(takeoverSubModule.getType());

                mTakeoverMainModuleContainer.addView(microObjectHeaderLayout);

                TextView microObjectModuleTitleTextView = (TextView) microObjectHeaderLayout.
                        findViewById(R.id.takeover_micro_object_title);
                microObjectModuleTitleTextView.setText(StringUtils.
                        getNonNullString(takeoverSubModule.getTitle()));

                LinearLayout microObjectModuleContentContainer = (LinearLayout)
                        microObjectHeaderLayout.findViewById(R.id.
                                takeover_micro_object_content_container);
                microObjectModuleContentContainer.removeAllViews();

                for (NewsItem takeoverMicroObjectNewsItem : takeoverSubModule.getNewsItems()) {
                    if (takeoverMicroObjectNewsItem != null) {
                        View takeoverMicroObjectItemView = mLayoutInflater.inflate(
                                R.layout.module_takeover_micro_object_item, null, false);

                        TextView microObjectTextView = (TextView) takeoverMicroObjectItemView.
                                findViewById(R.id.takeover_micro_object_item_text_view);
                        // The description is parsed as HTML, so markup in it is rendered as styled
                        // text.
                        microObjectTextView.setText(Html.fromHtml(
                                StringUtils.getNonNullString(takeoverMicroObjectNewsItem.
                                        getNewsItemDescription())));
                        microObjectModuleContentContainer.addView(takeoverMicroObjectItemView);
                    }
                }
            }
        }
    }

    /**
     * Renders only the first news item. Nothing is added unless hasLiveVideo is true, so a live
     * sub-module without a matching rendition produces no view.
     */
    private void populateLiveVideoModule(TakeoverSubModule takeoverSubModule) {
        if (hasLiveVideo() && takeoverSubModule != null
                && takeoverSubModule.getNewsItems() != null
                && takeoverSubModule.getNewsItems().size() > 0
                && takeoverSubModule.getNewsItems().get(0) != null) {

            final NewsItem takeoverLiveVideoNewsItem = takeoverSubModule.getNewsItems().get(0);
            String imageUrl = takeoverLiveVideoNewsItem.getImageUrl(Image.ImageType.DETAIL);
            final Long takeoverGuid = takeoverLiveVideoNewsItem.getGuidLong();

            final LinearLayout liveVideoModuleHeaderLayout = (LinearLayout) mLayoutInflater.
                    inflate(R.layout.module_takeover_live_video_header, null, false);
            liveVideoModuleHeaderLayout.setTag(takeoverSubModule.getType());

            mTakeoverMainModuleContainer.addView(liveVideoModuleHeaderLayout);

            final RelativeLayout mVideoParentContainer = (RelativeLayout) liveVideoModuleHeaderLayout.
                    findViewById(R.id.module_video_parent);
            // Tagging the parent with the guid lets getFirstVideoSubModuleVideoContainer find it
            // through findViewWithTag.
            mVideoParentContainer.setTag(takeoverGuid);

            ImageView placeholderImage = (ImageView) liveVideoModuleHeaderLayout.
                    findViewById(R.id.takeover_live_video_placeholder_image);

            // A remote image is cropped to fill the view, while the bundled placeholder is
            // stretched with FIT_XY.
            if (!StringUtils.isEmptyOrNull(imageUrl)) {
                Picasso.with(mContext).load(imageUrl).
                        placeholder(R.drawable.ic_imageplaceholder_lg).
                        into(placeholderImage);
                placeholderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                placeholderImage.setImageResource(R.drawable.widget_imgplaceholder_lrg);
                placeholderImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            placeholderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The rendition is read again on every tap, so the tap uses the map as it is
                    // at that moment, not as it was when the view was built.
                    mVideoRendition = mTakeoverModule.getTakeoverVideoRenditionMap().
                            get(takeoverGuid);

                    //If view holder's video is already playing, then unmute the video
                    if (isViewHolderVideoCurrentlyPlaying(mVideoRendition) &&
                            mRecyclerView.isVideoMuted() && !mHasTappedToUnmute) {
                        mRecyclerView.unmuteVideo();
                        mHasTappedToUnmute = true;
                    } else if (mRecyclerView != null && mVideoRendition != null) {
                        //else inflate the takeover module video player view and play video
                        //stored in videorendition object
                        mRecyclerView.playInlineVideoForTakeoverModule(mVideoRendition,
                                takeoverLiveVideoNewsItem,
                                TakeoverViewHolder.this,
                                true,
                                false,
                                takeoverGuid,
                                mVideoParentContainer);
                    }
                }
            });

            // Called after the video header has been added, so the inherited setup sees the new
            // container.
            initInlineVideoContainer(mItemView);
        }
    }

    /**
     * Unlike the other sections, a header is added even when the sub-module has no items. It then
     * shows the placeholder image, no type icon and no texts, and carries INVALID_GUID.
     */
    private void populateFeaturedContent(TakeoverSubModule takeoverSubModule) {
        if (takeoverSubModule != null) {
            final LinearLayout featuredContentHeaderLayout = (LinearLayout) mLayoutInflater.
                    inflate(R.layout.module_takeover_featured_content_header, null, false);

            // Video featured content is tagged FEATURED_CONTENT_VIDEO, so it can be told apart
            // from other featured content.
            if (mTakeoverModule.isVideoFeaturedContentSubModule(takeoverSubModule)) {
                featuredContentHeaderLayout.setTag(TakeoverModuleType.FEATURED_CONTENT_VIDEO);
            } else {
                featuredContentHeaderLayout.setTag(takeoverSubModule.getType());
            }

            mTakeoverMainModuleContainer.addView(featuredContentHeaderLayout);

            ImageView placeholderImage = (ImageView) featuredContentHeaderLayout.
                    findViewById(R.id.takeover_featured_content_placeholder_image);

            NewsItem featuredContentNewsItem = null;
            String featuredContentImage = "";

            if (takeoverSubModule.getNewsItems() != null &&
                    takeoverSubModule.getNewsItems().size() > 0 &&
                    takeoverSubModule.getNewsItems().get(0) != null) {
                featuredContentNewsItem = takeoverSubModule.getNewsItems().get(0);
                featuredContentImage = featuredContentNewsItem.getImageUrl(Image.ImageType.DETAIL);
            }

            if (!StringUtils.isEmptyOrNull(featuredContentImage)) {
                Picasso.with(mContext).load(featuredContentImage).
                        into(placeholderImage);
                placeholderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                placeholderImage.setImageResource(R.drawable.widget_imgplaceholder_lrg);
                placeholderImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            ImageView featuredContentTypeIcon = (ImageView) featuredContentHeaderLayout.
                    findViewById(R.id.takeover_featured_content_type_icon);

            // The icon depends on the item's class. For a Video or Slideshow it shows the matching
            // icon, and for anything else, including a null item, the icon is cleared and hidden.
            if (featuredContentNewsItem instanceof Video) {
                featuredContentTypeIcon.setImageResource(R.drawable.icon_module_video);
                featuredContentTypeIcon.setVisibility(View.VISIBLE);
            } else if (featuredContentNewsItem instanceof Slideshow) {
                featuredContentTypeIcon.setImageResource(R.drawable.icon_module_slideshow);
                featuredContentTypeIcon.setVisibility(View.VISIBLE);
            } else {
                featuredContentTypeIcon.setImageResource(0);
                featuredContentTypeIcon.setVisibility(View.GONE);
            }

            //Populate news content items if possible
            if (featuredContentNewsItem != null) {
                TextView featuredContentTitle = (TextView) featuredContentHeaderLayout.findViewById(
                        R.id.takeover_featured_content_title);
                TextView featuredContentHeadlineTitle = (TextView) featuredContentHeaderLayout.findViewById(
                        R.id.takeover_featured_content_headline_title);
                TextView featuredContentPubDate = (TextView) featuredContentHeaderLayout.findViewById(
                        R.id.takeover_featured_content_pub_date);
                 TextView featuredContentPhotoCaption = (TextView) featuredContentHeaderLayout.findViewById(
                        R.id.takeover_featured_content_caption);

                featuredContentTitle.setText(featuredContentNewsItem.getTitle());
                // The publication time is formatted as a relative date through NewsItemUtil.
                featuredContentPubDate.setText(NewsItemUtil.relativeDate(featuredContentNewsItem.getPubTimestamp(), mContext, false));
                featuredContentHeadlineTitle.setText(StringUtils.getNonNullString(takeoverSubModule.getTitle()));
                featuredContentPhotoCaption.setText(featuredContentNewsItem.getImageCredit());
            }

            final NewsItem featuredContentNewsItemFinal = featuredContentNewsItem;
            // The guid tags the video parent and is passed as the slideshow or article extra. A
            // sub-module without a first item gets INVALID_GUID.
            final long featuredContentNewsItemGuid = featuredContentNewsItem != null
                    ? featuredContentNewsItem.getNewsItemGuid() : INVALID_GUID;

            final RelativeLayout mVideoParentContainer = (RelativeLayout) featuredContentHeaderLayout.
                    findViewById(R.id.module_video_parent);
            mVideoParentContainer.setTag(featuredContentNewsItemGuid);

            // For a video, only a tap on the placeholder plays it. The header's no-op listener
            // below keeps a tap elsewhere in the header from opening anything.
            if (featuredContentNewsItemFinal instanceof Video) {

                Long videoNewsItemGuid = featuredContentNewsItemFinal.getGuidLong();

                if (mTakeoverModule != null &&
                        mTakeoverModule.getTakeoverVideoRenditionMap() != null &&
                        mTakeoverModule.getTakeoverVideoRenditionMap().get(videoNewsItemGuid) != null) {

                    // Presets the holder's rendition when the map has one for this video. This can
                    // replace the one chosen by onBind if a later featured video follows.
                    mVideoRendition = mTakeoverModule.getTakeoverVideoRenditionMap().
                            get(videoNewsItemGuid);
                }

                placeholderImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Here the map is keyed by getNewsItemGuid, while the preset above uses
                        // getGuidLong.
                        mVideoRendition = mTakeoverModule.getTakeoverVideoRenditionMap().
                                get(featuredContentNewsItemGuid);

                        mRecyclerView.playInlineVideoForTakeoverModule(mVideoRendition,
                                featuredContentNewsItemFinal,
                                TakeoverViewHolder.this,
                                false,
                                false,
                                featuredContentNewsItemGuid,
                                mVideoParentContainer);
                    }
                });

                featuredContentHeaderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Do nothing
                    }
                });

            } else {
                featuredContentHeaderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A slideshow opens at position 0 with its guid and the section ref, and
                        // any other item opens as an article with the section and its guid.
                        if (featuredContentNewsItemFinal instanceof Slideshow) {
                            Intent intentSlideshowViewing = new Intent(mContext,
                                    SlideshowViewingActivity.class);

                            intentSlideshowViewing.putExtra("extraPosition", 0);
                            intentSlideshowViewing.putExtra("extraSlideshowGuid",
                                    featuredContentNewsItemGuid);
                            intentSlideshowViewing.putExtra("extra_ref", mSection.getRef());

                            mContext.startActivity(intentSlideshowViewing);

                        } else {
                            //Open regular news article by default
                            final Intent newsArticleIntent = new Intent(mContext, NewsItemActivity.class);
                            newsArticleIntent.putExtra("extraSection", mSection);
                            newsArticleIntent.putExtra("extraNewsItemGuid", featuredContentNewsItemGuid);

                            if (mContext != null) {
                                mContext.startActivity(newsArticleIntent);
                            }
                        }
                    }
                });
            }

            initInlineVideoContainer(mItemView);
        }
    }

    /**
     * Returns the first sub-module in list order that is a live video or a video-type featured
     * content. It returns null when the module has neither flag set or no such entry is found.
     */
    public TakeoverSubModule getFirstVideoSubModule() {

        TakeoverSubModule firstVideoSubmodule = null;
        if (mTakeoverModule != null && (mTakeoverModule.hasLiveVideoSubmodule() ||
                mTakeoverModule.hasFeaturedContentVideoSubmodule())) {

            ArrayList<TakeoverSubModule> takeoverSubModuleArrayList =
                    mTakeoverModule.getTakeoverSubModuleArrayList();

            //Loop through takeover submodules until a live video or featured content video
            // submodule is found

            for (TakeoverSubModule takeoverSubModule : takeoverSubModuleArrayList) {
                // The loop stops at the first match, so later video sub-modules are never
                // returned.
                if (TakeoverModuleType.LIVE_VIDEO.equals(takeoverSubModule.getType()) ||
                        (TakeoverModuleType.FEATURED_CONTENT.equals(takeoverSubModule.getType()) &&
                        mTakeoverModule.isVideoFeaturedContentSubModule(takeoverSubModule))) {
                    firstVideoSubmodule = takeoverSubModule;
                    break;
                }
            }
        }

        return firstVideoSubmodule;
    }

    /*Returns the guid of the first occurring video submodule in takeover group*/
    public long getFirstVideoSubModuleGuid() {

        TakeoverSubModule firstTakeoverSubModuleWithVideoContainer = getFirstVideoSubModule();

        // Uses the first news item of the first video submodule. Returns 0 when there is no video
        // submodule or its item list is null.
        return firstTakeoverSubModuleWithVideoContainer != null &&
                firstTakeoverSubModuleWithVideoContainer.getNewsItems() != null ?
                firstTakeoverSubModuleWithVideoContainer.getNewsItems().get(0).getGuidLong() :
                0l;
    }

    /*Returns the relative layout that holds the video container of the first occuring takeover
     video module*/
    public RelativeLayout getFirstVideoSubModuleVideoContainer() {
        // The guid is the same value that the populate methods set as the tag on the video parent
        // container.
        long firstVideoSubModuleGuid = this.getFirstVideoSubModuleGuid();

        // Only positive guids are searched, so the 0 from getFirstVideoSubModuleGuid and
        // INVALID_GUID both give null.
        if (firstVideoSubModuleGuid > 0l) {
            // findViewWithTag matches with equals, so the boxed guid finds the parent tagged with
            // the same value. A non-RelativeLayout match is rejected below.
            View firstVideoSubModuleViewWithGuid = mTakeoverMainModuleContainer.
                    findViewWithTag(firstVideoSubModuleGuid);
            if (firstVideoSubModuleViewWithGuid != null &&
                    (firstVideoSubModuleViewWithGuid instanceof RelativeLayout)) {
                return (RelativeLayout)firstVideoSubModuleViewWithGuid;
            }
        }

        return null;
    }

    /**
     * Only delegates to the base class. The constructor calls it with true.
     */
    @Override
    public void setIsTakeoverModule(boolean isTakeoverModule) {
        super.setIsTakeoverModule(isTakeoverModule);
    }
}
