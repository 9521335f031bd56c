package com.torlator.ui.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.MediaController;
import android.widget.VideoView;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * The video player surface of a {@link BRIntegratedVideoView}. It knows whether it was paused and
 * whether it is shown full screen; a full screen toggle is passed to the listener of the
 * integrated view that holds it. The session cookie an ad server set (ad-supported streams need
 * it) goes with every video it opens.
 */
public class BRVideoView extends VideoView {

    private static Header sCookie;

    private boolean mIsPaused;
    private boolean mIsFullscreen;
    private MediaController mMediaController;

    public BRVideoView(Context context) {
        super(context);
    }

    public BRVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BRVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The "Cookie" header to send with video requests, null when there is none. */
    public static Header getCookie() {
        return sCookie;
    }

    public static void setCookie(Header cookie) {
        sCookie = cookie;
    }

    @Override
    public void setVideoURI(Uri uri) {
        Header cookie = sCookie;
        if (cookie == null) {
            super.setVideoURI(uri);
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put(cookie.getName(), cookie.getValue());
            super.setVideoURI(uri, headers);
        }
    }

    @Override
    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        super.setMediaController(controller);
    }

    @Override
    public void start() {
        mIsPaused = false;
        super.start();
    }

    @Override
    public void pause() {
        mIsPaused = true;
        super.pause();
    }

    @Override
    public void stopPlayback() {
        mIsPaused = false;
        super.stopPlayback();
    }

    /** True after pause() until playback is started or stopped again. */
    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isFullscreen() {
        return mIsFullscreen;
    }

    /**
     * Toggles full screen: the holding integrated view's listener is asked to enter or to leave
     * it, and the controls' full screen button follows.
     */
    public void fullscreen() {
        mIsFullscreen = !mIsFullscreen;
        if (mMediaController instanceof BRMediaController) {
            if (mIsFullscreen) {
                ((BRMediaController) mMediaController).updateToFullScreenImage();
            } else {
                ((BRMediaController) mMediaController).updateToNormalScreenImage();
            }
        }
        ViewParent parent = getParent();
        if (parent instanceof BRIntegratedVideoView) {
            BRIntegratedVideoView.BRIntegratedVideoViewListener listener =
                    ((BRIntegratedVideoView) parent).mListener;
            if (listener != null) {
                if (mIsFullscreen) {
                    listener.onFullscreenRequested();
                } else {
                    listener.onExitFullscreenRequested();
                }
            }
        }
    }
}
