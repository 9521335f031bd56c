package com.abc.abcnews.data.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.loaders.BaseCursorLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;
import com.torlator.tools.NetworkTools;

import okhttp3.Response;

/**
 * @class NewsSectionLoaderData
 * 
 *        LoaderData class for News section
 */
public class NewsSectionLoaderData extends BaseCursorLoaderData {
	private static final String TAG = NewsSectionLoaderData.class.getCanonicalName();

	private String mSectionUrl;
	private String mSectionRef;
	private String mNewsSectionCacheKey;
	private boolean mShouldRefresh;

	public NewsSectionLoaderData(Context context, Uri uri, String[] projection, Section section, String sortOrder) {
		// Select args must stay in placeholder order, url then ref. This form filters on joined
		// VideoRendition and Logo columns and never forces a refresh.
		this(context, uri, projection, "VideoRendition.rendition_order = 0 AND Logo.sectionUrl = ? AND Logo.sectionRef = ?",
				new String[] { section.getUrl(), section.getRef() }, sortOrder, section, false);
	}

	public NewsSectionLoaderData(Context context, Uri uri, String[] projection, Section section, String sortOrder,
			boolean shouldRefresh) {
		// Same url/ref pair, checked against the section's own active, url and sectionRef columns.
		this(context, uri, projection, "active = 1 AND url = ? AND sectionRef = ?",
				new String[] { section.getUrl(), section.getRef() }, sortOrder, section, shouldRefresh);
	}

	public NewsSectionLoaderData(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, Section section, boolean shouldRefresh) {
		super(uri, projection, selection, selectionArgs, sortOrder);

		mSectionRef = section.getRef();
		mSectionUrl = section.getUrl();
		mShouldRefresh = shouldRefresh;

		// One cache timestamp per sectionRef, kept in the "abc_news" preferences that isCacheOk
		// reads: the key AbcLoaderHelper writes when it saves the section.
		mNewsSectionCacheKey = "prefSection" + mSectionRef;

		// The suffix is joined with "&", so the section url is expected to already carry a query
		// string. If the result fails isValidUrl, no request is set.
		String fullUrl = mSectionUrl + "&text=full";
		if (AbcNewsUtil.isValidUrl(fullUrl)) {
			setHttpRequest(OkHttpRequestManager.makeRequest(fullUrl));
		}
	}

	/**
	 * Returns sectionRef for the section we are getting the loader data for.
	 * 
	 * @return sectionRef
	 */
	public String getSectionRef() {
		return mSectionRef;
	}

	/**
	 * Returns section url for the section we are getting the loader data for.
	 * 
	 * @return sectionUrl
	 */
	public String getSectionUrl() {
		return mSectionUrl;
	}

	/**
	 * Should be presented from cache. Called on the LOADER THREAD. The cache
	 * needs to TAKE THIS INTO ACCOUNT.
	 * 
	 * @param context
	 * @return shouldDeliver
	 */
	@Override
	public boolean isCacheOk(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
		// -1 means no stored timestamp. A timestamp counts as fresh when it is newer than now
		// minus 900000 ms (15 * 60 * 1000).
		long timestamp = sharedPreferences.getLong(mNewsSectionCacheKey, -1);

		// A forced refresh skips the cache but leaves the stored timestamp in place.
		if (mShouldRefresh) {
			return false;
		}

		// If 15 minute old cached data is available use it even if network is
		// available
		if (timestamp > -1 && (timestamp > (System.currentTimeMillis() - AbcLoaderHelper.NEWS_ITEMS_EXPIRE))) {
			Log.v(TAG, mSectionUrl + " for section: " + mSectionRef + " Found in cache - Use it.");
			return true;
		}

		// If old cached data is available use it when network isn't available
		if (timestamp > -1 && !NetworkTools.isNetworkConnected(context)) {
			Log.v(TAG, mSectionUrl + " Cache is stale, no network - Use it.");
			return true;
		}

		// If there is no cached data or Cached data is old and network is
		// available - Clear cache so we go to network.
		sharedPreferences.edit().remove(mNewsSectionCacheKey).commit();

		// Reached with no timestamp, or with a stale one while connected. The key was removed
		// above, so the next check also finds no cache.
		return false;
	}

	@Override
	public boolean loadCachedResultData(Context context) {
		// Always reports success; nothing is loaded here.
		return true;
	}

	@Override
	public boolean shouldPreQuery() {
		return false;
	}

	@Override
	public boolean processResponse(Context context) {
		// Returns true once the parsed feed has been handed to the save helper, and false only
		// when there is no response.
		Response response = getHttpResponse();
		if (response == null) {
			return false;
		}
		else {
			SectionsFeedModel gsonSection = AbcNewsUtil.fromJson(response.body().charStream(), SectionsFeedModel.class);
			AbcLoaderHelper.parseAndSaveNewsItemsFromModel(context, gsonSection, mSectionRef, mSectionUrl);
			return true;
		}
	}
}
