/*
 * Serializable wrapper for a list of per-emoji reaction summaries.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * A missing "reactions" key decodes to an empty list.
 */
@Serializable

data class ReactionsResult(val reactions: List<ReactionSummary> = emptyList())
