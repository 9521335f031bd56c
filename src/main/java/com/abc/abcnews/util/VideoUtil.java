/*
 * Turns the two integer codes that MediaPlayer.OnErrorListener reports into short labels: each
 * method matches the codes it knows against the MediaPlayer constants and returns that constant's
 * name, and any other code falls back to a generic label with the raw number.
 */
package com.abc.abcnews.util;

import android.media.MediaPlayer;

/**
 * Readable names for the player's error codes, for the logs.
 */
public class VideoUtil {

    /**
     * The "what" code of MediaPlayer.OnErrorListener.
     */
    public static String getFrameworkErrorMessage(int frameworkError) {
        switch (frameworkError) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "MEDIA_ERROR_UNKNOWN";
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "MEDIA_ERROR_SERVER_DIED";
            // A code not listed, e.g. 7, gives "framework error 7", so the number still reaches
            // the log.
            default:
                return "framework error " + frameworkError;
        }
    }

    /**
     * The "extra" code of MediaPlayer.OnErrorListener.
     */
    public static String getImplementationErrorMessage(int implementationError) {
        switch (implementationError) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return "MEDIA_ERROR_IO";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "MEDIA_ERROR_MALFORMED";
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "MEDIA_ERROR_UNSUPPORTED";
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "MEDIA_ERROR_TIMED_OUT";
            // Likewise 7 here gives "implementation error 7".
            default:
                return "implementation error " + implementationError;
        }
    }
}
