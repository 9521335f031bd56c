// Stand-in for the Cast Companion Library (CCL, not served): the exception for a failed cast
// operation.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class CastException extends Exception {
    public CastException(String detailMessage) {
        super(detailMessage);
    }
}
