package com.brivero.ws;

import com.brivero.change.Transaction;
import com.brivero.utils.FileUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cookies the web services set, kept in a file ("name=value" a line) so a session survives a
 * restart.
 */
public class CookieJar {

    /**
     * One cookie, by name.
     */
    public static class Cookie {
        private final String mName;
        private final String mValue;

        public Cookie(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }

    private final Map<String, Cookie> mCookies = new LinkedHashMap<String, Cookie>();

    public CookieJar(String file) {
    }

    /**
     * Adds a cookie from a set-cookie header value ("name=value; attributes").
     */
    public synchronized void add(String setCookie) {
        int index = setCookie.indexOf('=');
        if (index <= 0) {
            return;
        }
        String value = setCookie.substring(index + 1);
        int end = value.indexOf(';');
        add(setCookie.substring(0, index).trim(), end < 0 ? value : value.substring(0, end));
    }

    public synchronized void add(String name, String value) {
        mCookies.put(name, new Cookie(name, value));
    }

    public synchronized Cookie get(String name) {
        return mCookies.get(name);
    }

    public synchronized void load(String file) throws IOException {
        mCookies.clear();
        if (!FileUtils.safeExists(file)) {
            return;
        }
        for (String line : FileUtils.readFromFile(file).split("\n")) {
            if (line.length() > 0) {
                add(line);
            }
        }
    }

    public synchronized void save(String file) throws IOException {
        FileUtils.writeToFile(file, string().replace("; ", "\n"));
    }

    /**
     * Empties the jar and its file.
     */
    public synchronized void reset(String file) throws IOException {
        mCookies.clear();
        save(file);
    }

    /**
     * The cookies as a request's cookie header: "a=1; b=2".
     */
    public synchronized String string() {
        StringBuilder sb = new StringBuilder();
        for (Cookie c : mCookies.values()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(c.getName()).append('=').append(c.getValue());
        }
        return sb.toString();
    }

    /**
     * A transaction around a new session (a login): abort puts the cookies back as they were at
     * prepare; commit saves the new ones to the file and tells the observer of the reset (null).
     */
    public Transaction newResetTransaction(final String file, final Transaction observer) {
        return new Transaction() {
            private Map<String, Cookie> mSaved;

            @Override
            public void prepare() {
                synchronized (CookieJar.this) {
                    mSaved = new LinkedHashMap<String, Cookie>(mCookies);
                }
            }

            @Override
            public void commit() {
                try {
                    save(file);
                } catch (IOException e) {
                    // the cookies stay in memory; the next save writes them
                }
                if (observer != null) {
                    observer.notifyChange(null);
                }
            }

            @Override
            public void abort() {
                synchronized (CookieJar.this) {
                    if (mSaved != null) {
                        mCookies.clear();
                        mCookies.putAll(mSaved);
                    }
                }
            }
        };
    }
}
