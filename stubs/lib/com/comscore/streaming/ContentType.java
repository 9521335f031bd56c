/*
 * Stand-in for the comScore Streaming Tag SDK (not served): the content type reported with a
 * content part. Only the value the app uses.
 */
package com.comscore.streaming;

public enum ContentType {
    ShortFormOnDemand
}
