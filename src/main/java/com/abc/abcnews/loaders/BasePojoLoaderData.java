package com.abc.abcnews.loaders;

import android.content.Context;
import android.net.Uri;

/**
 * LoaderData whose result is a plain object built from the response, kept in memory: there is no
 * content Uri and nothing to query, and nothing local to show before the download.
 */
public abstract class BasePojoLoaderData extends BaseLoaderData {

    public BasePojoLoaderData() {
    }

    @Override
    public Uri getContentUri() {
        return null;
    }

    /**
     * The result is already in memory once processResponse has run.
     */
    @Override
    public boolean query(final Context context) {
        return true;
    }

    @Override
    public boolean shouldPreQuery() {
        return false;
    }
}
