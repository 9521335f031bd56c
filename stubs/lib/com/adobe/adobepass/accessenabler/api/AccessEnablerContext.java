// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the state behind an AccessEnabler,
// the configured requestor and the storage of this device's authentication.
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.Requestor;
import com.adobe.adobepass.accessenabler.storage.StorageManager;

public class AccessEnablerContext {
    private final StorageManager storageManager;
    private volatile Requestor requestor;

    AccessEnablerContext(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /** Null until setRequestor has completed successfully. */
    public Requestor getRequestor() {
        return requestor;
    }

    void setRequestor(Requestor requestor) {
        this.requestor = requestor;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }
}
