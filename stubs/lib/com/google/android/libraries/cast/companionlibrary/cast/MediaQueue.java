// Stand-in for the Cast Companion Library (CCL, not served): the CCL's copy of the cast
// receiver's queue. It is filled from the receiver's status updates, so with no receiver
// connected it stays empty.
package com.google.android.libraries.cast.companionlibrary.cast;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.List;

public class MediaQueue {
    private final List<MediaQueueItem> mQueueItems = new ArrayList<>();
    private MediaQueueItem mCurrentItem;

    public List<MediaQueueItem> getQueueItems() {
        return mQueueItems;
    }

    public int getCount() {
        return mQueueItems.size();
    }

    /** The index of the item the receiver is playing, -1 when none. */
    public int getCurrentItemPosition() {
        return mCurrentItem == null ? -1 : mQueueItems.indexOf(mCurrentItem);
    }
}
