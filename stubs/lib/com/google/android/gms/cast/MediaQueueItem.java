// Stand-in for Google Play services cast MediaQueueItem (play-services-cast; the served versions
// bring androidx, which clashes with the support library): one entry of a cast receiver's queue.
// Only a receiver assigns item ids, so an item built here keeps INVALID_ITEM_ID.
package com.google.android.gms.cast;

public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo mMedia;
    private final int mItemId = INVALID_ITEM_ID;

    MediaQueueItem(MediaInfo media) {
        if (media == null) {
            throw new IllegalArgumentException("media cannot be null.");
        }
        mMedia = media;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public int getItemId() {
        return mItemId;
    }

    public static class Builder {
        private final MediaInfo mMedia;

        public Builder(MediaInfo media) {
            mMedia = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(mMedia);
        }
    }
}
