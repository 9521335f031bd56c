package com.brivero.ws;

import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the web-service token answer of wsv1/auth/wstoken2 (or the sideload host's
 * wsv1/auth/sdplayer/wstoken, which answers in the same form):
 * <pre>
 * &lt;wstoken status="ok" code="200"&gt;
 *   &lt;token&gt;...&lt;/token&gt; &lt;accountid&gt;...&lt;/accountid&gt; &lt;tier&gt;0&lt;/tier&gt;
 *   &lt;explicit&gt;false&lt;/explicit&gt; &lt;username&gt;...&lt;/username&gt; &lt;servertime&gt;...&lt;/servertime&gt;
 * &lt;/wstoken&gt;
 * </pre>
 * The root's code is the answer's own status (401 token refused, 409 key revoked, 412 clock skew).
 */
public class ParseWSToken extends DefaultHandler {
    private final Map<String, String> mValues = new HashMap<String, String>();
    private final StringBuilder mText = new StringBuilder();
    private int mStatusCode = 200;

    /**
     * @param sideload whether the answer comes from the sideload host; it answers in the same form
     */
    public ParseWSToken(boolean sideload) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        mText.setLength(0);
        if (qName.equals("wstoken")) {
            mStatusCode = StrUtils.safeParseInt(attributes.getValue("code"), mStatusCode);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        mValues.put(qName, mText.toString().trim());
        mText.setLength(0);
    }

    public String getWSToken() {
        return mValues.get("token");
    }

    public String getAccountID() {
        return mValues.get("accountid");
    }

    public int getTier() {
        return StrUtils.safeParseInt(mValues.get("tier"), 0);
    }

    public boolean getExplicit() {
        return StrUtils.safeParseBoolean(mValues.get("explicit"), false);
    }

    public String getUsername() {
        return mValues.get("username");
    }

    public long getServerTime() {
        String time = mValues.get("servertime");
        try {
            return time == null ? 0L : Long.parseLong(time);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
