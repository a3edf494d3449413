package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Contacts of one school of a parent's children: teachers, admins and help contacts. */
@Serializable
data class SchoolContact(
    val schoolId: String,
    val schoolName: String,
    val teachers: List<ContactTeacher> = emptyList(),
    val admins: List<ContactPerson> = emptyList(),
    val contacts: List<HelpContact> = emptyList(),
)
