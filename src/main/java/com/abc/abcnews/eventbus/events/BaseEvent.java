/*
 * Empty common supertype, so both buses can carry any event subclass.
 */
package com.abc.abcnews.eventbus.events;

public class BaseEvent {
}
