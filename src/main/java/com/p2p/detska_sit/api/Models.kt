/*
 * Shared constants that map weekday, group type and role codes to translated labels, plus role
 * sets and a student-role check.
 */
package com.p2p.detska_sit.api

import com.p2p.detska_sit.i18n.tr

/**
 * Five entries, Monday through Friday, so index 0 is Monday.
 */
val DAY_NAMES = listOf(tr("Po"), tr("Út"), tr("St"), tr("Čt"), tr("Pá"))

val GROUP_TYPE_LABELS = mapOf(
    "CLASS" to tr("Třída"),
    "CLUB" to tr("Kroužek"),
    "OTHER" to tr("Skupina")
)

/**
 * A list of pairs keeps roles in this declared order.
 */
val ROLE_OPTIONS = listOf(
    "STUDENT_A" to tr("Žák 6–9 let"),
    "STUDENT_B" to tr("Žák 10–12 let"),
    "STUDENT_C" to tr("Žák 13–14 let"),
    "STUDENT_D" to tr("Student 15–18 let"),
    "PARENT" to tr("Rodič"),
    "TEACHER" to tr("Učitel"),
    "CLASS_TEACHER" to tr("Třídní učitel"),
    "METHODIST" to tr("Metodik"),
    "MODERATOR" to tr("Moderátor"),
    "SCHOOL_ADMIN" to tr("Správce školy"),
    "ADMIN" to tr("Administrátor")
)

val ADMIN_ONLY_ROLES = setOf("SCHOOL_ADMIN", "ADMIN")

val SCHOOL_ADMIN_ELIGIBLE_ROLES = setOf("SCHOOL_ADMIN", "TEACHER", "CLASS_TEACHER", "METHODIST")

/**
 * Any code with the STUDENT_ prefix matches, so all four student roles above qualify.
 */
fun isStudentRole(role: String) = role.startsWith("STUDENT_")
