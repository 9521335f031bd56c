package com.brivero.ws;

import com.brivero.sdk.ws.SimpleSettings;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

/**
 * Reads the player settings: &lt;settings lmtime=&gt; with one &lt;setting name= value=/&gt; for each
 * field of SimpleSettings (by its name). The result counts as changed.
 */
public class ParseSettings extends ParseResponse {
    private final SimpleSettings settings = new SimpleSettings();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("settings")) {
            settings.lmtime = a.getValue("lmtime");
            settings.changed = true;
        } else if (qName.equals("setting")) {
            set(a.getValue("name"), a.getValue("value"));
        }
    }

    private void set(String name, String value) {
        try {
            java.lang.reflect.Field f = SimpleSettings.class.getField(name);
            if (f.getType() == boolean.class) {
                f.setBoolean(settings, StrUtils.parseBoolean(value));
            } else if (f.getType() == int.class) {
                f.setInt(settings, StrUtils.safeParseInt(value, 0));
            } else {
                f.set(settings, value);
            }
        } catch (Exception e) {
            // a setting this player does not have
        }
    }

    public SimpleSettings getServerSettings() {
        return settings;
    }

    public String getLmtime() {
        return settings.lmtime;
    }
}
