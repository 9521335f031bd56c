/*
 * Base activity for screens that show the shared bottom navigation bar of five sections. On each
 * resume it gives every section other than mCurrentSection a click listener that starts that
 * section's activity. It marks the current section with a selected label color and a dark icon, or
 * red for Live. The alerts icon also shows whether AbcPreferences flags new alerts. An inner
 * ContentObserver on the Alerts content URI refreshes that icon, registered in onCreate and
 * removed in onDestroy.
 */
package com.abc.abcnews.ui.navigation;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.ui.BaseCastActivity;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.ui.listen.ListenActivity;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.ui.myAlerts.AlertsActivity;
import com.abc.abcnews.ui.originalsAndShows.OriginalsShowsPagerActivity;
import com.abc.abcnews.util.AbcPreferences;

import java.lang.ref.WeakReference;

/**
 * A base activity class to handle all the navigation buttons at the bottom of the screen.
 */

public class BaseNavigationActivity extends BaseCastActivity {

    /**
     * Each use below checks these fields for null first, since they are null before binding and
     * after unbind.
     */
    @Bind(R.id.main_navigation_abc_news_button) protected LinearLayout abcNewsNavButton;
    @Bind(R.id.main_navigation_alerts_button) LinearLayout alertsNavButton;
    @Bind(R.id.main_navigation_originals_button) protected LinearLayout originalsNavButton;
    @Bind(R.id.main_navigation_listen_button) protected LinearLayout listenNavButton;
    @Bind(R.id.main_navigation_live_button) LinearLayout liveNavButton;

    @Bind(R.id.main_navigation_abc_news_text) TextView abcNewsNavText;
    @Bind(R.id.main_navigation_alerts_text) TextView alertsNavText;
    @Bind(R.id.main_navigation_originals_text) TextView originalsNavText;
    @Bind(R.id.main_navigation_listen_text) TextView listenNavText;
    @Bind(R.id.main_navigation_live_text) TextView liveNavText;

    @Bind(R.id.main_navigation_abc_news_image) ImageView abcNewsNavImageView;
    @Bind(R.id.main_navigation_alerts_image) ImageView alertsNavImageView;
    @Bind(R.id.main_navigation_originals_image) ImageView originalsNavImageView;
    @Bind(R.id.main_navigation_listen_image) ImageView listenNavImageView;
    @Bind(R.id.main_navigation_live_image) ImageView liveNavImageView;

    /**
     * This class never assigns it. While it stays null no section matches, so every button gets a
     * listener and none is highlighted.
     */
    protected NavigationSection mCurrentSection;

    //ContentObserver object to be registered for the Alerts content URI
    public BaseActivityAlertsContentObserver mAlertsContentObserver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate rather than onResume keeps the alerts icon updating for the
        // whole life of the activity, including while it is paused.
        registerContentObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterContentObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the fade animations for the transition that brings this activity to the front.
        overridePendingTransition(R.anim.fadein_animation, R.anim.fadeout_animation);

        // A click listener is set only for non-current sections, so tapping the current section's
        // button gets none from this method.
        if (mCurrentSection != NavigationSection.ABC_NEWS_SECTION) {
            if (abcNewsNavButton != null) {
                abcNewsNavButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(BaseNavigationActivity.this, SectionsPagerActivity.class);
                        startActivity(i);
                    }
                });
            }
        } else {
            // Current section: selected label color and the black icon variant.
            setSelectedTextColor(abcNewsNavText);

            if (abcNewsNavImageView != null)
            {
                abcNewsNavImageView.setImageResource(R.drawable.icon_news_black);
            }
        }

        if (mCurrentSection != NavigationSection.ALERTS_SECTION) {
            if (alertsNavButton != null) {

                // The flag is re-read on every resume because it may have changed while another
                // screen was in front.
                if (AbcPreferences.hasNewAlertsFlag(this)) {
                    setAlertsIconToHasNewAlertIcon();
                } else {
                    setAlertsIconToDefault();
                }

                alertsNavButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(BaseNavigationActivity.this, AlertsActivity.class);
                        startActivity(i);
                    }
                });
            }
        } else {
            setSelectedTextColor(alertsNavText);

            if (alertsNavImageView != null)
            {
                alertsNavImageView.setImageResource(R.drawable.icon_alerts_black);
            }
        }

        if (mCurrentSection != NavigationSection.ORIGINALS_SECTION) {
            if (originalsNavButton != null) {
                originalsNavButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(BaseNavigationActivity.this, OriginalsShowsPagerActivity.class);
                        startActivity(i);
                    }
                });
            }
        } else {
            setSelectedTextColor(originalsNavText);

            if (originalsNavImageView != null)
            {
                originalsNavImageView.setImageResource(R.drawable.icon_originals_black);
            }
        }

        if (mCurrentSection != NavigationSection.LISTEN_SECTION) {
            if (listenNavButton != null) {
                listenNavButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(BaseNavigationActivity.this, ListenActivity.class);
                        startActivity(i);
                    }
                });
            }
        } else {
            setSelectedTextColor(listenNavText);

            if (listenNavImageView != null)
            {
                listenNavImageView.setImageResource(R.drawable.icon_listen_black);
            }
        }

        if (mCurrentSection != NavigationSection.LIVE_SECTION) {
            if (liveNavButton != null){
                liveNavButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(BaseNavigationActivity.this, LiveVideoActivity.class);
                        startActivity(i);
                    }
                });
            }
        } else {
            // Live marks its selected state with a red label and red icon instead of the shared
            // selected color.
            if (liveNavText != null) {
                liveNavText.setTextColor(getResources().getColor(R.color.navigation_bar_live_red));
            }

            if (liveNavImageView != null){
                liveNavImageView.setImageResource(R.drawable.icon_live_red);
            }
        }
    }

    /**
     * Method to set text color to selected
     * @param navText TextView to set its color to selected
     */
    private void setSelectedTextColor(TextView navText) {
        if (navText != null) {
            navText.setTextColor(getResources().getColor(R.color.main_navigation_bar_selected_text));
        }
    }

    /**
     * Method to set Bottom Nav Bar's alerts icon to default state
     */
    public void setAlertsIconToDefault() {
        if (alertsNavImageView != null) {
            alertsNavImageView.setImageResource(R.drawable.icon_alerts);
        }
    }

    /**
     * Method to set Bottom Nav Bar's alerts icon to state that indicates new notifications
     */
    public void setAlertsIconToHasNewAlertIcon() {
        if (alertsNavImageView != null) {
            alertsNavImageView.setImageResource(R.drawable.icon_bell_dot);
        }
    }

    /**
     * Method to set Bottom Nav Bar's alerts icon to a selected state
     */
    public void setAlertsIconToSelected() {
        // Same drawable that onResume uses when Alerts is the current section.
        if (alertsNavImageView != null) {
            alertsNavImageView.setImageResource(R.drawable.icon_alerts_black);
        }
    }

    /**
     * Method to register a ContentObserver to observe changes to the Alerts content URI
     */
    public void registerContentObserver() {
        // A non-null field means an observer is already registered, so a second call registers
        // nothing.
        if (mAlertsContentObserver == null) {
            mAlertsContentObserver = new BaseActivityAlertsContentObserver(getHandler(), this);
            // notifyForDescendants is false, so only changes reported for exactly
            // Alert.CONTENT_URI reach onChange.
            getContentResolver().registerContentObserver(Alert.CONTENT_URI, false, mAlertsContentObserver);
        }
    }

    /**
     * Method to unregister the ContentObserver to stop observing changes to the Alerts content URI
     */
    public void unregisterContentObserver() {
        if (mAlertsContentObserver != null) {
            getContentResolver().unregisterContentObserver(mAlertsContentObserver);
            // Cleared so a later registerContentObserver can register a fresh observer and a
            // repeated unregister does nothing.
            mAlertsContentObserver = null;
        }
    }

    /**
     * BaseActivityAlertsContentObserver
     * Listens for changes to the alerts and updates the alerts icon
     * The activity reference is a weak reference to avoid memory leaks
     */

    private class BaseActivityAlertsContentObserver extends ContentObserver {

        /**
         * get() returns null once the referenced activity has been collected, and onChange checks
         * for that.
         */
        WeakReference<BaseNavigationActivity> weakAlertsActivity;

        public BaseActivityAlertsContentObserver(Handler handler, BaseNavigationActivity baseActivity) {
            super(handler);
            weakAlertsActivity = new WeakReference<>(baseActivity);
        }

        // This method is called after a change to a URI attached to this observer has happened.
        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            // Skips the update when the activity is gone or finishing, then applies the same flag
            // check that onResume uses.
            BaseNavigationActivity baseNavActivity = weakAlertsActivity.get();
            if (baseNavActivity != null && !baseNavActivity.isFinishing()) {
                if (AbcPreferences.hasNewAlertsFlag(baseNavActivity)) {
                    baseNavActivity.setAlertsIconToHasNewAlertIcon();
                } else {
                    baseNavActivity.setAlertsIconToDefault();
                }
            }

        }

    }
}
