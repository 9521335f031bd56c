// Stand-in for the Cast Companion Library (CCL, not served): thrown by a remote operation while
// no cast device is connected.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
    public NoConnectionException() {
        super("No cast device is connected");
    }
}
