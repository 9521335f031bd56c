package com.brivero.types;

import java.util.HashMap;
import java.util.Map;

/**
 * A Runnable that carries named objects to the code it runs (put them before posting it).
 */
public abstract class BriveroRunnable implements Runnable {
    private final Map<String, Object> mObjects = new HashMap<String, Object>();

    public void putObject(String name, Object object) {
        mObjects.put(name, object);
    }

    public Object getObject(String name) {
        return mObjects.get(name);
    }
}
