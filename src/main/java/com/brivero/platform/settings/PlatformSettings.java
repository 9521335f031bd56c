/*
 * Settings are read and written under sLock, and each setter commits its single change at once.
 * The constructor uses double-checked locking on the volatile preferences field, so only the first
 * construction in a process opens the file and runs the migration; later instances share it.
 * Migration imports the plain properties file first, then the encrypted file, whose key depends on
 * an accountId the first step may have just imported. A flag saved after each step stops the step
 * from running again. reset wipes everything except the identity, credential and key entries.
 */
package com.brivero.platform.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.encryption.PlatformEncryption;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Wraps the single process-wide "brivero.preferences" file. Booleans and numbers are all stored as
 * strings. The first construction moves settings over from the legacy plain and encrypted files.
 */
public class PlatformSettings {
    /**
     * Stored as the string "true" or "false"; a missing entry reads as "true", so a new
     * preferences file triggers the plain-file import.
     */
    private static final String CHECK_LEGACY_SETTINGS = "_check_legacy_settings";
    /**
     * Stays true until the encrypted import finishes without throwing.
     */
    private static final String CHECK_LEGACY_KEYS = "_check_legacy_keys";
    /**
     * Volatile so the unlocked null check in the constructor sees a fully assigned reference.
     */
    private static volatile SharedPreferences sSharedPreferences;
    /**
     * Non-null only while the first constructor is migrating; isInitializingThread compares
     * against it.
     */
    private static Thread sInitializingThread;
    
    protected static Log log = LogFactory.getLog(PlatformSettings.class);
    /**
     * Flags checked before this class's log calls; mungeKey tests LOGGING_INFO and LOGGING_WARN.
     */
    protected static boolean LOGGING_DEBUG = true;
    protected static boolean LOGGING_INFO = true;
    protected static boolean LOGGING_WARN = true;
    protected static boolean LOGGING_ERROR = true;
    protected static boolean LOGGING_SECRET = true;
    protected static boolean LOGGING_VERBOSE = true;
    
    public PlatformSettings() {
        if(sSharedPreferences == null) {
            synchronized (sLock) {
                // Re-checked under the lock so two threads racing past the outer check open and
                // migrate only once.
                if(sSharedPreferences == null) {
                    sSharedPreferences = PlatformApp.getApplicationContext().getSharedPreferences("brivero.preferences", Context.MODE_PRIVATE);
                    
                    // Set before any setting is read, so log calls made during the migration see
                    // this thread as initializing.
                    sInitializingThread = Thread.currentThread();
                    
                    boolean check_legacy_settings = StrUtils.safeParseBoolean(sSharedPreferences.getString(CHECK_LEGACY_SETTINGS, "true"), true);
                    boolean check_legacy_keys = StrUtils.safeParseBoolean(sSharedPreferences.getString(CHECK_LEGACY_KEYS, "true"), true);
                    
                    // Any throwable is printed and swallowed. A failure in the plain import skips
                    // saving its flag, so the import is retried in the next process.
                    try {
                        // UPGRADE CODE TO HANDLE moving from .properties to .preferences
                        if(check_legacy_settings) {
                            // If the main file is missing, a copy with ".bak" appended is tried
                            // instead.
                            String filename = Global.getSettingsFile();
                            if(!FileUtils.safeExists(filename)) {
                                filename = filename + ".bak";
                            }
                            
                            if(FileUtils.safeExists(filename)) {
                                Properties settings = new Properties();
                                FileInputStream in = new FileInputStream(filename);
                                try {
                                    settings.load(in);
                                }
                                finally {
                                    in.close();
                                }
                                // Keys that are not strings are skipped; each value is copied as a
                                // string and committed one by one.
                                for(Enumeration<Object> i = settings.keys(); i.hasMoreElements(); ) {
                                    Object key = i.nextElement();
                                    if(key instanceof String) {
                                        setString((String)key, (String)settings.get(key));
                                    }
                                }
                                
                                // Deleted after import so a rerun finds nothing to import.
                                FileUtils.safeDelete(filename);
                            }
                        }
                        // Cleared here, so on later runs the encrypted import runs only while the
                        // key flag is still set and hasKeys is false.
                        setBoolean(CHECK_LEGACY_SETTINGS, false);
                        if(check_legacy_settings || (check_legacy_keys && !hasKeys())) {
                            String filename = Global.getSecureSettingsFile();
                            if(!FileUtils.safeExists(filename)) {
                                // try an old encrypted settings file if one exists
                                filename = filename + ".bak";
                            }
                            

                            // Decrypt the old settings
                            if(FileUtils.safeExists(filename)) {
                                byte[] bytes = FileUtils.bytesFromFile(filename);
                                PlatformEncryption encryption = new PlatformEncryption();
                                byte[] decrypted;
                                // Read after the plain import, so an accountId that came from the
                                // properties file is used in the key.
                                String account_id = getString("accountId", "");
                                synchronized (encryption) {
                                    encryption.symmetric_init(mungeKey("<LEGACY_SETTINGS_KEY>", account_id), false);
                                    decrypted = encryption.symmetric_decrypt(bytes, false);                        
                                }
                                
                                // Decrypted text is split into lines; each is cut at its first
                                // '=', so "a=b=c" stores key "a" with value "b=c". Lines with no
                                // '=' or starting with '=' are skipped.
                                StringTokenizer settings = new StringTokenizer(new String(decrypted), "\n");
    
                                while(settings.hasMoreTokens()) {
                                    String line = settings.nextToken();
                                    int delim = line.indexOf('=');
                                    if(delim > 0) {
                                        setString(line.substring(0, delim), line.substring(delim + 1));
                                    }
                                }
                                
                                FileUtils.safeDelete(filename);                    
                            }
                            // Reached only if decryption and import did not throw, so a failure
                            // leaves the encrypted import to be retried.
                            setBoolean(CHECK_LEGACY_KEYS, false);
                        }
                    }
                    catch(Throwable t) {
                        t.printStackTrace();
                    }
                    
                    sInitializingThread = null;
                }
            }
        }
    }
    
    /**
     * True only when all four RSA entries are non-empty; an absent entry reads as "".
     */
    private boolean hasKeys() {
        return !(StrUtils.safeEmpty(getString("client_rsa_pub_mod", "")) ||        
                StrUtils.safeEmpty(getString("client_rsa_pub_exp", "")) ||
                StrUtils.safeEmpty(getString("client_rsa_pri_mod", "")) ||
                StrUtils.safeEmpty(getString("client_rsa_pri_exp", "")));
    }
    
    /**
     * @return True if the calling thread is the thread used to
     * construct PlatformSettings objects.  False otherwise.
     */
    public static boolean isInitializingThread() {
        return sInitializingThread == Thread.currentThread();
    }
    
    /**
     * Builds a 16-byte key from a user key, a device value and the account id. The device value is
     * the Android ID, or a fixed code when the marker file exists. The method returns null if any
     * input is empty or the account id has at most one character.
     */
    private static byte[] mungeKey(String userKey, String accountId) throws Exception {
        String systemFilePath = PathUtils.add(Global.getBriveroDir(), "system.42");
        String keyVal = PlatformApp.getAndroidId();
        if (FileUtils.safeExists(systemFilePath)) {
            if(LOGGING_INFO) log.info("using alternate code.");
            keyVal = "<ALTERNATE_KEY_CODE>";
        }
        else {
            if(LOGGING_INFO) log.info("system.42 code does not exist.");
        }
        
        if(StrUtils.safeEmpty(userKey) || StrUtils.safeEmpty(keyVal) || StrUtils.safeEmpty(accountId) || accountId.length() <= 1) {
            if(LOGGING_WARN) log.warn("invalid account id: " + accountId + ", " + StrUtils.safeStr(userKey).length());
            return null;
        }
        

        //We need a 16 byte key
        int LENGTH = 16;
        byte[] generated_key = new byte[LENGTH];
        
        byte[] userKeyBytes = userKey.getBytes();
        byte[] keyValBytes = keyVal.getBytes();
        byte[] accountIdBytes = accountId.getBytes();        
        
        // Each byte starts as its index and is replaced by the user key byte when one exists, then
        // XORed with the device byte and the account byte when present. Example: at index 12, with
        // no user key byte, device byte 0x41 and no account byte, the result is 12 ^ 0x41 = 0x4D.
        for(int i = 0; i < LENGTH; i++) {
            generated_key[i] = (byte)(i & 0xFF);
            
            if(i < userKeyBytes.length) {
                generated_key[i] = (byte)(userKeyBytes[i] & 0xFF);
            }
            if(i < keyValBytes.length)
                generated_key[i] = (byte)((generated_key[i] ^ keyValBytes[i]) & 0xFF);
            
            if(i < accountIdBytes.length)
                generated_key[i] = (byte)((generated_key[i] ^ accountIdBytes[i]) & 0xFF);
        }
        
        return generated_key;
    }
    
    /**
     * Returns the default on any exception, such as a ClassCastException when the stored value is
     * not a string.
     */
    private String safeGetString(String key, String defaultValue) {
        try {
            return sSharedPreferences.getString(key, defaultValue);
        }
        catch(Exception e) {
        }
        return defaultValue;
    }
    
    
    /***************** PUBLIC STUFF TO USE BELOW *********************/
    private static final Object sLock = new Object();
    
    public void commit() {
        synchronized (sLock) {
            // Commits an edit with no changes; the setters already commit each change themselves.
            sSharedPreferences.edit().commit();
        }
    }
    
    public Map<String, String> getAll() {
        synchronized (sLock) {
            // The raw cast does not convert anything, so entries stored as non-strings keep their
            // real types inside the returned map.
            return (Map)sSharedPreferences.getAll();
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (sLock) {
            // The default is passed as its string form, so a missing key parses back to the
            // default.
            return StrUtils.safeParseBoolean(sSharedPreferences.getString(key, String.valueOf(defaultValue)), defaultValue);
        }
    }

    public int getInteger(String key, int defaultValue) {
        synchronized (sLock) {
            try {
                // Values written by setInteger are strings. If the entry was stored as an int,
                // getString throws ClassCastException and getInt reads it instead.
                return Integer.parseInt(sSharedPreferences.getString(key, String.valueOf(defaultValue)));
            }
            catch (ClassCastException e) {
            }
            return sSharedPreferences.getInt(key, defaultValue);
        }
    }

    public long getLong(String key, long defaultValue) {
        synchronized (sLock) {
            // A missing key returns String.valueOf(defaultValue), which parses back to
            // defaultValue.
            return Long.parseLong(sSharedPreferences.getString(key, String.valueOf(defaultValue)));
        }
    }

    public String getString(String key, String defaultValue) {
        synchronized (sLock) {
            return sSharedPreferences.getString(key, defaultValue);
        }
    }
    
    public void remove(String key) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            editor.remove(key);
            // Written at once with commit, like the other setters, rather than queued.
            editor.commit();
        }
      }

    /**
     * Everything is cleared except the listed entries. Preserved entries that were absent come
     * back as "", and an absent legacy flag comes back as "true", so the next first construction
     * imports again.
     */
    public void reset() {
        synchronized (sLock) {
            String detected_territory_id = sSharedPreferences.getString("detected_territory_id", "");
            String in_app_messaging_id = sSharedPreferences.getString("in_app_messaging_id", "");
            String username = sSharedPreferences.getString("username", "");
            String password = sSharedPreferences.getString("password", "");
            String accountId = sSharedPreferences.getString("accountId", "");
            String check_legacy_settings = sSharedPreferences.getString(CHECK_LEGACY_SETTINGS, "true");
            
            // Read with safeGetString, so a non-string theme value does not stop the reset; it is
            // dropped, because only a non-empty theme is written back.
            String theme = safeGetString("theme", "");
            
            String server_aes_key = sSharedPreferences.getString("server_aes_key", "");
            String client_rsa_pub_mod = sSharedPreferences.getString("client_rsa_pub_mod", "");
            String client_rsa_pub_exp = sSharedPreferences.getString("client_rsa_pub_exp", "");
            String client_rsa_pri_mod = sSharedPreferences.getString("client_rsa_pri_mod", "");
            String client_rsa_pri_exp = sSharedPreferences.getString("client_rsa_pri_exp", "");
    
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            // The clear and the puts are applied together by the single commit below.
            editor.clear();
            
            editor.putString("detected_territory_id", detected_territory_id);
            editor.putString("in_app_messaging_id", in_app_messaging_id);
            editor.putString("username", username);
            editor.putString("password", password);
            editor.putString("accountId", accountId);
            editor.putString(CHECK_LEGACY_SETTINGS, check_legacy_settings);
            
            if(!StrUtils.safeEmpty(theme)) {
                editor.putString("theme", theme);
            }
            
            editor.putString("server_aes_key", server_aes_key);
            editor.putString("client_rsa_pub_mod", client_rsa_pub_mod);
            editor.putString("client_rsa_pub_exp", client_rsa_pub_exp);
            editor.putString("client_rsa_pri_mod", client_rsa_pri_mod);
            editor.putString("client_rsa_pri_exp", client_rsa_pri_exp);
            
            editor.commit();
        }
    }
    
    public void setBoolean(String key, boolean value) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            // Stored as "true" or "false" text, matching what getBoolean and the constructor
            // parse.
            editor.putString(key, String.valueOf(value));
            editor.commit();
        }
    }

    public void setInteger(String key, int value) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            // Stored as text, which getInteger tries first before falling back to getInt.
            editor.putString(key, String.valueOf(value));
            editor.commit();
        }
    }

    public void setLong(String key, long value) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            // Stored as text; getLong parses it with Long.parseLong.
            editor.putString(key, String.valueOf(value));
            editor.commit();
        }
    }

    public void setString(String key, String value) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            // A single-key edit committed at once; the constructor's migration calls this for
            // every imported entry.
            editor.putString(key, value);
            editor.commit();
        }
    }  
}
