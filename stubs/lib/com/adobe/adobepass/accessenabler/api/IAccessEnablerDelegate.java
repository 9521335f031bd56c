// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the callbacks through which the
// AccessEnabler answers; they arrive on the main thread.
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import java.util.ArrayList;

public interface IAccessEnablerDelegate {
    /** status: {@link AccessEnabler#ACCESS_ENABLER_STATUS_SUCCESS} or {@link AccessEnabler#ACCESS_ENABLER_STATUS_ERROR}. */
    void setRequestorComplete(int status);

    /** status 1 signed in (errorCode null), 0 not signed in with the reason in errorCode. */
    void setAuthenticationStatus(int status, String errorCode);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    void selectedProvider(Mvpd mvpd);

    void displayProviderDialog(ArrayList<Mvpd> mvpds);

    void navigateToUrl(String url);

    void sendTrackingData(Event event, ArrayList<String> data);

    void setMetadataStatus(MetadataKey key, MetadataStatus status);

    void preauthorizedResources(ArrayList<String> resources);
}
