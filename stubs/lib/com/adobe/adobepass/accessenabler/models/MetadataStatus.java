// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the answer to getMetadata. A simple
// result (such as an expiry date) is its text form; user metadata is in userMetadataResult.
package com.adobe.adobepass.accessenabler.models;

public class MetadataStatus {
    private final String simpleResult;
    private final Object userMetadataResult;

    private MetadataStatus(String simpleResult, Object userMetadataResult) {
        this.simpleResult = simpleResult;
        this.userMetadataResult = userMetadataResult;
    }

    public static MetadataStatus simple(String result) {
        return new MetadataStatus(result, null);
    }

    public static MetadataStatus userMetadata(Object result) {
        return new MetadataStatus(null, result);
    }

    public Object getUserMetadataResult() {
        return userMetadataResult;
    }

    @Override
    public String toString() {
        return simpleResult != null ? simpleResult : String.valueOf(userMetadataResult);
    }
}
