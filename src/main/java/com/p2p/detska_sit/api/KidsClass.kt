/*
 * Serializable named group of KidsChild entries; missing children decode as an empty list.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class KidsClass(
    val groupName: String,
    val children: List<KidsChild> = emptyList(),
)
