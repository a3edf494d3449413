/*
 * Holds one moderation record: the flagged content and its author, optional reporter, recipient
 * and image details, and who resolved it, when, and with what note.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * When decoding, any property with a default may be missing from the input and gets that default;
 * a missing id, type, severity, status, content, createdAt or author makes decoding fail.
 */
@Serializable
data class ModerationEntry(
    val id: String,
    val type: String,
    val severity: String,
    val status: String,
    val reason: String? = null,
    val content: String,
    val createdAt: String,
    val label: String = "",
    val author: MessagePerson,
    val reporter: String? = null,
    val recipient: String? = null,
    val messageRemoved: Boolean = false,
    val imageUrl: String? = null,
    val imageLabels: List<String> = emptyList(),
    val resolvedBy: String? = null,
    val resolvedAt: String? = null,
    val note: String? = null
)
