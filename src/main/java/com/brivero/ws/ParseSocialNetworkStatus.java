/*
 * Builds one SocialNetwork per network element, in document order, from its name and its paired
 * attribute read through StrUtils.parseBoolean.
 */
package com.brivero.ws;

import com.brivero.sdk.SocialNetwork;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the account's social networks: &lt;network name="facebook" paired="true"/&gt;.
 */
public class ParseSocialNetworkStatus extends ParseResponse {
    /**
     * Filled during parsing; getSocialNetworks returns this same list, so it stays empty until the
     * parse has run.
     */
    private final List<SocialNetwork> networks = new ArrayList<SocialNetwork>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("network")) {
            SocialNetwork n = new SocialNetwork();
            n.name = a.getValue("name");
            n.paired = StrUtils.parseBoolean(a.getValue("paired"));
            networks.add(n);
        }
    }

    public List<SocialNetwork> getSocialNetworks() {
        return networks;
    }
}
