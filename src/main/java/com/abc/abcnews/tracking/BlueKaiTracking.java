package com.abc.abcnews.tracking;

import android.content.Context;
import android.os.Handler;

import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.util.AnalyticsUtils;
import com.abc.abcnews.util.StringUtils;
import com.bluekai.sdk.BlueKai;
import com.torlator.tools.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class to help initialize/utilize BlueKai Analytics
 */
public class BlueKaiTracking
{
	/**
	 * Tag for every log line from this class.
	 */
	private static final String TAG = BlueKaiTracking.class.getCanonicalName();

	private static final String EVAR_PREFIX = "eVar";
	private static final String PROP_PREFIX = "prop";
	private static final String EVENTS = "events";
	private static final String CHANNEL = "channel";
	private static final String PAGENAME = "pageName";

	/**
	 * Stays null until startBlueKaiTracking runs. resumeBlueKai and sendAnalytics both check for
	 * null, so calls made before that are dropped without error.
	 */
	public static BlueKai mBlueKaiInstance = null;

	/**
	 * Initializes BlueKai Tracking instance, starts BlueKai session.
	 */
	public static void startBlueKaiTracking(Context context, Handler handler) {
		// Each call replaces any earlier instance. Opt-in is set right after, on the new instance.
		mBlueKaiInstance = BlueKai.getInstance(null, context, false, true, "37244", "3.12.07", null, handler, true);
		mBlueKaiInstance.setOptInPreference(true);
	}

	/**
	 * returns BlueKai singleton instance on
	 * which to call page/item views.
	 */
	public static BlueKai getBlueKaiInstance() {
		return mBlueKaiInstance;
	}

	/**
	 * Parse the analytics values that we pulled from json that's
	 * associated with the alerts activity screen view, and send
	 * them up to BlueKai.
     */
	public static void fireBlueKaiAlertsActivityView(Context context) {
		MainConfigModel mainConfig = WebConfigurationManager.getInstance().getMainConfigData(context);
		// A missing config or missing analytics block sends nothing.
		if (mainConfig != null && mainConfig.getAlertsActivityAnalytics() != null)
		{
			parseAndSendBlueKaiAnalytics(mainConfig.getAlertsActivityAnalytics().toString());
		}
	}

	/**
	 * Parse the analytics values that we pulled from json that's
	 * associated with the listen activity screen view, and send
	 * them up to BlueKai.
	 */
	public static void fireBlueKaiListenActivityView(Context context)
	{
		MainConfigModel mainConfig = WebConfigurationManager.getInstance().getMainConfigData(context);
		if (mainConfig != null && mainConfig.getListenActivityAnalytics() != null)
		{
			parseAndSendBlueKaiAnalytics(mainConfig.getListenActivityAnalytics().toString());
		}
	}

	/**
	 * Parse the analytics JsonArray into Key - Value pairs and send the corresponding
	 * analytics to BlueKai. JsonArray or JsonObject formats are valid.
	 */
	public static void parseAndSendBlueKaiAnalytics(String analyticsJson) {
		// Check for Empty data.
		if (!StringUtils.isNonEmpty(analyticsJson)) {
			Log.e(TAG, "BlueKaiTracking - parseAndSendBlueKaiAnalytics: Null data");
			return;
		}

		try {
			// Formatting provides analytics in a JSONArray.
			JSONArray jsonAnalyticsArray = new JSONArray(analyticsJson);
			// If an element is not an object, the loop stops there. Elements before it have
			// already been sent, and the catch below then retries the whole string as a single
			// object.
			for (int i=0; i < jsonAnalyticsArray.length(); i++) {
				JSONObject jsonAnalyticsObject = jsonAnalyticsArray.getJSONObject(i);
				sendAnalytics(jsonAnalyticsObject);
			}
		} catch (JSONException jsonException1) {
			// Try to parse as a JSONObject, if JSONArray fails
			// Either JsonArray or JsonObject is supported
			try {
				// Only a string that failed as an array reaches this retry. If it also fails as an
				// object, it is logged at debug level and dropped.
				JSONObject jsonAnalyticsObject = new JSONObject(analyticsJson);
				sendAnalytics(jsonAnalyticsObject);
			} catch (JSONException jsonException2) {
				Log.d(TAG, "Error parsing analytics json");
			}
		}
	}

	/**
	 * Resume BlueKai instance
	 */
	public static void resumeBlueKai()
	{
		if (mBlueKaiInstance != null) {
			mBlueKaiInstance.resume();
		}
	}

	/**
	 * Organizes the analytics values into a map to be sent to BlueKai.
	 */
	private static void sendAnalytics(JSONObject jsonAnalyticsObject) throws JSONException {

		// Returns before reading any keys, so nothing is queued while uninitialised.
		if (mBlueKaiInstance == null) {
			// BlueKai is not initialized properly.
			return;
		}

		// Transforms key-value pairs as they exist in the JsonObject
		// to possible key-value pairs used with BlueKai for tracking purposes.
		Map<String, String> analyticsMap = new HashMap<>();
		// Keys come in no set order. If two keys map to the same BlueKai name, the later one
		// overwrites the earlier in the HashMap.
		Iterator<?> jsonAnalyticKeys = jsonAnalyticsObject.keys();
		while (jsonAnalyticKeys.hasNext()) {
			String key = (String) jsonAnalyticKeys.next();
			String value = jsonAnalyticsObject.getString(key);

			// Placement in the analyticsMap depends on the key value and its type.
			int keyType = AnalyticsUtils.getAnalyticsValueType(key);
			switch (keyType) {
				case AnalyticsUtils.TYPE_PROP: // prop
					// The number from the key is appended to the prefix, so 4 becomes "prop4".
					int propVal = AnalyticsUtils.getNum(key);
					analyticsMap.put(PROP_PREFIX + propVal, value);
					break;
				case AnalyticsUtils.TYPE_EVAR: // eVar
					int eVarVal = AnalyticsUtils.getNum(key);
					analyticsMap.put(EVAR_PREFIX + eVarVal, value);
					break;
				case AnalyticsUtils.TYPE_PAGE_NAME: // page name
					analyticsMap.put(PAGENAME, value);
					break;
				case AnalyticsUtils.TYPE_CHANNEL: // channel
					analyticsMap.put(CHANNEL, value);
					break;
				case AnalyticsUtils.TYPE_EVENTS: // events
					analyticsMap.put(EVENTS, value);
					break;
				// Unknown keys are logged and left out. The remaining pairs are still sent.
				default:
					Log.e(TAG, "Unknown analytics type! " + key + ", " + value);
					break;
			}
		}

		// Place the analyticsMap into BlueKai tracking.
		mBlueKaiInstance.putAll(analyticsMap);
	}
}
