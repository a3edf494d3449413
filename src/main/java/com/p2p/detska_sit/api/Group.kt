package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Модель группы. Поле `type` определяет тип группы.
 *
 * Nullable/default значения подстраховывают случаи когда сервер забыл поле.
 */
@Serializable
data class Group(
    val id: String,
    val name: String,
    val type: String,
    val school: SchoolRef,
    val myRole: String,
    val headTeacher: String? = null,
    val schedule: String? = null,
    val timetable: List<Lesson> = emptyList(),
    val members: List<GroupMember> = emptyList(),
)
