// Stand-in for the Adobe Pass AccessEnabler SDK (not served): keeps the device id and the
// authentication of this device in the app's SharedPreferences.
package com.adobe.adobepass.accessenabler.storage;

import android.content.Context;
import android.content.SharedPreferences;
import com.adobe.adobepass.accessenabler.models.AuthenticationToken;
import java.util.UUID;

public class StorageManager {
    private static final String FILE = "adobepass_accessenabler";
    private static final String DEVICE_ID = "deviceId";
    private static final String USER_ID = "authnUserId";
    private static final String MVPD_ID = "authnMvpdId";
    private static final String EXPIRES = "authnExpires";

    private final SharedPreferences preferences;

    public StorageManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** A random id made on first use and kept, so the device stays the same across launches. */
    public synchronized String getDeviceId() {
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The stored authentication; with onlyValid an expired one counts as none.
     */
    public synchronized AuthenticationToken getAuthenticationToken(boolean onlyValid) {
        String mvpdId = preferences.getString(MVPD_ID, null);
        if (mvpdId == null) {
            return null;
        }
        AuthenticationToken token = new AuthenticationToken(preferences.getString(USER_ID, null), mvpdId,
                preferences.getLong(EXPIRES, 0L));
        return onlyValid && !token.isValid() ? null : token;
    }

    public synchronized void setAuthenticationToken(AuthenticationToken token) {
        preferences.edit().putString(USER_ID, token.getUserId()).putString(MVPD_ID, token.getMvpdId())
                .putLong(EXPIRES, token.getExpires()).apply();
    }

    public synchronized void clearAuthenticationToken() {
        preferences.edit().remove(USER_ID).remove(MVPD_ID).remove(EXPIRES).apply();
    }

    /** The MVPD of the stored, unexpired authentication, or null. */
    public String getCurrentMvpdId() {
        AuthenticationToken token = getAuthenticationToken(true);
        return token != null ? token.getMvpdId() : null;
    }
}
