/*
 * Refreshes sections off the main thread: each queued start intent builds a SyncHelper on this
 * service and calls refresh, and IntentService stops once its queue is empty.
 */
package com.abc.abcnews.service;

import android.app.IntentService;
import android.content.Intent;

import com.abc.abcnews.sync.SyncHelper;

public class SectionSyncService extends IntentService {
    private static final String TAG = SectionSyncService.class.getCanonicalName();

    public SectionSyncService() {
        super("SectionSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SyncHelper syncHelper = new SyncHelper(this);
        syncHelper.refresh();
    }
}
