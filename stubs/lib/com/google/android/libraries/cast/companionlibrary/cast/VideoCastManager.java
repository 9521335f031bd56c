// Stand-in for the Cast Companion Library (CCL, not served): the video cast manager (a singleton).
// The cast receiver is a device; no device is found, so it reports not connected, the remote
// player stays idle and every remote operation throws NoConnectionException.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the remote player's state in plain fields that start idle and change only in stop. Each
 * remote call runs checkConnectivity first, which here always throws NoConnectionException and
 * never TransientNetworkDisconnectionException. The real CCL can throw the latter while it
 * reconnects.
 */
public class VideoCastManager extends BaseCastManager {
    private static VideoCastManager sInstance;

    private final Set<VideoCastConsumerImpl> mVideoConsumers = new CopyOnWriteArraySet<>();
    private final MediaQueue mMediaQueue = new MediaQueue();
    private MediaInfo mRemoteMediaInformation;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mRemotePosition;

    private VideoCastManager(Context context, String applicationId) {
        super(context, applicationId);
    }

    /** Creates the manager on the first call; later calls return the same one. */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        // The target activity and data namespace are ignored here, whereas the real CCL uses them
        // to open its controller screen and to set up a custom data channel.
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, applicationId);
        }
        return sInstance;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl listener) {
        if (listener != null) {
            // Consumers are stored, but this stub never calls them back.
            mVideoConsumers.add(listener);
        }
    }

    /** The lock-screen remote control is registered only while media plays on a device. */
    public void removeRemoteControlClient() {
        mRemoteMediaInformation = null;
    }

    public int getPlaybackStatus() {
        return mState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public MediaQueue getMediaQueue() {
        return mMediaQueue;
    }

    public MediaInfo getRemoteMediaInformation()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mRemoteMediaInformation;
    }

    public boolean isRemoteStreamLive()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        MediaInfo info = getRemoteMediaInformation();
        return info != null && info.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    public boolean isRemoteMediaLoaded()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mState == MediaStatus.PLAYER_STATE_PLAYING || mState == MediaStatus.PLAYER_STATE_PAUSED
                || mState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isRemoteMediaPlaying()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mState == MediaStatus.PLAYER_STATE_PLAYING || mState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public long getCurrentMediaPosition()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mRemotePosition;
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mState = MediaStatus.PLAYER_STATE_IDLE;
        mIdleReason = MediaStatus.IDLE_REASON_INTERRUPTED;
    }

    public void adjustVolume(double delta)
            throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void queueRemoveItem(int itemId, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }
}
