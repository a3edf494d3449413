/*
 * Pairs an integer line with a text message, serializable through kotlinx.serialization.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportIssueRow(
    val line: Int,
    val message: String,
)
