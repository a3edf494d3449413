/*
 * Serializable import totals, with one ImportCounts each for teachers, students, parents and
 * groups, plus integer counts of removed memberships and lessons.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportStats(
    val teachers: ImportCounts,
    val students: ImportCounts,
    val parents: ImportCounts,
    val groups: ImportCounts,
    val removedMemberships: Int,
    val lessons: Int
)
