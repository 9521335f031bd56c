// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the requestor (the app's brand) as
// configured by the sign-in service, with the providers it offers.
package com.adobe.adobepass.accessenabler.models;

import java.util.ArrayList;
import java.util.List;

public class Requestor {
    private final String id;
    private final List<Mvpd> mvpds;

    public Requestor(String id, List<Mvpd> mvpds) {
        this.id = id;
        this.mvpds = new ArrayList<>(mvpds);
    }

    public String getId() {
        return id;
    }

    public List<Mvpd> getMvpds() {
        return mvpds;
    }

    /** The provider with this id, or null when the requestor does not offer it. */
    public Mvpd findMvpd(String mvpdId) {
        for (Mvpd mvpd : mvpds) {
            if (mvpd.getId().equals(mvpdId)) {
                return mvpd;
            }
        }
        return null;
    }
}
