/*
 * Shows the alerts screen's empty state: a message that changes with whether any topic is
 * followed, a horizontal carousel of suggested topics, and a "getting started" list of alert
 * topics not yet followed, each with a follow/unfollow button. onCreate starts a download through
 * MyAlertsSuggestionsDataHelper. onDataAvailable stores the results, filters them through
 * populateDisplayList and redraws on the UI thread. Follow state is read from NotificationUtils
 * local storage each time it is needed, so button taps, the carousel callback
 * suggestedTopicsDataChange and onResume all rebuild the message, buttons and list from that
 * storage. The progress bar follows mSuggestedDataDownloadComplete, which becomes true only when
 * data arrives.
 */
package com.abc.abcnews.ui.myAlerts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.model.SuggestedTopic;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.views.AbcTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Empty Alerts Fragment Class - Displayed in the alerts activity when there are no alerts for the user.
 * </p>
 */

public class AlertsEmptyFragment extends BaseFragment implements MyAlertsSuggestedDataListener, SuggestedTopicsCarouselChangeListener {


    /**
     * Tag handed to AlertsActivity.setCurrentFragment in both onAttach and onResume.
     */
    public static final String FRAG_ALERTS_EMPTY = "MyAlertsEmptyFragment";
    private static final String FOLLOW_BUTTON_TEXT = "Follow";
    private static final String UNFOLLOW_BUTTON_TEXT = "Unfollow";

    private View mRoot;
    private SuggestedTopicsCarouselRecyclerViewAdapter mEmptySuggestedTopicsCarouselRecyclerViewAdapter;
    private AbcTextView mEmptyAlertsMessageFollowing;
    private AbcTextView mEmptyAlertsMessageNotFollowing;
    private RecyclerView mEmptySuggestedTopicsCarouselRecyclerView;
    private List<SuggestedTopic> mSuggestedTopicsList;
    private RelativeLayout mCarouselView;
    private RelativeLayout mEmptyAlertsMessageContainerNotFollowing;
    private RelativeLayout mEmptyAlertsMessageContainerFollowing;
    /**
     * Set false in onCreate and true in onDataAvailable; toggleProgressBarVisibility shows the bar
     * while it is false.
     */
    private boolean mSuggestedDataDownloadComplete;
    private LinearLayout mGettingStartedListLayout;
    private LinearLayout mGettingStartedContainer;
    /**
     * Each pair's first is the custom attribute key checked in local storage and passed to
     * subscribe/unsubscribe; second is the text shown in the row's hashtag view.
     */
    private List<Pair<String, String>> mAlertTopicTotalList;
    /**
     * Subset of mAlertTopicTotalList whose attribute is not yet followed; rebuilt by
     * populateDisplayList.
     */
    private List<Pair<String, String>> mAlertTopicDisplayList;
    /**
     * Container received in onCreateView, used only as the parent for layout params when inflating
     * rows (attachToRoot is false).
     */
    private ViewGroup mViewGroup;
    private ProgressBar mEmptyAlertsDataProgressBar;


    /**
     * Create a new instance of the fragment
     *
     * @return Empty alerts fragment
     */
    public static AlertsEmptyFragment newInstance() {
        return new AlertsEmptyFragment();
    }

    /**
     * Keeps the non-null pairs whose attribute is not followed. For example, a total list of
     * (a,#A),(b,#B) with b followed gives a display list of (a,#A) only. It changes no views, so
     * refreshGettingStartedListItems must follow for the rows to match.
     */
    private void populateDisplayList() {
        mAlertTopicDisplayList.clear();
        for (Pair<String, String> p : mAlertTopicTotalList) {
            if (p != null) {
                if (!NotificationUtils.isFollowingCustomAttributeInLocalStorage(getContext(), p.first)) {
                    mAlertTopicDisplayList.add(p);
                }
            }
        }
    }

    /**
     * removeAllViews runs first so that repeated calls do not stack duplicate rows. The container
     * is hidden when the display list is empty. No refiltering happens here, so a topic followed
     * by a tap keeps its row (now showing Unfollow) until populateDisplayList runs again.
     */
    private void refreshGettingStartedListItems() {
        if (mGettingStartedListLayout != null) {
            mGettingStartedListLayout.removeAllViews();
            if (AbcNewsUtil.isNotEmpty(mAlertTopicDisplayList)) {
                if (mGettingStartedContainer != null) {
                    mGettingStartedContainer.setVisibility(View.VISIBLE);
                }
                for (Pair<String, String> p : mAlertTopicDisplayList) {
                    setupAlertTopicItem(p);
                }
            } else {
                if (mGettingStartedContainer != null) {
                    mGettingStartedContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Replaces the layout's listener. After subscribing, toggleFollowUnfollowButton re-reads
     * storage and installs the unfollow listener on the same layout, so each tap flips the
     * button's state.
     */
    private void setFollowButtonOnClick(final String customAttribute, final LinearLayout followButtonLayout, final AbcTextView buttonTextView, final ImageView buttonIcon) {
        followButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtils.subscribeToAppboyCustomAttribute(getContext(), customAttribute);
                toggleEmptyAlertMessageViewFollowingNotFollowing();
                toggleFollowUnfollowButton(customAttribute, followButtonLayout, buttonTextView, buttonIcon);
                // The carousel re-binds so its own follow buttons reflect the change; its adapter
                // exists because rows are built only after onActivityCreated has run.
                mEmptySuggestedTopicsCarouselRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirror of setFollowButtonOnClick: unsubscribe, refresh the message, flip this button back to
     * Follow and re-bind the carousel.
     */
    private void setUnfollowButtonOnClick(final String customAttribute, final LinearLayout followButtonLayout, final AbcTextView buttonTextView, final ImageView buttonIcon) {
        followButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtils.unsubscribeToAppboyCustomAttribute(getContext(), customAttribute);
                toggleEmptyAlertMessageViewFollowingNotFollowing();
                toggleFollowUnfollowButton(customAttribute, followButtonLayout, buttonTextView, buttonIcon);
                mEmptySuggestedTopicsCarouselRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Inflates one getting-started row, fills the hashtag with the pair's second value, sets the
     * button from the pair's first value and appends the row. Nothing is added if onCreateView
     * received no container.
     */
    private void setupAlertTopicItem(Pair<String, String> alertTopic) {
        if (mViewGroup != null) {
            View customAttributeListItemLayout = LayoutInflater.from(getContext()).inflate(R.layout
                    .alerts_custom_attribute_list_item, mViewGroup, false);
            AbcTextView hashTagTextView = (AbcTextView) customAttributeListItemLayout.findViewById(R.id
                    .custom_attribute_list_item_hashtag_text_view);
            hashTagTextView.setText(alertTopic.second);
            AbcTextView followTextView = (AbcTextView) customAttributeListItemLayout.findViewById(R.id
                    .custom_attribute_list_item_follow_button_text_view);
            ImageView suggestedFollowUnfollowIcon = (ImageView) customAttributeListItemLayout.findViewById
                    (R.id.custom_attribute_list_item_follow_button_icon);
            LinearLayout followUnfollowContainer = (LinearLayout) customAttributeListItemLayout.findViewById(R.id
                    .custom_attribute_list_item_follow_button_container);

            // Sets the text, icon and click listener together for the attribute's current follow
            // state.
            toggleFollowUnfollowButton(alertTopic.first, followUnfollowContainer, followTextView,
                    suggestedFollowUnfollowIcon);


            mGettingStartedListLayout.addView(customAttributeListItemLayout);
        }
    }

    /**
     * "Following" means the stored custom attribute list string is non-empty. Exactly one of the
     * two containers is visible, and its text comes from an HTML string resource rendered through
     * Html.fromHtml. The views must already be bound by onCreateView.
     */
    private void toggleEmptyAlertMessageViewFollowingNotFollowing() {
        if (!NotificationUtils.getCustomAttributeListStringInLocalStorage(getContext()).isEmpty()) {
            // User is Following, show appropriate view
            mEmptyAlertsMessageContainerFollowing.setVisibility(View.VISIBLE);
            mEmptyAlertsMessageContainerNotFollowing.setVisibility(View.GONE);

            // Set the text for the appropriate view
            mEmptyAlertsMessageFollowing.setText(Html.fromHtml(getResources().getString(R.string
                    .empty_alerts_message_html_following)));

        } else {
            // User is not following any topics show appropriate view
            mEmptyAlertsMessageContainerNotFollowing.setVisibility(View.VISIBLE);
            mEmptyAlertsMessageContainerFollowing.setVisibility(View.GONE);


            // Set the text for the appropriate view
            mEmptyAlertsMessageNotFollowing.setText(Html.fromHtml(getResources().getString(R.string
                    .empty_alerts_message_html_not_following)));
        }
    }

    /**
     * A followed attribute gets the "Unfollow" text, the followed icon and an unfollow listener;
     * otherwise it gets the "Follow" text, the follow icon and a follow listener.
     */
    private void toggleFollowUnfollowButton(String customAttribute, LinearLayout followUnfollowLayout, AbcTextView
            followUnfollowTextView, ImageView iconView) {
        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(getContext(), customAttribute)) {
            // Button is in the Unfollow State
            followUnfollowTextView.setText(UNFOLLOW_BUTTON_TEXT);
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable
                    .video_icon_followed, null));
            setUnfollowButtonOnClick(customAttribute, followUnfollowLayout, followUnfollowTextView, iconView);
        } else {
            // Button is in the Follow state
            followUnfollowTextView.setText(FOLLOW_BUTTON_TEXT);
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable
                    .video_icon_follow, null));
            setFollowButtonOnClick(customAttribute, followUnfollowLayout, followUnfollowTextView, iconView);

        }
    }

    /**
     * Visible until onDataAvailable sets the flag; if the download was never started, the bar
     * stays visible.
     */
    private void toggleProgressBarVisibility() {
        if (mSuggestedDataDownloadComplete) {
            // Hide the progress bar
            mEmptyAlertsDataProgressBar.setVisibility(View.GONE);
        } else {
            // Show progress bar
            mEmptyAlertsDataProgressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Data may already have arrived before this point, so the sections are hidden only while their
     * lists are still empty. The adapter is created here without data and is filled by onResume,
     * which runs later, or by onDataAvailable. Its second argument registers this fragment for
     * suggestedTopicsDataChange.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AbcNewsUtil.isEmpty(mSuggestedTopicsList)) {
            mCarouselView.setVisibility(View.GONE);
        }
        if (AbcNewsUtil.isEmpty(mAlertTopicDisplayList)) {
            mGettingStartedContainer.setVisibility(View.GONE);
        }

        mEmptySuggestedTopicsCarouselRecyclerView = (RecyclerView) mRoot.findViewById(R.id
                .suggested_topics_carousel_recycler_view);
        mEmptySuggestedTopicsCarouselRecyclerViewAdapter = new SuggestedTopicsCarouselRecyclerViewAdapter(getContext(),
                this);

        mEmptySuggestedTopicsCarouselRecyclerView.setAdapter(mEmptySuggestedTopicsCarouselRecyclerViewAdapter);
        mEmptySuggestedTopicsCarouselRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * Tells AlertsActivity which fragment is current and rebuilds its action bar.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlertsActivity) {
            ((AlertsActivity) context).setCurrentFragment(FRAG_ALERTS_EMPTY);
            ((AlertsActivity) context).setupActionBar();
        }
    }

    /**
     * The lists start empty rather than null so the emptiness checks in onActivityCreated and
     * onResume work before any download result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuggestedTopicsList = new ArrayList<>();
        mAlertTopicTotalList = new ArrayList<>();
        mAlertTopicDisplayList = new ArrayList<>();

        // The helper reports back through onDataAvailable on this fragment.
        MyAlertsSuggestionsDataHelper dataHelper = new MyAlertsSuggestionsDataHelper(this);
        mSuggestedDataDownloadComplete = false;
        // The fetch starts only when the main config and its alerts config exist; otherwise no
        // data ever arrives and the progress bar stays up.
        if (WebConfigurationManager.getInstance().getMainConfigData() != null && WebConfigurationManager
                .getInstance().getMainConfigData().getAlertsMainConfigData() != null) {
            dataHelper.getMyAlertsSuggestedData(WebConfigurationManager.getInstance().getMainConfigData()
                    .getAlertsMainConfigData().getSuggestedAlertsUrl());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = container;
        // Views are bound and the first state is drawn here, before any data, so the correct
        // message and the progress bar show at once.
        mRoot = inflater.inflate(R.layout.frag_alerts_empty, container, false);
        mCarouselView = (RelativeLayout) mRoot.findViewById(R.id.empty_alerts_suggested_topics_carousel);
        mEmptyAlertsMessageContainerFollowing = (RelativeLayout) mRoot.findViewById(R.id
                .empty_alerts_message_container_following);
        mEmptyAlertsMessageContainerNotFollowing = (RelativeLayout) mRoot.findViewById(R.id.empty_page_message_container);
        mEmptyAlertsMessageFollowing = (AbcTextView) mRoot.findViewById(R.id
                .empty_alerts_text_view_following);
        // Looked up inside its own container rather than from mRoot.
        mEmptyAlertsMessageNotFollowing = (AbcTextView) mEmptyAlertsMessageContainerNotFollowing.findViewById(R
                .id.empty_page_message_text_view);
        mGettingStartedContainer = (LinearLayout)mRoot.findViewById(R.id.getting_started_list_container_linear_layout) ;
        mGettingStartedListLayout = (LinearLayout) mRoot.findViewById(R.id.getting_started_list_items_container);

        mEmptyAlertsDataProgressBar = (ProgressBar) mRoot.findViewById(R.id.empty_alerts_data_progress_bar);

        toggleEmptyAlertMessageViewFollowingNotFollowing();
        toggleProgressBarVisibility();

        return mRoot;
    }

    /**
     * The fields are updated and filtered on the calling thread, and view changes are posted to
     * the UI thread. If the adapter does not exist yet or the fragment is detached, only the
     * fields change and onResume applies them later.
     */
    @Override
    public void onDataAvailable(List<SuggestedTopic> suggestedTopics, List<Pair<String, String>> alertTopics) {
        mSuggestedDataDownloadComplete = true;
        mSuggestedTopicsList = suggestedTopics;
        mAlertTopicTotalList = alertTopics;
        populateDisplayList();
        if (mEmptySuggestedTopicsCarouselRecyclerViewAdapter != null && (getActivity() != null)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleProgressBarVisibility();
                    if (mSuggestedTopicsList != null && !mSuggestedTopicsList.isEmpty()) {
                        mCarouselView.setVisibility(View.VISIBLE);
                        mEmptySuggestedTopicsCarouselRecyclerViewAdapter.updateSuggestedTopicsList
                                (mSuggestedTopicsList);
                    } else {
                        mCarouselView.setVisibility(View.GONE);
                    }
                    refreshGettingStartedListItems();
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Follow state may have changed elsewhere while paused, so the list is refiltered and
        // rebuilt.
        if(AbcNewsUtil.isNotEmpty(mAlertTopicTotalList) && mAlertTopicDisplayList != null) {
            populateDisplayList();
            refreshGettingStartedListItems();
        }
        // Re-pushes the suggestions to the carousel, covering data that arrived before the adapter
        // existed.
        if (mSuggestedTopicsList != null && !mSuggestedTopicsList.isEmpty()) {
            mCarouselView.setVisibility(View.VISIBLE);
            mEmptySuggestedTopicsCarouselRecyclerViewAdapter.updateSuggestedTopicsList
                    (mSuggestedTopicsList);
        } else {
            mCarouselView.setVisibility(View.GONE);
        }

        toggleEmptyAlertMessageViewFollowingNotFollowing();
        toggleProgressBarVisibility();

        // Same registration as onAttach, repeated so that returning to this fragment restores the
        // activity's current tag and action bar.
        if (getActivity() instanceof AlertsActivity) {
            ((AlertsActivity) getActivity()).setCurrentFragment(FRAG_ALERTS_EMPTY);
            ((AlertsActivity) getActivity()).setupActionBar();
        }
    }

    /**
     * Called by the carousel after a follow change there. The rows are rebuilt so their buttons
     * match storage, but the list is not refiltered.
     */
    @Override
    public void suggestedTopicsDataChange() {
        toggleEmptyAlertMessageViewFollowingNotFollowing();
        refreshGettingStartedListItems();
    }


}
