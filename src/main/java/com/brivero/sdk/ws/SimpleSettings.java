/*
 * Holds the player settings the server sends as plain public fields with no logic of their own;
 * each field keeps its Java default (false, 0 or null) until the code reading the reply sets it.
 */
package com.brivero.sdk.ws;

/**
 * The player settings the server gives the device: offers, versions and help links.
 */
public class SimpleSettings {
    public boolean changed;
    public String lmtime;
    public boolean ringtoneAvailable;
    public String ringtoneUrl;
    public boolean downloadAvailable;
    public String downloadUrl;
    public String dataLookupUrl;
    public boolean anonymousLoginAvailable;
    /**
     * These ints, like mHelpStationProgId, read 0 both when they were set to 0 and when they were
     * never set.
     */
    public int ayslBasic;
    public int ayslPlus;
    public int ayslPremium;
    public boolean mediaHubAvailable;
    public String mediaHubUrl;
    public String urlLatest;
    public String urlMandatory;
    public String versionLatest;
    public String versionMandatory;
    public String provisionMethod;
    public String upgradeUrl;
    public String mHelpVideoUrl;
    public int mHelpStationProgId;
}
