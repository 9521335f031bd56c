/*
 * Stand-in for the comScore Streaming Tag SDK (not served): keeps the state of one stream
 * measurement (idle, playing an ad, playing content) and logs each transition with its labels.
 * It sends nothing to a measurement server.
 */
package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StreamingTag {

    private static final String TAG = "StreamingTag";

    /** What the tag currently measures. */
    private enum State { IDLE, ADVERTISEMENT, CONTENT }

    private State mState = State.IDLE;
    private final Map<String, String> mLabels = new HashMap<>();
    private ContentType mContentType;

    /** Starts (or keeps) measuring a video advertisement with the given labels. */
    public void playVideoAdvertisement(HashMap<String, String> labels) {
        transition(State.ADVERTISEMENT, labels, null);
    }

    /** Starts (or keeps) measuring a content part of the given type with the given labels. */
    public void playVideoContentPart(HashMap<String, String> labels, ContentType contentType) {
        transition(State.CONTENT, labels, contentType);
    }

    /** Stops the current measurement; the tag goes back to idle. */
    public void stop() {
        if (mState != State.IDLE) {
            Log.i(TAG, "stop " + mState + " " + mLabels);
        }
        mState = State.IDLE;
    }

    private void transition(State state, HashMap<String, String> labels, ContentType contentType) {
        Map<String, String> newLabels = labels != null ? labels : new HashMap<String, String>();
        // The same part with the same labels goes on; anything else ends the part and starts one.
        if (mState == state && mLabels.equals(newLabels) && mContentType == contentType) {
            return;
        }
        stop();
        mState = state;
        mLabels.clear();
        mLabels.putAll(newLabels);
        mContentType = contentType;
        Log.i(TAG, "play " + state + (contentType != null ? " (" + contentType + ")" : "") + " " + mLabels);
    }
}
