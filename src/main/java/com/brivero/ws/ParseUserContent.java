/*
 * Fills one UserContent: a policy element sets the skips-per-hour count and the on-demand flag,
 * and each station element appends a Station with its id, name and type, in document order.
 */
package com.brivero.ws;

import com.brivero.sdk.UserContent;
import com.brivero.sdk.playable.Station;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

/**
 * Reads the account's content: &lt;policy skips= ondemand=/&gt; (what its tier allows) and its
 * &lt;station id= name= type=/&gt;.
 */
public class ParseUserContent extends ParseResponse {
    /**
     * Created with the handler, so getUserContent always returns this object, left empty if
     * nothing matched.
     */
    private final UserContent content = new UserContent();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("policy")) {
            // A repeated policy element overwrites both values; skips is parsed with 0 as the
            // default argument.
            content.mUserPolicy.skipsPerHour = StrUtils.safeParseInt(a.getValue("skips"), 0);
            content.mUserPolicy.onDemand = StrUtils.parseBoolean(a.getValue("ondemand"));
        } else if (qName.equals("station")) {
            Station s = new Station();
            s.setId(a.getValue("id"));
            s.setName(a.getValue("name"));
            s.type = a.getValue("type");
            content.mStations.add(s);
        }
    }

    public UserContent getUserContent() {
        return content;
    }
}
