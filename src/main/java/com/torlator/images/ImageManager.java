package com.torlator.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlator.images.ir.BRImageRunnable;
import com.torlator.tools.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Manages the download and display of remote images and provides local image
 * caching as well. The calling objects convey
 * the desired image to the ImageManager via 
 * {@link #getImage(String, ImageRunnable)} along with a
 * {@link ImageManager.ImageRunnable} object. Once the image is downloaded and
 * saved to disk, ImageManager decodes the bitmap in the background and then
 * runs the ImageRunnable which will marshal the resulting bitmap to the View.
 *
 */
public class ImageManager implements ImageDownloadService.ImageDownloadListener {
	
	private static final String TAG = ImageManager.class.getSimpleName();
	
    /**
     * mScreenId will be this ImageManager's particular ID in the system while
     * it's initialized.
     */
	private int mScreenId;
    /**
     * For debugging or development builds
     */
    public static final boolean sVerboseImageLogging = false;
	
	/**
	 * Keyed by the image key from getImageKey. All runnables waiting on the same key share one
	 * list, and all of them go to decoding when that key's result arrives.
	 */
	private HashMap<String, ArrayList<ImageRunnable>> mDownloadQueue = new HashMap<String, ArrayList<ImageRunnable>>();
	private DecodeQueue mDecodeQueue;
	
	private DecodedBitmapCache mDecodedCache;
	
	/**
	 * Every ImageDownloadService call passes mContext.get(), which is null once the Context has
	 * been collected.
	 */
	WeakReference<Context> mContext;
	
	private final BitmapFactory.Options mDefaultOptions = new BitmapFactory.Options();
	
	public ImageManager(Context context, DecodedBitmapCache decodedCache) {		
		this(context, decodedCache, null);
	}
	
	public ImageManager(Context context, DecodedBitmapCache decodedCache, Bundle savedInstanceState) {
		// hold only a weak reference to the Context to avoid a memory leak
		mContext = new WeakReference<Context>(context);
		mDecodedCache = decodedCache;
		
		if(savedInstanceState == null) {
			// assign this ImageManager a unique key
			mScreenId = (int)((Math.random() * 50000) + 1);
		} else {
			// pull the screenId from a saved Bundle
			mScreenId = savedInstanceState.getInt("ImageManager.mScreenId");
		}
	}
	
	/**
	 * Requests the image at the given url and runs the ImageRunnable once the
	 * image is available.
	 * 
	 * @param img
	 */
	public void getImage(String url, ImageRunnable img) {
		
		// An empty url or the literal "null" still gets exactly one run(), with isCanceled() true,
		// on the calling thread.
		if(TextUtils.isEmpty(url) || url.equals("null")) {
			Log.w(TAG, "tried to download empty image url");
			img.cancel();
			img.run();
			return;
		} else if(mContext.get() == null) {
			Log.e(TAG, "Context has been garbage collected");
			return;
		}
		
		// The same key is used for the memory-cache lookup and as the local path passed to the
		// decoder.
		String urlKey = ImageDownloadService.getImageKey(mContext.get(), url);
		
		Bitmap localImage = null;
		
		// check to see if this image is in the local cache
		if(this.mDecodedCache != null)
			localImage = mDecodedCache.getBitmap(urlKey);
		
		// keep track of the url we'll need to process this image
		img.setRemotePath(url);
		
		// cast as a BRImage if possible
		BRImageRunnable bri = (img instanceof BRImageRunnable) ? (BRImageRunnable) img : null;
		
		// if it is in the cache, send it off for immediate processing
		if(localImage != null) {
			// A memory hit skips both the decode queue and the download, and the callback runs on
			// the calling thread.
			img.setDecodedBitmap(localImage);
			img.runFromCache();
			return;
		}
		
		if(ImageDownloadService.isCacheOk(mContext.get(), url)) {
			// the image is on the filesystem!
			// set the localPath
			img.setLocalPath(urlKey);
			
			// The file is already on disk, so it only needs a background decode, with localPath
			// set to urlKey.
			addToDecodeQueue(urlKey, img);
			
			if(bri != null) {
				bri.willDecodeFromLocalCache();
			}
			
		} else {
			// if the image isn't in the cache; download
			// add it to the Download Queue
			addToDownloadQueue(url, urlKey, img);
			
			if(bri != null) {
				bri.willDownload();
			}
		}
		
	}
	
	/**
	 * This overload is chosen when the static type is BRImageRunnable. The cast on the call below
	 * forces the general overload; without it the method would call itself.
	 */
	public void getImage(String url, BRImageRunnable img)  {
		
		// Only allow a BRImage to be getImage'd once. If it was previously 
		// processed, skip it.
		if(!img.isAlreadyAssigned(url)) {
			img.preRun();
			getImage(url, (ImageRunnable) img);
		}
		
	}
	
	/**
	 * @deprecated encouraging everyone to use the ImagRunnable getLocalPath technique
	 */
	@Deprecated
	public Bitmap getLocalImage(String urlString) {
		return getLocalImage(urlString, mDefaultOptions);
	}
	
	/**
	 * @deprecated encouraging everyone to use the ImagRunnable getLocalPath technique
	 */
	@Deprecated
	public Bitmap getLocalImage(String urlString, BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(ImageDownloadService.getLocalPath(mContext.get(), urlString), options);
	}
	
	/**
	 * @return the SCREEN_ID assigned to this ImageManager
	 */
	public int getScreenId() {
		return mScreenId;
	}
	
	public boolean isLocalImageAvailable(final String urlStr) {
		return ImageDownloadService.isCacheOk(mContext.get(), urlStr);
	}
	
	// clean up this ImageManager
	public void onDestroy() {
		// clear out the DecodeQueue
		
		if(mDecodeQueue != null) {
			mDecodeQueue.cancelAll();
		}
		
		// clear out the DownloadQueue
		Set<String> keys = mDownloadQueue.keySet();
		// Runnables still waiting on downloads are canceled but not run. Once the map is cleared,
		// later results for these keys take the "No runnables" branch.
		Iterator<String> itr = keys.iterator();
		while(itr.hasNext()) {
			// cancel each ImageRunnable in the ArrayList
			ArrayList<ImageRunnable> runnables = mDownloadQueue.get(itr.next());
			for(ImageRunnable image : runnables) {
				image.cancel();
			}
		}
		
		mDownloadQueue.clear();
		
	}
	
	/**
	 * This is called via the ImageDownloadService
	 * 
	 * @param isSuccess whether the download succeeded
	 * @param statusCode the status code of the download
	 * @param extraData holds the request key used in downloadImage and the local path of the file
	 * 
	 * Every ImageRunnable waiting on the request key is handed to the decode queue.
	 */
	public void onImageDownloadResult(boolean isSuccess, int statusCode, Bundle extraData) {
		String requestKey = extraData.getString(ImageDownloadService.BUNDLE_REQUEST_KEY);
		String imagePath = extraData.getString(ImageDownloadService.BUNDLE_LOCAL_PATH);
		// Removing the entry means each waiting list is decoded once; a second result for the same
		// key finds nothing.
		ArrayList<ImageRunnable> runnables = mDownloadQueue.remove(requestKey);
		
		if(runnables != null) {
			
			// add the ImageRunnables to the decode queue
			for(ImageRunnable image : runnables) {
				
				image.setStatusCode(statusCode);
				image.setLocalPath(imagePath);
				
				addToDecodeQueue(requestKey, image);
				
			}
			
		} else {
			Log.w(TAG, "No runnables match key: " + requestKey);
		}
		
	}
	
	public void onSaveInstanceState(Bundle outState) {
		
		// save the screenId
		outState.putInt("ImageManager.mScreenId", mScreenId);
		
	}
	
	/**
	 * Convenience method for making a screen-related ImageManager a top priority
	 * download manager.
	 */
	public void setAsPriorityScreen() {
		Context c = mContext.get();
		if (c!=null){
			// The service is told which screen id to favour. Nothing is sent if the Context is
			// gone.
			Intent i = new Intent(mContext.get(), ImageDownloadService.class);
			i.putExtra(ImageDownloadService.EXTRA_CMD_PRIORITIZE_SCREEN, mScreenId);
			c.startService(i);
		}
	}
	
	private void addToDecodeQueue(String imageUri, ImageRunnable runnable) {
		// Created lazily. It survives cancelAll, so a later add starts a fresh thread on the same
		// queue.
		if(mDecodeQueue == null) {
			mDecodeQueue = new DecodeQueue();
		}
		// shuffle the path of the file in cache to down-prioritize it
		ImageDownloadService.willDecodeFile(runnable.localPath);
		mDecodeQueue.add(runnable);
	}
	
	private void addToDownloadQueue(String remotePath, String imageKey, ImageRunnable r) {
		
		// Add to the DownloadQueue
		// Check to see if a runnable matching this Uri is in the mDownloadQueue
		ArrayList<ImageRunnable> runnables = mDownloadQueue.get(imageKey);
		// The first request for a key creates the list and later ones append to it. A download is
		// still requested for every runnable added, not only the first.
		if(runnables == null) {
			runnables = new ArrayList<ImageRunnable>();
		}
		
		// add the ImageRunnable to the ArrayList
		runnables.add(r);
		mDownloadQueue.put(imageKey, runnables);
		
		// Set only by FLAG_MAIN_IMAGE_ON_SCREEN in the ImageRunnable constructor.
		if (r.isPriorityDownload){
			ImageDownloadService.downloadImageNow(mContext.get(), remotePath, this);
		} else {
			ImageDownloadService.downloadImage(mContext.get(), remotePath, this);
		}
	}
	
	/**
	 * A convenience class that queues up local image decodes into a LinkedBlockingQueue and then
	 * does the actual decoding on a new thread. Decoding is very expensive, so cancelling
	 * before decoding is particularly critical.
	 *
	 */
	private class DecodeQueue {
		
		/**
		 * This one queue instance is handed to every DecodeThread started by this object.
		 */
		LinkedBlockingQueue<ImageRunnable> queue = new LinkedBlockingQueue<ImageRunnable>();
		DecodeThread decodeThread = null;
		
		void add(ImageRunnable queued) {
			
			queue.add(queued);
			
			// The thread loops on take() until interrupted, so one live thread normally serves
			// every add. A new one starts only if none is running.
			if(this.decodeThread == null || !this.decodeThread.isAlive()) {
				decodeThread = new DecodeThread(queue);
				decodeThread.start();
			}
			
		}
		
		public void cancelAll() {
			// Canceled entries are removed without being run, unlike the thread's interrupt path,
			// which runs each one.
			while(!queue.isEmpty()) {
				ImageRunnable img = queue.peek();
				if(img == null) break;
				img.cancel();
				ImageDownloadService.didDecodeFile(img.localPath);
				queue.remove(img);
			}
			if(decodeThread != null) {
				// Interrupting makes a blocked take() throw, and the thread then cancels and runs
				// what is left and exits.
				if(!decodeThread.isInterrupted())
					decodeThread.interrupt();
				decodeThread = null;
			}
		}
		
	}
	
	/**
	 * A simple thread for pulling local image path URIs from a LinkedBlockingQueue,
	 * decoding them as bitmaps, and then passing them to the ImageRunnable
	 * 
	 */
	private class DecodeThread extends Thread {
		
		LinkedBlockingQueue<ImageRunnable> decodeQueue;
		
		public DecodeThread(LinkedBlockingQueue<ImageRunnable> queue) {
			this.decodeQueue = queue;
		}
		
		@Override
		public void run() {
			super.run();
			
			// take the top ImageRunnable off the queue and handle it
			while(true) {
				ImageRunnable img = null;
				try {
					
					img = decodeQueue.take();
					
					// A canceled runnable is dropped without run(), but the finally block still
					// releases its file.
					if(img != null && !img.isCanceled()) {
						
						// retrieve the image
						if(img instanceof BRImageRunnable) {
							
							BRImageRunnable bre = (BRImageRunnable) img;
							
							// only process the first BRImageRunnable
							if(bre.backgroundOnlyOnce()) {
								
								// get the bitmap and store it to the Bitmap LRUCache
								Bitmap decodedBitmap = img.decodeBitmapAndStore();
								// Must be set before failed() is checked below, because failed()
								// reads it.
								img.decodeStatusCode = decodedBitmap != null ? ImageRunnable.DECODED : ImageRunnable.DECODE_FAILED;
								
								// now check to see if we're still in need of it
								if(img.failed()) {
									// do nothing
								} else if(!img.isCanceled()) {
									if(mDecodedCache != null) {
										// Only a successful, uncanceled decode is cached. run()
										// follows in every case so the callback can see a failure
										// or a cancel.
										mDecodedCache.offerBitmap(img.getLocalUrl(), decodedBitmap);
									}
								}
								// run the ImageRunnable to marshall things back on the UI thread
								img.run();
							} else {
								
								// duplicate immage
								
							}
							
						} else {
							
							Bitmap decodedBitmap = img.decodeBitmapAndStore();
							img.decodeStatusCode = decodedBitmap != null ? ImageRunnable.DECODED : ImageRunnable.DECODE_FAILED;
							
							// now check to see if we're still in need of it
							if(img.failed()) {
								// do nothing
							} else if(!img.isCanceled()) {
								if(mDecodedCache != null) {
									mDecodedCache.offerBitmap(img.getLocalUrl(), decodedBitmap);
								}
							}
							
							// run the ImageRunnable to marshall things back on the UI thread
							img.run();
							
						}
						
					}
					
				} catch (InterruptedException e) {
					
					// Everything still queued is canceled and run, so each callback fires once
					// with isCanceled() true.
					ArrayList<ImageRunnable> cancelledList = new ArrayList<ImageRunnable>();
					if(img != null) cancelledList.add(img);
					// cancel and clear the rest of the queue
					for(ImageRunnable queuedImage : decodeQueue) {
						queuedImage.cancel();
						queuedImage.run();
						cancelledList.add(queuedImage);
					}
					decodeQueue.clear();
					
					for(ImageRunnable cancelledRunnable : cancelledList) {
						ImageDownloadService.didDecodeFile(cancelledRunnable.localPath);
					}
					
					break;
					
				} finally {
					// The finally block also runs after break, and after a decode that failed or
					// threw.
					if(img != null) {
						// allow the downloader to remove this file from 
						// the priority cache
						ImageDownloadService.didDecodeFile(img.localPath);
					}
				}
				
			}

		}
		
	}

	/**
	 * This is an abstract class that should be subclassed and used as a
	 * callback by the ImageManager and as a convenient place to marshal the
	 * Bitmap to the appropriate UI component on the main thread.
	 * 
	 */
    public static abstract class ImageRunnable implements Runnable {

		private String localPath;
		private String remotePath;
		
		private Bitmap mBitmap;
		
		private boolean isPriorityDownload = false;
		private int downloadStatusCode;
        private int decodeStatusCode;
        private boolean mIsCanceled = false;
        
        /**
         * Both constructors start the download status at ImageDownloadService.STATUS_OK, which has
         * the same value.
         */
        private static final int DECODED = 1;
        private static final int NOT_DECODED = 0;
        private static final int DECODE_FAILED = 2;
        /**
         * Indicates that this ImageRunnable is either the main image or a
         * critical one to be used onscreen.
         */
        public static final int FLAG_MAIN_IMAGE_ON_SCREEN = 256;
        /**
         * Indicates that this ImageRunnable is an image used by the app but
         * not necessarily a critical part of the current screen.
         */
        public static final int NO_FLAGS = 0;
        
        /**
         * Starts as downloaded but not decoded, so failed() stays true until a decode succeeds.
         */
        public ImageRunnable() {
        	// default constructor
        	this.downloadStatusCode = ImageDownloadService.STATUS_OK;
        	this.decodeStatusCode = NOT_DECODED;
        }
        
        public ImageRunnable(int flags) {
        	// non-default constructor looks for flag to mark
        	this.downloadStatusCode = ImageDownloadService.STATUS_OK;
        	this.decodeStatusCode = NOT_DECODED;
            // Only bit 256 is examined; any other bits in flags are ignored.
            if ((flags & FLAG_MAIN_IMAGE_ON_SCREEN) != 0) {
                isPriorityDownload = true;
            }
        }
        
        /**
         * False only when the status from setStatusCode equals ImageDownloadService.STATUS_OK (1)
         * and the decode produced a bitmap.
         */
        protected boolean failed() {
        	if(this.downloadStatusCode == ImageDownloadService.STATUS_OK && decodeStatusCode == DECODED)
        		return false;
        	else return true;
        }
        
        /**
         * This method will retrieve and decode this image. It is recommended that
         * you use {@link #getLocalUrl()} within this method so that you may keep
         * track of whether or not an image is currently decoded.
         * 
         */
        protected abstract Bitmap decodeBitmap();
        
        /**
         * The preferred way of implementing an ImageRunnable is to simply override
         * decodeBitmap()
         */
        @Deprecated
        protected Bitmap getBitmap() {
        	return getBitmap(null, null);
        }
        
        /**
         * The preferred way of implementing an ImageRunnable is to simply override
         * decodeBitmap()
         */
        @Deprecated
        protected Bitmap getBitmap(Context context) {
        	return getBitmap(context, null);
        }
        
        /**
         * The preferred way of implementing an ImageRunnable is to simply override
         * decodeBitmap()
         */
        @Deprecated
        protected final Bitmap getBitmap(Context context, BitmapFactory.Options options) {
        	// Decodes once and keeps the result. Later calls return the stored bitmap whatever
        	// options they pass.
        	if(mBitmap == null) {
        		
        		// retrieve the image from disk within the decode thread
            	mBitmap = BitmapDecode.decodeBitmap(context, getLocalUrl(), options);
            	
        	}
        	return mBitmap;
        }
        
        /**
         * The preferred way of implementing an ImageRunnable is to simply override
         * decodeBitmap()
         */
        @Deprecated
        protected final Bitmap getBitmap(BitmapFactory.Options options) {
        	return getBitmap(null, options);
        }
        
        protected Bitmap getDecodedBitmap() {
        	Bitmap b = null;
        	synchronized(this) {
        		b = mBitmap;
        	}
        	return b;
        }
        
        /**
         * Decodes the bitmap via decodeBitmap() and keeps it on this runnable.
         */
        private Bitmap decodeBitmapAndStore() {
        	
        	// Stored so getDecodedBitmap() returns it when run() executes.
        	this.mBitmap = decodeBitmap();
        	
        	return mBitmap;
        	
        }
        
        public void cancel() {
        	this.mIsCanceled = true;
        }

		/**
		 * @return the local path for this ImageRunnable, or an empty string if none is set
		 */
		public String getLocalUrl() {
			if(this.localPath == null)
				return new String();
			else
				return this.localPath;
		}

        /**
		 * @return the url for this ImageRunnable, which could be be null
		 */
		public String getRemoteUrl() {
			return this.remotePath;
		}
		
		/**
		 * @return the status code of the download
		 */
		public int getStatusCode() {
			return this.downloadStatusCode;
		}
		public boolean isCanceled() {
			return mIsCanceled;
		}
		/**
		 * This method will be called instead of run() if this ImageRunnable
		 * was immediately able to get the Bitmap from cache. This is called
		 * from the UI thread. The default action will be to call run()
		 */
		protected void runFromCache() {
			run();
		}
		
		/**
		 * To be called immediately after ImageManager finished a download
		 * @param status
		 */
		public void setStatusCode(int status) {
			this.downloadStatusCode = status;
		}
		
		protected void setDecodedBitmap(Bitmap image) {
			this.mBitmap = image;
		}

		private void setLocalPath(String path) {
			this.localPath = path;
		}
		
		/**
		 * used internally to track the original URI requested
		 * @param url
		 */
		private void setRemotePath(String url) {
			this.remotePath = url;
		}
		
    }
    
    /**
     * See Deprecation... this ImageRunnable is now deprecated, so avoid
     * using this. Use a standard ImageRunnable with the getBitmap()
     * convenience method instead.
     * 
     */
    @Deprecated
    public static abstract class LegacyImageRunnable extends ImageRunnable {
    
    	/**
    	 * This goes through getBitmap() with a null Context and null options.
    	 */
    	protected Bitmap decodeBitmap() {
    		// the legacy runnables were built to assume a decoded bitmap
    		return getBitmap();
    	}
    	
    }
}
