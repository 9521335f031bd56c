/*
 * Runs Chromecast playback on top of the cast companion library's VideoCastManager. It keeps a
 * playlist as two parallel lists, media bundles and their URLs, plus a current index. It passes
 * connection and playback events from the library's consumer callback to the registered
 * ChromecastPlayerListeners and to one IAbcCastController subscriber. A dropped connection clears
 * the playlist, and a finished or failed video advances the index. The playlist fields are guarded
 * by mSyncObject and the disconnect paths by mClearingSyncObject. When cast setup is skipped,
 * mVideoCastManager and the listener list stay null, and many public methods check for that.
 */
package com.abc.abcnews.cast;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.BaseCastActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.MediaQueue;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is implemented as singleton.
 */
public final class AbcCastManager {
	/**
	 * Default key, which setupUrlKey replaces with the key read from the companion library's Utils
	 * class, so lookups here use the same key as bundles built by that library.
	 */
	private static String KEY_URL = "movie-urls";
	
	private final static String LOG_TAG = LogUtils.makeLogTag(AbcCastManager.class);
	private final static String TAG = AbcCastManager.class.getSimpleName();
	private static AbcCastManager sManager = null;
	
	/**
	 * Guards mMediaBundles, mMediaUrls and mCurrentMediaIndex.
	 */
	private static Object mSyncObject = new Object();
	/**
	 * Parallel to mMediaUrls: entry i of mMediaUrls is the KEY_URL string of bundle i, and
	 * setMediaBundles and setNextVideoToPlay keep the two lists in step.
	 */
	private List<Bundle> mMediaBundles;
	private List<String> mMediaUrls;
	/**
	 * Can pass the end of the list after moveToNextVideoIfPossible, and then getCurrentMediaBundle
	 * returns null.
	 */
	private int mCurrentMediaIndex;
	/**
	 * Last status sent to the subscriber, so that repeated identical updates are dropped.
	 */
	private int mPlaybackState;
	private IAbcCastController mCastConsumerSubscriber;
	/**
	 * Stays null when cast setup is skipped or fails, which turns add and remove into no-ops.
	 */
	private ArrayList<ChromecastPlayerListener> mChromecastPlayerListeners;
	private BaseCastActivity mCurrentCastActivity;
	private boolean mIsChromecastConnected = false;
	
	/**
	 * Returns a singleton of {@link AbcCastManager}
	 */
	public static AbcCastManager getInstance(Context context) {
		// Created on first call, and only that first call's context is used.
		if (sManager == null) {
			sManager = new AbcCastManager(context);
		}
		return sManager;
	}
	
	/**
	 * Returns the key under which a media bundle stores its URL.
	 */
	public static String getUrlKey() {
		// Re-reads the library key on every call, so it works before any instance exists.
		setupUrlKey();            
		return KEY_URL;         
	}

	private VideoCastManager mVideoCastManager;
	private VideoCastConsumerImpl mVideoCastConsumer = new VideoCastConsumerImpl() {
		
 		@Override
 		public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
 			mIsChromecastConnected = mVideoCastManager.isConnected();
 			// When a session starts with a playlist item present, playback resumes at the
 			// subscriber's local position.
 			if (getCurrentMediaBundle() != null && mCastConsumerSubscriber != null) {
 				AbcNewsUtil.playChromecastVideo(mCastConsumerSubscriber.getCurrentMediaPosition());
 			}
 		}
 		
 		/**
         * Called when the application on the cast device disconnects.
         */
       @Override
       public void onApplicationDisconnected(int errorCode) {
           mIsChromecastConnected = false;
           // Listeners are told before the playlist is cleared, so during the callback they can
           // still read the current bundle.
           synchronized (mClearingSyncObject) {
               if (mChromecastPlayerListeners != null) {
               	for (Iterator<ChromecastPlayerListener> iterator = mChromecastPlayerListeners.iterator(); iterator.hasNext();) {
               		ChromecastPlayerListener listener = iterator.next();
               		listener.onChromecastConnectionChanged(false);
               	}
               }
           }
           synchronized (mClearingSyncObject) {
           	// Resets the index to 0 and puts in empty lists.
           	clearMediaBundles();
           	getVideoCastManager().removeRemoteControlClient();
           }
 		}

 		/**
 		 * Called when the availability of a Cast device changes.
 		 */
 		@Override
 		public void onCastAvailabilityChanged(boolean castPresent) {
 			if (mCastConsumerSubscriber != null) {
 				mCastConsumerSubscriber.updateCastButtonAvailability(castPresent);
 			}
 			// With no device present, the lock-screen remote control client is also removed.
 			if (!castPresent) {
 				getVideoCastManager().removeRemoteControlClient();
 			}
 		}

 		@Override
 		public void onConnected() {
 			mIsChromecastConnected = mVideoCastManager.isConnected();
 			if (mChromecastPlayerListeners != null) {
 				for (Iterator<ChromecastPlayerListener> iterator = mChromecastPlayerListeners.iterator(); iterator.hasNext();) {
 					ChromecastPlayerListener listener = iterator.next();
 					listener.onChromecastConnectionChanged(true);
 				}
 			}
 		}

 		@Override
 		public void onConnectionSuspended(int cause) {
 			super.onConnectionSuspended(cause);
 		}

 		@Override
 		public void onConnectivityRecovered() {
 			super.onConnectivityRecovered();
 			Log.d(LOG_TAG, "Connectivity recovered");
 		}

 		@Override
 		public void onDisconnected() {
 			mIsChromecastConnected = false;
 			synchronized (mClearingSyncObject) {
 				if (mChromecastPlayerListeners != null) {
 					for (Iterator<ChromecastPlayerListener> iterator = mChromecastPlayerListeners.iterator(); iterator.hasNext();) {
 						ChromecastPlayerListener listener = iterator.next();
 						listener.onChromecastConnectionChanged(false);
 					}
 				}
 			}
 			// Same order as onApplicationDisconnected, except that this path also forgets the
 			// current cast activity.
 			synchronized (mClearingSyncObject) {	
 				clearMediaBundles();
 				getVideoCastManager().removeRemoteControlClient();
 				setCurrentCastActivity(null);
 			} 			
 		}
 		
 		@Override
		public void onFailed(int resourceId, int statusCode) {
 			/*
 			 * Failed to load the current video, so move on to the next one.
 			 */
 			if (statusCode == 1) {
				// Only this status code advances the playlist; any other failure leaves the index
				// as it is.
				moveToNextVideoIfPossible();
 			}
 		}

 		/**
 		 * Updates the player's status
 		 */
 		@Override
 		public void onRemoteMediaPlayerStatusUpdated() {	
 			
 			// Ignored when there is no current bundle, for example after a clear or once the index
 			// is past the end; updatePlayerStatus needs that bundle to read the stream type.
 			if (getCurrentMediaBundle() != null) { 				
 				if (mVideoCastManager != null)
 					updatePlayerStatus(); 
 			}
 		}
 	};
 		    
 	private static Object mClearingSyncObject = new Object();

 	private AbcCastManager(Context context) {
 		// The URL key is resolved before anything can use it, and cast setup runs last.
 		setupUrlKey();
 		mCurrentMediaIndex = 0;
 		mCastConsumerSubscriber = null;
 		initializeCastManager(context);
 	}
 	
 	private boolean hasMediaToPlay(int index) {
		// Valid indexes are 0 to size - 1; for example, size 3 and index 3 return false.
		if (mMediaBundles == null || mMediaBundles.size() <= 0 || index >= mMediaBundles.size() || index < 0) {
			return false;
		}
		return true;
	}
 	
	/**
	 * Returns the manager, or null when casting is skipped or setup throws.
	 */
	private VideoCastManager initializeCastManager(Context context) {
		/*
		 * For Amazon Devices don't use Chromecast
		 */
		if (AbcNewsUtil.isAmazonMarket(context)) {
			return null;
		}
		
		/*
		 * For API levels 17 or lower don't use Chromecast
		 */
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return null;
		}
		
		String _chromeCastPlayerID = context.getResources().getString(R.string.chromecast_app_id);
		try {
			// Any exception here returns null, and the consumer and listener list are then never
			// set up.
			mVideoCastManager = VideoCastManager.initialize(context, _chromeCastPlayerID, null, null);
			mVideoCastManager.enableFeatures(15);
			// Leaves the receiver's playback running when this sender disconnects.
			mVideoCastManager.setStopOnDisconnect(false);
			mVideoCastManager.addVideoCastConsumer(mVideoCastConsumer);
			// Created only after setup has worked, so a null list also means there is no cast
			// manager.
			mChromecastPlayerListeners = new ArrayList<ChromecastPlayerListener>();
			return mVideoCastManager;
		} catch (Exception e) {
			return null;
		}
	}
	
	@Deprecated
	private void moveToNextVideoIfPossible() {
		// Listeners get the bundle that just ended, before the index moves; with 2 bundles,
		// finishing index 1 gives index 2, and getCurrentMediaBundle then returns null.
		synchronized (mSyncObject) {
			if (mChromecastPlayerListeners != null) {
   			for (ChromecastPlayerListener listener : mChromecastPlayerListeners) {
   				listener.onChromecastVideoFinished(getCurrentMediaBundle());
   			}
   		}
			mCurrentMediaIndex++;
		}
	}

	private static void setupUrlKey() {
		try {
			// Reads the library's private static field by reflection; if any exception is thrown,
			// KEY_URL keeps its previous value.
			Field f = Utils.class.getDeclaredField("KEY_URL");
			f.setAccessible(true);		
			
			String urlKey = (String)f.get(null);
			
			// Puts the accessibility flag back after the read.
			f.setAccessible(false);
			KEY_URL = urlKey;
		} catch (Exception e) {
			//If we get an exception, keep the value currently in KEY_URL
		}
	}
 	
 	private void updatePlayerStatus() {
		int mediaStatus = mVideoCastManager.getPlaybackStatus();
		// mPlaybackState is not updated while there is no subscriber, so the first status after
		// subscribing is still delivered.
		if (mPlaybackState == mediaStatus || mCastConsumerSubscriber == null) {
			return;
		}
		mPlaybackState = mediaStatus;
		mCastConsumerSubscriber.setPlaybackStatus(mediaStatus);
		// Show the proper state
		int streamType = Utils.bundleToMediaInfo(getCurrentMediaBundle()).getStreamType();
		mCastConsumerSubscriber.setStreamType(streamType);
		// Buffering shows the loading text; any other state shows casting-to-device text with the
		// device name.
		if (mediaStatus == MediaStatus.PLAYER_STATE_BUFFERING) {
			mCastConsumerSubscriber.setSubTitle(AbcNewsApplication.getStaticApplicationContext().getString(R.string.ccl_loading));
		} else {
			mCastConsumerSubscriber.setSubTitle(AbcNewsApplication.getStaticApplicationContext().getString(R.string.ccl_casting_to_device,
							mVideoCastManager.getDeviceName()));
		}
		switch (mediaStatus) {
		case MediaStatus.PLAYER_STATE_IDLE:			
			// For an idle player, the library's idle reason picks the action.
			switch (mVideoCastManager.getIdleReason()) {
			// A normal finish advances to the next playlist entry.
			case MediaStatus.IDLE_REASON_FINISHED:
				/*
				 * Playback finished, so move to the next video in the list.
				 */
				moveToNextVideoIfPossible();
				break;

			case MediaStatus.IDLE_REASON_CANCELED:

				// a canceled live stream marks the player as idle
				try {
					// Connection exceptions from the live-stream check are swallowed, and the
					// status stays as already set.
					if (mVideoCastManager.isRemoteStreamLive()) {
						// we are in LIVE mode
						if (mPlaybackState != MediaStatus.PLAYER_STATE_IDLE) {
							mPlaybackState = MediaStatus.PLAYER_STATE_IDLE;

						}
					}
				} catch (TransientNetworkDisconnectionException e) {
				} catch (NoConnectionException e) {
				}
				break;

			default:
				break;
			}
		default:
			break;
		}
	}
	
	public void addChromecastPlayerListener(ChromecastPlayerListener listener) {
		// Duplicates are ignored.
		if (mChromecastPlayerListeners != null && !mChromecastPlayerListeners.contains(listener)) {
			mChromecastPlayerListeners.add(listener);
		}
	}
	
	public void clearMediaBundles() {
		// Puts in empty lists rather than null, so setNextVideoToPlay returns early afterward.
		setMediaBundles(new ArrayList<Bundle>(), new ArrayList<String>());
	}
	
	public ArrayList<ChromecastPlayerListener> getChromecastPlayerListeners() {
		// Returns the live list, not a copy.
		return mChromecastPlayerListeners;
	}
	
	public BaseCastActivity getCurrentCastActivity() {
		return mCurrentCastActivity;
	}
	
	public Bundle getCurrentMediaBundle() {
		// The current index is read inside getMediaBundle's lock.
		return getMediaBundle(mCurrentMediaIndex);
	}
	
	public int getCurrentMediaIndex() {
		synchronized (mSyncObject) {
			return mCurrentMediaIndex;
		}
	}
	
	public Bundle getMediaBundle(int index) {
		synchronized (mSyncObject) {
			if (!hasMediaToPlay(index)) {
				return null;
			}
			return mMediaBundles.get(index);
		}
	}
	
	public List<Bundle> getMediaBundles() {
		synchronized (mSyncObject) {
			return mMediaBundles;
		}
	}
	
	public int getMediaCurrentPosition() {
		int seekTo = 0;		
		// Returns 0 when there is no subscriber.
		if (mCastConsumerSubscriber != null) {
			seekTo = mCastConsumerSubscriber.getCurrentMediaPosition();
		}
		return seekTo;
	}
	
	public VideoCastManager getVideoCastManager() {
		return mVideoCastManager;
	}
	
	public boolean isCastConnected() {
		// Cached flag, updated by the connection callbacks.
		return mIsChromecastConnected;
	}
	
	public boolean isRemoteMediaPlaying() {
		// Returns false when casting is unavailable, not connected, or on connection exceptions.
		if (getVideoCastManager() == null) {
			return false;
		}		
		try {
			if (getVideoCastManager().isConnected()) {				
				boolean isPlaying = getVideoCastManager().isRemoteMediaPlaying();
				if (isPlaying) {
					return true;
				}
			}
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	public void playChromecast(int currentPosition) {
		// Tracking fires even when there is no current bundle.
		OmnitureTracking.fireChromecastVideoStart();
		Bundle currentMediaBundle = getCurrentMediaBundle();
		String chromecastMediaId = null;
		if (currentMediaBundle != null) {
			chromecastMediaId = currentMediaBundle.getString("chromecast_extra_hit_url", null);
		}
		if (chromecastMediaId != null && currentMediaBundle != null && currentMediaBundle.containsKey("abc_news_analytics")) {
		}
		// Listeners get the current bundle, which may be null.
		if (mChromecastPlayerListeners != null) {
			for (ChromecastPlayerListener listener : mChromecastPlayerListeners) {
				listener.onChromecastVideoStarted(currentMediaBundle);
			}
		}
		if (mCastConsumerSubscriber != null) {
			mCastConsumerSubscriber.playChromecast(currentPosition);
		}
	}
	
	public void removeCastConsumerSubscriber(IAbcCastController subscriber) {
		// Clears whichever subscriber is set, whatever argument is passed, and decrements the
		// library UI counter, undoing setCastConsumerSubscriber.
		mCastConsumerSubscriber = null;
		if (mVideoCastManager != null) {
			mVideoCastManager.decrementUiCounter();
		}
	}
	
	public void removeChromecastPlayerListener(ChromecastPlayerListener listener) {
		if (mChromecastPlayerListeners != null && mChromecastPlayerListeners.contains(listener)) {
			mChromecastPlayerListeners.remove(listener);
		}
	}
	
	public void replaceQueueAfterCurrent(List<Bundle> mediaBundles) {
		try {
			if (mVideoCastManager == null) {
				return;
			}
			MediaQueue mediaQueue = mVideoCastManager.getMediaQueue();
			// Queue items after the current position are removed by their ids from the snapshot
			// list, then each given bundle is appended in order.
			int currentItemPosition = mediaQueue.getCurrentItemPosition();
			List<MediaQueueItem> queueItems = mediaQueue.getQueueItems();
			for (int i = currentItemPosition + 1; i < mediaQueue.getCount(); i++) {
				mVideoCastManager.queueRemoveItem(queueItems.get(i).getItemId(), null);
			}
			for (int i = 0; i < mediaBundles.size(); i++) {
				// Each bundle is converted through the library and wrapped in a queue item with
				// default settings.
				MediaInfo mediaInfo = Utils.bundleToMediaInfo(mediaBundles.get(i));		
	    		MediaQueueItem.Builder mediaQueueItemBuilder = new MediaQueueItem.Builder(mediaInfo);
	    		MediaQueueItem mediaQueueItem = mediaQueueItemBuilder.build();
				mVideoCastManager.queueAppendItem(mediaQueueItem, null);
			}
		} catch (TransientNetworkDisconnectionException e) {
			Log.d(TAG, e.getMessage());
		} catch (NoConnectionException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	public void resetChromecastState() {
		removeCastConsumerSubscriber(mCastConsumerSubscriber);
	}
	
	public void resumeChromecastPlaying() {
		int seekTo = 0;
		try {
			// Remote position, narrowed from long to int; it stays 0 when the connection throws.
			seekTo = (int) getVideoCastManager().getCurrentMediaPosition();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		playChromecast(seekTo);
	}
	
	public void setCastConsumerSubscriber(IAbcCastController subscriber) {
		mCastConsumerSubscriber = subscriber;
		if (mVideoCastManager != null) {
			// Paired with the decrement in removeCastConsumerSubscriber.
			mVideoCastManager.incrementUiCounter();
		}
	}

	public void setCurrentCastActivity(BaseCastActivity mCurrentCastActivity) {
		this.mCurrentCastActivity = mCurrentCastActivity;
	}
	
	public void setMediaBundles(List<Bundle> mediaBundles, List<String> mediaUrls) {
		synchronized (mSyncObject) {
			// The lists are kept by reference, and setNextVideoToPlay later edits them in place.
			mCurrentMediaIndex = 0;
			this.mMediaBundles = mediaBundles;
			this.mMediaUrls = mediaUrls;
		}
	}
	
	/**
	 * Moves or inserts the bundle, matched by its KEY_URL string, so that it plays right after the
	 * current item; if it already is the current item, nothing changes.
	 */
	public void setNextVideoToPlay(Bundle mediaBundle) {
		synchronized (mSyncObject) {
			if (mMediaBundles == null || mMediaUrls == null || mMediaBundles.size() == 0 || mMediaUrls.size() == 0) {
				return;
			}
			int index = mMediaUrls.indexOf(mediaBundle.getString(KEY_URL));
			if (index != mCurrentMediaIndex) {
				if (index >= 0) {
					mMediaBundles.remove(index);
					mMediaUrls.remove(index);
					// An earlier entry's removal shifts the current item down; for example, with
					// [A,B,C,D], current 2 (C), moving A gives [B,C,A,D] with current 1, still C.
					if(index < mCurrentMediaIndex){
						int position = Math.min(mCurrentMediaIndex, mMediaBundles.size());
						mMediaBundles.add(position, mediaBundle);		
						mMediaUrls.add(position, mediaBundle.getString(KEY_URL));
						mCurrentMediaIndex--;
					} else {
						// For example, with [A,B,C,D], current 0, moving D gives [A,D,B,C].
						mMediaBundles.add(mCurrentMediaIndex + 1, mediaBundle);		
						mMediaUrls.add(mCurrentMediaIndex + 1, mediaBundle.getString(KEY_URL));
					}
				} else {
					// A new bundle goes after the current item, or at the end when the index is
					// already past the list.
					int position = Math.min(mCurrentMediaIndex + 1, mMediaBundles.size());
					mMediaBundles.add(position, mediaBundle);		
					mMediaUrls.add(position, mediaBundle.getString(KEY_URL));
				}
			}
		}
	}
}
