package com.brivero.mobile.syncer;

/**
 * Syncs the offline cache with the account.
 */
public class Syncer {

    /**
     * One sync request.
     */
    public static class Sync {
    }
}
