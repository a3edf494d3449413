/*
 * Serializable per-country bundle of contact entries plus a string map; both default to empty when
 * missing from decoded input.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class HelpLines(
    val country: String,
    val countryName: String,
    val services: List<HelpLine> = emptyList(),
    val texts: Map<String, String> = emptyMap(),
)
