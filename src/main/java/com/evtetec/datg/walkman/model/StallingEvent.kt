/*
 * Two values mark when a stall begins and when it ends.
 */
package com.evtetec.datg.walkman.model

enum class StallingEvent {
    STARTED,
    ENDED
}
