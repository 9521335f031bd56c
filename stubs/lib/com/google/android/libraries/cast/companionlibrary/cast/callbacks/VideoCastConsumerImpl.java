// Stand-in for the Cast Companion Library (CCL, not served): the callbacks a VideoCastManager
// sends to its consumers; each does nothing unless overridden.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
            boolean wasLaunched) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onConnected() {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onDisconnected() {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
