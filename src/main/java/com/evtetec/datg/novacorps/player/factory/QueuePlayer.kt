/*
 * Wraps a Walkman so that setDataSource only appends to a concurrent FIFO queue, and each prepare
 * resets the player and consumes the oldest queued path. All other members are delegated, and the
 * overridden observables emit this wrapper instead of the inner player.
 */
package com.evtetec.datg.novacorps.player.factory

import com.evtetec.datg.walkman.Walkman
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import rx.Observable

class QueuePlayer(player: Walkman) : Walkman by player {

    /**
     * Class delegation stays bound to the constructor argument, so reassigning this property
     * redirects only the overridden methods, not the delegated calls such as reset.
     */
    var player = player

    private val dataSources: Queue<String> = ConcurrentLinkedQueue()

    override fun completionObserver(): Observable<Walkman> {
        return player.completionObserver().map { this }
    }

    // Hands the next queued data source to the player before preparing it.
    override fun prepare(): Observable<Walkman> {
        reset()
        // poll removes the head, so paths are used in the order they were added, and it yields
        // null when the queue is empty.
        player.setDataSource(dataSources.poll())
        return player.prepare().map { this }
    }

    override fun seekObserver(): Observable<Walkman> {
        return player.seekObserver().map { this }
    }

    override fun seekToObserver(millis: Int): Observable<Walkman> {
        return player.seekToObserver(millis).map { this }
    }

    override fun setDataSource(path: String) {
        dataSources.add(path)
    }

}
