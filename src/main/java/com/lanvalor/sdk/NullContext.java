/*
 * Implements Context as a lazily created singleton whose overrides do no platform work and only
 * hand back inert results. Nearly every override first logs the warning "Context not properly
 * initialized for SDK" through YMLogger, which prints only when the log level is Warn or higher;
 * checkSelfPermission and getSystemServiceName return without logging. Object-returning methods
 * mostly return null, array-returning ones return an empty array, boolean ones return false, and
 * three string getters return a fixed marker text. Void methods only log. Code holding this object
 * as its Context keeps running instead of failing at the call, but it must cope with null results.
 * The only state kept is the one shared instance.
 */
package com.lanvalor.sdk;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends the abstract Context directly instead of wrapping another context, so every abstract
 * method of Context must have an override here; building against a platform level that adds
 * abstract methods would need matching overrides before this class compiles.
 */
public class NullContext extends Context {
    /**
     * Shared instance; it stays null until the first getInstance call creates it.
     */
    private static NullContext instance;
    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private NullContext(){
    }

    /**
     * Returns the one shared object, creating it on the first call; later calls return that same
     * object, so a reference comparison with getInstance() tells whether a given Context is this
     * one.
     */
    public static NullContext getInstance(){
        // Nothing is allocated until some code first asks for this context.
        if (instance==null){
            instance = new NullContext();
        }
        return instance;
    }

    /**
     * Returns false, the value Context uses to report that binding did not happen; conn is not
     * stored anywhere, so none of its callbacks will be invoked.
     */
    @Override
    public boolean bindService(Intent service, @NonNull ServiceConnection conn, int flags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * Checks on a named permission answer PERMISSION_DENIED, so a caller that tests for
     * PERMISSION_GRANTED takes its no-permission branch.
     */
    @Override
    public int checkCallingOrSelfPermission(@NonNull String permission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int checkCallingPermission(@NonNull String permission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int checkPermission(@NonNull String permission, int pid, int uid) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_DENIED;
    }

    @TargetApi(23)
    @Override
    public int checkSelfPermission(@NonNull String permission) {
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Context declares IOException here, but this body only logs and never throws.
     */
    @Deprecated
    @Override
    public void clearWallpaper() throws IOException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Returns null rather than a derived Context, so a chained call such as
     * createConfigurationContext(cfg).getResources() throws NullPointerException in the caller.
     */
    @Override
    public Context createConfigurationContext(@NonNull Configuration overrideConfiguration) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public Context createDisplayContext(@NonNull Display display) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Does not throw NameNotFoundException despite the declaration; every package name yields
     * null.
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * An empty array rather than null lets callers loop over the result without a null check;
     * fileList and the array-valued directory getters below follow the same rule.
     */
    @Override
    public String[] databaseList() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new String[0];
    }

    /**
     * false reports that no database was deleted, because this context has no storage.
     */
    @Override
    public boolean deleteDatabase(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * false reports that no file was deleted.
     */
    @Override
    public boolean deleteFile(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * The enforce methods here throw nothing; each logs and returns normally to the caller.
     */
    @Override
    public void enforceCallingOrSelfPermission(@NonNull String permission, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingPermission(@NonNull String permission, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforcePermission(@NonNull String permission, int pid, int uid, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public String[] fileList() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new String[0];
    }

    /**
     * Returns null rather than this object, so code that calls getApplicationContext() on this
     * context gets null and not the singleton.
     */
    @Override
    public Context getApplicationContext() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * No ApplicationInfo exists, so reading a field such as ApplicationInfo.flags from the result
     * throws NullPointerException in the caller.
     */
    @Override
    public ApplicationInfo getApplicationInfo() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public AssetManager getAssets() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The file and directory getters return null; by java.io.File rules, new File(getCacheDir(),
     * name) treats a null parent as absent and resolves name as a relative path.
     */
    @Override
    public File getCacheDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * A null ClassLoader means callers cannot load classes or resources through this context.
     */
    @Override
    public ClassLoader getClassLoader() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getCodeCacheDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Without a ContentResolver, queries and provider calls made through this context cannot run.
     */
    @Override
    public ContentResolver getContentResolver() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getDatabasePath(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getDir(String name, int mode) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Nullable
    @Override
    public File getExternalCacheDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Empty array, matching the rule used by databaseList.
     */
    @Override
    public File[] getExternalCacheDirs() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Nullable
    @Override
    public File getExternalFilesDir(String type) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Override
    public File[] getExternalMediaDirs() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    @Override
    public File getFileStreamPath(String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getFilesDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * No Looper is available; passing this null to new Handler(Looper) throws in the caller.
     */
    @Override
    public Looper getMainLooper() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getNoBackupFilesDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File getObbDir() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public File[] getObbDirs() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return new File[0];
    }

    /**
     * This path getter, getPackageName and getPackageResourcePath return the fixed text
     * "NullContext - Invalid" instead of null, so string operations on the result do not throw and
     * the value is easy to spot in logs.
     */
    @Override
    public String getPackageCodePath() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    /**
     * Returns null, so package queries such as getPackageInfo cannot be made through this context.
     */
    @Override
    public PackageManager getPackageManager() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public String getPackageName() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    @Override
    public String getPackageResourcePath() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return "NullContext - Invalid";
    }

    /**
     * Returns null, so resource lookups through this context throw NullPointerException in the
     * caller.
     */
    @Override
    public Resources getResources() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null; callers need a null check before calling getString or edit on the result.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * No system services are reachable; every service name gives null.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null for every class.
     */
    @TargetApi(23)
    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return null;
    }

    /**
     * No theme exists, and setTheme below does not create one.
     */
    @Override
    public Resources.Theme getTheme() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Deprecated
    @Override
    public Drawable getWallpaper() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The desired minimum wallpaper height and width are both reported as 0.
     */
    @Deprecated
    @Override
    public int getWallpaperDesiredMinimumHeight() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return 0;
    }

    @Deprecated
    @Override
    public int getWallpaperDesiredMinimumWidth() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return 0;
    }

    /**
     * Only logs; no URI grant is recorded, and revokeUriPermission below likewise has nothing to
     * undo.
     */
    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Returns null without throwing FileNotFoundException, so a caller's catch block for that
     * exception is not reached and the null stream must be checked before reading.
     */
    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Returns null without throwing, so the caller must check the stream before writing.
     */
    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Both openOrCreateDatabase overloads return null, so no database is created or opened.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Deprecated
    @Override
    public Drawable peekWallpaper() {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * The receiver is not registered, so its onReceive is not invoked; the null result is also
     * what Context returns when no sticky broadcast matches the filter.
     */
    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * Same as the two-argument overload; broadcastPermission and scheduler are ignored.
     */
    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    @Deprecated
    @Override
    public void removeStickyBroadcast(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Deprecated
    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The broadcast methods drop the intent after logging, so no receiver sees it.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The ordered broadcast methods also do not call back resultReceiver, so the initialCode,
     * initialData and initialExtras passed in never come back to the caller.
     */
    @Override
    public void sendOrderedBroadcast(@NonNull Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Deprecated
    @Override
    public void sendStickyBroadcast(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Deprecated
    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The sticky variants leave nothing behind for later registerReceiver calls to return.
     */
    @Deprecated
    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Deprecated
    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Only logs; getTheme still returns null afterwards.
     */
    @Override
    public void setTheme(int resid) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Deprecated
    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Deprecated
    @Override
    public void setWallpaper(InputStream data) throws IOException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * The startActivities and startActivity overloads launch nothing and give no error to the
     * caller.
     */
    @Override
    public void startActivities(Intent[] intents) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivity(Intent intent) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * false reports that instrumentation did not start.
     */
    @Override
    public boolean startInstrumentation(@NonNull ComponentName className, String profileFile, Bundle arguments) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    /**
     * Declared to throw SendIntentException, but both overloads only log.
     */
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * null is the value Context returns when no matching service exists, so callers treat the
     * service as absent.
     */
    @Nullable
    @Override
    public ComponentName startService(Intent service) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return null;
    }

    /**
     * false reports that no running service was stopped.
     */
    @Override
    public boolean stopService(Intent name) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
        return false;
    }

    @Override
    public void unbindService(@NonNull ServiceConnection conn) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }

    /**
     * Only logs; no exception is thrown for a receiver that was never registered, which is
     * consistent with registerReceiver storing nothing.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        YMLogger.w("NullContext", "Context not properly initialized for SDK");
    }
}
