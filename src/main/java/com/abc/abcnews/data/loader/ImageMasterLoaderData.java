/*
 * Reuses the slideshow loader unchanged, passing every constructor argument straight to it. Its
 * only difference is that it turns off the query on insert.
 */
package com.abc.abcnews.data.loader;

import android.content.Context;
import android.net.Uri;

import com.abc.abcnews.data.table.Slideshow;

public class ImageMasterLoaderData extends SlideshowLoaderData {

    public ImageMasterLoaderData(Context context, Uri queryUri,
                                 String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder,
                                 Slideshow slideshow) {
        super(context, queryUri, projection, selection, selectionArgs,
                sortOrder, slideshow);
    }

    /**
     * Always false, whatever SlideshowLoaderData would return, so no query is triggered on insert.
     */
    @Override
    public boolean shouldPreQuery() {
        return false;
    }
}
