/*
 * Holds a custom dimension's key, id and segment id as read by Gson, which maps only the fields
 * marked @Expose to the JSON names given. Besides the typed getters and setters, a by-name set and
 * get pair is offered. That pair goes through declaredProperty and declaredPropertyOrNotFound,
 * which match the three names and delegate to the typed accessors.
 */
package com.optimizely.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptimizelyCustomDimension {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("segmentId")
    @Expose
    private String segmentId;

    /**
     * 
     * @return
     *     The key
     */
    public String getKey() {
        return key;
    }

    /**
     * 
     * @param key
     *     The key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 
     * @param name
     *     The property name
     * @param value
     *     The property value
     */
    public void set(String name, Object value) {
        // declaredProperty returns false only for a name other than key, id or segmentId; a known
        // name with a non-String value already throws inside it, so this throw covers unknown
        // names.
        if (declaredProperty(name, value) == false) {
            throw new IllegalArgumentException("property \""+name+"\" is not defined");
        }
    }

    /**
     * 
     * @param name
     *     The property name
     */
    public <T> T get(String name) {
        // The sentinel lets a known property whose value is null come back as null, while an
        // unknown name still throws below.
        Object result = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
        if (NOT_FOUND_VALUE!= result) {
            // The cast to T is unchecked under erasure, so a caller asking for the wrong type gets
            // a ClassCastException where the result is used, not here.
            return ((T) result);
        }
        throw new IllegalArgumentException("property \""+name+"\" is not defined");
    }

    protected boolean declaredProperty(String name, Object value) {
        if ("key".equals(name)) {
            if (value instanceof String) {
                setKey(((String) value));
                return true;
            } else {
                throw new IllegalArgumentException((("property \"key\" is of type \"String\", but got "+value.getClass().toString())));
            }
        } else {
            if ("id".equals(name)) {
                if (value instanceof String) {
                    setId(((String) value));
                    return true;
                } else {
                    throw new IllegalArgumentException((("property \"id\" is of type \"String\", but got "+value.getClass().toString())));
                }
            } else {
                if ("segmentId".equals(name)) {
                    if (value instanceof String) {
                        setSegmentId(((String) value));
                        return true;
                    } else {
                        throw new IllegalArgumentException((("property \"segmentId\" is of type \"String\", but got "+value.getClass().toString())));
                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * A private Object compared by identity, so no value a getter returns can ever be mistaken for
     * it.
     */
    protected static final Object NOT_FOUND_VALUE = new Object();

    protected Object declaredPropertyOrNotFound(String name, Object notFoundValue) {
        if ("key".equals(name)) {
            return getKey();
        } else {
            if ("id".equals(name)) {
                return getId();
            } else {
                if ("segmentId".equals(name)) {
                    return getSegmentId();
                } else {
                    // For example, get("label") receives NOT_FOUND_VALUE here and throws
                    // IllegalArgumentException, while get("key") on an unset key returns null.
                    return notFoundValue;
                }
            }
        }
    }

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The segmentId
     */
    public String getSegmentId() {
        return segmentId;
    }

    /**
     * 
     * @param segmentId
     *     The segmentId
     */
    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

}
