package com.brivero.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * One event from the radio: its id, whether the request behind it went well, a status code and
 * message telling why not, and named values (e.g. "positionMsecs" or "lengthSecs").
 */
public class BriveroEvent {
    private final int mId;
    private final boolean mOk;
    private int mStatusCode;
    private String mStatusMessage;
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public BriveroEvent(int id, boolean ok) {
        mId = id;
        mOk = ok;
    }

    public int getId() {
        return mId;
    }

    public boolean ok() {
        return mOk;
    }

    public void setStatus(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public boolean contains(String key) {
        return mValues.containsKey(key);
    }

    /**
     * The value as an int, or the default when it is missing or not a number.
     */
    public int safeGetInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /**
     * The value as text, or the default when it is missing.
     */
    public String safeGetString(String key, String defaultValue) {
        Object value = mValues.get(key);
        return value == null ? defaultValue : value.toString();
    }

    @Override
    public String toString() {
        return "BriveroEvent{id=" + mId + ", ok=" + mOk + ", status=" + mStatusCode
                + (mStatusMessage == null ? "" : " " + mStatusMessage) + ", values=" + mValues + "}";
    }
}
