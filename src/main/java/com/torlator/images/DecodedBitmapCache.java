package com.torlator.images;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Used for maintaining a cache of decoded bitmap images.
 * 
 */
public class DecodedBitmapCache {
	
	/**
	 * Default amount of memory (in megabytes) this cache should consume.
	 */
	public static final int DEFAULT_BITMAP_CACHE_MB = 4;
	
	/**
	 * Keys are whatever callers pass to getBitmap and offerBitmap; size is counted in bytes, not
	 * entries.
	 */
	LruCache<String, Bitmap> mBitmapLRUCache;
	
	@SuppressLint("NewApi")
	public DecodedBitmapCache(int mbSize) {
		// Zero selects the 4 MB default. The byte total must fit an int, so mb must stay below
		// 2048, and LruCache rejects a total of zero or less.
		int mb = mbSize == 0 ? DEFAULT_BITMAP_CACHE_MB : mbSize;
		mBitmapLRUCache = new LruCache<String, Bitmap>(1024*1024*mb) {
			
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// getByteCount exists from API 12. Older versions use row bytes times height, so a
				// 100x100 ARGB_8888 bitmap counts 400 * 100 = 40,000 bytes either way.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
					return value.getByteCount();
				else
					return value.getRowBytes() * value.getHeight();
			};
		};
	}
	
	/**
	 * Get a bitmap from the LRU
	 * @param key key for the bitmap
	 * @return the cached bitmap, or null
	 */
	public Bitmap getBitmap(String key) {
		return mBitmapLRUCache.get(key);
	}
	
	/**
	 * Offer a bitmap to the LRU
	 * @param key key for the bitmap
	 * @param image bitmap to store
	 */
	public void offerBitmap(String key, Bitmap image) {
		mBitmapLRUCache.put(key, image);
	}
	
}
