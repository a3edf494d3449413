/*
 * Holds one viewer's term lists and permission flags as a kotlinx-serializable snapshot.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Only canApprove lacks a default, so decoding fails without it; other fields fall back to false
 * or empty lists.
 */
@Serializable
data class TermsOverview(
    val canApprove: Boolean,
    val isAdmin   : Boolean = false,
    val categories: List<TermCategory> = emptyList(),
    val builtIn   : List<BuiltInTerm>  = emptyList(),
    val approved  : List<BlockedTerm>  = emptyList(),
    val exceptions: List<BlockedTerm>  = emptyList(),
    val pending   : List<BlockedTerm>  = emptyList(),
    val mine      : List<BlockedTerm>  = emptyList(),
)
