package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

// `remindAt` — опциональное время напоминания, `remindLabel` — опциональный
// текстовый ярлык напоминания.
@Serializable
data class Note(
    val id: String,
    val text: String,
    val remindAt: String? = null,
    val remindLabel: String? = null,
    val done: Boolean = false,
    val sharedWith: List<NotePerson> = emptyList(),
    val owner: NotePerson? = null,
)
