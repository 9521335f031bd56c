package com.lanvalor.sdk;

/**
 * Why an ad could not be shown.
 */
public class YMException extends Exception {
    public YMException(String message) {
        super(message);
    }
}
