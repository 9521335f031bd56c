/*
 * Base activity that lets a screen cast video and run inline controls for the remote player. A
 * subclass opts in with setAsChromecastActivity; that flag then decides whether onCreate and
 * onResume install the media route button, whether onResume and onPause subscribe this activity to
 * the AbcCastManager instance, and whether volume keys go to the receiver. playChromecast pauses
 * the local player, registers this activity as the current cast activity and loads the controller
 * views. After that, the IAbcCastController methods update those views. Play/pause clicks and seek
 * bar events go to the listener set through setOnVideoCastControllerChangedListener.
 */
package com.abc.abcnews.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.cast.ChromecastPlayerListener;
import com.abc.abcnews.cast.IAbcCastController;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.views.IntegratedVideoView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.BaseCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerFragment;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.ArrayList;

/**
 * Base activity for cast-enabled screens. It adds the media route button to the
 * action bar, shows the inline Chromecast controllers and forwards volume keys
 * to the cast device while connected.
 */
public class BaseCastActivity extends BaseActivity implements IAbcCastController {

    /**
     * Log tag built by the cast companion library's LogUtils, used for every LOGE and LOGD call in
     * this class.
     */
    private static final String TAG = LogUtils.makeLogTag(BaseCastActivity.class);
    /**
     * Receives play/pause and seek events; stays null until a non-null listener is set. The seek
     * callbacks check for null, but a play/pause click before any listener is set throws inside
     * its try and reaches the generic catch, which shows the failed-action toast.
     */
    private OnVideoCastControllerListener mListener;
    private VideoCastControllerFragment mediaAuthFragment;
    /**
     * Local player view; playChromecast pauses it and getCurrentMediaPosition reads its position.
     */
    protected IntegratedVideoView mVideoView;

    protected boolean mHasNavigatedToLiveVideo = false;
    /**
     * Gates onCreate, onResume, onPause and onKeyDown; setAsChromecastActivity is the only code
     * that sets it, and only when AbcNewsUtil reports cast support.
     */
    private boolean mIsChromecastActivity = false;
    /**
     * Delta passed to adjustVolume per key press; playChromecast resets it to the default.
     */
    private float mVolumeIncrement = DEFAULT_VOLUME_INCREMENT;

    //Views and drawables initialized in loadAndSetupViews();
    private View mChromecastVideoView;
    /**
     * Each controller view stays null until loadAndSetupViews finds it inside the container, so
     * methods that touch these views check for null first or rely on the views being loaded.
     */
    private ImageView mPlayPause;
    private TextView mLiveText;
    private TextView mStart;
    private TextView mEnd;
    private SeekBar mSeekbar;
    private TextView mPrimaryText;
    private TextView mSecondaryText;
    private ProgressBar mChromecastLoading;
    private View mChromecastControllers;
    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private Drawable mStopDrawable;
    private View mChromecastVideoItemContainerView;
    /**
     * Compared against MediaInfo.STREAM_TYPE_LIVE; until setStreamType is called it holds 0 and is
     * treated as not live.
     */
    private int mStreamType;

    /**
     * Default volume increment
     */
    public static final float DEFAULT_VOLUME_INCREMENT = 0.05f;

    /**
     * Looks up the Chromecast controller views, hides the local video view and
     * wires the play/pause button and seek bar to the controller listener.
     */
    private void loadAndSetupViews() {
        mPauseDrawable = getResources().getDrawable(R.drawable.ic_av_pause_dark);
        mPlayDrawable = getResources().getDrawable(R.drawable.ic_av_play_dark);
        mStopDrawable = getResources().getDrawable(R.drawable.ic_av_stop_dark);
        // A container given through setChromecastContainer wins; the layout is searched only when
        // none was set.
        if (mChromecastVideoItemContainerView == null) {
            mChromecastVideoItemContainerView = findViewById(R.id.chromecast_items_container);
        }
        // Without a container the child fields keep their old values, null on a first call, so the
        // click and seek wiring below is skipped.
        if (mChromecastVideoItemContainerView != null) {
            mChromecastVideoView = mChromecastVideoItemContainerView.findViewById(R.id.chromecast_video_view);
            mPlayPause = (ImageView) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_play_pause_stop_image_view);
            mLiveText = (TextView) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_live_text);
            mStart = (TextView) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_start_text);
            mEnd = (TextView) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_end_text);
            mSeekbar = (SeekBar) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_seek_bar);
            mPrimaryText = (TextView) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_primary_text);
            mSecondaryText = (TextView) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_secondary_text);
            mChromecastLoading = (ProgressBar) mChromecastVideoItemContainerView.findViewById(R.id.chromecast_loading_spinner);
            mChromecastControllers = mChromecastVideoItemContainerView.findViewById(R.id.chromecast_controllers);
        }

        // The local video view is hidden while the cast controls take its place.
        IntegratedVideoView localVideoView = (IntegratedVideoView) findViewById(R.id.video);
        if (localVideoView != null) {
            localVideoView.setVisibility(View.GONE);
        }
        if (mChromecastVideoItemContainerView != null) {
            mChromecastVideoItemContainerView.setVisibility(View.VISIBLE);
            // Assumes the container holds the chromecast_video_view child whenever the container
            // itself was found.
            mChromecastVideoView.setVisibility(View.VISIBLE);
        }

        if (mPlayPause != null) {
            // The catch clauses run from most to least specific, so each kind of connection
            // failure gets its own toast before the generic catch handles everything else.
            mPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mListener.onPlayPauseClicked(v);
                    } catch (TransientNetworkDisconnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to temporary network issue", e);
                        Utils.showToast(BaseCastActivity.this, R.string.ccl_failed_no_connection_trans);
                    } catch (NoConnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to network issues", e);
                        Utils.showToast(BaseCastActivity.this, R.string.ccl_failed_no_connection);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to other issues", e);
                        Utils.showToast(BaseCastActivity.this, R.string.ccl_failed_perform_action);
                    }
                }
            });
        }

        if (mSeekbar != null) {
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Also fires for programmatic setProgress calls from updateSeekbar, so the
                    // start label tracks both user drags and remote position updates.
                    mStart.setText(Utils.formatMillis(progress));
                    try {
                        if (mListener != null) {
                            mListener.onProgressChanged(seekBar, progress, fromUser);
                        }
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to set teh progress result", e);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    try {
                        if (mListener != null) {
                            mListener.onStartTrackingTouch(seekBar);
                        }
                    } catch (Exception e) {
                        // A failure at the start or end of a drag closes the whole activity
                        // instead of only showing a toast.
                        LogUtils.LOGE(TAG, "Failed to start seek", e);
                        finish();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        if (mListener != null) {
                            mListener.onStopTrackingTouch(seekBar);
                        }
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to complete seek", e);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Sets the listener that receives play/pause and seek events from the
     * Chromecast controllers. A null listener is ignored.
     *
     * @param listener
     */
    @Override
    public void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener) {
        // A null argument keeps the previous listener in place.
        if (null != listener) {
            mListener = listener;
        }
    }

    public void addChromecastPlayerListener(
            ChromecastPlayerListener piProgressListener) {
    	// The listener is held by the AbcCastManager instance rather than by this activity, so it
    	// remains there until removeChromecastPlayerListener is called.
    	AbcCastManager.getInstance(getApplicationContext()).addChromecastPlayerListener(piProgressListener);
    }

	@Override
	public void adjustControllersForLiveStream(boolean isLive) {
        // A null live label means the controller views were never loaded, so nothing is changed.
        if (mLiveText == null) {
            return;
        }
        int visibilityForOtherControls;
        // INVISIBLE keeps the space of the start and end labels and the seek bar, so the layout
        // does not shift. Live: the live label shows and those three hide; on-demand: the reverse.
        if (isLive) {
            visibilityForOtherControls = View.INVISIBLE;
         } else {
            visibilityForOtherControls = View.VISIBLE;
         }

        mLiveText.setVisibility(isLive ? View.VISIBLE : View.INVISIBLE);
        mStart.setVisibility(visibilityForOtherControls);
        mEnd.setVisibility(visibilityForOtherControls);
        mSeekbar.setVisibility(visibilityForOtherControls);
	}

	@Override
	public void closeActivity() {		
	}

    public VideoCastManager getCastManager() {
        return 
        	AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager();
    }
    
    public ArrayList<ChromecastPlayerListener> getChromecastPlayerListeners() {
    	return  AbcCastManager.getInstance(getApplicationContext()).getChromecastPlayerListeners();
    }

    /**
     * Returns the playback position in ms.
     */
	@Override
	public int getCurrentMediaPosition() {
        // Returns 0 when there is no video view or it has no player yet.
        return mVideoView != null && mVideoView.getVideoPlayer() != null ?
                mVideoView.getVideoPlayer(). getCurrentPosition() : 0;
	}

    public VideoCastControllerFragment getMediaAuthFragment(){
        return mediaAuthFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // actionBar is inherited. For the route button to be set up here, a subclass must call
            // setAsChromecastActivity before super.onCreate; otherwise onResume still sets it up.
            if (actionBar != null && mIsChromecastActivity) {
                setupChromecastThings(this);
            }
        }
    
    /**
     * While connected to a cast device, volume keys adjust the receiver volume
     * through the cast manager. The event is still passed to the parent while
     * the remote player is playing; otherwise it is consumed. All other keys and
     * states go to the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        double volumeIncrement;

        // Without opting in, without cast support or without a connected device, the key is
        // handled as usual.
        if (!mIsChromecastActivity || !AbcNewsUtil.isChromecastSupported(this) ||
        		!AbcCastManager.getInstance(getApplicationContext())
            .getVideoCastManager().isConnected()) {
            return super.onKeyDown(keyCode, event);
        }

        // we handle this event
        volumeIncrement = mVolumeIncrement;
        // Only volume up and down are redirected. With the default increment, one volume-up press
        // calls adjustVolume(0.05) and one volume-down press calls adjustVolume(-0.05).
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                onVolumeChange(volumeIncrement);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                onVolumeChange(-volumeIncrement);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        // Example: volume up while the receiver is paused adjusts the remote volume and returns
        // true without calling the parent.
        int status = AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager().getPlaybackStatus();
        if (status == MediaStatus.PLAYER_STATE_PLAYING)
            handled = super.onKeyDown(keyCode, event);
        else
            handled = true;

        return handled;
    }

    private void onVolumeChange(double volumeIncrement) {
        if (!AbcNewsUtil.isChromecastSupported(this)) {
            return;
        }
        // Exceptions from the volume change are reported with a toast instead of being thrown from
        // the key handler.
        VideoCastManager castMgr = AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager();
        if (castMgr != null) {
            try {
                castMgr.adjustVolume(volumeIncrement);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "onVolumeChange() Failed to change volume", e);
                Utils.showToast(this, R.string.ccl_failed_setting_volume);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the subscription made in onResume, so the cast manager never holds a paused
        // activity as its subscriber.
        if (AbcNewsUtil.isChromecastSupported(this) && mIsChromecastActivity) {
        	AbcCastManager.getInstance(getApplicationContext()).removeCastConsumerSubscriber(this);
	    }
    }

    @Override
    protected void onResume() {
        LogUtils.LOGD(TAG, "onResume() was called");
        // The route button is rebuilt on every resume; setupChromecastThings removes the earlier
        // one first.
        if (AbcNewsUtil.isChromecastSupported(this) && mIsChromecastActivity) {
            setupChromecastThings(this);
            AbcCastManager.getInstance(getApplicationContext()).setCastConsumerSubscriber(this);
        }
        super.onResume();
    }
    
	@Override
	public void playChromecast(int position) {
		// Works on a copy of the manager's media bundles; with no bundles it returns before
		// pausing the local player or touching any views.
		final ArrayList<?> mMediaList = 
			new ArrayList<>(AbcCastManager.getInstance(getApplicationContext())
				.getMediaBundles());
		
		if (mMediaList == null || mMediaList.size() == 0) {
			return;
		}
		
		if (mVideoView != null && mVideoView.getVideoPlayer() != null) {
			mVideoView.getVideoPlayer().pause();
		}

		// Registers this activity with the cast manager before the controller views are loaded and
		// shown.
		AbcCastManager.getInstance(getApplicationContext()).setCurrentCastActivity(this);
	    loadAndSetupViews();
	    mVolumeIncrement = DEFAULT_VOLUME_INCREMENT;
	}

	public void removeChromecastPlayerListener(
			ChromecastPlayerListener piProgressListener) {
		AbcCastManager.getInstance(getApplicationContext()).removeChromecastPlayerListener(piProgressListener);
		
	}

    protected void setAsChromecastActivity() {
        // Without cast support the flag stays false, so none of the cast behavior in the lifecycle
        // and key methods runs.
        if (AbcNewsUtil.isChromecastSupported(this))
            mIsChromecastActivity = true;
    }

    public void setChromecastContainer(View view) {
    	// Used by the next loadAndSetupViews call in place of the layout lookup.
    	mChromecastVideoItemContainerView = view;
    }

	@Override
	public void setImage(Bitmap bitmap) {
        if (null != bitmap) {
            // A null bitmap, or controller views that are not loaded yet, leave the current
            // background unchanged.
            if (null != mChromecastVideoView) {
                mChromecastVideoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
	}

	@Override
	public void setPlaybackStatus(int state) {
        // If the views are not loaded yet, this call loads them first. The state is dropped only
        // when they still cannot be loaded.
        if (mPlayPause == null) {
            // This retry makes the first status update after playChromecast work even when the
            // views were not loaded before.
            loadAndSetupViews();
            if (mPlayPause == null) {
                return;
            }
        }
        LogUtils.LOGD(TAG, "setPlaybackStatus(): state = " + state);
        // Maps receiver states to the controls. Example: PLAYING on a live stream shows the stop
        // icon and hides the spinner. BUFFERING hides the button and shows the spinner and loading
        // text. Any other state leaves the views unchanged.
        switch (state) {
            case MediaStatus.PLAYER_STATE_IDLE:
                mChromecastLoading.setVisibility(View.INVISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mPlayPause.setVisibility(View.VISIBLE);
                mSecondaryText.setText(getString(R.string.ccl_casting_to_device,
                        AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager().getDeviceName()));
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                mChromecastLoading.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
            	if (mStreamType == MediaInfo.STREAM_TYPE_LIVE)
                        mPlayPause.setImageDrawable(mStopDrawable);
                else
                        mPlayPause.setImageDrawable(mPauseDrawable);
                mSecondaryText.setText(getString(R.string.ccl_casting_to_device,
                        AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager().getDeviceName()));
                mChromecastControllers.setVisibility(View.VISIBLE);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                mChromecastControllers.setVisibility(View.VISIBLE);
                mChromecastLoading.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mSecondaryText.setText(getString(R.string.ccl_casting_to_device,
                        AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager().getDeviceName()));
                break;
            // Buffering leaves the visibility of the controller bar as it was.
            case MediaStatus.PLAYER_STATE_BUFFERING:
                mPlayPause.setVisibility(View.INVISIBLE);
                mChromecastLoading.setVisibility(View.VISIBLE);
                mSecondaryText.setText(getString(R.string.ccl_loading));
                break;
            default:
                break;
        }
	}

	@Override
	public void setStreamType(int streamType) {
		// Only stored here; it takes effect at the next setPlaybackStatus or
		// updateControllersStatus call.
		mStreamType = streamType;
		
	}

	@Override
	public void setSubTitle(String subTitle) {
        if (mSecondaryText != null) {
            mSecondaryText.setText(subTitle);
        }
	}

	@Override
	public void setTitle(String title) {
        if (mPrimaryText != null) {
            mPrimaryText.setText(title);
        }
	}
	
	public void setVideoView(IntegratedVideoView piVideoView) {
		mVideoView = piVideoView;
	}	

    /**
     * Checks Google Play Services and replaces the MediaRouteButton in the
     * action bar's custom view with a new one registered with the cast manager.
     */
    protected void setupChromecastThings(Context context) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (!AbcNewsUtil.isChromecastSupported(context)) {
            return;
        }

        // check Google Play Services
        BaseCastManager.checkGooglePlayServices((Activity) context);
        // actionBar, mMediaRouteButtonId and mMediaRouteButton are inherited, and the custom view
        // must be a ViewGroup for the cast to succeed.
        ViewGroup customView = (ViewGroup) actionBar.getCustomView();
        // remove previously added MediaRouteButton, if needed
        if (mMediaRouteButtonId != View.NO_ID) {
            customView.removeView(customView.findViewById(mMediaRouteButtonId));
            mMediaRouteButtonId = View.NO_ID;
        }
        mMediaRouteButton = new MediaRouteButton(context);
        // A fresh id per button lets the next call find and remove exactly this one.
        mMediaRouteButtonId = getNewViewId();
        mMediaRouteButton.setId(mMediaRouteButtonId);

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(getResources()
                        .getDimensionPixelOffset(R.dimen.action_bar_overflow_icon_width),ViewGroup.LayoutParams.WRAP_CONTENT );
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        mMediaRouteButton.setLayoutParams(lp);
        customView.addView(mMediaRouteButton);
        // Registering the button with the VideoCastManager lets the cast library drive its device
        // chooser.
        AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager()
                               .addMediaRouterButton(mMediaRouteButton);
    }

    @Override
	public void showLoading(boolean visible) {
		// Requires the controller views to be loaded; the spinner field is not null-checked here.
		mChromecastLoading.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

    public void stopChromecastVideo() {
        
        // Returns unless cast is supported and a device is connected.
        if (!AbcNewsUtil.isChromecastSupported(this) || !AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager().isConnected())
            return;
        
        VideoCastManager castManager = AbcCastManager.getInstance(getApplicationContext()).getVideoCastManager();
        try {
            // stop is only sent when remote media is loaded. Cast and connection exceptions are
            // caught and dropped, so the method returns normally either way.
            if (castManager.isRemoteMediaLoaded()) {
                castManager.stop();
            }
        } catch (CastException e) {
        } catch (TransientNetworkDisconnectionException e) {
        } catch (NoConnectionException e) {
        }
    }

    @Override
	public void updateCastButtonAvailability(boolean isAvailable) {
        if (null != mMediaRouteButton) {
            // INVISIBLE keeps the button's space in the action bar.
            mMediaRouteButton.setVisibility(isAvailable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
	public void updateControllersStatus(boolean enabled) {
        if (null != mChromecastControllers) {
            mChromecastControllers.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
        // Enabling reapplies the live or on-demand layout for the stored stream type. For example,
        // a live stream hides the seek bar again after the controller bar becomes visible.
        if (enabled) {
        	adjustControllersForLiveStream(
        			mStreamType == MediaInfo.STREAM_TYPE_LIVE ? true : false);
        }
	}

    @Override
	public void updateSeekbar(int position, int duration) {
        // Does nothing until the seek bar and both labels are loaded.
        if (mSeekbar == null || mStart == null || mEnd == null) {
            return;
        }
        // The max is set before the progress, because SeekBar clamps progress to the current max.
        // With an old max of 100, a position of 5000 would otherwise be stored as 100.
        mSeekbar.setMax(duration);
        mSeekbar.setProgress(position);
        mStart.setText(Utils.formatMillis(position));
        mEnd.setText(Utils.formatMillis(duration));
	}
}
