// Stand-in for the Outbrain Android SDK (not served): one recommended page.
package com.outbrain.OBSDK.Entities;

/**
 * Holds a recommendation's text, source name and page URL; toString gives "text (source)".
 */
public class OBRecommendation {
    private final String mContent;
    private final String mSourceName;
    private final String mUrl;

    public OBRecommendation(String content, String sourceName, String url) {
        mContent = content;
        mSourceName = sourceName;
        mUrl = url;
    }

    public String getContent() {
        return mContent;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return mContent + " (" + mSourceName + ")";
    }
}
