/*
 * Stand-in for the radio SDK's native player library (CRadio), which is not served: a device part
 * that is not rebuilt here. This device has no native player, so it holds no certificate: it
 * accepts none, has no device id and answers no registration challenge. Offline play, which needs
 * them, stays closed.
 */
package com.brivero.mobile.radio;

public class CRadio {
    private static final CRadio sInstance = new CRadio();

    public static CRadio getInstance() {
        return sInstance;
    }

    /**
     * Refuses the certificate: there is no native key store here.
     */
    public boolean setNonPrivateCertificate(String certificate) {
        return false;
    }

    public String getDeviceID() {
        return "";
    }

    /**
     * No answer to the server's challenge: without a certificate there is nothing to sign with.
     */
    public String getChallengeResponse(String id, String data) {
        return "";
    }
}
