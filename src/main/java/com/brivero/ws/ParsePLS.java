/*
 * Pulls stream URLs out of a .pls playlist read as UTF-8 text. Construct it with the stream, call
 * parse, then read the URLs in file order.
 */
package com.brivero.ws;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a .pls playlist ("File1=http://...", "File2=..." lines) into its stream URLs, in order.
 */
public class ParsePLS {
    private final InputStream mInput;
    private final List<String> mUrls = new ArrayList<String>();

    public ParsePLS(InputStream input) {
        mInput = input;
    }

    public void parse() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(mInput, "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf('=');
                // Keys match case-insensitively, so "File1" and "file12" both count, while
                // "Title1" or "NumberOfEntries" lines are skipped. The check eq > 0 skips lines
                // with no key before the '='.
                if (eq > 0 && line.substring(0, eq).toLowerCase().matches("file\\d+")) {
                    mUrls.add(line.substring(eq + 1).trim());
                }
            }
        } finally {
            // Closing the reader also closes the input stream given to the constructor.
            reader.close();
        }
    }

    public List<String> getPlaylistUrls() {
        return mUrls;
    }
}
