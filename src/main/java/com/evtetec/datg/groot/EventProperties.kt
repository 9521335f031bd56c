/*
 * A LinkedHashMap of event properties that keeps insertion order.
 */
package com.evtetec.datg.groot

class EventProperties: LinkedHashMap<String,Any?>{
    constructor() : super()
    constructor(map: Map<String, Any?>) : super(map)

}
