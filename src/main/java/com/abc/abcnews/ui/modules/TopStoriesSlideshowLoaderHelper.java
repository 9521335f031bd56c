/*
 * Loads the image rows of several slideshows with one cursor query through a LoaderManager. Each
 * image is attached to the slideshow whose guid matches its parentItemGuid. The filled map is then
 * handed to the callback, and the loader is destroyed once results are delivered.
 */
package com.abc.abcnews.ui.modules;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.ui.modules.viewholders.OnSlideshowsDataAvailableInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TopStoriesSlideshowLoaderHelper {

    /**
     * initLoader reuses a live loader with the same id, so onLoadFinished destroys it to let the
     * next request build a new query.
     */
    private static final int LOADER_SLIDESHOW_IMAGES = 212;

    private TopStoriesSlideshowLoaderHelper() { }

    public static void getSlideshowImagesAsync(Context context, List<Slideshow> slideshows, LoaderManager loaderManager,
                                               OnSlideshowsDataAvailableInterface callbacks) {
        loaderManager.initLoader(LOADER_SLIDESHOW_IMAGES, null,
                new SlideshowImageLoaderCallback(context, slideshows, callbacks, loaderManager));
    }

    private static class SlideshowImageLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        private static final String OR = " OR ";
        private static final String EQUALS = " = ";
        private static final String PERIOD = ".";

        private Context mContext;
        /**
         * Keyed by guid string; slideshows sharing a guid collapse to the last one added.
         */
        private HashMap<String, Slideshow> mSlideshows; //<SlideshowGuid, Slideshow>
        private OnSlideshowsDataAvailableInterface mCallback;
        private LoaderManager mLoaderManager;

        public SlideshowImageLoaderCallback(Context context, List<Slideshow> slideshows, OnSlideshowsDataAvailableInterface callbacks, LoaderManager loaderManager) {
            mContext = context;
            mCallback = callbacks;
            mLoaderManager = loaderManager;

            mSlideshows = new HashMap<>();
            for (Slideshow slideshow : slideshows) {
                mSlideshows.put(slideshow.getGuidString(), slideshow);
            }
        }

        private void clearSlideshowImages() {
            for (Slideshow slideshow : mSlideshows.values()) {
                if (slideshow != null) {
                    slideshow.clearImageItems();
                }
            }
        }

        /**
         * Joins one equality test per slideshow with OR. Guids 11 and 42 give
         * "NewsItem.parentItemGuid = 11 OR NewsItem.parentItemGuid = 42". Order follows the
         * HashMap, which does not change the match.
         */
        private String getSelection() {
            StringBuilder query = new StringBuilder();
            Iterator<String> it = mSlideshows.keySet().iterator();
            while (it.hasNext()) {
                String slideshowGuid = it.next();

                query.append("NewsItem").append(PERIOD)
                        .append("parentItemGuid").append(EQUALS)
                        .append(mSlideshows.get(slideshowGuid).getGuidString());
                if (it.hasNext()) {
                    query.append(OR);
                }
            }
            return query.toString();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            String selection = getSelection();
            // An empty slideshow list gives an empty selection, and then no loader is created and
            // null is returned.
            if (!TextUtils.isEmpty(selection)) {
                cursorLoader = new CursorLoader(mContext, NewsItem.CONTENT_URI,
                        null, selection, null, null);
            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Images from an earlier load are dropped first, so each slideshow holds only this
            // cursor's images.
            clearSlideshowImages();

            if (loader.getId() == LOADER_SLIDESHOW_IMAGES) {
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ImageItem image = ImageItem.readFromCursor(cursor, null);
                        String imageSlideshowGuid
                                = Long.toString(image.parentItemGuid);

                        if (mSlideshows.containsKey(imageSlideshowGuid)) {
                            mSlideshows.get(imageSlideshowGuid).addImage(image);
                        }

                        cursor.moveToNext();
                    }
                }
            }
            // Called even when the cursor is empty or the id differs; the slideshows then carry no
            // images.
            mCallback.onSlideshowsBecameAvailable(mSlideshows);
            mLoaderManager.destroyLoader(LOADER_SLIDESHOW_IMAGES);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The cursor's data is no longer valid, so the images taken from it are cleared.
            clearSlideshowImages();
        }
    }
}
