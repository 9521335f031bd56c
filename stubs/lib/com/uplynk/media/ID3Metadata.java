// Stand-in for the Uplynk player SDK (not served): one ID3 tag (key and value) found in the
// stream.
package com.uplynk.media;

public class ID3Metadata {
    private final String key;
    private final String value;

    public ID3Metadata(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
