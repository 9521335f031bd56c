/*
 * Shows one breaking-news item at a time in a bar and cycles through the loaded list with fade-in,
 * scroll and fade-out animations. onResume and refreshData restart one loader, and its result
 * arrives in onBreakingNewsBarDataLoaded, which resets to the first item and calls setupFragment.
 * setupFragment fills the text and label, then waits for a global layout pass before
 * startAutoScrolling builds a fresh AnimatorSet. When a set ends, mMarqueeListener advances
 * mCurrentBreakingNewsItemIndex and calls setupFragment again, so the cycle repeats until the list
 * is empty or clearAnimations (run on pause and destroy) stops it. mLayoutComplete gates each
 * cycle so that scrolling only starts after the new text has been laid out.
 */
package com.abc.abcnews.ui.breakingNewsBar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.BreakingNewsItem;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;

import java.util.ArrayList;

/**
 * Fragment showing the breaking news bar, cycling through the breaking news items
 */
public class BreakingNewsFragment extends BaseFragment implements BreakingNewsBarDataLoaderCallback {

    /**
     * Key for the loader arguments; refreshData puts true and onResume puts false.
     */
    public static String LOADER_REFRESH_FLAG = "loaderRefreshFlag";
    /**
     * Both onResume and refreshData restart this same id, so a new load replaces any earlier one.
     */
    private static final int LOADER_BREAKING_NEWS_BAR = 437;
    /**
     * Animation for the current cycle; each startAutoScrolling replaces it, and it stays null
     * until the first cycle.
     */
    private AnimatorSet mAnimatorSet;
    @Bind(R.id.breaking_news_item_container)
    FrameLayout mBreakingNewsMainContainer;

    @Bind(R.id.breaking_news_text)
    TextView mBreakingNewsTextView;

    @Bind(R.id.breaking_news_label_layout)
    LinearLayout mBreakingNewsLabelLayout;

    @Bind(R.id.breaking_news_label_text)
    TextView mBreakingNewsLabelTextView;

    @Bind(R.id.breaking_news_label_live_icon)
    ImageView mWatchLiveIcon;

    BreakingNewsItem mCurrentBreakingNewsItem;
    ArrayList<BreakingNewsItem> mBreakingNewsItems;
    /**
     * Set true by the global layout listener and reset to false at the end of each cycle, so
     * startAutoScrolling does nothing until the next layout pass.
     */
    private boolean mLayoutComplete;
    private BreakingNewsBarLoaderManager mBreakingNewsBarLoaderManager;
    /**
     * Position of mCurrentBreakingNewsItem in mBreakingNewsItems; the end listener moves it on.
     */
    private int mCurrentBreakingNewsItemIndex;
    private BreakingNewsHideShowCallback mBreakingNewsBarHideShowListener;

    /**
     * Needs mRoot inflated and bound, which is why onCreateView calls it only after
     * ButterKnife.bind. The outer label container is reset to full alpha here; the inner label
     * layout's alpha is what the animations change.
     */
    private void applyTheme() {
        ViewGroup containerLayout = (ViewGroup)mRoot.findViewById(R.id.breaking_news_item_container);
        ViewGroup contentLayout = (ViewGroup)mRoot.findViewById(R.id.breaking_news_content_container);
        ImageView fader = (ImageView)mRoot.findViewById(R.id.breaking_news_fader);
        FrameLayout breakingNewsLabelLayout = (FrameLayout)mRoot.findViewById(R.id.breaking_news_label_container);
        breakingNewsLabelLayout.setAlpha(1.0f);


        if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
            mBreakingNewsTextView.setTextColor(Color.WHITE);
            breakingNewsLabelLayout.setBackgroundColor(getResources().getColor(R.color.dark_theme_background));
            contentLayout.setBackgroundColor(mRoot.getResources().getColor(R.color.dark_theme_background));
            containerLayout.setBackgroundColor(mRoot.getResources().getColor(R.color.dark_theme_background));
            fader.setImageDrawable(mRoot.getResources().getDrawable(R.drawable.ic_breakingleftfade_dark));

        } else {
            mBreakingNewsTextView.setTextColor(getResources().getColor(R.color.charcoal));
            breakingNewsLabelLayout.setBackgroundColor(Color.WHITE);
            contentLayout.setBackgroundColor(Color.WHITE);
            containerLayout.setBackgroundColor(Color.WHITE);
            fader.setImageDrawable(mRoot.getResources().getDrawable(R.drawable.ic_breakingleftfade));
        }
    }

    public static BreakingNewsFragment newInstance() {
        Bundle arguments = new Bundle();
        BreakingNewsFragment fragment = new BreakingNewsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Listeners are removed before cancel because AnimatorSet.cancel also reports the end to its
     * listeners. Otherwise mMarqueeListener would advance the item and call setupFragment,
     * starting the loop again.
     */
    public void clearAnimations() {
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }

    }

    /**
     * Measures the drawn bounds of text with the bar's own paint, so the width matches the font
     * the view uses; text must not be null.
     */
    public int getTextWidth(String text) {
       Rect bounds = new Rect();
       Paint textPaint = mBreakingNewsTextView.getPaint();
       textPaint.getTextBounds(text,0,text.length(),bounds);
       return bounds.width();
    }

    public boolean hasItems() {
        if (mBreakingNewsItems != null && mBreakingNewsItems.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing if no listener has been registered.
     */
    public void hideBreakingNewsBar() {
        if (mBreakingNewsBarHideShowListener != null) {
            mBreakingNewsBarHideShowListener.hideBreakingNewsBar();
        }
    }

    /**
     * The body only runs when the old list is non-null, which onCreate ensures. An empty result
     * hides the bar and leaves the item, index and animation untouched. Otherwise the bar restarts
     * from item 0.
     */
    @Override
    public void onBreakingNewsBarDataLoaded(ArrayList<BreakingNewsItem> breakingNewsItems, boolean isRefresh) {
        if (mBreakingNewsItems != null) {
            mBreakingNewsItems = breakingNewsItems;
            if (mBreakingNewsItems.size() <= 0) {
                hideBreakingNewsBar();
                return;
            }
            mCurrentBreakingNewsItemIndex = 0;
            mCurrentBreakingNewsItem = mBreakingNewsItems.get(mCurrentBreakingNewsItemIndex);
            // A refresh only leaves scrolling alone while a cycle is still running or about to start.
            boolean cycleRunning = mAnimatorSet != null && (mAnimatorSet.isStarted() || !mLayoutComplete);
            setupFragment(isRefresh && cycleRunning);
            if (mBreakingNewsBarHideShowListener != null) {
                mBreakingNewsBarHideShowListener.showBreakingNewsBar();
            }
        }

    }
    /**
     * Creating the empty list here is what lets onBreakingNewsBarDataLoaded accept its first
     * result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentBreakingNewsItemIndex = 0;
        mBreakingNewsItems = new ArrayList<>();
        mBreakingNewsBarLoaderManager = new BreakingNewsBarLoaderManager(getContext(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.item_breaking_news, container, false);
        ButterKnife.bind(this, mRoot);
        applyTheme();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBreakingNewsBarLoaderManager != null) {
            mBreakingNewsBarLoaderManager.onDestroy();
        }
        clearAnimations();
    }

    /**
     * Stops the cycle; onResume reloads the data, and that starts a new cycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        clearAnimations();
    }

    /**
     * Passes the refresh flag as false, so the data callback always calls setupFragment(false) and
     * starts a fresh cycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = new Bundle();
        args.putBoolean(LOADER_REFRESH_FLAG, false);
        getLoaderManager().restartLoader(LOADER_BREAKING_NEWS_BAR, args,mBreakingNewsBarLoaderManager);
    }

    /**
     * A refresh load: while a cycle runs, setupFragment skips startAutoScrolling, and the running
     * set's end listener picks up the new list.
     */
    public void refreshData() {
        Bundle args = new Bundle();
        args.putBoolean(LOADER_REFRESH_FLAG, true);
        getLoaderManager().restartLoader(LOADER_BREAKING_NEWS_BAR, args,mBreakingNewsBarLoaderManager);
    }

    /**
     * A null argument is ignored and keeps any listener already registered.
     */
    public void registerBreakingNewsHideShowListener(BreakingNewsHideShowCallback breakingNewsHideShowCallback) {
        if (breakingNewsHideShowCallback != null) {
            mBreakingNewsBarHideShowListener = breakingNewsHideShowCallback;
        }
    }



    /**
     * Does nothing unless the views are bound and the current item has a non-empty title, so a
     * titled-less item ends the cycle. Channel alerts get the "breaking" label without the live
     * icon; every other item shows "watch live" with the icon. With isRefresh true, only
     * mLayoutComplete is set and the running set keeps control.
     */
    public void setupFragment(final boolean isRefresh) {
        if (mBreakingNewsTextView != null && mBreakingNewsMainContainer != null &&
                mCurrentBreakingNewsItem != null && StringUtils.isNonEmpty(mCurrentBreakingNewsItem.title)) {
            mBreakingNewsTextView.setText(mCurrentBreakingNewsItem.title);
            if (mCurrentBreakingNewsItem != null && mCurrentBreakingNewsItem.isChannelAlertType()) {
                mWatchLiveIcon.setVisibility(View.GONE);
                mBreakingNewsLabelTextView.setText(getResources().getString(R.string.breaking));
            } else {
                mWatchLiveIcon.setVisibility(View.VISIBLE);
                mBreakingNewsLabelTextView.setText(getResources().getString(R.string.watch_live));
            }
            mBreakingNewsMainContainer.setOnClickListener(mBreakingItemClickListener);

            // After we get the data we need to wait for the view to finish loading its layout.
            // When that happens we set a flag to let the scrolling animation know that is
            // is alright to start.
            mRoot.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // A global layout listener fires on every layout pass. Removing it
                            // keeps one setup from starting several cycles and stops listeners
                            // from piling up across cycles.
                            mRoot.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);

                            // Layout is finished
                            mLayoutComplete = true;
                            if (!isRefresh) {
                                startAutoScrolling();
                            }

                        }
                    });
        }
    }

    /**
     * Timeline for one cycle: text and label fade in together over 200ms. At 200ms the scroll and
     * any fade-outs begin their delays. The scroll runs from 3200 to 7200ms, and with more than
     * one item both fade-outs run from 9200 to 9400ms. The set then ends and mMarqueeListener
     * takes over.
     */
    public void startAutoScrolling() {
        // Before we start the animation, we need to make sure that
        // the view has been laid out correctly.
        if (mLayoutComplete) {
            // hide text until we start scrolling
            mBreakingNewsTextView.setAlpha(0);
            mBreakingNewsLabelLayout.setAlpha(0);
            Activity activity = getActivity();
            if (activity != null) {
                    String title = mCurrentBreakingNewsItem.title;
                    if(StringUtils.isNonEmpty(title))                    {
                        int textWidth = getTextWidth(title);
                        WindowManager wm = activity.getWindowManager();
                        Display display = wm.getDefaultDisplay();
                        Point displaySize = new Point();
                        display.getSize(displaySize);
                        int width = displaySize.x;
                        ObjectAnimator alphaAnimIn = ObjectAnimator.ofFloat(mBreakingNewsTextView, View.ALPHA, 0f, 1f);
                        alphaAnimIn.setDuration(200);
                        ObjectAnimator animAlphaLabelIn = ObjectAnimator.ofFloat(mBreakingNewsLabelLayout, View.ALPHA, 0f, 1.0f);
                        animAlphaLabelIn.setDuration(200);

                        // 15dp is kept free on the right of the text
                        int leftoverContent = (int)(width - textWidth - mBreakingNewsTextView.getX() - AbcNewsUtil.getPixelsForDPValue(getActivity(),15));
                        // Text that already fits gets a translation of 0; the scroll animator
                        // still takes its 7200ms, holding the item in place.
                        int translation = leftoverContent > 0 ? 0 : leftoverContent ;
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mBreakingNewsTextView, View.TRANSLATION_X, 0, translation);
                        anim1.setDuration(4000);
                        anim1.setStartDelay(3000);
                        anim1.setInterpolator(new LinearInterpolator());

                        ObjectAnimator alphaAnim = null;
                        ObjectAnimator animAlphaLabel = null;
                        // With a single item the text stays visible, and the next cycle re-shows
                        // the same item.
                        if (mBreakingNewsItems.size() > 1) {
                            // Make the text disappear
                            alphaAnim = ObjectAnimator.ofFloat(mBreakingNewsTextView, View.ALPHA, 1f, 0f);
                            alphaAnim.setDuration(200);
                            alphaAnim.setStartDelay(9000);
                            // Make the label disappear
                            animAlphaLabel = ObjectAnimator.ofFloat(mBreakingNewsLabelLayout, View.ALPHA, 1.0f, 0.0f);
                            animAlphaLabel.setDuration(200);
                            animAlphaLabel.setStartDelay(9000);
                        }

                        mAnimatorSet = new AnimatorSet();

                        if (alphaAnim != null && animAlphaLabel != null) {
                            // Every before call applies to the alphaAnimIn node, so the scroll and
                            // both fade-outs each start once the fade-in finishes, timed by their
                            // own delays.
                            mAnimatorSet
                                    .play(alphaAnimIn).with(animAlphaLabelIn)
                                    .before(anim1)
                                    .before(alphaAnim)
                                    .before(animAlphaLabel);
                        } else {
                            mAnimatorSet.play(alphaAnimIn).with(animAlphaLabelIn).before(anim1);
                        }
                        // The listener fires once, when the whole set ends, not after each
                        // animator.
                        mAnimatorSet.addListener(mMarqueeListener);
                        mAnimatorSet.start();
                    }


            }
        }

    }


    /**
     * Opens the current breaking item, either as live video or as a news story
     */
    private View.OnClickListener mBreakingItemClickListener = new View.OnClickListener() {

        // Needs a non-zero guid or a non-empty link. Video-type items and live-video links open
        // LiveVideoActivity. Other items open NewsItemActivity only when the link is non-empty, so
        // an item with a guid but no link does nothing. Tracking fires only when an activity is
        // started.
        @Override
        public void onClick(View v) {

            if (mCurrentBreakingNewsItem != null && (mCurrentBreakingNewsItem.guid != 0 || !TextUtils.isEmpty(mCurrentBreakingNewsItem.link))) {

                if ("video".equals(mCurrentBreakingNewsItem.type) || NewsItemUtil.isLiveVideoLink(mCurrentBreakingNewsItem.link)) {
                    Intent intent = new Intent(v.getContext(), LiveVideoActivity.class);
                    intent.putExtra("extraBreakingItemGuid", mCurrentBreakingNewsItem.guid);
                    v.getContext().startActivity(intent);
                    OmnitureTracking.fireBreakingNewsBarOpenStory(mCurrentBreakingNewsItem);
                } else {
                    if (StringUtils.isNonEmpty(mCurrentBreakingNewsItem.link)) {

                        Intent intent = new Intent(v.getContext(), NewsItemActivity.class);
                        intent.putExtra("extraNewsItemGuid", mCurrentBreakingNewsItem.guid);
                        v.getContext().startActivity(intent);
                        OmnitureTracking.fireBreakingNewsBarOpenStory(mCurrentBreakingNewsItem);
                    }
                }
            }
        }
    };

    /**
     *  AnimationListener for scrolling the text
     */
    Animator.AnimatorListener mMarqueeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // animation over, reset the view to 0 to get ready for more animation
            if (mBreakingNewsTextView != null) {
                mBreakingNewsTextView.setTranslationX(0);
            }
            if (mBreakingNewsItems != null) {
                if (mBreakingNewsItems.size() > 0) {

                    if (mCurrentBreakingNewsItemIndex < 0 || mBreakingNewsItems.size() == 1) {
                        mCurrentBreakingNewsItemIndex = 0;
                        mCurrentBreakingNewsItem = mBreakingNewsItems.get(mCurrentBreakingNewsItemIndex);
                    } else if (mBreakingNewsItems.size() > 1) {
                        if (mCurrentBreakingNewsItemIndex >= 0 && mCurrentBreakingNewsItemIndex < mBreakingNewsItems.size() - 1) {
                            ++mCurrentBreakingNewsItemIndex;
                        } else {
                            mCurrentBreakingNewsItemIndex = 0;
                        }

                        mCurrentBreakingNewsItem = mBreakingNewsItems.get(mCurrentBreakingNewsItemIndex);

                    }
                    // Cleared before setupFragment, so the next scroll waits for the layout pass
                    // that follows the text change.
                    mLayoutComplete = false;
                    setupFragment(false);
                } else {
                    hideBreakingNewsBar();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
