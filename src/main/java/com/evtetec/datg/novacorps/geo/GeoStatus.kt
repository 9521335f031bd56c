package com.evtetec.datg.novacorps.geo

import com.evtetec.datg.nebula.geo.model.Geo

/**
 * The geo answer and whether the user is allowed to watch from there.
 */
data class GeoStatus(val geo: Geo?, val result: Boolean)
