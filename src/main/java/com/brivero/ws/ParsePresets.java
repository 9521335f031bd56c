/*
 * Collects the device's presets, one Preset per Preset element in document order. Element names
 * match case-sensitively, so a lowercase "preset" element is not read.
 */
package com.brivero.ws;

import com.brivero.sdk.ws.Preset;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's presets in the form setPresets posts them: &lt;Presets&gt;&lt;Preset id= name=
 * sid= lmtime=/&gt;...&lt;/Presets&gt;.
 */
public class ParsePresets extends ParseResponse {
    private final List<Preset> presets = new ArrayList<Preset>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("Preset")) {
            Preset p = new Preset();
            // The id attribute is stored as the index; a missing or non-numeric id becomes 0.
            p.index = StrUtils.safeParseInt(a.getValue("id"), 0);
            p.stationName = a.getValue("name");
            p.stationId = a.getValue("sid");
            p.lmtime = a.getValue("lmtime");
            presets.add(p);
        }
    }

    /**
     * This is the list being filled, not a copy.
     */
    public List<Preset> getPresets() {
        return presets;
    }
}
