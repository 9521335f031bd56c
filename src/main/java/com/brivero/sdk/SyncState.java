package com.brivero.sdk;

/**
 * Where the sync of the offline cache stands.
 */
public enum SyncState {
    IDLE,
    SYNCING
}
