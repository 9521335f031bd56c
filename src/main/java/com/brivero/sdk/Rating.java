package com.brivero.sdk;

/**
 * One rating of a track or artist on a station, sent with others in one request.
 */
public class Rating {
}
