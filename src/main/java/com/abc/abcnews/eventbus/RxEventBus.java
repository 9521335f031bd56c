/*
 * Lazily created singleton bus: postEvent pushes each event into a PublishSubject, and subscribers
 * of getEvents receive only events posted after they subscribe, since nothing is replayed.
 */
package com.abc.abcnews.eventbus;

import com.abc.abcnews.eventbus.events.BaseEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxEventBus {

    private static RxEventBus sInstance;

    public static RxEventBus getInstance() {
        if (sInstance == null) {
            sInstance = new RxEventBus();
        }

        return sInstance;
    }

    private PublishSubject<BaseEvent> subject = PublishSubject.create();

    public Observable<BaseEvent> getEvents() {
        return subject;
    }

    public void postEvent(BaseEvent event) {
        subject.onNext(event);
    }
}
