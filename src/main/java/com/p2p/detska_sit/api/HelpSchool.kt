/*
 * Serializable school record; a missing contacts list decodes as an empty list.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class HelpSchool(
    val schoolId: String,
    val schoolName: String,
    val contacts: List<HelpContact> = emptyList(),
)
