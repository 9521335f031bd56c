/*
 * Base type for named log events that carry a level and a mutable property map.
 */
package com.evtetec.datg.groot

abstract class Event(
    open val name: String,
    val logLevel: LogLevel,
    open val properties: MutableMap<String, Any?>
){
     override fun toString(): String {
         return "Event(name='$name', logLevel=$logLevel, properties=$properties)"
     }
}
