/*
 * Serializable audit record; label may be absent from decoded input and then defaults to empty.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class AuditEntry(
    val id: String, val createdAt: String, val label: String = "",
    val actor: String, val action: String, val summary: String,
)
