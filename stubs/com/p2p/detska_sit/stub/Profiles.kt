// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Builds the signed-in user's Profile: permissions, memberships, family, menus and the screen-time restriction.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.i18n.dictionaryFor
import com.p2p.detska_sit.api.Membership
import com.p2p.detska_sit.api.Menu
import com.p2p.detska_sit.api.MenuItem
import com.p2p.detska_sit.api.Permissions
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.api.Restriction
import com.p2p.detska_sit.api.SchoolAffiliation
import com.p2p.detska_sit.api.isStudentRole
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.ZonedDateTime

fun Store.profile(user: User) = Profile(
    id = user.id, name = user.name, role = user.role, roleLabel = roleLabel(user.role, user.locale), bio = user.bio,
    avatar = avatar(user), username = user.username, roles = user.roles, roleLabels = user.roles.map { roleLabel(it, user.locale) },
    firstName = user.firstName, lastName = user.lastName, email = user.email,
    pendingPhotoUrl = user.pendingPhotoUrl, photoInReview = user.photoInReview,
    weekendQuiet = user.weekendQuiet, notifyMessages = user.notifyMessages, notifyPosts = user.notifyPosts,
    notifyEvents = user.notifyEvents, notifyReminders = user.notifyReminders, theme = user.theme, locale = user.locale,
    permissions = permissions(user),
    memberships = groupLinks.filter { it.userId == user.id }.mapNotNull { l ->
        val g = groups[l.groupId] ?: return@mapNotNull null
        Membership(g.id, g.name, g.type, g.schoolId, schools[g.schoolId]?.name ?: "", l.role)
    },
    children = childrenOf(user).map { publicUser(it, user.locale) },
    parents = parentsOf(user).map { publicUser(it, user.locale) },
    schools = schoolLinks.filter { it.userId == user.id }.mapNotNull { l -> schools[l.schoolId]?.let { SchoolAffiliation(it.id, it.name, l.role) } },
    menus = menus(user),
    restriction = restriction(user),
)

/** Pupils 6–14 get their name, e-mail and password from the school; photos: presets only (6–9),
 *  with a parent's approval (other pupils), free for adults. */
fun permissions(user: User): Permissions = when (user.role) {
    "STUDENT_A" -> Permissions(false, false, false, 0, "PRESET")
    "STUDENT_B" -> Permissions(false, false, false, 150, "PHOTO_WITH_APPROVAL")
    "STUDENT_C" -> Permissions(false, false, false, 300, "PHOTO_WITH_APPROVAL")
    "STUDENT_D" -> Permissions(true, true, true, 500, "PHOTO_WITH_APPROVAL")
    else -> Permissions(true, true, true, 1000, "FREE")
}

private fun item(id: String, label: String, alert: Boolean = false) = MenuItem(id, label, "/$id", alert)

/** Menu sections per role, built from the ids the app's MenuScreen handles. */
fun Store.menus(user: User): List<Menu> {
    val student = isStudentRole(user.role)
    val adult = !student
    val staff = user.hasRole("TEACHER", "CLASS_TEACHER", "METHODIST", "SCHOOL_ADMIN", "ADMIN")
    val leads = groupLinks.any { it.userId == user.id && it.role == "LEADER" }
    val children = childrenOf(user)
    val menus = mutableListOf<Menu>()
    menus += Menu("Přehled", buildList {
        add(item("dashboard", "Nástěnka"))
        add(item("messages", "Zprávy"))
        if (user.role != "STUDENT_A" && (student || children.isNotEmpty())) add(item("friends", if (student) "Kamarádi" else "Kamarádi dětí"))
        add(item("calendar", "Rozvrh"))
        add(item("announcements", "Oznámení"))
        add(item("notes", "Poznámky"))
    })
    menus += Menu("Škola", buildList {
        add(item("pages", "Stránky školy a tříd"))
        add(item("groups", "Moje skupiny"))
        add(item("academy", "🏆 Akademie bezpečí"))
        if (user.role != "STUDENT_A") add(item("sites", "Povolené weby"))
        add(item("help", if (student) "🆘 Potřebuji pomoc" else "Nápověda"))
    })
    if (children.isNotEmpty()) menus += Menu("Rodina", buildList {
        add(item("children", "Moje děti"))
        add(item("approvals", "Schvalování fotek", alert = children.any { it.pendingPhotoUrl != null && !it.photoInReview }))
        add(item("school-contact", "Kontakt na školu"))
    })
    if (leads || user.hasRole("CLASS_TEACHER")) menus += Menu("Třídy a kroužky", buildList {
        add(item("students", "Žáci – hesla a fotky"))
        add(item("timetable", "Rozvrh hodin"))
        add(item("cms", "Stránky"))
    })
    if (adult && (staff || user.hasRole("PARENT", "MODERATOR"))) menus += Menu("Bezpečná zóna", buildList {
        if (user.hasRole("METHODIST", "MODERATOR", "ADMIN")) add(item("moderation", "Fronta moderace"))
        add(item("terms", "Nevhodná slova a fráze"))
        if (user.hasRole("MODERATOR", "SCHOOL_ADMIN", "ADMIN")) add(item("audit", "Záznam změn"))
    })
    if (user.hasRole("SCHOOL_ADMIN")) menus += Menu("Správa školy", listOf(
        item("school", "Přehled"),
        item("school-groups", "Třídy a kroužky"),
        item("school-people", "Učitelé a správci"),
        item("school-import", "Import školy"),
        item("timetable", "Rozvrhy"),
        item("school-cms", "Stránky školy"),
    ))
    if (user.hasRole("ADMIN")) menus += Menu("Systém", listOf(
        item("admin-schools", "Školy"),
        item("admin-users", "Účty"),
        item("admin-parents", "Vazby rodič–dítě"),
        item("admin-import", "Import"),
        item("admin-cms", "Stránky"),
        item("admin-wiki", "Nápověda (wiki)"),
        item("admin-system", "Systém"),
    ))
    // Menus come in the account's language, from the same dictionaries the app uses.
    val dict = user.locale?.let { dictionaryFor(it) } ?: emptyMap()
    return menus.map { m -> Menu(dict[m.section] ?: m.section, m.items.map { it.copy(label = dict[it.label] ?: it.label) }) }
}

private fun hhmm(s: String): LocalTime? = runCatching { LocalTime.parse(s.trim()) }.getOrNull()

/** A pupil's lock: outside today's allowed window, or today's minutes used up; adults are never locked. */
fun Store.restriction(user: User): Restriction {
    if (!isStudentRole(user.role)) return Restriction()
    val rule = screenRules[user.id]
    val used = usedMinutes(user.id)
    val limit = rule?.dailyLimitMin
    val open = Restriction(usedMinutes = used, limitMinutes = limit)
    val now = ZonedDateTime.ofInstant(now(), zone)
    fun window(day: ZonedDateTime): Pair<LocalTime?, LocalTime?> {
        val weekend = day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY
        return if (weekend) hhmm(rule?.weekendFrom ?: "") to hhmm(rule?.weekendTo ?: "")
        else hhmm(rule?.weekdayFrom ?: "") to hhmm(rule?.weekdayTo ?: "")
    }
    // The next opening: tomorrow at its window's start, or at midnight when it has none.
    fun tomorrow(): ZonedDateTime {
        val day = now.toLocalDate().plusDays(1).atStartOfDay(zone)
        return window(day).first?.let { day.with(it) } ?: day
    }
    val (from, to) = window(now)
    val time = now.toLocalTime()
    val lock = when {
        from != null && time < from -> Restriction(true, "schedule", "Aplikace se dnes otevře v $from.", now.with(from).toOffsetDateTime().toString(), used, limit)
        to != null && time >= to -> tomorrow().let { Restriction(true, "schedule", "Na dnešek je aplikace zavřená. Otevře se zase v ${it.toLocalTime()}.", it.toOffsetDateTime().toString(), used, limit) }
        limit != null && used >= limit -> Restriction(true, "limit", "Dnešní čas v aplikaci ($limit min) je vyčerpaný. Zítra můžeš zase.", tomorrow().toOffsetDateTime().toString(), used, limit)
        else -> null
    }
    return lock ?: locks.firstNotNullOfOrNull { it(user) }?.copy(usedMinutes = used, limitMinutes = limit) ?: open
}

/** Counts one minute of use per call for pupils, at most once a minute per user. */
fun Store.heartbeat(user: User): Restriction {
    if (isStudentRole(user.role)) {
        val now = now()
        val last = lastBeat[user.id]
        if (last == null || !now.isBefore(last.plusSeconds(60))) {
            lastBeat[user.id] = now
            addMinutes(user.id, 1)
        }
    }
    return restriction(user)
}
