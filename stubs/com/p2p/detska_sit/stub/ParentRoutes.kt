// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: children, screen time, approvals, child passwords and picture passwords.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ActivityDay
import com.p2p.detska_sit.api.Approval
import com.p2p.detska_sit.api.ChildActivity
import com.p2p.detska_sit.api.ChildGroup
import com.p2p.detska_sit.api.ChildOverview
import com.p2p.detska_sit.api.LoginEntry
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** The parent's own child from the path, else 404. */
private fun ApplicationCall.myChild(store: Store, parent: User): User =
    store.childrenOf(parent).firstOrNull { it.id == param("id") } ?: fail(404, "Toto dítě u sebe nemáš.")

/** A pupil whose passwords the user may set: their child, a pupil of a group they lead, a pupil of a school they administer. */
private fun ApplicationCall.managedChild(store: Store, user: User): User {
    val child = store.userById(param("id"))?.takeIf { isStudentRole(it.role) } ?: fail(404, "Žák neexistuje.")
    val ok = store.childrenOf(user).any { it.id == child.id } ||
        store.groupsOf(child).any { store.groupRole(it.id, user.id) == "LEADER" || store.isSchoolAdmin(user, it.schoolId) }
    if (!ok) fail(403, "Heslo tohoto žáka měnit nemůžeš.")
    return child
}

private fun Store.schoolOf(child: User) = groupsOf(child).firstOrNull()?.schoolId

/** The stored rule with today's minutes and the lock as the restriction computes it. */
private fun Store.screenTimeOf(child: User): ScreenTime {
    val lock = restriction(child)
    return (screenRules[child.id] ?: ScreenTime()).copy(usedTodayMin = usedMinutes(child.id), lockedNow = lock.locked, lockMessage = lock.message)
}

/** "7:30" or "07:30" → "07:30"; blank stays blank (no limit). */
private fun hhmm(s: String?): String {
    val t = s?.trim().orEmpty()
    if (t.isEmpty()) return ""
    return runCatching { LocalTime.parse(t, DateTimeFormatter.ofPattern("H:mm")).toString() }.getOrElse { fail(400, "Čas zadej jako HH:MM, např. 7:30.") }
}

fun Route.parentRoutes(store: Store) {
    get("/api/parent/children") {
        val user = call.user(store)
        call.respond(store.childrenOf(user).map { c ->
            ChildOverview(c.id, c.name, c.role, store.roleLabel(c.role, user.locale), c.bio, store.avatar(c),
                pendingPhotoUrl = c.pendingPhotoUrl.takeIf { !c.photoInReview },
                groups = store.groupsOf(c).map { g ->
                    ChildGroup(g.id, g.name, g.type, store.schools[g.schoolId]?.name ?: "",
                        store.groupLinks.filter { it.groupId == g.id && it.role == "LEADER" }.mapNotNull { store.userById(it.userId) }.map { store.publicUser(it, user.locale) })
                })
        })
    }
    get("/api/parent/children/{id}/activity") {
        val child = call.myChild(store, call.user(store))
        val today = store.today()
        val days = (13 downTo 0).map { today.minusDays(it.toLong()) }.map { d ->
            ActivityDay(d.toString(), DateTimeFormatter.ofPattern("d. M.").format(d), store.usedMinutes(child.id, d))
        }
        val since = today.minusDays(13).atStartOfDay(store.zone).toInstant()
        val events = store.logins.filter { it.userId == child.id && !it.at.isBefore(since) }.sortedByDescending { it.at }.map {
            LoginEntry(it.type, it.client, it.at.toString(), DateTimeFormatter.ofPattern("d. M. H:mm").format(it.at.atZone(store.zone)))
        }
        val total = days.sumOf { it.minutes }
        call.respond(ChildActivity(days, total, total / days.size, events.count { it.type == "LOGIN" }, events))
    }
    get("/api/parent/children/{id}/screen-time") {
        val child = call.myChild(store, call.user(store))
        call.respond(store.screenTimeOf(child))
    }
    put("/api/parent/children/{id}/screen-time") {
        val child = call.myChild(store, call.user(store))
        val rule = runCatching { StubJson.decodeFromJsonElement(ScreenTime.serializer(), call.json()) }.getOrElse { fail(400, "Neplatné pravidlo.") }
        if ((rule.dailyLimitMin ?: 0) < 0) fail(400, "Denní limit nesmí být záporný.")
        store.screenRules[child.id] = ScreenTime(rule.dailyLimitMin, hhmm(rule.weekdayFrom), hhmm(rule.weekdayTo), hhmm(rule.weekendFrom), hhmm(rule.weekendTo))
        call.respond(store.screenTimeOf(child))
    }
    put("/api/parent/children/{id}/password") {
        val user = call.user(store)
        val child = call.managedChild(store, user)
        val password = call.json().str("password") ?: ""
        if (password.length < 8) fail(400, "Heslo musí mít aspoň 8 znaků.")
        child.password = password
        store.audit(user, "Heslo nastaveno", "${child.name} (${child.username})", store.schoolOf(child))
        call.ok()
    }
    put("/api/parent/children/{id}/picture-password") {
        val user = call.user(store)
        val child = call.managedChild(store, user)
        val pictures = call.json().strings("pictures")
        if (pictures != null && (pictures.size != 3 || pictures.any { it.isBlank() })) fail(400, "Obrázkové heslo má tři obrázky.")
        child.picturePassword = pictures
        store.audit(user, if (pictures == null) "Obrázkové heslo zrušeno" else "Obrázkové heslo nastaveno", "${child.name} (${child.username})", store.schoolOf(child))
        call.ok()
    }
    get("/api/parent/approvals") {
        val user = call.user(store)
        call.respond(store.childrenOf(user).filter { it.pendingPhotoUrl != null && !it.photoInReview }
            .map { Approval(store.publicUser(it, user.locale), it.pendingPhotoUrl!!) })
    }
    post("/api/parent/approvals/{id}") {
        val child = call.myChild(store, call.user(store))
        val pending = child.pendingPhotoUrl?.takeIf { !child.photoInReview } ?: fail(404, "Žádná fotka nečeká na schválení.")
        if (call.json().bool("approve") == true) child.photoUrl = pending
        child.pendingPhotoUrl = null
        call.ok()
    }
}
