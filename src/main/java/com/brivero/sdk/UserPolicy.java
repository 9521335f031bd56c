package com.brivero.sdk;

/**
 * What the account's tier allows: skips an hour and whether tracks can be played on demand.
 */
public class UserPolicy {
    public int skipsPerHour;
    public boolean onDemand;
}
