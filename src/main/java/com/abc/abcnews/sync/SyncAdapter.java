package com.abc.abcnews.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * The framework runs onPerformSync off the main thread, which SyncHelper.sync() requires because
 * it throws on the main thread.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String SYNC_AUTHORITY = "com.abc.abcnews";

    private static final String TAG = SyncAdapter.class.getCanonicalName();

    private static final String SYNC_MARKER_KEY = "com.abc.abcnews.syncmarker";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        // The account, extras, authority, provider client and sync result are all ignored. All
        // work is delegated to SyncHelper.
        SyncHelper syncHelper = new SyncHelper(getContext());
        syncHelper.sync();
    }

    /**
     * Always reports 0 as the server sync marker.
     * @param account the account we're syncing
     * @return 0
     */
    private long getServerSyncMarker(Account account) {
        return 0;
    }

    /**
     * Does nothing.
     * @param account The account we're syncing
     * @param marker The high-water-mark
     */
    private void setServerSyncMarker(Account account, long marker) {
    }

}
