package com.brivero.utils;

import java.io.File;

/**
 * Builds file paths.
 */
public class PathUtils {

    /**
     * The path of name inside dir, e.g. add("/sdcard/brivero", "cache") gives
     * "/sdcard/brivero/cache". A name may hold several levels ("brivero/debug").
     */
    public static String add(String dir, String name) {
        if (StrUtils.safeEmpty(dir)) {
            return name;
        }
        if (StrUtils.safeEmpty(name)) {
            return dir;
        }
        boolean dirEnds = dir.endsWith(File.separator);
        boolean nameStarts = name.startsWith(File.separator);
        if (dirEnds && nameStarts) {
            return dir + name.substring(1);
        }
        if (dirEnds || nameStarts) {
            return dir + name;
        }
        return dir + File.separator + name;
    }
}
