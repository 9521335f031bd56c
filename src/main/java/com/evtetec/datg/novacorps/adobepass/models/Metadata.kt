package com.evtetec.datg.novacorps.adobepass.models

/**
 * User metadata read from Adobe Pass, one key at a time.
 */
data class Metadata(var userId: String? = null,
                    var mvpd: String? = null,
                    var householdId: String? = null,
                    var hbaStatus: Boolean = false)
