// Stand-in for the Cast Companion Library (CCL, not served): thrown by a remote operation while
// the connection to the cast device is being re-established.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
        super("The connection to the cast device is being re-established");
    }
}
