package com.abc.abcnews.eventbus;

import com.abc.abcnews.eventbus.events.BaseEvent;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * IMPORTANT: use this only for Post delayed events.
 *
 * EventBus for post delayed events from main thread. In onEvent of the listener you will get event that was cached
 * in subject
 */
public class PostDelayedEventBus {

    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static PostDelayedEventBus postDelayedEventBus;

    public static PostDelayedEventBus getInstance() {
        if (postDelayedEventBus == null) {
            postDelayedEventBus = new PostDelayedEventBus();
        }

        return postDelayedEventBus;
    }

    /**
     * BehaviorSubject replays the most recent event to each new subscriber, so a listener that
     * subscribes after a delayed post still receives it.
     */
    private BehaviorSubject<BaseEvent> subject = BehaviorSubject.create();

    public Observable<BaseEvent> getEvents() {
        return subject;
    }

    public void postEvent(BaseEvent event) {
        subject.onNext(event);
    }
}
