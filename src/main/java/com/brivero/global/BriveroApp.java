/*
 * Sets up the application when the process starts and turns Urban Airship push on or off. onCreate
 * stores the instance in a static field, initializes platform and theme state, a Picasso image
 * loader and the ad SDK, then calls enableRemoteNotifications with a build flag and a stored
 * setting. Enabling configures the push library, starts it, installs a notification builder chosen
 * by OS version and then enables push. Both builders read title, message and id from the push
 * extras and return null until onCreate has stored the application.
 */
package com.brivero.global;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import com.millennialmedia.android.MMSDK;
import com.brivero.gui.BriveroActivity;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.radio.marketbase.R;
import com.brivero.sdk.impl.ArtDownloader;
import com.brivero.utils.AppUtils;
import com.brivero.utils.StrUtils;
import com.brivero.ws.WebServices;
import com.squareup.picasso.Picasso;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.BasicPushNotificationBuilder;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushNotificationBuilder;
import com.urbanairship.push.PushPreferences;

import java.util.Map;

public class BriveroApp extends Application {
	private static Log log = LogFactory.getLog(BriveroApp.class);
	/**
	 * Set in onCreate; the push setup and both builders read it, and the builders return null
	 * while it is null.
	 */
	private static Application mApplication = null;
	/**
	 * Reset in onCreate and set after an enable call; disablePush is called only when this is
	 * true.
	 */
	private static boolean mRemoteNotificationInitialized = false;

	public BriveroApp() {
		super();
	}

	/**
	 * Each true call reruns the full setup, including takeOff, before enablePush. The flag is set
	 * even if initRemoteNotifications caught its own failure. All exceptions and errors are logged
	 * and swallowed so onCreate continues.
	 */
	public static void enableRemoteNotifications(boolean enable) {
		try {
			log.info("ua: enableRemoteNotifications(" + enable + ")");
			if (enable) {
				initRemoteNotifications();
				mRemoteNotificationInitialized = true;
				log.info("ua: PushManager.enablePush()");
				PushManager.enablePush();
			} else {
				if (mRemoteNotificationInitialized) {
					log.info("ua: PushManager.disablePush()");
					PushManager.disablePush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("ua: exception in enableRemoteNotifications: " + e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			log.error("ua: throwable in enableRemoteNotifications: " + e.getMessage());
		}
		log.info("ua: enableRemoteNotifications call complete.");
	}

	@SuppressLint("NewApi")
	private static PushNotificationBuilder getNotificationBuilder() {
		// Below API 11 the basic-builder subclass is used; newer versions get the compat builder
		// with subtext and big-text style.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			return new BriveroLegacyNotificationBuilder();
		}
		return new BriveroRemoteNotificationBuilder();
	}

	private static void initRemoteNotifications() {
		try {
			log.info("ua: initRemoteNotifications()");
			log.info("ua: loading options");
			AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(mApplication);
			log.info("ua: options loaded");
			// Production mode needs both a production web service domain and this property
			// matching "production" ignoring case, so "Production" on a non-production domain
			// still gives false.
			String pushEnvironment = Global.getProperty("pushEnvironment", "production");
			log.info("ua: push environment=" + pushEnvironment);
			options.inProduction = WebServices.Domains.isProductionEnvironment() && "production".equalsIgnoreCase(pushEnvironment);
			// Kindle Fire and Nook devices use the helium transport; all others use GCM.
			options.transport = AppUtils.isKindleFire() || AppUtils.isNook() ? "helium" : "gcm";
			log.info("ua: in production: " + options.inProduction + ", transport: " + options.transport);
			log.info("ua: inProduction: " + options.inProduction);
			
			log.info("ua: calling UAirship.takeOff(" + mApplication + ", " + options + ")");
			// takeOff has to run before the PushManager.shared() calls below configure
			// preferences, builder and receiver.
			UAirship.takeOff(mApplication, options);

			PushPreferences prefs = PushManager.shared().getPreferences();
			log.info("ua: prefs.setSoundEnabled(true)");
			prefs.setSoundEnabled(true);
			log.info("ua: prefs.setVibrateEnabled(true)");
			prefs.setVibrateEnabled(true);
			log.info("ua: get push notification builder.");
			PushNotificationBuilder builder = getNotificationBuilder();
			log.info("ua: setting push notification builder");
			PushManager.shared().setNotificationBuilder(builder);
			log.info("ua: setting intent receiver");
			PushManager.shared().setIntentReceiver(UrbanAirshipBroadcastReceiver.class);
			log.info("ua: initialization complete.");
		} catch (Exception e) {
			AppUtils.catchException(e);
			log.error("ua: exception in initialization: " + e.getMessage());
		} catch (Throwable e) {
            e.printStackTrace();
			log.error("ua: throwable in initialization: " + e.getMessage());
		}
	}

	/**
	 * getNextId returns whatever id the latest buildNotification call stored, so the id matches
	 * only when getNextId follows buildNotification for the same push.
	 */
	private static class BriveroLegacyNotificationBuilder extends BasicPushNotificationBuilder {
		private int mNextId = 0;

		@SuppressLint("NewApi")
		public BriveroLegacyNotificationBuilder() {
			super();
		}

		@SuppressLint("NewApi")
		@Override
		public Notification buildNotification(String alert, Map<String, String> extras) {
			if (mApplication == null) {
				return null;
			}
			// The default id is the current time in milliseconds cast to int. An "id" extra that
			// parses to a nonzero int replaces it: "42" gives 42, while an id that parses to 0
			// keeps the time-based value.
			mNextId = (int)System.currentTimeMillis();
			String strId = StrUtils.safeStr(safeGet("id", extras));
			if (!StrUtils.safeEmpty(strId) && StrUtils.safeParseInt(strId, 0) != 0) {
				mNextId = StrUtils.safeParseInt(strId, 0);
			}
			return super.buildNotification(alert, extras);
		}

		@Override
		public int getNextId(String alert, Map<String, String> extras) {
			return mNextId;
		}
	}

	/**
	 * Used on API 11 and above; builds the notification with NotificationCompat and keeps its id
	 * for getNextId in the same way as the legacy builder.
	 */
	private static class BriveroRemoteNotificationBuilder implements PushNotificationBuilder {
		private int mNextId = 0;

		@SuppressLint("NewApi")
		public BriveroRemoteNotificationBuilder() {
			super();
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public Notification buildNotification(String alert, Map<String, String> extras) {
			if (mApplication == null) {
				return null;
			}
			log.info("ua: buildNotification: alert: " + alert + ", extras: " + extras);
			try {
				Notification notification = null;
				String title = StrUtils.safeStr(safeGet("title", extras));
				// A missing or empty title falls back to the fixed app name.
				if (StrUtils.safeEmpty(title)) {
					title = "Brivero Radio";
				}
				String detail = StrUtils.safeStr(safeGet("message", extras));
				detail = StrUtils.urlArgToString(detail);
				// If the decoded message extra is empty, the decoded alert text is used instead.
				if (StrUtils.safeEmpty(detail)) {
					detail = StrUtils.urlArgToString(StrUtils.safeStr(alert));
				}

				String subText = "";
				// Splits at the first newline: "Live now\nTap to listen" gives content text "Live
				// now" and subtext "Tap to listen". Any later newlines stay in the subtext, and
				// the big-text style below shows only the first part.
				if (detail.contains("\n")) {
					int index = detail.indexOf("\n");
					subText = detail.substring(index + 1);
					detail = detail.substring(0, index);
				}
				mNextId = (int)System.currentTimeMillis();
				String strId = StrUtils.safeStr(safeGet("id", extras));
				if (!StrUtils.safeEmpty(strId) && StrUtils.safeParseInt(strId, 0) != 0) {
					mNextId = StrUtils.safeParseInt(strId, 0);
				}

				// below is a way to do it for all APIs
				NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(mApplication).setContentTitle(title).setContentText(detail);
				if (!StrUtils.safeEmpty(subText)) {
					compatBuilder.setSubText(subText);
				}
				// Sound and vibration use the system defaults, and auto-cancel removes the
				// notification when it is tapped.
				compatBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
				compatBuilder.setSmallIcon(R.drawable.notification_icon);
				compatBuilder.setAutoCancel(true);
				compatBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(detail));

				notification = compatBuilder.build();

				// With this flag, sound and vibration play only the first time a notification with
				// this id is posted, not when it is updated.
				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				log.info("ua: buildNotification: return notification: " + notification);
				return notification;
			} catch (Exception e) {
				// On any exception the builder returns null instead of a notification.
				AppUtils.catchException(e);
				log.error("ua: exception in buildNotification: " + e.getMessage());
				return null;
			}
		}

		@Override
		public int getNextId(String alert, Map<String, String> extras) {
			return mNextId;
		}

	}

	/**
	 * Returns "" when extras is null or lacks the key, so callers can test for emptiness without
	 * null checks.
	 */
	private static String safeGet(String key, Map<String, String> extras) {
		if ((extras == null) || !extras.containsKey(key)){
			return "";
		}
		return StrUtils.safeStr(extras.get(key));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("BriveroApp() constructor");
		// Must be set before the push setup below, which passes it to takeOff and the compat
		// builder.
		mApplication = this;
		mRemoteNotificationInitialized = false;
				
		PlatformApp.init(this);
		BriveroActivity.updateTheme();
		// disable the ability to switch the themes.
		BriveroActivity.ThemeStyle.enableThemeSwitching(false);

		// The shared Picasso instance in Session fetches images through ArtDownloader.
		Session.picasso = new Picasso.Builder(this).downloader(new ArtDownloader(this)).build();
		try {
			// Ad SDK failures are logged and do not stop startup.
			MMSDK.initialize(this);
		} catch (Exception e) {
			log.error("Exception initialising MMSDK. " + e.getMessage());
		}
		try {
			if (Configure.PushNotification) {
				// The stored "notifications" setting defaults to true when nothing has been saved.
				boolean initRemote = new PlatformSettings().getBoolean("notifications", true);
				enableRemoteNotifications(initRemote);
			} else {
				// Because the flag was just reset, this call only logs and never reaches
				// disablePush.
				enableRemoteNotifications(false);
			}
		}
		catch (Exception e) {
			log.error("Exception initializing UA. " + e.getMessage());
		}
	}
}
