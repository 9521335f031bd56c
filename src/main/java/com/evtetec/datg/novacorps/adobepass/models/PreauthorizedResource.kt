package com.evtetec.datg.novacorps.adobepass.models

import com.evtetec.datg.nebula.config.model.Brand

/**
 * A [Brand] with the flag telling whether the user is pre-authorized for its resource ID.
 */
data class PreauthorizedResource(val brand: Brand, val preauthorized: Boolean)
