/*
 * Renders one row of a video playlist and drives the overlay fades around inline playback. bind
 * requires a VideoRendition; it fills the title, date and thumbnail, and the slug decides whether
 * the display name and follow icon show and which date format applies. Playback callbacks fade
 * both overlays out on start and back in on stop. Scroll and control events briefly fade the
 * description overlay out, and a Handler restores it after HIDE_DESCRIPTION_DURATION. onFullScreen
 * and onExitFullScreen zero or restore the bottom margins.
 */
package com.abc.abcnews.ui.viewHolders;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

public class VideoPlaylistItemViewHolder extends BaseInlineVideoViewHolder {

    /**
     * Milliseconds from a finished fade-out, or from playback start, until the description overlay
     * is faded back to opaque.
     */
    public static final  long HIDE_DESCRIPTION_DURATION = 2600L;
    private static final float   OVERLAY_ALPHA_VISIBLE    = 1f;
    private static final float   OVERLAY_ALPHA_INVISIBLE  = 0f;
    private static final long    OVERLAY_ANIMATION_DURATION = 200L;

    @Bind(R.id.description_overlay) ImageView mDescriptionOverlay;
    @Bind(R.id.image) ImageView mPlaceholderImage;
    @Bind(R.id.module_playlist_parent_container) LinearLayout mParentContainer;
    @Bind(R.id.module_playlist_video_padding) RelativeLayout mVideoPadding;
    @Bind(R.id.title) TextView  mTitle;
    @Bind(R.id.video_follow_icon) ImageView mFollowButton;
    @Bind(R.id.video_follow_display_name) TextView  mDisplayName;
    @Bind(R.id.video_date) TextView  mDate;
    @Bind(R.id.video_share_icon) ImageView mShareButton;
    @Bind(R.id.video_overlay) ImageView mVideoOverlay;

    /**
     * Bottom margins in pixels, read once in the constructor; getDimension returns a float, so the
     * cast drops any fraction.
     */
    private int mVideoPaddingPadding;
    private int mParentContainerPadding;

    private final Context mContext;
    /**
     * A Handler built without a Looper binds to the thread that constructs the holder, so the
     * runnable runs there.
     */
    private Handler mHideDescriptionHandler = new Handler();
    /**
     * Fades the description overlay back to fully opaque; hideDescriptionAfterDelay posts it and
     * cancelHideDescription removes it.
     */
    private Runnable mHideDescriptionRunnable = new Runnable() {
        @Override
        public void run() {
            mDescriptionOverlay.animate().alpha(OVERLAY_ALPHA_VISIBLE).setDuration(OVERLAY_ANIMATION_DURATION).start();
        }
    };

    public VideoPlaylistItemViewHolder(final Context context, final View view) {
        super(view);
        mContext = context;
        ButterKnife.bind(this, view);
        setShouldAutoplayInlineVideo(true);
        initInlineVideoContainer(view);
        mVideoPaddingPadding = (int) mContext.getResources().getDimension(R.dimen.video_playlist_video_marginBottom);
        mParentContainerPadding = (int) mContext.getResources().getDimension(R.dimen.video_playlist_marginBottom);
    }

    private void cancelHideDescription(){
        mHideDescriptionHandler.removeCallbacks(mHideDescriptionRunnable);
    }

    /**
     * Passes the slug to NotificationUtils.onNotificationSubscription, then re-reads the follow
     * state from local storage so the icon matches what that call stored.
     */
    private void followUnfollowCustomAttribute(){
        NotificationUtils.onNotificationSubscription(mContext, mVideoRendition.getSlug());
        updateFollowButton();
    }

    private void hideDescriptionAfterDelay(){
        mHideDescriptionHandler.postDelayed(mHideDescriptionRunnable, HIDE_DESCRIPTION_DURATION);
    }

    /**
     * A non-empty URL is loaded by Picasso and center-cropped. Otherwise any pending Picasso load
     * into this recycled view is cancelled first, so it cannot overwrite the placeholder set next.
     */
    private void loadImageThumbnail(String videoThumbnail) {
        if (!StringUtils.isEmptyOrNull(videoThumbnail)) {
            Picasso.with(mContext).load(videoThumbnail).into(mPlaceholderImage);
            mPlaceholderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            Picasso.with(mContext).cancelRequest(mPlaceholderImage);
            mPlaceholderImage.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            mPlaceholderImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void setupFollowButton(){
        String customAttribute = mVideoRendition.getSlug();
        // With an empty or null slug there is nothing to follow, so the icon is removed from the
        // layout.
        if(StringUtils.isNonEmpty(customAttribute)) {
            updateFollowButton();
            mFollowButton.setVisibility(View.VISIBLE);
        } else {
            mFollowButton.setVisibility(View.GONE);
        }
    }

    private void updateFollowButton() {
        boolean isFollowing = NotificationUtils.isFollowingCustomAttributeInLocalStorage(mContext, mVideoRendition.getSlug());
        if(isFollowing){
            mFollowButton.setImageResource(R.drawable.video_icon_followed);
        }else {
            mFollowButton.setImageResource(R.drawable.video_icon_follow);
        }
    }

    /**
     * The cast throws ClassCastException for any VideoItem that is not a VideoRendition. With a
     * slug, the relative date is formatted into the video_playlist_date string; without one, it is
     * shown as is.
     */
    public void bind(VideoItem videoRendition) {
        this.mVideoRendition = (VideoRendition) videoRendition;
        setLiveVideo(mVideoRendition.isLive());
        this.mTitle.setText(mVideoRendition.getTitle());

        String customAttribute = mVideoRendition.getSlug();
        if(StringUtils.isNonEmpty(customAttribute)){
            mDisplayName.setText(mVideoRendition.getDisplayName());
            mDisplayName.setVisibility(View.VISIBLE);
        }else {
            mDisplayName.setVisibility(View.GONE);
        }

        String dateText = NewsItemUtil.relativeDate(mVideoRendition.getVideoRenditionPubDate(), mContext, false);
        if(StringUtils.isNonEmpty(customAttribute)) {
            mDate.setText(String.format(mContext.getResources().getString(R.string.video_playlist_date), dateText));
        } else {
            mDate.setText(dateText);
        }

        // setupFollowButton runs last and reads the mVideoRendition set at the top of this method.
        loadImageThumbnail(videoRendition.getThumbnail());
        setupFollowButton();
    }

    @OnClick(R.id.video_follow_display_name)
    void onCustomAttributeClicked(){
        followUnfollowCustomAttribute();
    }

    public void onExitFullScreen() {
        // The casts assume the container sits directly in a RecyclerView and the padding view in a
        // FrameLayout; any other parent throws ClassCastException.
        RecyclerView.LayoutParams parentParams = (RecyclerView.LayoutParams) mParentContainer.getLayoutParams();
        parentParams.setMargins(0, 0, 0, mParentContainerPadding);
        mParentContainer.setLayoutParams(parentParams);

        FrameLayout.LayoutParams videoPaddingParams = (FrameLayout.LayoutParams) mVideoPadding.getLayoutParams();
        videoPaddingParams.setMargins(0, 0, 0, mVideoPaddingPadding);
        mVideoPadding.setLayoutParams(videoPaddingParams);
    }

    @OnClick(R.id.video_follow_icon)
    void onFollowButtonClick(){
        followUnfollowCustomAttribute();
    }

    public void onFullScreen() {
        RecyclerView.LayoutParams parentParams = (RecyclerView.LayoutParams) mParentContainer.getLayoutParams();
        parentParams.setMargins(0, 0, 0, 0);
        mParentContainer.setLayoutParams(parentParams);

        FrameLayout.LayoutParams videoPaddingParams = (FrameLayout.LayoutParams) mVideoPadding.getLayoutParams();
        videoPaddingParams.setMargins(0, 0, 0,0);
        mVideoPadding.setLayoutParams(videoPaddingParams);
    }

    @Override
    public void onScroll() {
        super.onScroll();
        showDescription();
    }

    @OnClick(R.id.video_share_icon)
    void onShareButtonClick(){
        if(mContext != null && mVideoRendition != null) {
            NewsItemUtil.startShare(mVideoRendition, mContext);
        }
    }

    @Override
    public void onVideoControlsShown() {
        super.onVideoControlsShown();
        showDescription();
    }

    @Override
    public void onVideoStart() {
        super.onVideoStart();
        // Fading both overlays to transparent uncovers the video; onVideoStarted then schedules
        // the description overlay's return.
        mDescriptionOverlay.animate().alpha(OVERLAY_ALPHA_INVISIBLE).setDuration(OVERLAY_ANIMATION_DURATION).start();
        mVideoOverlay.animate().alpha(OVERLAY_ALPHA_INVISIBLE).setDuration(OVERLAY_ANIMATION_DURATION).start();
    }

    @Override
    public void onVideoStarted(){
        super.onVideoStarted();
        hideDescriptionAfterDelay();
    }

    @Override
    public void onVideoStop() {
        super.onVideoStop();
        // Cancelling first stops a pending delayed restore from firing after this fade-in.
        cancelHideDescription();
        mDescriptionOverlay.animate().alpha(OVERLAY_ALPHA_VISIBLE).setDuration(OVERLAY_ANIMATION_DURATION).start();
        mVideoOverlay.animate().alpha(OVERLAY_ALPHA_VISIBLE).setDuration(OVERLAY_ANIMATION_DURATION).start();
    }

    @Override
    public boolean shouldStartInMute() {
        return false;
    }

    public void showDescription() {
        // Acts only when the overlay is fully opaque, so repeated events during a fade, or while
        // it is transparent, do nothing. For example, a 200 ms fade-out plus the 2600 ms delay
        // brings the overlay back about 2.8 s after the event.
        if(mDescriptionOverlay.getAlpha() == OVERLAY_ALPHA_VISIBLE) {
            cancelHideDescription();
            mDescriptionOverlay.animate().alpha(OVERLAY_ALPHA_INVISIBLE).setDuration(OVERLAY_ANIMATION_DURATION)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // animate() returns the same ViewPropertyAnimator for this view, and
                            // it keeps its listener. Clearing the listener stops later fades, such
                            // as the restore, from scheduling another delay.
                            mDescriptionOverlay.animate().setListener(null);
                            hideDescriptionAfterDelay();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }
    }
}
