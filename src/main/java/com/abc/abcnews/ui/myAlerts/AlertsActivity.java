/*
 * Shows the user's received alerts: a CursorLoader queries alerts joined with news items, and
 * onLoadFinished turns the rows into MyAlertsItem objects in mAlerts. It then posts LOAD_FRAGMENT
 * to AlertsHandler, which puts either the empty-state fragment or the alerts list fragment into
 * the content container, unless the tag-manager page is showing. mCurrentFragment is the shared
 * state every step checks; inflateFragment only reads it (apart from its default branch), and it
 * changes through setCurrentFragment, removeAllFragments and the content observer. The action
 * bar's custom view is rebuilt on resume, on back-stack changes and on follow/unfollow broadcasts.
 * Share, follow and unfollow requests arrive as intent extras and are consumed on resume and on
 * new intents.
 */
package com.abc.abcnews.ui.myAlerts;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.handlers.CustomAttributeFollowedReceiver;
import com.abc.abcnews.model.MyAlertsItem;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.navigation.ActionBarDrawerToggleWrapper;
import com.abc.abcnews.ui.navigation.BaseNavigationDrawerActivity;
import com.abc.abcnews.ui.navigation.DrawerSelectionInterface;
import com.abc.abcnews.ui.navigation.NavigationSection;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;
import com.torlator.tools.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AlertsActivity extends BaseNavigationDrawerActivity implements DrawerSelectionInterface,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These strings serve both as fragment manager tags and as the values held in
     * mCurrentFragment; NO_FRAGMENT is the marker for an empty container.
     */
    public static final String FRAG_ALERTS_EMPTY = "MyAlertsEmptyFragment";
    public static final String FRAG_ALERTS_PAGE = "MyAlertsFragment";
    public static final String FRAG_ALERTS_MANAGER_PAGE = "MyAlertsManagerFragment";
    public static final String NO_FRAGMENT = "No Current Fragment";

    /**
     * Id of the single loader; restartLoader uses it both to restart the loader and to fetch it.
     */
    private static final int LOADER_ALERT_ID = 1;
    private static final String TAG = "AlertsActivity";
    /**
     * Priority given to the IntentFilter that registers the follow/unfollow receiver in onResume.
     */
    public static final int INTENT_FILTER_PRIORITY_VALUE = 1;

    /**
     * Broadcast action that mCustomAttributeChangeReceiver is registered for.
     */
    public static final String CUSTOM_ATTRIBUTE_UPDATE = "CUSTOM_ATTRIBUTE_UPDATE";

    public static final String MANAGE_ALERTS_PAGE_TITLE = "Manage Alerts";
    public static final String MY_ALERTS_PAGE_TITLE = "My Alerts";

    /**
     * Message code that onLoadFinished sends to AlertsHandler to pick and show a fragment.
     */
    public static final int LOAD_FRAGMENT = 1;

    /**
     * Null whenever no observer is registered; registerContentObserver and
     * unregisterContentObserver check and reset it so it is registered at most once.
     */
    public AlertsContentObserver mAlertsContentObserver;

    private ActionBar mActionBar;

    private AlertsFragment mAlertsFragment;
    private AlertsTagsManagerFragment mAlertsManagerFragment;
    private AlertsEmptyFragment mAlertsEmptyFragment;
    /**
     * Holds the most recently built transaction; each fragment operation replaces it.
     */
    private FragmentTransaction mFragmentTransaction;


    /**
     * Row limit for the alerts query; it is only overwritten when the web configuration has alerts
     * data, so otherwise it keeps its previous value (0 before any config has been read).
     */
    private int maxNumberOfAlerts;

    /**
     * Rebuilt on every load; restartLoader replaces it and onLoaderReset sets it to null, which
     * AlertsHandler treats the same as an empty list.
     */
    private List<MyAlertsItem> mAlerts;

    /**
     * Compared with equals() throughout, so it must stay non-null from onCreate onwards;
     * setCurrentFragment maps null or empty input to NO_FRAGMENT.
     */
    private String mCurrentFragment;

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the screen is in
     * the foreground.
     */
    private CustomAttributeFollowedReceiver mCustomAttributeChangeReceiver;


    /**
     * Enables the manage button so that a click opens the alerts manager fragment.
     */
    private void activateManageButton(RelativeLayout actionBarContainer, RelativeLayout manageButtonContainer, AbcTextView manageButtonText,
                                     ImageView manageButtonImage, AbcTextView actionBarTitle) {

        // If any of the three views is missing, nothing is styled and the custom view is not
        // installed in the action bar.
        if (manageButtonContainer != null && manageButtonText != null && manageButtonImage != null) {

            manageButtonImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.manage_icon_black, null));
            manageButtonText.setTextColor(ContextCompat.getColor(this, R.color.manage_alerts_button_text_colour));

            // A click switches to the manager page and hides the button; the back-stack listener
            // later rebuilds the action bar when that page is popped.
            manageButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inflateFragment(AlertsActivity.FRAG_ALERTS_MANAGER_PAGE);
                    manageButtonContainer.setVisibility(View.INVISIBLE);
                    actionBarTitle.setText(MANAGE_ALERTS_PAGE_TITLE);
                }
            });

            // Installs the styled container as the action bar's custom view.
            setAndResizeCustomViewInActionBar(mActionBar, actionBarContainer);
        }
    }

    /**
     * Shows the manage button greyed out, without a click action, when the user has no alerts to manage.
     */
    private void deactivateManageButton(RelativeLayout actionBarContainer, RelativeLayout manageButtonContainer, AbcTextView manageButtonText,
                                        ImageView manageButtonImage) {

        if (manageButtonContainer != null && manageButtonText != null && manageButtonImage != null) {

            manageButtonImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.manage_icon_grey, null));
            manageButtonText.setTextColor(ContextCompat.getColor(this, R.color.gray_medium_dark));
            // The greyed button gets no click listener and is aligned to the end of its container.
            manageButtonContainer.setHorizontalGravity(Gravity.END);

            setAndResizeCustomViewInActionBar(mActionBar, actionBarContainer);
        }
    }

    /**
     * Read by AlertsHandler to choose between the empty page and the list page.
     */
    private List<MyAlertsItem> getMyAlerts() {

        return mAlerts;
    }

    /**
     * Used to listen to any new follows from intent
     */
    private void handleFollow(Intent intent) {

        // The extra is removed after subscribing, so a later onResume that re-reads the same
        // intent does not subscribe again.
        if (intent.getExtras() != null && intent.getExtras().containsKey("notificationsExtraFollow")) {

            NotificationUtils.subscribeToAppboyCustomAttribute(AlertsActivity.this, intent.getExtras().getString("notificationsExtraFollow"));

            intent.removeExtra("notificationsExtraFollow");
        }
    }

    /**
     * Used to deal with share instance from alerts
     */
    private void handleShare(Intent intent) {

        if (intent.getExtras() != null && intent.getExtras().containsKey("notificationsExtraShare")) {

            try {

                // A wrong extra type or a null alert throws; the catch logs it and the share is
                // skipped.
                Alert alert = (Alert) intent.getSerializableExtra("notificationsExtraShare");

                // Alerts without a title are shared using their alert text as the title.
                if (TextUtils.isEmpty(alert.title)) {
                    alert.title = alert.alert;
                }

                NewsItemUtil.startShare(alert, this);

            } catch (Exception e) {

                Log.d(TAG, "Error while trying to share alert. " + e.getMessage());
            }

            // Removed outside the try so the extra is cleared even when sharing failed.
            intent.removeExtra("notificationsExtraShare");
        }
    }

    /**
     * Used to listen to any new unfollows from intent
     */
    private void handleUnfollow(Intent intent) {

        if (intent.getExtras() != null && intent.getExtras().containsKey("notificationsExtraUnfollow")) {

            // As with follow, the extra is cleared afterwards to stop repeat unsubscribes on later
            // resumes.
            NotificationUtils.unsubscribeToAppboyCustomAttribute(AlertsActivity.this, intent.getExtras().getString("notificationsExtraUnfollow"));

            intent.removeExtra("notificationsExtraUnfollow");

            Log.d(TAG, "Successfully unfollowed tag");
        }
    }

    /**
     * Method used to inflate one of the fragments from AlertsActivity
     */
    private void inflateFragment(String fragName) {

        // No fragment work happens once the activity is finishing.
        if (!isFinishing()) {

            switch (fragName) {

                case FRAG_ALERTS_PAGE:

                    // NO_FRAGMENT means the container is empty, so the fragment is added; a
                    // different page is replaced; if this page is already shown, only its list is
                    // refreshed. The list is handed over right after commitAllowingStateLoss,
                    // which only schedules the transaction, so the fragment gets its data before
                    // it is attached.
                    if (mCurrentFragment.equals(NO_FRAGMENT)) {

                        mAlertsFragment = AlertsFragment.newInstance();

                        mFragmentTransaction = getSupportFragmentManager().beginTransaction().add(R.id.content_container, mAlertsFragment, FRAG_ALERTS_PAGE);
                        mFragmentTransaction.commitAllowingStateLoss();

                        /** Update the alerts list within the alerts fragment */
                        mAlertsFragment.updateAlertsList(mAlerts);

                        break;

                    } else if (!mCurrentFragment.equals(FRAG_ALERTS_PAGE)) {

                        mAlertsFragment = AlertsFragment.newInstance();
                        mFragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mAlertsFragment, FRAG_ALERTS_PAGE);
                        mFragmentTransaction.commitAllowingStateLoss();

                        /** Update the alerts list within the alerts fragment */
                        mAlertsFragment.updateAlertsList(mAlerts);

                        break;

                    } else {

                        /** Update the alerts list within the alerts fragment */
                        mAlertsFragment.updateAlertsList(mAlerts);
                        break;
                    }

                // Same add/replace/no-op pattern as the list page, but this page has no list to
                // refresh.
                case FRAG_ALERTS_MANAGER_PAGE:

                    if (mCurrentFragment.equals(NO_FRAGMENT)) {

                        mAlertsManagerFragment = AlertsTagsManagerFragment.newInstance();

                        mFragmentTransaction = getSupportFragmentManager().beginTransaction().add(R.id.content_container, mAlertsManagerFragment, FRAG_ALERTS_MANAGER_PAGE);
                        mFragmentTransaction.commitAllowingStateLoss();

                        break;

                    } else if (!mCurrentFragment.equals(FRAG_ALERTS_MANAGER_PAGE)) {

                        mAlertsManagerFragment = AlertsTagsManagerFragment.newInstance();
                        mFragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mAlertsManagerFragment, FRAG_ALERTS_MANAGER_PAGE);
                        // Only the replace path adds to the back stack, so Back returns to the
                        // previous page and fires the back-stack listener, which rebuilds the
                        // action bar and reloads alerts.
                        mFragmentTransaction.addToBackStack(null);
                        mFragmentTransaction.commitAllowingStateLoss();

                        break;

                    } else {

                        break;
                    }

                // Empty-state page, shown when a load produced no alerts with titles.
                case FRAG_ALERTS_EMPTY:

                    if (mCurrentFragment.equals(NO_FRAGMENT)) {

                        mAlertsEmptyFragment = AlertsEmptyFragment.newInstance();

                        mFragmentTransaction = getSupportFragmentManager().beginTransaction().add(R.id.content_container, mAlertsEmptyFragment, FRAG_ALERTS_EMPTY);
                        mFragmentTransaction.commitAllowingStateLoss();

                        break;

                    } else if (!mCurrentFragment.equals(FRAG_ALERTS_EMPTY)) {

                        mAlertsEmptyFragment = AlertsEmptyFragment.newInstance();
                        mFragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mAlertsEmptyFragment, FRAG_ALERTS_EMPTY);
                        mFragmentTransaction.commitAllowingStateLoss();

                        break;

                    } else {

                        break;
                    }

                // An unknown name commits no transaction and only resets the state to NO_FRAGMENT.
                default:

                    mCurrentFragment = NO_FRAGMENT;
                    break;
            }
        }
    }

    /**
     * True only when exactly one followed attribute is stored and it equals "has-androidwear"; for
     * example, {"has-androidwear"} gives true, while {"has-androidwear", "politics"} or an empty
     * set gives false.
     */
    private boolean isFollowingOnlyWear() {

        // The set is copied into a list so its single element can be read by index.
        ArrayList<String> customAttributes = new ArrayList<>(NotificationUtils.getCustomAttributeListStringInLocalStorage(this));

        if (customAttributes.size() == 1 && "has-androidwear".equals(customAttributes.get(0))) {

            return true;

        } else {

            return false;
        }
    }

    /**
     * Method used to remove each possible fragment, as well as resetting the current fragment to NO_FRAGMENT.
     */
    private void removeAllFragments() {

        // Each case commits and then calls executePendingTransactions, so the removal has finished
        // before the state is reset below.
        if (!mCurrentFragment.equals(NO_FRAGMENT)) {

            switch (mCurrentFragment) {

                case FRAG_ALERTS_PAGE:

                    mFragmentTransaction = getSupportFragmentManager().beginTransaction().remove(mAlertsFragment);
                    mFragmentTransaction.commit();

                    getSupportFragmentManager().executePendingTransactions();

                    break;

                case FRAG_ALERTS_MANAGER_PAGE:

                    mFragmentTransaction = getSupportFragmentManager().beginTransaction().remove(mAlertsManagerFragment);
                    mFragmentTransaction.commit();

                    getSupportFragmentManager().executePendingTransactions();

                    break;

                case FRAG_ALERTS_EMPTY:

                    mFragmentTransaction = getSupportFragmentManager().beginTransaction().remove(mAlertsEmptyFragment);
                    mFragmentTransaction.commit();

                    getSupportFragmentManager().executePendingTransactions();

                    break;

                default:
                    break;
            }
        }

        // Reset unconditionally, so after this call the next inflateFragment takes the add path.
        mCurrentFragment = NO_FRAGMENT;
    }

    /**
     * Activates the manage button when the user follows attributes other than the wear one, otherwise deactivates it.
     */
    private void toggleManageButtonActivation(RelativeLayout actionBarContainer, AbcTextView actionBarTitle, RelativeLayout manageButtonContainer,
                                              AbcTextView manageButtonText, ImageView manageButtonImage, Set<String> manageAlertsAttributeList) {

        // Null, empty or wear-only attribute sets count as nothing to manage.
        if (manageAlertsAttributeList == null || manageAlertsAttributeList.isEmpty() || isFollowingOnlyWear()) {

            deactivateManageButton(actionBarContainer, manageButtonContainer, manageButtonText, manageButtonImage);

        } else {

            activateManageButton(actionBarContainer, manageButtonContainer, manageButtonText, manageButtonImage, actionBarTitle);
        }
    }

    /**
     * Read by AlertsHandler to avoid replacing the manager page.
     */
    public String getCurrentFragment() {

        return mCurrentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert);
        ButterKnife.bind(this);

        // Marks this screen as the alerts section for the navigation drawer base class.
        mCurrentSection = NavigationSection.ALERTS_SECTION;

        mAlerts = new ArrayList<>();

        // Must be set before any callback runs, since every fragment decision calls equals() on
        // this field.
        mCurrentFragment = NO_FRAGMENT;

        mActionBar = getSupportActionBar();
        // The title comes from the custom view built in setupActionBar, so the default title is
        // hidden.
        mActionBar.setDisplayShowTitleEnabled(false);

        // Fires when the manager page is pushed or popped; the reload ends in AlertsHandler, which
        // restores the list or empty page once the manager page is gone.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setupActionBar();

                restartLoader();
            }
        });

        // Opening this screen consumes the new-alerts flag and marks the alerts icon as selected.
        if (AbcPreferences.hasNewAlertsFlag(this)) {

            AbcPreferences.setHasNewAlertsFlag(this, false);

            setAlertsIconToSelected();
        }

        // A follow or unfollow broadcast rebuilds the action bar, so the manage button's enabled
        // state matches the stored attributes.
        mCustomAttributeChangeReceiver = new CustomAttributeFollowedReceiver() {
            @Override
            protected void onFollowUnfollowUpdate() {

                setupActionBar();
            }
        };
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        /** use content url of Alert singleton thats joined with NewsItem */

        if (WebConfigurationManager.getInstance().getMainConfigData() != null && WebConfigurationManager.getInstance().getMainConfigData().getAlertsMainConfigData() != null) {

            // The configured maximum alert count sets the LIMIT in the sort clause below.
            maxNumberOfAlerts = WebConfigurationManager.getInstance().getMainConfigData().getAlertsMainConfigData().getMaxAlertCount();
        }

        // No projection or selection, so all columns of all joined rows are read; with a maximum
        // of 20, the sort clause is "Alert._id DESC LIMIT 20", giving the 20 newest alerts by id.
        return new CursorLoader(this,
                Alert.ALERT_TABLE_NEWS_ITEM_TABLE_JOIN_URI,
                null,
                null,
                null,
                "Alert._id DESC LIMIT " + maxNumberOfAlerts);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The observer registered in onStart is only released here, when the activity is
        // destroyed.
        unregisterContentObserver();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDrawerSelection(String selectedSection) {

        onDrawerSelectionDefault(selectedSection);
    }

    @Override
    public void onListDragComplete() {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // A null cursor leaves mAlerts untouched and posts no message, so the shown fragment stays
        // as it was.
        if (cursor != null) {
            mAlerts.clear();

            if (!cursor.isClosed() && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // Both objects are read from the same joined row; an item is built with its
                    // news item only if that news item has a non-empty type.
                    NewsItem newsItem = NewsItem.readFromCursor(cursor, null);
                    Alert singletonAlert = Alert.readFromCursor(cursor, null);

                    MyAlertsItem alertItem;

                    if (newsItem != null && !TextUtils.isEmpty(newsItem.getType())) {

                        alertItem = new MyAlertsItem(this, singletonAlert, newsItem);

                    } else {

                        alertItem = new MyAlertsItem(this, singletonAlert);
                    }

                    // Rows whose item ends up with an empty title are dropped, so a cursor holding
                    // only such rows leads to the empty page.
                    if (StringUtils.isNonEmpty(alertItem.getTitle())) {

                        mAlerts.add(alertItem);
                    }

                    cursor.moveToNext();
                }
            }

            // Posting the message defers fragment transactions until this loader callback has
            // returned; the handler uses the looper of the calling thread.
            Handler alertsHandler = new AlertsHandler(this);

            alertsHandler.sendEmptyMessage(LOAD_FRAGMENT);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Nulls the list; the handler treats null as no alerts.
        mAlerts = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Handles extras from the new intent directly; onResume only re-reads the launching intent
        // returned by getIntent().
        handleShare(intent);
        handleFollow(intent);
        handleUnfollow(intent);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Clears the flag again in case alerts arrived while the screen was visible.
        if (AbcPreferences.hasNewAlertsFlag(this)) {

            AbcPreferences.setHasNewAlertsFlag(this, false);
        }

        // Paired with registration in onResume.
        unregisterReceiver(mCustomAttributeChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so alerts that arrived while paused are shown.
        restartLoader();

        setupActionBar();

        if (AbcPreferences.hasNewAlertsFlag(this)) {

            AbcPreferences.setHasNewAlertsFlag(this, false);
        }

        IntentFilter intentFilter = new IntentFilter(AlertsActivity.CUSTOM_ATTRIBUTE_UPDATE);

        // Registers the follow/unfollow receiver with the priority constant on the custom action.
        intentFilter.setPriority(AlertsActivity.INTENT_FILTER_PRIORITY_VALUE);

        registerReceiver(mCustomAttributeChangeReceiver, intentFilter);

        OmnitureTracking.fireAlertsActivityView(this);

        BlueKaiTracking.fireBlueKaiAlertsActivityView(this);

        // Extras on the launching intent are processed here; since each handler removes its extra,
        // later resumes do not act on them again.
        handleFollow(getIntent());
        handleShare(getIntent());
        handleUnfollow(getIntent());
    }

    @Override
    public void onStart() {

        super.onStart();

        // Safe to call on every start because registration is skipped while an observer already
        // exists.
        registerContentObserver();

        // The toolbar navigation click acts as Back, which pops the manager page when it is on the
        // back stack.
        ActionBarDrawerToggleWrapper toggler = (ActionBarDrawerToggleWrapper) getActionBarDrawerToggle();

        if (toggler != null) {

            toggler.setListener(AlertsActivity.this);

            toggler.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void registerContentObserver() {

        if (mAlertsContentObserver == null) {

            mAlertsContentObserver = new AlertsContentObserver(getHandler(), AlertsActivity.this);

            // With notifyForDescendants false, only changes reported for Alert.CONTENT_URI itself
            // trigger a reload.
            getContentResolver().registerContentObserver(Alert.CONTENT_URI, false, mAlertsContentObserver);
        }
    }

    /**
     * Clears the current alerts and reloads them from the content provider.
     */
    protected void restartLoader() {

        // Starts with an empty list; onLoadFinished fills it again.
        mAlerts = new ArrayList<>();

        getSupportLoaderManager().restartLoader(LOADER_ALERT_ID, null, this);
        // Forces the restarted loader to run its query now rather than waiting.
        getSupportLoaderManager().getLoader(LOADER_ALERT_ID).forceLoad();
    }

    public void setCurrentFragment(String frag) {

        // Keeps the non-null invariant: null or empty becomes NO_FRAGMENT.
        if (!TextUtils.isEmpty(frag)) {

            mCurrentFragment = frag;

        } else {

            mCurrentFragment = NO_FRAGMENT;
        }
    }

    public void setupActionBar() {

        // A fresh custom view is inflated on every call; it only reaches the action bar through
        // activateManageButton or deactivateManageButton.
        RelativeLayout actionBarContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.generic_action_bar_title_and_button, null);

        AbcTextView actionBarTitle = (AbcTextView) actionBarContainer.findViewById(R.id.title);

        RelativeLayout manageButtonContainer = (RelativeLayout) actionBarContainer.findViewById(R.id.button_container);
        AbcTextView manageButtonText = (AbcTextView) manageButtonContainer.findViewById(R.id.button_text_view);
        ImageView manageButtonImage = (ImageView) manageButtonContainer.findViewById(R.id.button_icon);

        // On the manager page, the method returns before the new view is installed, so the action
        // bar keeps the view whose click listener already set the title and hid the button; the
        // drawer indicator is turned off.
        if (mCurrentFragment.equals(FRAG_ALERTS_MANAGER_PAGE)) {

            actionBarTitle.setText(MANAGE_ALERTS_PAGE_TITLE);

            manageButtonContainer.setVisibility(View.GONE);

            getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);

            return;
        }

        // On every other page, the stored followed attributes decide whether the manage button is
        // active.
        Set<String> manageAlertsAttributeList = NotificationUtils.getCustomAttributeListStringInLocalStorage(this);

        manageButtonText.setText(getResources().getString(R.string.manage_alerts_button_text));

        getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        toggleManageButtonActivation(actionBarContainer, actionBarTitle, manageButtonContainer, manageButtonText, manageButtonImage, manageAlertsAttributeList);

        // Made visible again because a previous visit to the manager page hid it.
        manageButtonContainer.setVisibility(View.VISIBLE);

        actionBarTitle.setText(MY_ALERTS_PAGE_TITLE);
    }

    @Override
    public void unregisterContentObserver() {

        if (mAlertsContentObserver != null) {

            getContentResolver().unregisterContentObserver(mAlertsContentObserver);
            // Cleared so a later registerContentObserver call can register a new observer.
            mAlertsContentObserver = null;
        }
    }
    
    /**
     * Holds the activity through a weak reference, so a registered observer does not keep a
     * destroyed activity in memory.
     */
    private static class AlertsContentObserver extends ContentObserver {

        WeakReference<AlertsActivity> weakAlertsActivity;

        public AlertsContentObserver(Handler handler, AlertsActivity alertsActivity) {

            super(handler);
            weakAlertsActivity = new WeakReference<>(alertsActivity);
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            AlertsActivity alertsActivity = weakAlertsActivity.get();

            // Ignores changes once the activity is gone or finishing.
            if (alertsActivity != null && !alertsActivity.isFinishing()) {

                alertsActivity.restartLoader();

                // The empty page is removed and the state reset to NO_FRAGMENT, so after the
                // reload the handler adds a fresh list or empty fragment instead of keeping a
                // stale empty page.
                if (alertsActivity.mCurrentFragment.equals(FRAG_ALERTS_EMPTY)) {

                    alertsActivity.getSupportFragmentManager().beginTransaction().remove(alertsActivity.mAlertsEmptyFragment).commitAllowingStateLoss();
                    alertsActivity.mCurrentFragment = NO_FRAGMENT;
                }
            }
        }
    }

    /**
     * Uses a weak reference so that pending messages do not keep the activity alive.
     */
    private static class AlertsHandler extends Handler {

        private WeakReference<AlertsActivity> mAlertsActivity;

        public AlertsHandler(AlertsActivity alertsActivity) {

            mAlertsActivity = new WeakReference<>(alertsActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            /** Only update while the activity is still alive */
            if (mAlertsActivity == null
                    || mAlertsActivity.get() == null
                    || mAlertsActivity.get().isFinishing()) {
                return;
            }

            switch (msg.what) {

                case LOAD_FRAGMENT:

                    // A reload never replaces the manager page; the list or empty page is only
                    // restored after that page is left.
                    if (mAlertsActivity.get().getCurrentFragment() == null || !mAlertsActivity.get().getCurrentFragment().equals(FRAG_ALERTS_MANAGER_PAGE)) {

                        // A null or empty list shows the empty page; otherwise the list page is
                        // shown or refreshed.
                        if (mAlertsActivity.get().getMyAlerts() == null || mAlertsActivity.get().getMyAlerts().isEmpty()) {

                            mAlertsActivity.get().inflateFragment(FRAG_ALERTS_EMPTY);

                        } else {

                            mAlertsActivity.get().inflateFragment(FRAG_ALERTS_PAGE);
                        }
                    }

                    break;
            }
        }
    }
}
