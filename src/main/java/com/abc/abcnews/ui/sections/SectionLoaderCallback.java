/*
 * Loads one news section's items and passes the resulting cursor to a
 * SectionOnLoadFinishedCallback. The loader it builds receives this object as its network-call
 * listener, so toggleNetworkCallComplete sets a flag that goes along with each delivered cursor
 * and tells the receiver whether the network refresh had finished. onDestroy drops the activity,
 * section and receiver, after which no loader is built and no results are delivered.
 */
package com.abc.abcnews.ui.sections;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.abc.abcnews.data.loader.NewsSectionLoaderData;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.loaders.CacheBaseLoaderNetworkCallListener;
import com.abc.abcnews.loaders.CacheLoadingBaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.ui.SectionFragment;

public class SectionLoaderCallback implements LoaderManager.LoaderCallbacks<LoaderData>, CacheBaseLoaderNetworkCallListener {
    /**
     * The bundle key that holds the section ref.
     */
    public static final String KEY_SECTION_REF = "com.abcnews.section_loader.ref";

    private Activity mActivity;
    private SectionOnLoadFinishedCallback mOnLoadFinishedCallback;
    private Section mSection;
    /**
     * When true, the data object is built with refresh set, and the loader's last argument gets
     * the opposite value.
     */
    private boolean mShouldRefresh;
    /**
     * Starts true, so a cursor delivered before any toggle is reported as complete.
     */
    private boolean mIsNetworkCallComplete = true;

    public SectionLoaderCallback(Activity activity, Section section, SectionOnLoadFinishedCallback onLoadFinishedCallback, boolean shouldRefresh) {
        mActivity = activity;
        mSection = section;
        mOnLoadFinishedCallback = onLoadFinishedCallback;
        mShouldRefresh = shouldRefresh;
    }

    @Override public Loader<LoaderData> onCreateLoader(int id, Bundle bundle) {
        CacheLoadingBaseLoader baseLoader = null;

        // Builds a loader only for LOADER_SECTION and a bundle whose section ref matches this section;
        // otherwise returns null. The bundle must not be null.
        if (id == SectionFragment.LOADER_SECTION && null != mSection && null != bundle.getString(KEY_SECTION_REF) && mSection.getRef().equals(bundle.getString(KEY_SECTION_REF))) {
            // Narrows the content URI to this section; for example, a ref of "world" gives the
            // content URI followed by "/world".
            Uri uri = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + mSection.getRef());

            NewsSectionLoaderData loaderData = new NewsSectionLoaderData(
                    mActivity,
                    uri,
                    null,
                    mSection,
                    null,
                    mShouldRefresh
            );
            baseLoader = new CacheLoadingBaseLoader(mActivity, loaderData, true, this, !mShouldRefresh);
        }

        return baseLoader;
    }

    public void onDestroy() {
        mActivity = null;
        mSection = null;
        mOnLoadFinishedCallback = null;
    }

    @Override public void onLoadFinished(Loader<LoaderData> loader, LoaderData loaderData) {
        switch (loader.getId()) {
            case SectionFragment.LOADER_SECTION:
                // A failed load, or a null or closed cursor, is dropped without calling the
                // receiver.
                if (loaderData.isSuccess()) {
                    Cursor c = loaderData.getResultData(Cursor.class);
                    if (null != c && !c.isClosed() && null != mOnLoadFinishedCallback) {
                        mOnLoadFinishedCallback.sectionOnLoadFinished(c, mIsNetworkCallComplete);
                    }
                }
                break;
        }
    }

    @Override public void onLoaderReset(Loader<LoaderData> loader) {
        // NO OP
    }

    /**
     * Sets if the network call complete so the caller knows if list is up to date.
     *
     * @param isNetworkCallComplete True if the network call has been completed
     */
    @Override public void toggleNetworkCallComplete(boolean isNetworkCallComplete) {
        mIsNetworkCallComplete = isNetworkCallComplete;
    }
}
