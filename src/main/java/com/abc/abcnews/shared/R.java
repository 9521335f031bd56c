package com.abc.abcnews.shared;

/**
 * Stores the resources used by the ABC News Shared Class library.
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f070099;
    }
}
