// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the stored authentication of this
// device, as the sign-in service reported it.
package com.adobe.adobepass.accessenabler.models;

public class AuthenticationToken {
    private final String userId;
    private final String mvpdId;
    private final long expires;

    public AuthenticationToken(String userId, String mvpdId, long expires) {
        this.userId = userId;
        this.mvpdId = mvpdId;
        this.expires = expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getMvpdId() {
        return mvpdId;
    }

    /** Epoch milliseconds. */
    public long getExpires() {
        return expires;
    }

    public boolean isValid() {
        return System.currentTimeMillis() < expires;
    }
}
