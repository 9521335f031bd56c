/*
 * Data-free marker; subscribers react to the event's type alone.
 */
package com.abc.abcnews.eventbus.events;

public class VideoOverlayServiceStartedEvent extends BaseEvent {
}
