/*
 * Base for fragments that show one news item or playlist, either as a pager page or alone in an
 * activity. onCreate reads the item, playlist URL and pager position from the arguments, fails
 * fast when the arguments or both content sources are missing, and sets the activity theme before
 * super.onCreate. onResume then sets the action bar logo to match the theme.
 * warnUserAboutDataUsage shows a data-charge dialog off Wi-Fi at most once per 24 hours, tracked
 * by a timestamp in shared preferences.
 */
package com.abc.abcnews.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.abc.abcnews.R;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.NetworkTools;

import java.util.Date;

public abstract class BaseNewsItemFragment extends BaseCastFragment {

    private static final String TAG = BaseNewsItemFragment.class.getCanonicalName();

    /**
     * Argument keys read in onCreate; callers creating the fragment must use them.
     */
    protected static final String ARG_NEWS_ITEM = "argNewsItem";
    protected static final String ARG_POSITION = "argPosition";
    protected static final String ARG_AD_CSID = "argAdCsid";
    protected static final String ARG_URL = "argUrl";
    /**
     * Stays -1 when no position argument was given.
     */
    protected int mPositionInPager;
    protected NewsItem mNewsItem;
    protected String mPlaylistUrl;

    /**
     * DateUtils.DAY_IN_MILLIS = 86,400,000 ms.
     */
    private long DATA_USAGE_THRESHOLD = DateUtils.DAY_IN_MILLIS;  //24 hours

    private void markAsRead(long guid) {

        ContentResolver resolver = getActivity().getContentResolver();

        ContentValues values = new ContentValues();
        values.put("viewed", 1);
        String contentUri = AbcNewsDbProvider.getContentURIString() + "/" + "SavedNewsItem";
        resolver.update(Uri.parse(contentUri), values, "guid = ?", new String[]{String.valueOf(guid)});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A fragment created without arguments fails immediately with a RuntimeException.
        if (args == null) {
            throw new RuntimeException("Arguments are required.");
        }

        if (args.containsKey(ARG_NEWS_ITEM)) {
            mNewsItem = (NewsItem)args.getSerializable(ARG_NEWS_ITEM);
        }

        if (args.containsKey(ARG_URL)) {
            mPlaylistUrl = args.getString(ARG_URL);
        }

        // At least one content source is required; an empty URL counts as missing, the same as
        // null.
        if (mNewsItem == null && TextUtils.isEmpty(mPlaylistUrl)) {
            throw new IllegalArgumentException("Either NewsItem or PlaylistUrl has to be non-null");
        }

        mPositionInPager = args.getInt(ARG_POSITION, -1);

        // The theme is set on the activity before super.onCreate so that views inflated afterwards
        // use it.
        setTheme();
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logo is reapplied on every resume, so a theme change made elsewhere shows when the
        // user returns.
        applyTheme();
    }

    private void setTheme() {
        if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
            getActivity().setTheme(R.style.Theme_ABC_Dark);

        } else {
            getActivity().setTheme(R.style.Theme_ABC);
        }
    }

    private void applyTheme() {
        int logoRes = AbcNewsUtil.isDarkThemeEnabled(getActivity()) ?
                R.drawable.ic_abcnews_actionbar_stackedlogo_dark :
                R.drawable.ic_abcnews_actionbar_stackedlogo;
        ((AppCompatActivity)getActivity()).getSupportActionBar().setLogo(logoRes);
    }

    protected int getPositionInPager() {
        return mPositionInPager;
    }

    public boolean isCurrentFragment() {
        FragmentActivity fa = getActivity();
        // In the pager host, this is current only when the pager's position matches this
        // fragment's stored position. Hosts other than the two activity types named here return
        // false.
        if (fa instanceof NewsItemPagerActivity) {
            return ((NewsItemPagerActivity)fa).isCurrentPosition(getPositionInPager());
        } else if (fa instanceof NewsItemActivity) {
            // If this fragment is NOT the ViewPager child, i.e. it's the single fragment on the
            // NewsItemActivity, then return that the fragment is the current
            return true;
        }
        return false;
    }


    /**
     * Urges users to consider data charges if they are not on WiFi
     */
    protected void warnUserAboutDataUsage() {
        // On Wi-Fi the method returns without touching the stored timestamp.
        if (NetworkTools.isWifiConnected(getActivity())) {
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE);

        // The default of 0 means the user was never warned.
        long lastTimestamp = prefs.getLong("lastDataUsageTimestamp", 0);
        Date currentDate = new Date();
        long currentTimestamp = currentDate.getTime();

        //if we havent warned the user about data use, or it has been a while, warn them here
        if ((lastTimestamp == 0) || ((currentTimestamp - lastTimestamp) > DATA_USAGE_THRESHOLD )) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The OK handler is empty; the dialog closes on the button click by itself.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //exit dialog
                }
            });
            builder.setMessage(getResources().getString(R.string.data_warning));
            AlertDialog dialog = builder.create();
            dialog.show();
            // The timestamp is saved when the dialog is shown, not when it is dismissed, and
            // commit writes it synchronously.
            prefs.edit().putLong("lastDataUsageTimestamp", (new Date()).getTime()).commit();
        }
    }
}
