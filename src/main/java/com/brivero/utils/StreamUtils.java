/*
 * Copies one byte stream to another through a fixed buffer. The copy methods either close both
 * streams afterwards or leave them open for the caller.
 */
package com.brivero.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {

    /**
     * Copies all of in to out, then closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        copy(in, out, 8192);
    }

    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        // The finally block closes both streams even when a read or write throws, so neither
        // stream can be used after this call.
        try {
            copy(in, out, new byte[bufferSize]);
        } finally {
            safeClose(in);
            safeClose(out);
        }
    }

    /**
     * Copies all of in to out and leaves both open.
     */
    public static void copyNoClose(InputStream in, OutputStream out) throws IOException {
        copy(in, out, new byte[8192]);
    }

    /**
     * Reads until end of stream (-1) and writes only the n bytes each read filled. It then
     * flushes, so output still held in a buffer reaches out.
     */
    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    public static void safeClose(Closeable closeable) {
        FileUtils.safeClose(closeable);
    }
}
