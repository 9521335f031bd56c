package com.abc.abcnews.eventbus;

import com.abc.abcnews.eventbus.events.BaseEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxEventBus {

    private static RxEventBus topStoriesRxEventBus;

    public static RxEventBus getInstance() {
        if (topStoriesRxEventBus == null) {
            topStoriesRxEventBus = new RxEventBus();
        }

        return topStoriesRxEventBus;
    }

    /**
     * PublishSubject delivers only events posted after subscribing. Nothing is replayed to late
     * subscribers, unlike PostDelayedEventBus.
     */
    private PublishSubject<BaseEvent> subject = PublishSubject.create();

    public Observable<BaseEvent> getEvents() {
        return subject;
    }

    public void postEvent(BaseEvent event) {
        subject.onNext(event);
    }
}
