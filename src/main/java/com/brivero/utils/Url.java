package com.brivero.utils;

import java.util.Map;

/**
 * A URL taken apart by StrUtils.parseUrl; args holds the query's name=value pairs.
 */
public class Url {
    public String protocol;
    public String host;
    public int port;
    public String path;
    public Map<String, String> args;
}
