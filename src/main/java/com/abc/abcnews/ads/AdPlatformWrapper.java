/*
 * Sets up one FreeWheel ad manager once the main web configuration is available, then uses it to
 * build banner ad requests for sections and news items. onApplicationCreate either initializes
 * right away or registers a receiver that runs initFreeWheel on the config update broadcast.
 * initFreeWheel copies the ad settings into mAdConfig and points the manager at the configured
 * server, network and last known location. populateDisplayAd returns null until that succeeds.
 * After that, each call creates a fresh ad context, fills it through the section or news-item
 * setup method, and hands it to a DisplayAd that submits the request.
 */
package com.abc.abcnews.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.AdMainConfigModel;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.ui.BaseActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;

public class AdPlatformWrapper {
	private static final String TAG = AdPlatformWrapper.class.getSimpleName();

	/**
	 * When true, initFreeWheel replaces the configured ad settings with fixed demo values:
	 * network, server, profile, a 300x60 size and no slot ad unit.
	 */
	private static boolean useDemoAccount = false;

	/**
	 * Registered on every activity passed to populateDisplayAd. Each callback body is empty.
	 */
	private BaseActivity.LifecycleListener mActivityLifecycleListener = new BaseActivity.LifecycleListener() {
		@Override
		public void onStart(BaseActivity a) {
		}

		@Override
		public void onStop(BaseActivity a) {
		}

		@Override
		public void onResume(BaseActivity a) {
		}

		@Override
		public void onPause(BaseActivity a) {
		}

		@Override
		public void onDestroy(BaseActivity a) {
		}

		@Override
		public void onCreate(BaseActivity a) {
		}
	};

	/**
	 * Stays null until initFreeWheel completes with a config. populateDisplayAd checks it to
	 * decide whether any ad can be requested.
	 */
	private IAdManager mFreeWheelAdManager;
	private Context mAppContext;

	/**
	 * Read by both setup methods without a null check. This holds only because the manager is
	 * stored solely when this is non-null, and populateDisplayAd returns early while the manager
	 * is null.
	 */
	private AdConfig mAdConfig;

	private BroadcastReceiver mConfigUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters after the first update, so this receiver triggers initialization at most
			// once. If initFreeWheel still finds no config, the receiver makes no further attempt.
			if (mAppContext != null) {
				// can we init now?
				initFreeWheel();

				// Unregistering throws if the receiver is already gone, for example after
				// onApplicationDestroy. That failure is only logged.
				try {
					mAppContext.unregisterReceiver(this);
				} catch (RuntimeException x) {
					Log.w(TAG, "could not unregister receiver");
				}
			}
		}
	};

	public AdPlatformWrapper() {
	}

	/**
	 * Must run before populateDisplayAd can return ads. The stored context is used later for
	 * preferences, system services and unregistering.
	 */
	public void onApplicationCreate(Context context) {
		mAppContext = context;

		// With no config loaded yet, initialization waits for the ACTION_UPDATED broadcast in the
		// default category.
		if (WebConfigurationManager.getInstance().getMainConfig() == null) {
			Log.v(TAG, "will initialize FreeWheel when config available");

			IntentFilter ifilter = new IntentFilter(
					WebConfigurationManager.ACTION_UPDATED);
			ifilter.addCategory(Intent.CATEGORY_DEFAULT);
			context.registerReceiver(mConfigUpdateReceiver, ifilter);
		} else {
			initFreeWheel();
		}
	}

	/**
	 * When the receiver already removed itself or was never registered, the resulting exception is
	 * caught and logged.
	 */
	public void onApplicationDestroy(Context context) {
		try {
			context.unregisterReceiver(mConfigUpdateReceiver);
		} catch (RuntimeException x) {
			Log.w(TAG, "could not unregister receiver");
		}
	}

	/**
	 * Returns the id stored under "uniqueID" in the "abc_news" preferences, building it on the
	 * first call. String concatenation turns null device, serial or ANDROID_ID values into "null"
	 * before hashing. The device part also gets a random suffix from 0 to 9998, so the id is not
	 * reproducible.
	 */
	private String getUniqueIdentifier() {
		SharedPreferences prefs = mAppContext.getSharedPreferences("abc_news",
				Context.MODE_PRIVATE);

		String id = prefs.getString("uniqueID", "");
		if (id.isEmpty()) {
			final TelephonyManager tm = (TelephonyManager) mAppContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			final Random r = new Random();
			final String tmDevice, tmSerial, androidId;
			tmDevice = "" + tm.getDeviceId() + r.nextInt(9999);
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = ""
					+ Settings.Secure.getString(
							mAppContext.getContentResolver(),
							Settings.Secure.ANDROID_ID);

			// The high 64 bits hold the ANDROID_ID hash. The low bits OR the device hash, shifted
			// left by 32, with the serial hash. That hash is an int widened with sign extension,
			// so a negative value such as -1 sets all 64 low bits.
			UUID deviceUuid = new UUID(
					(long) androidId.hashCode(),
					((long) tmDevice.hashCode() << 32)
							| tmSerial.hashCode());

			id = deviceUuid.toString();

			// commit writes synchronously, so later calls and later runs reuse this id instead of
			// generating a new random one.
			prefs.edit().putString("uniqueID", id).commit();

		}

		return id;
	}

	/**
	 * Does nothing once a manager is stored. Any exception is logged and leaves the manager null,
	 * so populateDisplayAd keeps returning null.
	 */
	private void initFreeWheel() {
		Log.v(TAG, "initalizing FreeWheel");
		if (mFreeWheelAdManager == null) {

			IAdManager manager = AdManager.getInstance(mAppContext);
			try {

				MainConfig mc = WebConfigurationManager.getInstance()
						.getMainConfig(mAppContext);
				if (mc == null) {
					Log.e(TAG, "cannot initFreeWheel, no config available");
					return;
				}
				mAdConfig = mc.adConfig;

				if (useDemoAccount) {
					mAdConfig = new AdConfig();
					mAdConfig.networkId = 42015;
					mAdConfig.domainName = "http://demo.v.fwmrm.net";
					mAdConfig.playerProfile = "Android_Tutorial_Profile";
					mAdConfig.displayFallbackId = 0;
					mAdConfig.slotAdUnit = null;
					mAdConfig.adWidth = 300;
					mAdConfig.adHeight = 60;
				}

				// The manager is stored only after server, network and location are set, so a
				// partly configured manager is never used.
				if (manager != null && mAdConfig != null) {
					manager.setServer(mAdConfig.domainName);
					manager.setNetwork(mAdConfig.networkId);

					LocationManager locationManager = (LocationManager) mAppContext
							.getSystemService(Context.LOCATION_SERVICE);

					// With an empty Criteria and enabledOnly false, the chosen provider may be
					// disabled. When it has no fix, the network provider is tried; loc may still
					// be null and is passed on as null.
					String provider = locationManager.getBestProvider(new Criteria(), false);
					Location loc = null;
					if (provider != null) {
						loc = locationManager.getLastKnownLocation(provider);
					}
					if (loc == null) {
						loc = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}

					manager.setLocation(loc);

					mFreeWheelAdManager = manager;
				}

			} catch (Exception x) {
				Log.w(TAG, "Unable to setup FreeWheel", x);
			}
		}
	}

	/**
	 * Maps null and "" to null, so absent and blank ad values are treated alike.
	 */
	private String nullOutEmptyString(String value) {
		if (TextUtils.isEmpty(value)) {
			value = null;
		}
		return value;
	}

	/**
	 * Returns false if any ad-info value can't be read as a string, before the context is
	 * configured. populateDisplayAd ignores the result and still submits the request. pageType
	 * stays null for NewsItem types other than Story and Slideshow.
	 */
	private boolean setupNewsItemDisplayAd(IAdContext context, NewsItem item) {
		IConstants constants = context.getConstants();

		String siteSectionId = null;
		String videoAssetId = null;
		String slotAdUnit = mAdConfig.slotAdUnit;
		String pageType = null;
		HashMap<String, String> adInfo = new HashMap<String, String>();

		{
			JSONObject ai = item.getAdInfo();

			try {
				if (ai.has("csid")) {
					siteSectionId = ai.getString("csid");
					siteSectionId = nullOutEmptyString(siteSectionId);
				}
				if (ai.has("caid")) {
					videoAssetId = ai.getString("caid");
					videoAssetId = nullOutEmptyString(videoAssetId);
				}

				if(item instanceof Story) {
					pageType = "story";
				} else if(item instanceof Slideshow) {
					pageType = "slideshow";
				}
				
				// csid and caid are skipped because they already go to the site section and video
				// asset. Example: {csid:"a", caid:"", show:"x", tag:""} gives site section "a", a
				// null asset id and only show=x as a key-value.
				for (Iterator<String> it = ai.keys(); it.hasNext();) {
					String key = it.next();
					if ("caid".equals(key) || "csid".equals(key)) {
						continue;
					}

					String value = ai.getString(key);
					value = nullOutEmptyString(value);
					if (value != null) {
						adInfo.put(key, ai.getString(key));
					}
				}

			} catch (JSONException x) {
				Log.w(TAG, "could not read ad values", x);
				return false;
			}

		}

		// Called even when csid was absent, in which case the site section id is null.
		context.setSiteSection(siteSectionId, 0, 0, 0,
				mAdConfig.displayFallbackId);
		context.addVideoPlayerNonTemporalSlot(mAdConfig.slotId, slotAdUnit,
				mAdConfig.adWidth, mAdConfig.adHeight, null, false,
				"text/html_doc_lit_mobile", "text/html_doc_lit_mobile",
				constants.SLOT_OPTION_INITIAL_AD_STAND_ALONE(),
				mAdConfig.compatDimensions);

		context.setVideoAsset(videoAssetId, 0, null, false, 0, 0,
				constants.ID_TYPE_CUSTOM(), 0);

		context.addKeyValue("pageType", pageType);

		
		// add ad info to FW
		for (Map.Entry<String, String> entry : adInfo.entrySet()) {
			context.addKeyValue(entry.getKey(), entry.getValue());
		}
		
		// send the advertising id, or "true" when none is available
		{
			// Every request carries both the advertising id, or "true" when none exists, and the
			// persisted unique identifier.
			String advertisingId = AbcNewsUtil.getAdvertisingId();
			if (advertisingId == null) {
				advertisingId = "true";
			}
			context.addKeyValue(AdConfig.USE_ANDROID_ID, advertisingId);
			context.addKeyValue(AdConfig.ANDROID_ID, getUniqueIdentifier());
		}


		return true;
	}

	/**
	 * A missing ad-csid makes getString throw, so all three values stay null. A failure after that
	 * point keeps the values already read. The method returns true in every case.
	 */
	private boolean setupSectionDisplayAd(IAdContext context, Section section) {
		IConstants constants = context.getConstants();

		String siteSectionId = null;
		String slotAdUnit = mAdConfig.slotAdUnit;
		String pageType = null;
		String show = null;

		{
			JSONObject ai = section.getAdInfo();

			try {
				siteSectionId = ai.getString("ad-csid");
				if (ai.has("ad-kv-pageType")) {
					pageType = ai.getString("ad-kv-pageType");
				}
				if (ai.has("ad-kv-show")) {
					show = ai.getString("ad-kv-show");
				}

			} catch (JSONException x) {
				// continue with the values read so far
				Log.w(TAG, "could not read ad values", x);
			}

		}

		context.setSiteSection(siteSectionId, 0, 0, 0,
				mAdConfig.displayFallbackId);
		
		context.addSiteSectionNonTemporalSlot(mAdConfig.slotId, slotAdUnit,
				mAdConfig.adWidth, mAdConfig.adHeight, null, false,
				"text/html_doc_lit_mobile", "text/html_doc_lit_mobile",
				constants.SLOT_OPTION_INITIAL_AD_STAND_ALONE(),
				mAdConfig.compatDimensions);

		// Both key-values are added even when their value is null.
		context.addKeyValue("pageType", pageType);
		context.addKeyValue("show", show);

		// send the advertising id, or "true" when none is available
		{
			String advertisingId = AbcNewsUtil.getAdvertisingId();
			if (advertisingId == null) {
				advertisingId = "true";
			}
			context.addKeyValue(AdConfig.USE_ANDROID_ID, advertisingId);
			context.addKeyValue(AdConfig.ANDROID_ID, getUniqueIdentifier());
		}

		return true;
	}

	/**
	 * The slot id and compat dimensions are fixed. The slot ad unit and size have defaults that
	 * only the demo branch in initFreeWheel overrides.
	 */
	public static class AdConfig {
		public static final String USE_ANDROID_ID = "PARAMETER_ANDROID_ID";
		public static final String ANDROID_ID = "ANDROID_ID";

		public int networkId;
		public String playerProfile;
		public String domainName;
		public int videoFallbackId;
		public int displayFallbackId;

		public final String slotId = "mobilebanner";
		public String slotAdUnit = "Mobile Banner 300x50|Mobile Banner 320x50";
		public int adWidth = 320;
		public int adHeight = 50;
		public final String compatDimensions = "300,50|320,50";

		// for testing
		@Deprecated
		public AdConfig() {
		}

		/**
		 * A null model leaves every field at its default: zero ids and null strings.
		 */
		public AdConfig(AdMainConfigModel amc) {
			if (amc != null) {
				this.networkId = AbcNewsUtil
						.parseInt(amc.getNetworkID(), 0);
				this.playerProfile = amc.getPlayerProfile();
				this.domainName = amc.getDomainName();
				this.videoFallbackId = AbcNewsUtil
						.parseInt(amc.getVideoFallbackID(), 0);
				this.displayFallbackId = AbcNewsUtil
						.parseInt(amc.getDisplayFallbackID(), 0);
			}
		}
	}

	/**
	 * Returns null when FreeWheel isn't initialized or the object is neither a Section nor a
	 * NewsItem. Otherwise the returned ad has already submitted its request. adView may be null,
	 * and the stacked adapter passes null on its first call.
	 */
	public DisplayAd populateDisplayAd(BaseActivity activity,
			DisplayAdView adView, Object adObject) {
		if (mFreeWheelAdManager == null) {
			return null;
		}

		IAdContext context = mFreeWheelAdManager.newContext();
		context.setProfile(mAdConfig.playerProfile, null, null, null);

		// Section is checked before NewsItem. The setup result is ignored, so a news item whose ad
		// info fails to parse still gets a request.
		if (adObject instanceof Section) {
			setupSectionDisplayAd(context, (Section) adObject);
		} else if (adObject instanceof NewsItem) {
			setupNewsItemDisplayAd(context, (NewsItem) adObject);
		} else {
			Log.w(TAG, "unknown object, can't make banner ad");
			return null;
		}

		context.setActivity(activity);
		activity.registerLifecycleListener(mActivityLifecycleListener);

		DisplayAd ad = new DisplayAd(context, mAdConfig.slotId);
		ad.loadAd(adView);

		return ad;
	}

}
