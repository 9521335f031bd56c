package com.brivero.http;

/**
 * The radio's other HTTP connections (streams and art): they send the cookies of the jar file set
 * here.
 */
public class HttpConnection {
    private static String sCookieJarFile;

    public static void setCookieJar(String cookieJarFile) {
        sCookieJarFile = cookieJarFile;
    }
}
