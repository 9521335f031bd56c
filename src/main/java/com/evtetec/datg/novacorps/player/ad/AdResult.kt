package com.evtetec.datg.novacorps.player.ad

/**
 * How a single ad of a break ended.
 */
enum class AdResult {
    LINEAR_COMPLETED,
    LINEAR_AD_ERROR,
    VPAID_COMPLETED,
    VPAID_IGNORED,
    TRUE_X_SKIPPED,
    TRUE_X_IGNORED,
    TRUE_X_COMPLETED
}
