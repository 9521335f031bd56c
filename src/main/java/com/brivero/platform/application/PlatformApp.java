/*
 * Holds process-wide static state for an Android app: the context, the application, the display
 * metrics and a device id chosen in init. It answers device, package, carrier, network, battery
 * and storage questions from that state. init must run first with an Activity, Service,
 * Application or Context. Many other methods read mContext and either return a fallback value or
 * fail into their catch block when it is null. Version info, manufacturer, screen layout, storage
 * path and raw ids are fetched once and cached in static fields. beginMmsConnectivity and
 * endMmsConnectivity share a lazily created ConnectivityManager and a receiver that checks whether
 * a route to a host exists.
 */
package com.brivero.platform.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brivero.global.Configure;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.gui.BriveroActivity;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.types.BriveroRunnable;
import com.brivero.utils.AppUtils;
import com.brivero.utils.BuildInfo;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * PlatformApp - This class provides methods to get and set app level attributes, such as the
 * android device id, the application type etc. The layering is to provide a place to put
 * application level "stuff" so that the platform methods can remain pure platform-agnostic.
 */
public class PlatformApp {
  protected static Log log = LogFactory.getLog(PlatformApp.class);

  private static Application mApplication = null;
  private static Context mContext = null;
  private static DisplayMetrics mMetrics = null;
  /**
   * Id returned by getAndroidId; init reads it from the secure settings and may replace it with a
   * stored, telephony or generated id.
   */
  private static String mAndroidId = null;
  private static String mRawAndroidId = null;
  private static String mRawDeviceId = null;
  private static String versionName = null;
  /**
   * -1 means not yet loaded; getAppVersionCode reloads while it holds this value.
   */
  private static int versionCode = -1;
  private static String packageName = null;
  /**
   * Starts at -1; getBatteryLevel returns it as it is.
   */
  private static int batteryLevel = -1;

  /**
   * -1 means not yet read; getScreenLayout caches any value >= 0, including the 0 it stores on
   * failure.
   */
  private static int screenLayout = -1;

  private static String externalStoragePath = null;
  private static String manufacturer = null;

  /**
   * Created on the first beginMmsConnectivity call that has a context; endMmsConnectivity does
   * nothing while it is null.
   */
  private static ConnectivityManager mConnectivityManager = null;
  /**
   * One receiver for the whole process; it is registered at most once, in the same step that
   * creates mConnectivityManager.
   */
  private static ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();

  /**
   * The registered receiver only logs the broadcasts it gets; the MMS wait loop uses the same
   * object to hold the target host and to check the route.
   */
  private static class ConnectivityBroadcastReceiver extends BroadcastReceiver {
    private String mHost = null;

    ConnectivityBroadcastReceiver() {
    }

    public void setHost(String host) {
      mHost = host;
    }

    /**
     * Resolves the stored host, then asks for a route on the MMS network type. Returns false when
     * the host can't be resolved, when that type has no NetworkInfo, or when any call throws.
     */
    public boolean isRouteReady() {
      InetAddress hostInetAddress = null;
      try {
        hostInetAddress = Inet4Address.getByName(mHost);
      } catch (UnknownHostException exception) {
        log.debug("UnknownHostException for host=" + mHost
                + ", returning false!");
        return false;
      }

      boolean routeReady = false;

      if (hostInetAddress != null) {
        try {
          // The route is requested on the MMS network, ConnectivityManager.TYPE_MOBILE_MMS.
          NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
          if (info != null) {
            // requestRouteToHost takes the IPv4 address as an int, lowest byte first.
            routeReady = mConnectivityManager.requestRouteToHost(
                    info.getType(), inetAddressToInt(hostInetAddress));
          } else {
            log.warn("null NetworkInfo!");
          }
        } catch (Exception e) {
          AppUtils.catchException(e);
          log.error("exception in isRouteReady: " + e.getMessage());
        }
      }

      return routeReady;
    }

    private static int inetAddressToInt(InetAddress address) {
      byte[] b = address.getAddress();
      return ((b[3] & 0xff) << 24) | ((b[2] & 0xff) << 16) | ((b[1] & 0xff) << 8) | (b[0] & 0xff);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      log.debug("mms: onReceive: action: " + action);
    }
  }

  /**
   * Starts the mobile MMS feature and blocks until a route to host is ready or about ten seconds
   * pass. It then returns the startUsingNetworkFeature result, so the value does not tell whether
   * the route became ready. Any exception, including a null context on the first call, gives -1.
   * endMmsConnectivity stops the feature.
   */
  public static int beginMmsConnectivity(String host) {
    log.debug("mms: begin");
    try {

      // Setup runs once; after the manager exists, later calls skip registration and only update
      // the host below.
      if (mConnectivityManager == null && mContext != null) {
        mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectivityBroadcastReceiver.setHost(host);

        // The ConnectivityManager defines the string we need below
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mConnectivityBroadcastReceiver, filter);
      }

      // Set again outside the block so that a later call with a different host changes the route
      // being checked.
      mConnectivityBroadcastReceiver.setHost(host);
      final int result = mConnectivityManager.startUsingNetworkFeature(
              ConnectivityManager.TYPE_MOBILE, "enableMMS");
      if (result == -1) {
        log.error("beginMmsConnectivity failed - using");
        return result;
      }

      // 10000 ms in 100 ms steps allows at most 100 route checks. Time spent inside isRouteReady
      // is not subtracted, so the real wait can be longer.
      long waitMsec = 10000;
      long intervalMsec = 100;
      while (!mConnectivityBroadcastReceiver.isRouteReady() && waitMsec > 0) {
        try {
          // An interrupted sleep is ignored and still counts as a full step.
          Thread.sleep(intervalMsec);
        } catch (Exception e) {
        }
        waitMsec -= intervalMsec;
      }

      log.debug("mms: begin complete");

      return result;

    } catch (Exception e) {
      log.error("exception in beginMmsConnectivity: " + e.getMessage());
      return -1;
    }
  }

  /**
   * Stops the feature started by beginMmsConnectivity; the receiver stays registered and the
   * manager is kept.
   */
  public static void endMmsConnectivity() {
    log.debug("mms: end");
    try {
      if (mConnectivityManager != null) {
        mConnectivityManager.stopUsingNetworkFeature(
                ConnectivityManager.TYPE_MOBILE, "enableMMS");
      }
    } catch (Exception e) {
      log.error("exception in endMmsConnectivity: " + e.getMessage());
    }
  }

  public static String getAndroidId() {
    return StrUtils.safeStr(mAndroidId);
  }

  /**
   * Loads version name, version code and package name together from this app's PackageInfo. With
   * no context it changes none of them, so callers keep seeing their sentinel values.
   */
  private static void getAppInfo() throws Exception {
    if (mContext != null) {
      PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
              mContext.getPackageName(), 0);
      versionName = pinfo.versionName;
      versionCode = pinfo.versionCode;
      packageName = pinfo.packageName;
    }
  }

  /**
   * Loads on first use; stays null while no context has been set.
   */
  public static String getAppPackageName() throws Exception {
    if (packageName == null) {
      getAppInfo();
    }
    return packageName;
  }

  @SuppressLint("SdCardPath")
  public static String getAppPath() {
    if (mContext != null && mContext.getFilesDir() != null && mContext.getFilesDir().getAbsolutePath() != null) {
      return mContext.getFilesDir().getAbsolutePath();
    }

    // context may not be valid...
    System.out.print("warning: null context!");

    return "/data/data/com.brivero.radio/files";
  }

  public static String getAppType() {
    return "player";
  }

  /**
   * Without a context each call retries the load and still returns -1.
   */
  public static int getAppVersionCode() throws Exception {
    if (versionCode == -1) {
      getAppInfo();
    }
    return versionCode;
  }

  /**
   * Unlike the other version getters, this one prints failures instead of throwing them, and it
   * turns a missing or empty name into "not available".
   */
  public static String getAppVersionName() {
    try {
      if (versionName == null) {
        getAppInfo();
      }
    } catch (Exception e) {
      System.err.println("Application version name not set.");
      e.printStackTrace();
    }

    if (StrUtils.safeEmpty(versionName)) {
      return "not available";
    }

    return versionName;
  }

  public static Application getApplication() {
    return mApplication;
  }

  /**
   * Tries three sources in order: the saved Application's context, then the saved context's
   * application context, then the saved context itself. Returns null only when all of them are
   * missing.
   */
  public static Context getApplicationContext() {
    Context ctx = null;
    if (mApplication != null) {
      ctx = mApplication.getApplicationContext();
    }
    if (ctx == null && mContext != null) {
      ctx = mContext.getApplicationContext();
    }
    if (ctx == null) {
      ctx = mContext;
    }
    return ctx;
  }

  public static int getBatteryLevel() {
    return batteryLevel;
  }
  
  /**
   * A configured override wins, and with no context the result is empty. Otherwise the network
   * operator name is used, and it is stored as last_known_carrier when it is non-empty, airplane
   * mode is off and a SIM is present.
   */
  public static String getCarrier() {
    if (!StrUtils.safeEmpty(Configure.Carrier)) {
      log.info("carrier override: " + Configure.Carrier);
      return Configure.Carrier;
    }

    String carrier = "";
    if (mContext == null) {
      log.debug("getCarrier: context is null. return empty carrier name");
      return carrier;
    }

    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    carrier = StrUtils.safePrintableStr(tm.getNetworkOperatorName(), "unknown");
    int simState = tm.getSimState();
    int airplaneMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

    // The literal text "null" from the operator name is treated as no carrier.
    if (StrUtils.safeEmpty(carrier) || carrier.compareTo("null") == 0) {
      carrier = "";
    }

    // remember the last valid carrier so it can be reported when the current one is unavailable
    if (!StrUtils.safeEmpty(carrier) && airplaneMode != 1 && simState != TelephonyManager.SIM_STATE_ABSENT) {
      new PlatformSettings().setString("last_known_carrier", carrier);
    }

    // Example: with airplane mode on and operator "X", the save above is skipped and the stored
    // name is returned instead, or "" if none was ever saved.
    if (StrUtils.safeEmpty(carrier) || airplaneMode == 1 || simState == TelephonyManager.SIM_STATE_ABSENT) {
      carrier = new PlatformSettings().getString("last_known_carrier", "");
    } else {
      log.debug("getCarrier: " + carrier);
    }

    return carrier;
  }

  public static Context getContext() {
    return mContext;
  }

  public static String getDeviceBrand() {
    return android.os.Build.BRAND;
  }

  /**
   * Reads two telephony ids in a way that depends on the manufacturer. It returns the imei when a
   * feature flag marks the device, otherwise the meid, and mAndroidId only when both ids are empty
   * and it is set. Any exception, such as a null context, ends in the fixed value at the bottom.
   */
  public static String getDeviceID() {
    String imei = null;
    String meid = null;
    boolean useImei = false;
    try {
      // hasSystemFeature exists only from API level 5, so older devices never set useImei.
      if (VERSION.SDK_INT >= 5) {
        PackageManager pm = mContext.getPackageManager();
        boolean verizonLTE = pm.hasSystemFeature("com.verizon.hardware.telephony.lte");
        boolean verizoneHRPD = pm.hasSystemFeature("com.verizon.hardware.telephony.ehrpd");
        // The second pair of feature names is checked only when the first pair reports neither
        // feature.
        if (!verizonLTE && !verizoneHRPD) {
          verizonLTE = pm.hasSystemFeature("com.vzw.hardware.lte");
          verizoneHRPD = pm.hasSystemFeature("com.vzw.hardware.ehrpd");
        }
        if (verizonLTE || verizoneHRPD) {
          // Verizon LTE / eHRPD devices report the imei
          useImei = true;
        }
      }

      TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

      // This branch reads both ids through a reflected class and method. When the class is missing
      // or the reflective call fails, both ids come from getDeviceId.
      if (isDeviceManufacturerSamsung()) {
        log.debug("device_id: samsung");
        try {
          Class<?> simRecordsClass = Class.forName("com.verizon.phone.SimRecords");
          Object simRecords = simRecordsClass.newInstance();
          Method getDeviceId = simRecordsClass.getMethod("getDeviceId", new Class[] { int.class });
          meid = (String) getDeviceId.invoke(simRecords, 1);
          imei = (String) getDeviceId.invoke(simRecords, 2);
        } catch (ClassNotFoundException e) {
          // use the common method on non-verizon samsung devices
          imei = tm.getDeviceId();
          meid = imei;
        } catch (Exception e) {
          // use the common method on non-lte samsung devices
          AppUtils.catchException(e);
          imei = tm.getDeviceId();
          meid = imei;
        }
      } else if (isDeviceManufacturerLG()) {
        log.debug("device_id: lg");
        meid = tm.getDeviceId();
        try {
          log.debug("device_id: trying to get device imei using telephony manager");
          Method getDeviceImei = TelephonyManager.class.getMethod("getDeviceImei");
          imei = (String) getDeviceImei.invoke(tm);
        } catch (NoSuchMethodException e) {
          // no separate imei available, fall back to the device id
          imei = meid;
        } catch (Exception e) {
          AppUtils.catchException(e);
          if (Global.getVerbose()) {
            AppUtils.toast("Exception: " + e.getMessage());
          }
          imei = meid;
        } catch (Error e) {
          AppUtils.catchError(e);
          if (Global.getVerbose()) {
            AppUtils.toast("Error: " + e.getClass().getSimpleName()
                    + ", " + e.getMessage());
          }
          imei = meid;
        }
      } else {
        log.debug("device_id: other");
        imei = tm.getDeviceId();
        meid = imei;
      }

      log.debug("device_id: use_imei: " + useImei + ", imei: " + imei + ", meid: " + meid);

      if (useImei) {
        return imei;
      }

      // fall back to the android id only when both meid and imei are empty
      if (!StrUtils.safeEmpty(imei) || !StrUtils.safeEmpty(meid) || StrUtils.safeEmpty(mAndroidId)) {
        return meid;
      }

      return mAndroidId;
    } catch (Exception e) {
      AppUtils.catchException(e);
    }

    // return nine nines, an unlikely id for a real device
    return "999999999";
  }

  /**
   * Reads Build.MANUFACTURER by reflection and caches the outcome, including the "(unavailable)"
   * and "error" markers, so a failure is never retried.
   */
  public static String getDeviceManufacturer() {
    if (manufacturer != null) {
      return manufacturer;
    }

    try {
      Field manuField = android.os.Build.class.getField("MANUFACTURER");
      manufacturer = (String) manuField.get(new Build());
    } catch (NoSuchFieldException e) {
      manufacturer = "(unavailable)";
    } catch (Exception e) {
      manufacturer = "error";
    }

    return manufacturer;
  }

  public static String getDeviceModel() {
    // With a debugger attached, "android-sim" replaces the real model, so the model-specific check
    // in getExternalStoragePath does not match then.
    if (Debug.isDebuggerConnected()) {
      return "android-sim";
    }

    return android.os.Build.MODEL;
  }

  public static String getDeviceType() {
    return "android";
  }

  public static String getDistributorID() {
    return BuildInfo.CONFIG.getDistributorId();
  }

  /**
   * The result is cached once non-empty; an empty cache is computed again. Fallback order: one
   * model-specific path, then the platform external storage, then "/sdcard". If the "brivero"
   * subfolder can neither be found nor created, the app's private "brivero" dir is used and
   * cached.
   */
  @SuppressLint("SdCardPath")
  public static String getExternalStoragePath() {
    // A non-empty cached path returns at once; an empty one falls through and is computed again.
    if (!StrUtils.safeEmpty(externalStoragePath)) {
      return externalStoragePath;
    }

    // externalStoragePath is non-null here only as an empty cached value, and in that case the
    // model check is skipped.
    if (externalStoragePath == null && StrUtils.safeStr(PlatformApp.getDeviceModel()).compareTo("ADR6300") == 0) {
      if (FileUtils.safeExists("/emmc")) {
        externalStoragePath = "/emmc";
      }
    }

    // Without a context, the model-specific path is also discarded and the platform directory is
    // used.
    if (mContext == null || externalStoragePath == null) {
      externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    if (StrUtils.safeEmpty(externalStoragePath)) {
      externalStoragePath = "/sdcard";
    }

    // The code only makes sure the subfolder exists. The returned path is its parent, unless the
    // private-dir fallback replaces it.
    String dirPath = PathUtils.add(externalStoragePath, "brivero");
    if (!FileUtils.safeExists(dirPath)) {
      File dir = new File(dirPath);
      if (!dir.mkdirs() && mContext != null) {
        // fall back to the app's private storage
        externalStoragePath = mContext.getDir("brivero", Context.MODE_PRIVATE).getAbsolutePath();
      }
    }

    return externalStoragePath;
  }

  /**
   * Returns the device id only on the three network types listed; every other type gives "".
   */
  public static String getIMEI() {
    if (mContext == null) {
      return "";
    }

    String imei = "";
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    int networkType = tm.getNetworkType();
    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE: {
        imei = StrUtils.safeStr(tm.getDeviceId());
        break;
      }
      default: {
        break;
      }
    }

    return imei;
  }

  public static String getInAppMessagingId() {
    return new PlatformSettings().getString(
            "in_app_messaging_id", "");
  }

  /**
   * The device id counts as MEID only for the three CDMA-family types listed. The GSM types and
   * all others give "", and the others are logged with their code.
   */
  public static String getMEID() {
    if (mContext == null) {
      return "";
    }

    String meid = "";
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

    int networkType = tm.getNetworkType();
    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_UMTS: {
        // gsm
        break;
      }
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EHRPD: {
        // cdma
        meid = StrUtils.safeStr(tm.getDeviceId());
        break;
      }
      default: {
        log.debug("meid: network type: " + networkType);
        break;
      }
    }

    return meid;
  }

  public static String getNativeUserAgentString() {
    return new PlatformSettings().getString(
            "useragent", "");
  }

  /**
   * Returns NETWORK_TYPE_UNKNOWN when no context is set.
   */
  public static int getNetworkType() {
    if (mContext == null)
      return TelephonyManager.NETWORK_TYPE_UNKNOWN;

    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getNetworkType();
  }

  /**
   * Unlisted codes are reported with their number, so a type of 99 gives "unknown-99".
   */
  public static String getNetworkTypeAsString() {
    if (mContext == null) {
      return "";
    }

    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

    int networkType = tm.getNetworkType();
    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        return "unknown";
      case TelephonyManager.NETWORK_TYPE_GPRS:
        return "gprs";
      case TelephonyManager.NETWORK_TYPE_EDGE:
        return "edge";
      case TelephonyManager.NETWORK_TYPE_UMTS:
        return "umts";
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        return "hsdpa";
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        return "hsupa";
      case TelephonyManager.NETWORK_TYPE_HSPA:
        return "hspa";
      case TelephonyManager.NETWORK_TYPE_CDMA:
        return "cmda";
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        return "evdo_0";
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        return "evdo_a";
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        return "evdo_b";
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        return "1xrtt";
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return "iden";
      case TelephonyManager.NETWORK_TYPE_LTE:
        return "lte";
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        return "ehrpd";
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return "hspap";
      default:
        return "unknown-" + Integer.toString(networkType);
    }
  }

  public static String getOSVersion() {
    return android.os.Build.VERSION.RELEASE;
  }

  /**
   * Returns null when the package is not installed or no context is set, because both cases end in
   * the catch.
   */
  public static String getPackageVersion(String pkgName) {
    try {
      PackageInfo ver = mContext.getPackageManager().getPackageInfo(pkgName, 0);
      return ver.versionName;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns 0 in the same failure cases as getPackageVersion.
   */
  public static int getPackageVersionCode(String pkgName) {
    try {
      PackageInfo ver = mContext.getPackageManager().getPackageInfo(pkgName, 0);
      return ver.versionCode;
    } catch (Exception e) {
      return 0;
    }

  }

  /**
   * A configured number overrides the telephony line number; any exception leaves the result as
   * "".
   */
  public static String getPhoneNumber() {
    String phoneNumber = "";
    try {
      if (!StrUtils.safeEmpty(Configure.PhoneNumber)) {
        log.info("phone number override: " + Configure.PhoneNumber);
        return Configure.PhoneNumber;
      }

      if (mContext == null) {
        log.warn("unable to get phone number: " + mContext);
      }
      TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
      phoneNumber = tm.getLine1Number();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return phoneNumber;
  }

  public static String getPlatform() {
    return "android-" + android.os.Build.VERSION.RELEASE;
  }

  /**
   * Unlike mAndroidId, this is the setting left unchanged. It is cached once read as non-null and
   * is null without a context.
   */
  public static String getRawAndroidId() {
    if (mContext != null) {
      if (mRawAndroidId == null) {
        mRawAndroidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
      }
      return mRawAndroidId;
    }
    return null;
  }

  /**
   * Cached like getRawAndroidId; it is read once per process when the telephony call gives a
   * non-null id.
   */
  public static String getRawDeviceId() {
    if (mContext != null) {
      if (mRawDeviceId == null) {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        mRawDeviceId = tm.getDeviceId();
      }
      return mRawDeviceId;
    }
    return null;
  }

  /**
   * The first successful call decides the cached value for all later calls, whatever context those
   * calls pass.
   */
  public static int getScreenLayout(Context activity) {
    if (screenLayout >= 0) {
      return screenLayout;
    }

    try {
      android.content.res.Configuration config = activity.getResources().getConfiguration();
      Class<?> clz = android.content.res.Configuration.class;
      final Field field = clz.getField("screenLayout");
      screenLayout = (Integer) field.get(config);
    } catch (NoSuchFieldException e) {
      screenLayout = 0;
    } catch (Exception e) {
      screenLayout = 0;
    }

    return screenLayout;
  }

  /**
   * Without a context this returns a placeholder such as "string(42)" instead of throwing.
   */
  public static String getString(int id) {
    if (mContext == null) {
      return "string(" + id + ")";
    }
    return mContext.getResources().getString(id);
  }

  /**
   * Any failure, including a null context, reports false.
   */
  public static boolean hasActiveWifiConnection() {
    try {
      ConnectivityManager connManager = (ConnectivityManager) mContext
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
      if (null != networkInfo) {
        return networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
      }
    } catch (Exception exception) {
    }

    return false;
  }

  /**
   * Only the subtype of the active network is compared; its type is not checked.
   */
  public static boolean hasLTEConnection() {
    try {
      ConnectivityManager connManager = (ConnectivityManager) mContext
              .getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
      if (networkInfo == null) {
        log.warn("unable to get active network info!");
        return false;
      }

      if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
        return true;
      }

      return false;

    } catch (Exception e) {
      log.error("exception in hasLTEConnection: " + e.getMessage());
      e.printStackTrace();
    }

    return false;
  }

  /**
   * The argument must be a BriveroActivity, or the cast throws. The window change runs on that
   * activity's UI thread.
   */
  public static void hideSoftKeyboard(final Object activityObj) {
    // The argument must be a BriveroActivity, or this cast throws before any work is queued.
    final BriveroActivity activity = (BriveroActivity) activityObj;
    // The activity is stored in the runnable's object map and read back inside run.
    BriveroRunnable runnable = new BriveroRunnable() {
      @Override
      public void run() {
        BriveroActivity activity = (BriveroActivity) this
                .getObject("activity");
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
      }
    };
    runnable.putObject("activity", activity);
    activity.runOnUiThread(runnable);
  }

  /**
   * Only the first Activity, Service or Application fills each field, because every assignment in
   * those branches has a null check. A plain Context overwrites mContext on every call and sets
   * nothing else. Call this before the other methods.
   */
  public static void init(Object obj) {
    if (obj instanceof Activity) {
      if (mContext == null) {
        mContext = ((Activity) obj).getApplicationContext();
      }

      if (mApplication == null) {
        Activity activity = (Activity) obj;
        mApplication = activity.getApplication();
      }

      if (mAndroidId == null) {
        mAndroidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
      }

      // An Activity takes its metrics from its own window manager; the Service and Application
      // branches use the context's WINDOW_SERVICE.
      if (mMetrics == null) {
        mMetrics = new DisplayMetrics();
        ((Activity) obj).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
      }
    } else if (obj instanceof Service) {
      if (mContext == null) {
        mContext = ((Service) obj).getApplicationContext();
      }

      if (mApplication == null) {
        Service service = (Service) obj;
        mApplication = service.getApplication();
      }

      if (mAndroidId == null) {
        mAndroidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
      }

      if (mMetrics == null) {
        mMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
      }
    } else if (obj instanceof Application) {
      if (mContext == null) {
        Application application = (Application) obj;
        mContext = application.getApplicationContext();
      }

      if (mApplication == null) {
        mApplication = (Application) obj;
      }

      if (mAndroidId == null) {
        mAndroidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
      }

      if (mMetrics == null) {
        mMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
      }
    } else if (obj instanceof Context) {
      mContext = (Context) obj;
    }
    
    // Find or generate a unique and consistent device id in place of this shared android id
    final String androidUniqueID = "9774d56d682e549c";
    // This check runs after every branch, so a later call with a plain Context can also reach it
    // when mAndroidId was set earlier.
    if (mAndroidId != null && mContext != null && androidUniqueID.equals(mAndroidId)) {
      final String knownDeviceID = "device_id";
      SharedPreferences settings = mContext.getSharedPreferences("Brivero", 0);
      // A stored id wins, which keeps a generated id stable across launches.
      if(settings.contains(knownDeviceID)) {
        mAndroidId = settings.getString(knownDeviceID, "missing-device-id");
      }
      else {
        // Does this device have a Telephone Manager?
        // If so, attempt to get the IMEI.
        // Otherwise create a unique identifier for the device.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A telephony id found here is used but not stored, so it is read again on the next
        // launch.
        mAndroidId = tm.getDeviceId();
        log.warn("android_id: " + mAndroidId);
        
        if(StrUtils.safeEmpty(mAndroidId)) {
          log.warn("android_id is empty, generating a unique android id");
          String uniqueDeviceID = UUID.randomUUID().toString(); // Create a Unique Device ID.
          mAndroidId = "_"+uniqueDeviceID.replace("-", ""); // prefix the underscore so we know the android_id is not the result of the default call. Also removes the "-" signs.
          log.debug("device_id: " + uniqueDeviceID);

          Editor editor = settings.edit();
          editor.putString(knownDeviceID, mAndroidId);
          // commit writes synchronously, so the id is saved before init returns.
          editor.commit();
        }
      }
    }
  }

  public static boolean isAmazonApp() {
    if (BuildInfo.CONFIG == BuildInfo.Configuration.AMAZON_STORE) {
      return true;
    }
    return false;
  }

  /**
   * Returns true only for an HTTP 200 from the store page for appName; timeouts, other statuses
   * and any exception give false.
   */
  public static boolean isAppInMarket(String appName) {
    boolean inMarket = false;

    try {
      String url = "http://market.android.com/details?id=";
      url += appName;

      final HttpGet request = new HttpGet(url);

      HttpParams params = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(params,
              Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
      HttpConnectionParams.setSoTimeout(params,
              Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
      HttpConnectionParams.setSocketBufferSize(params, 8192);

      // Instantiate an HttpClient
      HttpClient client = new DefaultHttpClient(params);

      try {
        // excecute the request
        HttpResponse response = client.execute(request);
        int status = response.getStatusLine().getStatusCode();
        inMarket = status == HttpStatus.SC_OK;
      } finally {
        // Shutting down the connection manager in finally frees the connection whether or not
        // execute threw.
        client.getConnectionManager().shutdown();
      }
    } catch (Exception exception) {
    }
    return inMarket;
  }

  /**
   * Reads the sticky battery broadcast by registering a null receiver, which returns the last
   * ACTION_BATTERY_CHANGED intent and keeps no registration. Only BATTERY_STATUS_CHARGING yields
   * true.
   */
  public static boolean isCharging() {
    boolean charging = false;

    try {
      if (mContext == null)
        return charging;

      // are we charging?
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      Intent batteryStatus = mContext.registerReceiver(null, ifilter);
      if (batteryStatus == null)
        return charging;

      int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

      if (batteryStatus != null) {
        status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
      }

      switch (status) {
      case BatteryManager.BATTERY_STATUS_UNKNOWN:
      case BatteryManager.BATTERY_STATUS_DISCHARGING:
        charging = false;
        break;

      case BatteryManager.BATTERY_STATUS_CHARGING:
        charging = true;
        break;
      }

    } catch (Exception e) {
      return false;
    }

    return charging;
  }

  public static boolean isDeviceManufacturerLG() {
    // Substring test on the lower-cased manufacturer; Locale.US keeps the lower-casing independent
    // of the device language.
    String manufacturer = getDeviceManufacturer().toLowerCase(Locale.US);
    if (manufacturer == null)
      return false;

    if (manufacturer.contains("lg")) {
      return true;
    }

    return false;
  }

  public static boolean isDeviceManufacturerSamsung() {
    // Same substring test as isDeviceManufacturerLG, with a different name.
    String manufacturer = getDeviceManufacturer().toLowerCase(Locale.US);
    if (manufacturer == null) {
      return false;
    }

    if (manufacturer.contains("samsung")) {
      return true;
    }

    return false;
  }

  /**
   * Throws when no context is set, since mContext is used with no null check.
   */
  public static boolean isPhoneTypeCDMA() throws Exception {
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
      return true;
    }
    return false;
  }

  public static boolean isPhoneTypeGSM() throws Exception {
    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
      return true;
    }
    return false;
  }

  /**
   * Uses the same sticky-broadcast read as isCharging; only AC and USB plug values count as
   * plugged in.
   */
  public static boolean isPluggedIn() {
    boolean pluggedIn = false;

    try {
      if (mContext == null)
        return pluggedIn;

      // are we plugged in?
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      Intent batteryStatus = mContext.registerReceiver(null, ifilter);
      if (batteryStatus == null)
        return pluggedIn;

      int plug = 0;

      if (batteryStatus != null) {
        plug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
      }

      pluggedIn = (plug == BatteryManager.BATTERY_PLUGGED_AC || plug == BatteryManager.BATTERY_PLUGGED_USB);

    } catch (Exception e) {
      return false;
    }

    return pluggedIn;
  }

  /**
   * Mounted storage counts as available. Otherwise the path from getExternalStoragePath counts if
   * it is writable, and that path may be the app's private dir.
   */
  public static boolean isSDCardAvailable() {
    boolean mExternalStorageAvailable = false;
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.compareTo(state) == 0) {
      // We can read and write the media
      mExternalStorageAvailable = true;
    }

    if (!mExternalStorageAvailable) {
      String model = PlatformApp.getDeviceModel();
      log.info("no SD card available, model: " + model);

      // treat the storage path as available if it is writable
      mExternalStorageAvailable = new File(PlatformApp.getExternalStoragePath()).canWrite();
    }

    return mExternalStorageAvailable;
  }
  
  /**
   * Logs the error and returns false on failure, such as a null context.
   */
  public static boolean isWifiEnabled() {
    try {
      WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

      boolean en = wifiManager.isWifiEnabled();
      log.info("wifi enabled: " + en);

      return en;
    } catch (Exception e) {
      log.error("exception in isWifiEnabled: " + e
              + ", msg: " + e.getMessage());
    }

    return false;
  }

  @SuppressLint("Wakelock")
  public static void setDisplayOn() {
    try {
      PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
      Method method = pm.getClass().getMethod("isScreenOn");
      if (method != null) {
        if (!(Boolean) method.invoke(pm)) {
          log.debug("wakelock: acquire & release: setDisplayOn()");

          PowerManager.WakeLock wl = pm.newWakeLock(
                  PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                          | PowerManager.ACQUIRE_CAUSES_WAKEUP
                          | PowerManager.ON_AFTER_RELEASE, "setDisplayOn");

          // release sits in finally so the lock is not left held if acquire throws.
          try {
            wl.acquire();
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            wl.release();
          }
        }
      } else {
        System.out
                .println("isScreenOn method not supported in power manager!");
      }
    } catch (Exception e) {
      // failed to get the power manger
    }
  }

  /**
   * player must be a MediaPlayer; the wake mode is set with the saved context.
   */
  public static void setPlayerWakeMode(Object player, int wakeMode) {
    MediaPlayer mp = (MediaPlayer) player;
    mp.setWakeMode(mContext, wakeMode);
  }

  /**
   * Both arguments are cast: the first must be a Context and the second a View.
   */
  public static void showSoftKeyboard(Object contextObj, Object viewObject) {
    Context context = (Context) contextObj;
    InputMethodManager imm = (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = (View) viewObject;
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Returns true at once if the network is already connected. Otherwise it sleeps timeoutLoops *
   * 50 ms before each of up to 20 checks; timeoutLoops 2 gives 100 ms sleeps and about 2000 ms at
   * most.
   */
  public static boolean waitForConnect(int service, int timeoutLoops) {
    ConnectivityManager connManager = (ConnectivityManager) mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mInfo = connManager.getNetworkInfo(service);
    if (mInfo.getState() == NetworkInfo.State.CONNECTED) {
      return true;
    }

    long millisecondsLoops = timeoutLoops * 50;
    // poll up to 20 times
    for (int i = 0; i < 20; i++) {
      try {
        Thread.sleep(millisecondsLoops);
      } catch (InterruptedException exception) {
      }

      mInfo = connManager.getNetworkInfo(service);
      if (mInfo.getState() == NetworkInfo.State.CONNECTED) {
        return true;
      }
    }

    return false;
  }

  /**
   * Works like waitForConnect, but waits for DISCONNECTED with the same budget of 20 checks.
   */
  public static boolean waitForDisconnect(int service,
                                          int timeoutLoops) {
    ConnectivityManager connManager = (ConnectivityManager) mContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mInfo = connManager.getNetworkInfo(service);
    if (mInfo.getState() == NetworkInfo.State.DISCONNECTED) {
      return true;
    }

    long millisecondsLoops = timeoutLoops * 50;
    // poll up to 20 times
    for (int i = 0; i < 20; i++) {
      try {
        Thread.sleep(millisecondsLoops);
      } catch (InterruptedException exception) {
      }

      mInfo = connManager.getNetworkInfo(service);
      if (mInfo.getState() == NetworkInfo.State.DISCONNECTED) {
        return true;
      }
    }

    return false;
  }

  /**
   * Errors, including a null context, are logged instead of thrown.
   */
  public static void wifiDisable() {
    try {
      WifiManager wifiManager = (WifiManager) mContext
              .getSystemService(Context.WIFI_SERVICE);
      wifiManager.setWifiEnabled(false);
    } catch (Exception e) {
      log.error("exception in wifiDisable: " + e
              + ", msg: " + e.getMessage());
    }
  }

  public static void wifiEnable() {
    try {
      WifiManager wifiManager = (WifiManager) mContext
              .getSystemService(Context.WIFI_SERVICE);
      wifiManager.setWifiEnabled(true);
    } catch (Exception e) {
      log.error("exception in wifiEnable: " + e
              + ", msg: " + e.getMessage());
    }
  }

  /**
   * Unlike wifiEnable and wifiDisable, this swallows failures without logging them.
   */
  public static void wifiReconnect() {
    try {
      WifiManager wifiManager = (WifiManager) mContext
              .getSystemService(Context.WIFI_SERVICE);
      wifiManager.reconnect();
    } catch (Exception e) {
    }
  }
}
