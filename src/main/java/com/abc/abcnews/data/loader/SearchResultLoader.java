package com.abc.abcnews.data.loader;

import android.content.Context;
import android.text.TextUtils;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.SearchResult;
import com.abc.abcnews.loaders.BasePojoLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @class SearchResultLoader
 * 
 *        LoaderData implementation class for the SearchFragment class.
 * 
 *        This LoaderData class does not cache the results and instead
 *        retains the results in an ArrayList.
 * 
 */
public class SearchResultLoader extends BasePojoLoaderData {
	private static final String TAG = SearchResultLoader.class.getCanonicalName();

	/**
	 * Spaces are pre-encoded as %20 because the filters are appended without URLEncoder.
	 */
	private static final String STORY_FILTER = "BlogEntry%20Story%20WireStory";
	private static final String PHOTO_FILTER = "Slideshow";
	private static final String VIDEO_FILTER = "Video";

	private ArrayList<SearchResult> mData;

	public enum SearchType {
		ALL, STORIES, PHOTOS, VIDEOS
	};

	/**
	 * SearchResultLoader is a standalone implementation of LoaderData.
	 * 
	 * @param query
	 * @param type
	 */
	public SearchResultLoader(String query, SearchType type) {
		mData = new ArrayList<SearchResult>();

		// Encode your query using UTF-8
		String encodedQuery = "";
		try {
			// UTF-8 is always supported, so the catch is not expected to run. If it did, the query
			// would stay empty.
			encodedQuery = URLEncoder.encode(query, "utf-8");
		}
		catch (UnsupportedEncodingException e) {
			Log.v(TAG, "Exception encoding query.", e);
		}

		// The encoded query is appended directly to the configured search api value, and any type
		// filter follows with "&". Without a config there is no search url, and no request is set.
		MainConfigModel config = WebConfigurationManager.getInstance().getMainConfigData(AbcNewsApplication.getStaticApplicationContext());
		String searchUrl = config != null ? config.getApis().getSearch() + encodedQuery : null;

		// A null type behaves as ALL and adds no type parameter.
		if (type == null) {
			type = SearchType.ALL;
		}

		switch (type) {
			case STORIES:
				searchUrl += "&type=" + STORY_FILTER; // uses "BlogEntry
														// Story WireStory"
				break;
			case PHOTOS:
				searchUrl += "&type=" + PHOTO_FILTER; // uses "Slideshow"
				break;
			case VIDEOS:
				searchUrl += "&type=" + VIDEO_FILTER; // uses "Video"
				break;
			case ALL:
			default:
				// Perform nothing for this case.
				break;
		}

		// When the url fails validation, no request is set.
		if (AbcNewsUtil.isValidUrl(searchUrl)) {
			setHttpRequest((OkHttpRequestManager.makeRequest(searchUrl)));
		}

	}

	@Override
	public boolean processResponse(Context context) {
		Response response = getHttpResponse();
		if (response == null) {
			return false;
		}
		else {
			try {
				String jsonString = response.body().string();
				// An empty body counts as success with no results, as does a missing or empty
				// "item" array.
				if (TextUtils.isEmpty(jsonString)) {
					return true;
				}
				else {
					JSONObject object = new JSONObject(jsonString);
					JSONArray feed = object.optJSONArray("item");
					if (feed != null && feed.length() > 0) {
						// Results accumulate in mData. If a later element fails to parse, earlier
						// ones remain and false is returned.
						for (int i = 0; i < feed.length(); i++) {
							SearchResult result = SearchResult.parseFromJson(feed.getJSONObject(i));
							mData.add(result);
						}
					}
					return true;
				}
			}
			catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return false;
		}
	}

	/** Cleanup after deliver result data. **/
	@Override
	public void postDeliveryCleanup(Context context) {
	}

	/** Should this loader be served from cache? For this class, no **/
	@Override
	public boolean isCacheOk(Context context) {
		return false;
	}

	/** No data is taken from cache because there is no local db data **/
	@Override
	public boolean loadCachedResultData(Context context) {
		return false;
	}

	/** Returned data for this class is an ArrayList<SearchResult>, so return the class as ArrayList **/
	@SuppressWarnings("unchecked")
	@Override
	public <D> D getResultData(Class<D> clazz) {
		D retVal = null;
		// Only ArrayList.class yields the results; any other class gets null.
		if (clazz.equals(ArrayList.class)) {
			if (null != mData) {
				retVal = (D) mData;
			}
		}
		return retVal;
	}
}
