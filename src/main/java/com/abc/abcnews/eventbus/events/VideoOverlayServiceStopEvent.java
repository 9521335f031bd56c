/*
 * Data-free marker event; subscribers react only to its type.
 */
package com.abc.abcnews.eventbus.events;

public class VideoOverlayServiceStopEvent extends BaseEvent {
}
