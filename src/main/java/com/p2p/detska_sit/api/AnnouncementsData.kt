/*
 * Serializable holder for announcement items and targets; each list defaults to empty when missing
 * from input.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementsData(
    val items: List<Announcement> = emptyList(),
    val targets: List<AnnouncementTarget> = emptyList(),
)
