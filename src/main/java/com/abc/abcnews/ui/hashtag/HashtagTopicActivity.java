/*
 * Shows a topic page for one custom attribute. onCreate reads the attribute and its display name
 * from the launch intent, builds a custom action bar with a follow/unfollow button, and adds a
 * HashtagTopicFragment for that attribute to the screen container. The button flips between two
 * drawn states. Each click subscribes or unsubscribes through NotificationUtils, draws the
 * opposite state at once and broadcasts the change. A FollowUnfollowReceiver registered in
 * setupActionBar redraws the button from local storage whenever such a broadcast arrives, and
 * onDestroy unregisters it.
 */
package com.abc.abcnews.ui.hashtag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.ui.BaseActivity;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;

public class HashtagTopicActivity extends BaseActivity {
    /**
     * These intent extra keys are written by openHashTagTopicActivity and read back by onCreate,
     * so both sides must use the same constants.
     */
    private static final String CUSTOM_ATTRIBUTE_KEY = "CustomAttributeKey";
    private static final String DISPLAY_NAME_KEY = "DisplayNameKey";

    /**
     * Assigned only after onCreate has confirmed that both extras are non-empty; the click
     * handlers and the local-storage check read it.
     */
    private String mCustomAttribute;
    private String mDisplayName;
    private ActionBar mActionBar;
    /**
     * Created in setupActionBar, so it stays null when onCreate returns early; onDestroy passes it
     * to unregisterReceiver in either case.
     */
    private FollowUnfollowReceiver mFollowUnfollowReceiver;

    /**
     * Does nothing when context is null. Otherwise it starts the page with both values as extras,
     * and onCreate needs both to be non-empty to render anything.
     */
    public static void openHashTagTopicActivity(Context context, String customAttribute,
                                                String displayName) {
        if (context != null) {
            Intent intent = new Intent(context, HashtagTopicActivity.class);
            intent.putExtra(CUSTOM_ATTRIBUTE_KEY, customAttribute);
            intent.putExtra(DISPLAY_NAME_KEY, displayName);
            context.startActivity(intent);
        }
    }

    /**
     * Inflates the action bar layout without a parent and looks up its views once. Every later
     * redraw edits these same view instances, which the setup methods receive as parameters. The
     * title keeps the layout's own text unless the display name is non-empty.
     */
    private void setupActionBar() {
        final RelativeLayout actionBarLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.generic_action_bar_title_and_button, null);
        AbcTextView titleTextView = (AbcTextView) actionBarLayout.findViewById(R.id.title);

        final RelativeLayout followButton = (RelativeLayout) actionBarLayout
                .findViewById(R.id.button_container);
        final AbcTextView followButtonTextView = (AbcTextView) followButton
                .findViewById(R.id.button_text_view);
        final ImageView followButtonIcon = (ImageView) followButton
                .findViewById(R.id.button_icon);

        followButton.setVisibility(View.VISIBLE);
        if (StringUtils.isNonEmpty(mDisplayName)) {
            titleTextView.setText(mDisplayName);
        }

        // The receiver redraws the button whenever a follow state changes elsewhere, until
        // onDestroy. The direct call below draws the button once so it matches local storage
        // straight away.
        mFollowUnfollowReceiver = new FollowUnfollowReceiver() {
            @Override
            protected void onFollowUnfollowUpdate() {
                setupFollowUnfollowButton(actionBarLayout, followButton,
                        followButtonTextView, followButtonIcon);
            }
        };
        NotificationUtils.registerFollowUnfollowReceiver(getApplicationContext(), mFollowUnfollowReceiver);

        setupFollowUnfollowButton(actionBarLayout, followButton,
                followButtonTextView, followButtonIcon);
    }

    /**
     * Draws the follow state: follow text, colour and icon, plus a click listener that switches to
     * the unfollow state.
     */
    private void setupFollowButton(final RelativeLayout actionBarLayout,
                                   final RelativeLayout followButton, AbcTextView followButtonTextView,
                                   ImageView followButtonIcon) {

        followButtonTextView.setText(getResources().getString(R.string.follow_button_text));
        followButtonTextView.setTextColor(getResources()
                .getColor(R.color.hashtag_topic_page_follow_button_text_colour));
        followButtonIcon.setImageDrawable(ContextCompat
                .getDrawable(HashtagTopicActivity.this,
                        R.drawable.video_icon_follow));

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribe first, then redraw locally as unfollow, then broadcast. This
                // activity's own receiver also gets the broadcast and redraws the button again
                // from local storage.
                NotificationUtils.subscribeToAppboyCustomAttribute(v.getContext(),
                        mCustomAttribute);
                setupUnfollowButton(actionBarLayout, followButton, followButtonTextView,
                        followButtonIcon);
                NotificationUtils.sendFollowUnfollowBroadcast(getApplicationContext());
            }
        });

        // Reinstalls the edited layout as the action bar's custom view after each redraw, using
        // mActionBar. That field must already be set.
        setAndResizeCustomViewInActionBar(mActionBar, actionBarLayout);
    }

    /**
     * Picks the state from local storage: an attribute already followed gets the unfollow button,
     * anything else gets the follow button. This runs for the first draw and on every
     * follow/unfollow broadcast.
     */
    private void setupFollowUnfollowButton(final RelativeLayout actionBarLayout, final RelativeLayout
            followButton,
                                           final AbcTextView followButtonTextView, final ImageView followButtonIcon) {
        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(this,
                mCustomAttribute)) {
            setupUnfollowButton(actionBarLayout, followButton, followButtonTextView,
                    followButtonIcon);
        } else {
            setupFollowButton(actionBarLayout, followButton, followButtonTextView,
                    followButtonIcon);
        }
    }

    /**
     * Mirror of setupFollowButton. It draws the unfollow text, colour and icon, and its click
     * listener unsubscribes, redraws as follow and broadcasts.
     */
    private void setupUnfollowButton(final RelativeLayout actionBarLayout, final RelativeLayout
            followButton,
                                     final AbcTextView followButtonTextView, final ImageView
                                             followButtonIcon) {
        followButtonTextView.setText(getResources().getString(R.string.unfollow_button_text));
        followButtonTextView.setTextColor(getResources()
                .getColor(R.color.hashtag_topic_page_unfollow_button_text_colour));
        followButtonIcon.setImageDrawable(ContextCompat
                .getDrawable(HashtagTopicActivity.this,
                        R.drawable.video_icon_followed));

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtils.unsubscribeToAppboyCustomAttribute(v.getContext(),
                        mCustomAttribute);
                setupFollowButton(actionBarLayout, followButton, followButtonTextView,
                        followButtonIcon);
                NotificationUtils.sendFollowUnfollowBroadcast(getApplicationContext());
            }
        });

        setAndResizeCustomViewInActionBar(mActionBar, actionBarLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hashtag_topic_screen);
        Intent intent = getIntent();
        // If either extra is missing or empty, the method returns with only the bare layout shown.
        // No action bar button, no fragment and no receiver are set up.
        if (intent == null || !StringUtils.isNonEmpty(intent.getStringExtra
                (CUSTOM_ATTRIBUTE_KEY)) || !StringUtils.isNonEmpty(intent.getStringExtra
                (DISPLAY_NAME_KEY))) {
            // Without a custom attribute to show news and without a display name for our custom
            // attribute
            // we cannot render this page.
            return;
        }

        mCustomAttribute = intent.getStringExtra(CUSTOM_ATTRIBUTE_KEY);
        mDisplayName = intent.getStringExtra(DISPLAY_NAME_KEY);
        // Must be assigned before setupActionBar, because every button redraw passes mActionBar to
        // setAndResizeCustomViewInActionBar.
        mActionBar = getSupportActionBar();
        setupActionBar();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment gets the custom attribute as its hashtag, which it appends to the topic
        // search URL.
        transaction.add(R.id.hashtag_topic_screen_container,
                HashtagTopicFragment.newInstance
                        (mCustomAttribute));
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Unregistering from the application context stops broadcasts from reaching this
        // activity's views after it is destroyed.
        NotificationUtils.unregisterReceiver(getApplicationContext(), mFollowUnfollowReceiver);
        super.onDestroy();
    }
}
