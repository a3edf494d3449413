/*
 * One serializable record in which only id, type and createdAt lack defaults and must be present.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input take their defaults when decoded, and only link may be null.
 */
@Serializable
data class BellItem(
    val id: String,
    val type: String,
    val actor: String = "",
    val context: String = "",
    val body: String = "",
    val link: String? = null,
    val createdAt: String,
    val label: String = "",
    val read: Boolean = false
)
