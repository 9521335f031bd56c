package com.brivero.ws;

import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a session answer (wsv1/session/next2, peek): the track to play now and the one on deck,
 * each as its fields by element name (title, artist, album, url, tlen, format, tid, pid, ...)
 * with its impression links, and the session's status, skips left and play count:
 * <pre>
 * &lt;session status="ok" code="200" message="" seqn="3" skips="5" canskip="true"&gt;
 *   &lt;next&gt;&lt;title&gt;...&lt;/title&gt; ... &lt;imp&gt;http://...&lt;/imp&gt;&lt;/next&gt;
 *   &lt;deck&gt;...&lt;/deck&gt;
 * &lt;/session&gt;
 * </pre>
 * A failed request keeps its status in the body: status="fail" with the code and message.
 */
public class ParseNextTrackLegacy extends DefaultHandler {
    private final Map<String, String> mNextTrack = new HashMap<String, String>();
    private final Map<String, String> mDeckTrack = new HashMap<String, String>();
    private final List<String> mNextImpUrls = new ArrayList<String>();
    private final List<String> mDeckImpUrls = new ArrayList<String>();
    private final StringBuilder mText = new StringBuilder();
    private Map<String, String> mTrack;
    private List<String> mImpUrls;
    private String mStatus = "";
    private String mStatusMessage = "";
    private int mStatusCode;
    private int mSkips;
    private boolean mCanSkip;
    private int mSeqn;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        mText.setLength(0);
        if (qName.equals("session")) {
            mStatus = StrUtils.safeStr(attributes.getValue("status"));
            mStatusCode = StrUtils.safeParseInt(attributes.getValue("code"), 0);
            mStatusMessage = StrUtils.safeStr(attributes.getValue("message"));
            mSkips = StrUtils.safeParseInt(attributes.getValue("skips"), 0);
            mCanSkip = StrUtils.safeParseBoolean(attributes.getValue("canskip"), false);
            mSeqn = StrUtils.safeParseInt(attributes.getValue("seqn"), 0);
        } else if (qName.equals("next")) {
            mTrack = mNextTrack;
            mImpUrls = mNextImpUrls;
        } else if (qName.equals("deck")) {
            mTrack = mDeckTrack;
            mImpUrls = mDeckImpUrls;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("next") || qName.equals("deck")) {
            mTrack = null;
            mImpUrls = null;
        } else if (mTrack != null && qName.equals("imp")) {
            mImpUrls.add(mText.toString().trim());
        } else if (mTrack != null) {
            mTrack.put(qName, mText.toString().trim());
        }
        mText.setLength(0);
    }

    public Map<String, String> getNextTrack() {
        return mNextTrack;
    }

    public Map<String, String> getDeckTrack() {
        return mDeckTrack;
    }

    public List<String> getNextImpUrls() {
        return mNextImpUrls;
    }

    public List<String> getDeckImpUrls() {
        return mDeckImpUrls;
    }

    public String getStatus() {
        return mStatus;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public int getSkips() {
        return mSkips;
    }

    public boolean canSkip() {
        return mCanSkip;
    }

    /**
     * The number of the track now played in this session (anonymous plays are counted).
     */
    public int getSeqn() {
        return mSeqn;
    }
}
