package com.evtetec.datg.novacorps.player

/**
 * Preferred stream quality of a new player; level is the preferred bitrate in kbps that is sent
 * with the play manifest request.
 */
enum class StreamQuality(val level: Int) {
    LOW(800),
    MEDIUM(1800),
    HIGH(4000)
}
