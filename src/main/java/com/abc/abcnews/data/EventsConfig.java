/*
 * Turns the parsed config list into Event objects, kept both in order and in a map keyed by id.
 */
package com.abc.abcnews.data;

import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigEvents.MainConfigEventsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventsConfig {
    List<Event> events;
    HashMap<String, Event> idToEventMap;

    public EventsConfig(List<MainConfigEventsModel> eventsList) {
        // With a null or empty list both fields stay null, so getEvents and getEventById return
        // null.
        if (eventsList == null || eventsList.isEmpty()) {
            return;
        }

        events = new ArrayList<Event>();
        idToEventMap = new HashMap<>();

        for (MainConfigEventsModel eventsObject : eventsList) {
            Event event = new Event(eventsObject);
            events.add(event);
            // If two entries share an id, both stay in the list but the map keeps the later one.
            idToEventMap.put(event.id, event);
        }
    }

    public Event getEventById(String id) {
        if (idToEventMap == null) {
            return null;
        }

        return idToEventMap.get(id);
    }

    public List<Event> getEvents() {
        return events;
    }

    /**
     * Returns -1 when the id, event or threshold is missing; otherwise "30" gives 30, and a
     * non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public int getThresholdById(String id) {
        Event event = getEventById(id);

        if (id == null || event == null ||
                event.eventThreshold == null) {
            return -1;
        }

        return Integer.parseInt(event.eventThreshold);
    }
}
