// Stand-in for Google Play services cast MediaInfo (play-services-cast; the served versions bring
// androidx, which clashes with the support library): the description of a media item sent to a
// cast receiver (content id/URL, content type, stream type, metadata).
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_INVALID = -1;
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private int mStreamType = STREAM_TYPE_NONE;
    private MediaMetadata mMetadata;

    /**
     * Only a null content ID is rejected here. The real MediaInfo.Builder also throws
     * IllegalArgumentException for an empty content ID.
     */
    MediaInfo(String contentId) {
        if (contentId == null) {
            throw new IllegalArgumentException("content ID cannot be null");
        }
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public static class Builder {
        private final MediaInfo mMediaInfo;

        public Builder(String contentId) {
            mMediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mMediaInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            if (streamType < STREAM_TYPE_INVALID || streamType > STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException("invalid stream type");
            }
            mMediaInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMediaInfo.mMetadata = metadata;
            return this;
        }

        public MediaInfo build() {
            if (mMediaInfo.mContentType == null || mMediaInfo.mContentType.isEmpty()) {
                throw new IllegalArgumentException("content type cannot be null or empty");
            }
            if (mMediaInfo.mStreamType == STREAM_TYPE_INVALID) {
                throw new IllegalArgumentException("a valid stream type must be specified");
            }
            return mMediaInfo;
        }
    }
}
