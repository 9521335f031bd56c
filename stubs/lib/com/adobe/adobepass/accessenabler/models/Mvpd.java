// Stand-in for the Adobe Pass AccessEnabler SDK (not served): a TV provider (MVPD) offered by the
// requestor's configuration. Serializable so that lists of it travel in Intents.
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class Mvpd implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String displayName;
    private final String logoUrl;
    private final String spUrl;

    public Mvpd(String id, String displayName, String logoUrl, String spUrl) {
        this.id = id;
        this.displayName = displayName;
        this.logoUrl = logoUrl;
        this.spUrl = spUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /** The sign-in page URL of this provider, the one navigateToUrl hands over when it is selected. */
    public String getSpUrl() {
        return spUrl;
    }

    @Override
    public String toString() {
        return "Mvpd{id=" + id + ", displayName=" + displayName + "}";
    }
}
