package com.brivero.sdk;

/**
 * Whether the data asked for may come from the device's cache or must be fetched.
 */
public enum CacheState {
    CACHED,
    FETCH
}
