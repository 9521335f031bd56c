package com.brivero.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. The safe* ones never throw: a failure gives false, 0 or nothing.
 */
public class FileUtils {

    /**
     * Makes sure the directories of a path exist: for a file path (isFile true) its parent
     * directory, for a directory path the directory itself.
     */
    public static boolean checkCreatePath(String path, boolean isFile) {
        if (StrUtils.safeEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (isFile) {
            dir = dir.getParentFile();
            if (dir == null) {
                return true;
            }
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean safeExists(String path) {
        try {
            return !StrUtils.safeEmpty(path) && new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean safeDelete(String path) {
        try {
            return !StrUtils.safeEmpty(path) && new File(path).delete();
        } catch (Exception e) {
            return false;
        }
    }

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The size of the file, 0 when it is missing.
     */
    public static long getFileSizeBytes(String path) {
        try {
            return new File(path).length();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Moves a file, replacing the target. A rename is tried first; across file systems the file is
     * copied and the source deleted.
     */
    public static void moveFile(String from, String to) throws IOException {
        File source = new File(from);
        File target = new File(to);
        checkCreatePath(to, true);
        if (!source.exists()) {
            throw new IOException("cannot find " + from);
        }
        if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
            return;
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + to);
        }
        if (source.renameTo(target)) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            safeClose(in);
            safeClose(out);
        }
        if (!source.delete()) {
            throw new IOException("cannot delete " + from + " after copying it");
        }
    }

    /**
     * moveFile that reports failure as false instead of throwing.
     */
    public static boolean safeMove(String from, String to) {
        try {
            moveFile(from, to);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] bytesFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            safeClose(in);
        }
    }

    /**
     * Copies the file at from to the path to (note the order), replacing it.
     */
    public static void copyToFrom(String to, String from) throws IOException {
        checkCreatePath(to, true);
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            safeClose(in);
            safeClose(out);
        }
    }

    /**
     * The file's text (UTF-8); empty when it cannot be read.
     */
    public static String getFileAsString(String path) {
        try {
            return readFromFile(path);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readFromFile(String path) throws IOException {
        return new String(bytesFromFile(path), "UTF-8");
    }

    public static void writeToFile(String path, String text) throws IOException {
        checkCreatePath(path, true);
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            safeClose(out);
        }
    }
}
