package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** The outcome of a bulk import: its [errors], [warnings] and [stats], the
 *  [changes] made, and optionally the [school] and the [credentials] of the
 *  imported accounts. */
@Serializable
data class ImportResult(
    val ok: Boolean,
    val applied: Boolean,
    val errors: List<ImportIssue> = emptyList(),
    val warnings: List<ImportIssue> = emptyList(),
    val school: ImportSchool? = null,
    val stats: ImportStats,
    val changes: List<String> = emptyList(),
    val credentials: List<ImportCredential> = emptyList(),
)
