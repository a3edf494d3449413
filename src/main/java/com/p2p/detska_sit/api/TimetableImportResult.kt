/*
 * Serializable result of a timetable import, holding two flags and lists of errors, warnings and
 * groups.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * The three lists default to empty, so JSON that omits them still decodes.
 */
@Serializable
data class TimetableImportResult(
    val ok: Boolean,
    val applied: Boolean,
    val errors: List<ImportIssueRow> = emptyList(),
    val warnings: List<ImportIssueRow> = emptyList(),
    val groups: List<TimetableImportGroup> = emptyList(),
)
