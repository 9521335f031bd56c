package com.brivero.mobile.util.encoding;

import android.util.Base64;

/**
 * Base64 as the web services use it (the account id in cookie A).
 */
public class B64 {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Decodes to text; with quiet true, text that is not Base64 gives null instead of an exception.
     */
    public static String decode(String text, boolean quiet) {
        try {
            return new String(decode(text), "UTF-8");
        } catch (Exception e) {
            if (quiet) {
                return null;
            }
            throw new IllegalArgumentException(e);
        }
    }
}
