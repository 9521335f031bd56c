/*
 * Hosts a WebViewFragment for a URL passed in the launching intent and, on every resume, acts on
 * notification extras that ask to follow a tag, share an alert or unfollow a tag. onCreate adds
 * the fragment only when the intent carries URL_FROM_LINK and the layout has the displayDetail
 * container. onResume reads the same intent and removes each extra once it has been handled, so a
 * later resume does not repeat that action.
 */
package com.abc.abcnews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.util.NewsItemUtil;

/**
 * Screen that hosts a {@link WebViewFragment}.
 */
public class WebViewActivity extends BaseActivity {
    public static final String URL_FROM_LINK = "UrlFromLinkClick";
    public static final String BUNDLE_URL = "UrlFromBundle";
    public static final String FRAG_WEBVIEW_ITEM = "WebViewItemFragment";

    private static final String TAG = WebViewActivity.class.getCanonicalName();
    private String mNewsItemUrl;
    /**
     * Set to true only when the layout contains the displayDetail container; otherwise it stays
     * false.
     */
    boolean detailPage = false;
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        if ((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey(URL_FROM_LINK))) {
            mNewsItemUrl = this.getIntent().getExtras().getString(URL_FROM_LINK);
            // A missing "IsOutbrainWebView" extra reads as false. The value is passed to the
            // fragment, which uses it to pick which of its two WebViews shows the page.
            boolean isOutbrainWebView = this.getIntent().getExtras().getBoolean("IsOutbrainWebView", false);
            if (findViewById(R.id.displayDetail) != null) {
                detailPage = true;
                WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.displayDetail);

                // When the fragment manager restores the fragment after a configuration change,
                // findFragmentById returns it and no second copy is added.
                if (webViewFragment == null) {
                    webViewFragment = WebViewFragment.newInstance(mNewsItemUrl, isOutbrainWebView);
                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.displayDetail, webViewFragment, FRAG_WEBVIEW_ITEM);
                    ft.commit();
                }
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        if(mDrawerLayout!=null){
        	// Locks the drawer closed when the layout has one, so it cannot be opened on this
        	// screen.
        	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        // The extra's value is the tag name handed to
        // NotificationUtils.subscribeToAppboyCustomAttribute.
        if ((intent.getExtras() != null) && (intent.getExtras().containsKey("notificationsExtraFollow"))) {
            String tagName = intent.getExtras().getString("notificationsExtraFollow");
            NotificationUtils.subscribeToAppboyCustomAttribute(this, tagName);
            // Removing the extra changes the activity's own intent, so the next onResume finds no
            // follow request.
            intent.removeExtra("notificationsExtraFollow");
        }

        if ((intent.getExtras() != null) && (intent.getExtras().containsKey("notificationsExtraShare"))) {
            try {
                // A value that is not an Alert, or a null value, throws inside the try and is only
                // logged by the catch below.
                final Alert alert = (Alert) intent.getSerializableExtra("notificationsExtraShare");

                // An alert with an empty title takes its alert text as the title before it is
                // shared.
                if (TextUtils.isEmpty(alert.title)) {
                    alert.title = alert.alert;
                }

                NewsItemUtil.startShare(alert, this);
            } catch (Exception ex) {
                Log.d(TAG, "Error while trying to share alert. " + ex.getMessage());
            }
            // The extra is removed whether or not sharing succeeded.
            intent.removeExtra("notificationsExtraShare"); //remove the extra
        }

        if ((intent.getExtras() != null) && (intent.getExtras().containsKey("notificationsExtraUnfollow"))) {
        	String tagName = intent.getExtras().getString("notificationsExtraUnfollow");
        	NotificationUtils.unsubscribeToAppboyCustomAttribute(this, tagName);
        	intent.removeExtra("notificationsExtraUnfollow");
        	
        	Log.d(TAG, "Successfully unfollowed tag");
        }
    }  
}
