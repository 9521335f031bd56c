/*
 * Carries no data; posting it is the whole signal.
 */
package com.abc.abcnews.eventbus.events;

public class VideoPlaylistActivityStopEvent extends BaseEvent {
}
