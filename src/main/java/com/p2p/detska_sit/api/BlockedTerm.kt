/*
 * A serializable record of one blocked phrase, with its category, review status and who added or
 * reviewed it.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails when a field without a default is missing.
 */
@Serializable
data class BlockedTerm(
    val id: String,
    val phrase: String,
    val kind: String = "BLOCK",
    val category: String,
    val categoryLabel: String,
    val status: String,
    val addedBy: String,
    val reviewedBy: String? = null,
    val createdAt: String,
    val mine: Boolean = false,
    val requested: Boolean = false
)
