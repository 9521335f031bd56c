/*
 * Runs the slide-out drawer on news headline rows. Tapping a row's logo, or long-pressing the row,
 * slides the headline right, dims its text color and fades in share and follow buttons, and a
 * second tap reverses this. setupButtons wires a row's Holder to one shared click listener, which
 * dispatches to toggleButtons, showButtons and hideButtons. Only one row is tracked as open:
 * showButtons first closes the previously tracked row, then records the new row's item id and a
 * weak reference to its Holder.
 */
package com.abc.abcnews.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.torlator.ui.BRDisabableViewPager;
import com.torlator.ui.BRFillWidthImageView;
import com.torlator.ui.BRImageView;
import com.torlator.ui.brfont.BRFontTextView;

import java.lang.ref.WeakReference;

/**
 * Util class for displaying headline button drawers on the headlines for NewsItems. This handles the slide out to display
 * share and follow
 */
public class ItemHeadlineDrawerUtil {
    // The currently open headline item
    private WeakReference<Holder> mOpenItemRef = new WeakReference<Holder>(null);

    /**
     * News item id of the tracked open row, with Long.MIN_VALUE meaning none. closeOtherItem
     * compares it with holder.item.newsItemId.
     */
    private long mOpenItemId = Long.MIN_VALUE;

    /**
     * Supplies resources, theme checks, dp conversion and the alert center update.
     */
    private BaseActivity mActivity;

    public ItemHeadlineDrawerUtil(BaseFragment fragment) {
        mActivity = fragment.getAppActivity();
    }

    /**
     * When the user opens a slide out in one item, another one on the section page will need
     * to be closed
     */
    private void closeOtherItem(Holder holder) {
        // Reopening the row already tracked skips the close, so its own animation is not reversed
        // first. If garbage collection has cleared the weak reference, nothing is closed and the
        // old id stays until showButtons overwrites it.
        if (holder.item.newsItemId != mOpenItemId) {
            // A new object is being opened, close the current object if open
            Holder openItem = mOpenItemRef.get();
            if (openItem != null) {
                hideButtons(openItem);
                // Clears the tracking after closing, so the next showButtons starts from no open
                // row.
                mOpenItemRef = new WeakReference<Holder>(null);
                mOpenItemId = Long.MIN_VALUE;
            }
        }
    }

    /**
     * Do the animation for text color change
     */
    private ValueAnimator createAnimation(final BRFontTextView headline, final BRFontTextView slideshowShortTitle, final Integer startColor, final Integer endColor) {
        // ArgbEvaluator interpolates each color channel separately. The animator is returned
        // unstarted, so callers can start it alone or inside an AnimatorSet.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                headline.setTextColor((Integer) animation.getAnimatedValue());

                // The short title view exists only in slideshow rows; for other rows it is null.
                if (slideshowShortTitle != null) {
                    slideshowShortTitle.setTextColor((Integer) animation.getAnimatedValue());
                }
            }
        });
        return valueAnimator;
    }

    /**
     * Close an open item
     */
    public void hideButtons(Holder holder) {

        BRFontTextView headline = (BRFontTextView) holder.rootView.findViewById(R.id.title);
        BRFontTextView slideshowShortTitle = (BRFontTextView) holder.rootView.findViewById(R.id.item_slideshow_short_title);
        LinearLayout buttonContainer = (LinearLayout) holder.rootView.findViewById(R.id.headline_button_container);

        // Clears the listener before cancelling, so a pending fade-in from showButtons cannot
        // report its end and set the container back to VISIBLE.
        buttonContainer.animate().setListener(null).cancel();
        ObjectAnimator hideButtons = ObjectAnimator.ofFloat(buttonContainer, "alpha", 0f);
        // The container becomes GONE only when the fade to 0 ends, and toggleButtons treats the
        // row as open until then.
        hideButtons.addListener(new GoneAnimationListener(buttonContainer, true));
        hideButtons.start();

        AnimatorSet doneButtonAnimation = new AnimatorSet();

        // Moves the headline back to 0 as part of the delayed set below. The view animations just
        // after this move the slideshow container or the headline back to 0 right away.
        ObjectAnimator hideButtonsHeadline = ObjectAnimator.ofFloat(headline, "translationX", 0);

        if (slideshowShortTitle != null) {
            holder.rootView.findViewById(R.id.item_slideshow_container).animate().translationX(0);
        } else {
            headline.animate().translationX(0);
        }

        // Dark theme fades the headline to lighter colors
        Integer startColor = mActivity.getResources().getColor(R.color.dark_grey);
        Integer endColor = mActivity.getResources().getColor(R.color.black);
        // Light theme goes from dark_grey to black, dark theme from grey to white. This restores
        // the dimming done in showButtons.
        if (AbcNewsUtil.isDarkThemeEnabled(mActivity)) {
            startColor = mActivity.getResources().getColor(R.color.grey);
            endColor = mActivity.getResources().getColor(R.color.white);
        }

        doneButtonAnimation.playTogether(hideButtonsHeadline,
                createAnimation(headline, slideshowShortTitle, startColor, endColor));
        // The slide-back and color restore start 300 ms after the button fade-out, which starts at
        // once.
        doneButtonAnimation.setStartDelay(300);

        doneButtonAnimation.start();

    }

    /**
     * Setup the button actions for an item's buttons.
     * Note: it is assumed that the buttons will be local to each of these view types
     */
    public void setupButtons(Holder holder, NewsItem curItem) {
        // Each button carries its Holder as a tag, so the single shared listener can recover which
        // row was clicked.
        holder.share.setTag(holder);
        holder.follow.setTag(holder);
        holder.logo.setTag(holder);

        holder.logo.setOnClickListener(mShareFollowClickListener);
        holder.share.setOnClickListener(mShareFollowClickListener);
        holder.follow.setOnClickListener(mShareFollowClickListener);

        holder.rootView.setLongClickable(true);
        // A long press behaves like tapping the logo. It returns false, leaving the event
        // unconsumed, when the row has no logo view.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View logo = v.findViewById(R.id.logo);
                if (logo != null) {
                    mShareFollowClickListener.onClick(logo);
                    return true;
                }
                return false;
            }
        });

        // Update the favorite icon if necessary
        if (!curItem.saved && !NewsItemUtil.isSaved(mActivity, curItem.longGuid)) {
            // Shows the inactive icon only when neither the item's saved flag nor
            // NewsItemUtil.isSaved for its longGuid reports it saved; otherwise the icon is
            // active.
            holder.follow.setImageResource(R.drawable.btn_followsm);
        } else {
            holder.follow.setImageResource(R.drawable.btn_followsmactive);
        }
    }

    /**
     * Handles click events for the buttons revealed when the user taps the headline logo
     */
    View.OnClickListener mShareFollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

                // The tag comes from setupButtons, and dispatch is on the clicked view's id.
                // holder.item must already be set, because the follow, share and logo paths all
                // read it.
                Holder holder = (Holder) view.getTag();

                switch (view.getId()) {
                    case R.id.logo:
                        toggleButtons(holder);
                        break;

                    case R.id.headline_follow:
                        NewsItem newsItem = holder.item;
                        // Passes the follow button as the ImageView to update. The alert center
                        // icon is then refreshed and the drawer closed.
                        NewsItemUtil.onStarSelected(view.getContext(), newsItem, 0, (ImageView) view);
                        mActivity.invokeAlertCenterIconUpdate();
                        hideButtons(holder);
                        break;

                    case R.id.headline_share:
                        NewsItemUtil.startShare(holder.item, view.getContext());
                        hideButtons(holder);
                        break;
                }
            }
        };

    /**
     * Listens for the end of the fade on the icon buttons and sets the view's final visibility
     */
    private class GoneAnimationListener implements Animator.AnimatorListener {
        /**
         * onAnimationEnd sets the view GONE when toGone is true and VISIBLE otherwise. A
         * cancellation alone changes nothing.
         */
        View viewToGone;
        boolean toGone;

        private GoneAnimationListener(View viewToGone, boolean toGone) {
            this.viewToGone = viewToGone;
            this.toGone = toGone;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (toGone) {
                viewToGone.setVisibility(View.GONE);
            } else {
                viewToGone.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Open an item and the two buttons for Share and Follow
     */
    public void showButtons(Holder holder) {
        // Do we need to hide the current item?
        closeOtherItem(holder);

        BRFontTextView headline = (BRFontTextView) holder.rootView.findViewById(R.id.title);
        BRFontTextView slideshowShortTitle = (BRFontTextView) holder.rootView.findViewById(R.id.item_slideshow_short_title);
        View slideshowHeaderContent = holder.rootView.findViewById(R.id.item_slideshow_container);
        LinearLayout buttonContainer = (LinearLayout) holder.rootView.findViewById(R.id.headline_button_container);

        // Slideshow rows keep their layout's background. Other rows get the transparent drawable
        // in either theme.
        if (!(holder instanceof SlideshowHolder)) {
            // Non-slideshow items get a transparent button background
            if (AbcNewsUtil.isDarkThemeEnabled(holder.rootView.getContext())) {
                buttonContainer.setBackgroundDrawable(holder.rootView.getContext().getResources().getDrawable(R.drawable.transparent));
            } else {
                buttonContainer.setBackgroundDrawable(holder.rootView.getContext().getResources().getDrawable(R.drawable.transparent));
            }
        }

        // Enable the buttons and fade them in
        buttonContainer.setVisibility(View.VISIBLE);
        // The container is made visible at alpha 0, so the fade-in starts from invisible. The fade
        // waits 300 ms, and its listener sets VISIBLE again when it ends.
        buttonContainer.setAlpha(0f);
        buttonContainer.animate().setStartDelay(300).alpha(1).setListener(new GoneAnimationListener(buttonContainer, false));

        // The headline, or the slideshow header in slideshow rows, slides right by 100 dp
        // converted to pixels to uncover the buttons.
        int slideByDistance = mActivity.convertDpToPixel(100);

        if (slideshowShortTitle != null) {
            slideshowHeaderContent.animate().translationX(slideByDistance);
        } else {
            headline.animate().translationX(slideByDistance);
        }

        // Dark theme fades the headline from a lighter color
        Integer startColor = mActivity.getResources().getColor(R.color.dark_grey);
        // Light theme dims dark_grey to grey, dark theme dims white to grey. hideButtons runs the
        // matching restore.
        Integer endColor = mActivity.getResources().getColor(R.color.grey);
        if (AbcNewsUtil.isDarkThemeEnabled(mActivity)) {
            startColor = mActivity.getResources().getColor(R.color.white);
            endColor = mActivity.getResources().getColor(R.color.grey);
        }

        createAnimation(headline, slideshowShortTitle, startColor, endColor).start();

        // Save the current item as being open
        mOpenItemId = holder.item.newsItemId;
        // Recorded only after closeOtherItem has compared against the previous id. The weak
        // reference lets a discarded row's Holder be collected.
        mOpenItemRef = new WeakReference<Holder>(holder);
    }

    /**
     * For the buttons provided on the Section page for each item's headlines.
     * The buttons are hidden behind the logo icon
     */
    public void toggleButtons(final Holder holder) {
        // The open state is read from the container's visibility, not from the tracked id. During
        // the fade-out in hideButtons the container is still VISIBLE, so a tap then runs
        // hideButtons again instead of reopening.
        LinearLayout buttonContainer = (LinearLayout) holder.rootView.findViewById(R.id.headline_button_container);
        if (buttonContainer.getVisibility() == View.VISIBLE) {
            hideButtons(holder);
        } else {
            showButtons(holder);
        }

    }

    /**
     * Caches a row's views once and attaches itself to the root view as its tag. Neither
     * constructor sets item.
     */
    public static class Holder {
        BRImageView logo;

        public BRFontTextView title;

        ImageView titleArrow;

        View container;

        View separator;

        public View buttonContainer;

        ImageButton share;
        ImageButton follow;

        View rootView;

        // The current item
        NewsItem item;

        /**
         * A lookup returns null when the layout lacks that id. showButtons and hideButtons need
         * title and headline_button_container to exist.
         */
        public Holder(View view) {
            rootView = view;

            title = (BRFontTextView) view.findViewById(R.id.title);
            titleArrow = (ImageView) view.findViewById(R.id.title_arrow);
            logo = (BRImageView) view.findViewById(R.id.logo);
            container = view.findViewById(R.id.headline_container);
            separator = view.findViewById(R.id.separator);
            share = (ImageButton) view.findViewById(R.id.headline_share);
            follow = (ImageButton) view.findViewById(R.id.headline_follow);

            // Cast to LinearLayout although stored as View, so this container must be a
            // LinearLayout.
            buttonContainer = (LinearLayout) view.findViewById(R.id.headline_button_container);

            view.setTag(this);
        }

        /**
         * Leaves every field null, including rootView, which setupButtons and the drawer methods
         * dereference.
         */
        public Holder() {
        }
    }

    /**
     * Holder for section header rows, which adds the header image, photo credit and frosted icon.
     */
    public static class SectionHeaderHolder extends Holder {
        public BRFillWidthImageView title_image;

        public TextView credit;

        public ImageView appropriateFrostedIcon;

        public SectionHeaderHolder(View view) {
            super(view);

            credit = (TextView) view.findViewById(R.id.photo_credit);
            title_image = (BRFillWidthImageView) view.findViewById(R.id.title_image);
            appropriateFrostedIcon = (ImageView) view.findViewById(R.id.carousel_appropriate_frosted_icon);
        }
    }

    /**
     * Holder for slideshow rows. Being this type makes showButtons skip the background change.
     */
    public static class SlideshowHolder extends Holder {
        BRDisabableViewPager pager;
        TextView slideshowShortTitle;

        public SlideshowHolder() {
        }

        public SlideshowHolder(View v) {
            super(v);

            pager = (BRDisabableViewPager) v.findViewById(R.id.item_slideshow_viewpager);
            slideshowShortTitle = (TextView) v.findViewById(R.id.item_slideshow_short_title);
        }
    }


}
