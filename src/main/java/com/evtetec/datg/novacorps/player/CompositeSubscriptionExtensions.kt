/*
 * Adds several subscriptions to a CompositeSubscription in one call.
 */
package com.evtetec.datg.novacorps.player

import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Each subscription is added in argument order; an empty call adds nothing.
 */
internal fun CompositeSubscription.addAll(vararg subscriptions: Subscription) {
    subscriptions.forEach {
        add(it)
    }
}
