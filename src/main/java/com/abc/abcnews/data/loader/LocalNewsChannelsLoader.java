package com.abc.abcnews.data.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.loaders.BaseCursorLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Response;

import org.xml.sax.SAXException;

/**
 * Local Channels Loader
 */
public class LocalNewsChannelsLoader extends BaseCursorLoaderData {

    private static final String TAG = LocalNewsChannelsLoader.class.getCanonicalName();

    /**
     * The section supplies both the request URL and the cache key.
     */
    Section localVideoSection;
    boolean mShouldRefresh;

    /**
     * Creates a new local news channels loader, setting the request and query parameters, as well as the current
     * local section for which this particular loader must query (e.g. "local syracuse")
     *
     * @param context
     *          the app context
     *
     * @param queryUri
     *          the query uri
     *
     * @param localSection
     *          the local section (e.g. syracuse, cincinatti)
     *
     * @param shouldRefresh
     *          whether the cache should be skipped
     */
    public LocalNewsChannelsLoader(Context context, Uri queryUri,
                                   Section localSection,
                                   boolean shouldRefresh) {
        // localSection must not be null, because the other constructor reads its URL straight
        // away.
        this(context, queryUri, null, null, null, null, localSection, shouldRefresh);
    }



    /**
     * Creates a new local news channels loader, setting the request and query parameters, as well as the current
     * local section for which this particular loader must query (e.g. "local syracuse")
     *
     * @param context
     *          the app context
     *
     * @param queryUri
     *          the query uri
     *
     * @param projection
     *          the projection
     *
     * @param selection
     *          the selection
     *
     * @param selectionArgs
     *          the selection args
     *
     * @param orderBy
     *          the order by
     *
     * @param localSection
     *          the local section (e.g. syracuse, cincinatti)
     * @param shouldRefresh
     *          whether the cache should be skipped
     */
    public LocalNewsChannelsLoader(Context context, Uri queryUri,
                                   String[] projection, String selection,
                                   String[] selectionArgs, String orderBy,
                                   Section localSection,
                                   boolean shouldRefresh) {

        // Call the super constructor
        super(queryUri, projection, selection, selectionArgs, orderBy);

        // Set the section and whether this should refresh
        this.localVideoSection = localSection;
        // When true, isCacheOk always reports a miss.
        this.mShouldRefresh = shouldRefresh;

        // Valid url endpoint at which to perform http request for local news data
        if(AbcNewsUtil.isValidUrl(localSection.getUrl()))
            setHttpRequest(OkHttpRequestManager.makeRequest(localSection.getUrl()));
    }

    @Override
    public boolean isCacheOk(Context context) {

        // A refresh was requested, skip the cache
        if (mShouldRefresh)
            return false;

        // Get the ref and url of the section
        String ref = localVideoSection.getRef();
        // Used only for logging; the cache key comes from the ref alone.
        String url = localVideoSection.getUrl();

        // Get the preferences
        SharedPreferences prefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);

        // Keep days reference
        String prefRef = "prefSection" + ref;

        // Get the val if exists
        long lastFetch = prefs.getLong(prefRef, -1);

        // Found and fetched within the last fifteen minutes
        if (lastFetch > -1 && lastFetch > System.currentTimeMillis() - AbcLoaderHelper.NEWS_ITEMS_EXPIRE) {
            // The key is "prefSection" plus the ref, so a null ref gives "prefSectionnull". It
            // holds a millisecond timestamp that this class only reads and removes. Fresh means
            // under AbcLoaderHelper.NEWS_ITEMS_EXPIRE (900000 ms).
            Log.v(TAG, url + " Found in cache - Use it.");
            return true;
        } else {
            // Remove from prefs
            prefs.edit().remove(prefRef).commit();
            // A stale or missing entry is removed synchronously with commit, so later checks also
            // miss until the key is written again.
            Log.v(TAG, url + " Not Found in cache - Go get it.");
            return false;
        }
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        // Reports success without loading anything in this class.
        return true;
    }

    @Override
    public void postDeliveryCleanup(Context context) {

    }

    @Override
    public boolean processResponse(Context context) {

        Response response = getHttpResponse();
        // A missing response still counts as success.
        if(response == null)
            return true;

        try {
            String xmlString =  response.body().string();
            AbcLoaderHelper.parseAndSaveLocalVideoChannelItems(xmlString, context, localVideoSection);
        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Read and parse failures are only logged, and the load still reports success.
            Log.d(TAG, "Could not parse", e);
        }

        return true;
    }

    @Override
    public boolean shouldPreQuery() {
        return false;
    }
}
