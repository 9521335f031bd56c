package com.evtetec.datg.rocket

import rx.subjects.AsyncSubject

/*
    Return a multicast-backed Observable that can be subscribed to multiple times without repeating work.
 */

fun Rocket.execute(): AsyncSubject<Response> {
    // Subscribing here starts the request at once on the calling thread; late subscribers get only
    // the last value and terminal event.
    val subject = AsyncSubject.create<Response>()
    create().subscribe(subject)

    return subject
}
