// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: announcements.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.Announcement
import com.p2p.detska_sit.api.AnnouncementTarget
import com.p2p.detska_sit.api.AnnouncementsData
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList

/** An announcement to a whole school ("school:<id>") or to one group ("group:<id>"). */
class AnnouncementRec(val id: String, val targetId: String, val title: String, val body: String, val authorId: String, val createdAt: Instant)

private val Store.announcements
    get() = area("announcements") {
        CopyOnWriteArrayList(listOf(AnnouncementRec("a-demo", "group:g1", "Třídní schůzka",
            "Ve čtvrtek v 17:00 se koná třídní schůzka ve třídě 3.A.", "u-tridni", now().minusSeconds(86_400))))
    }

private fun Store.stamp(at: Instant) = DateTimeFormatter.ofPattern("d. M. yyyy H:mm").format(at.atZone(zone))

private fun Store.targetLabel(targetId: String): String? {
    val (kind, id) = targetId.split(":", limit = 2).takeIf { it.size == 2 } ?: return null
    return when (kind) {
        "school" -> schools[id]?.name
        "group" -> groups[id]?.let { g -> "${g.name} · ${schools[g.schoolId]?.name ?: ""}" }
        else -> null
    }
}

/** Whom the user may address: admins every school, school admins their schools and groups, leaders their groups. */
private fun Store.targetsOf(user: User): List<String> {
    val schoolIds = schools.keys.filter { isSchoolAdmin(user, it) }
    val groupIds = groups.values.filter { it.schoolId in schoolIds || groupRole(it.id, user.id) == "LEADER" }.map { it.id }
    return schoolIds.sorted().map { "school:$it" } + groupIds.sorted().map { "group:$it" }
}

/** What the user reads: their own, their children's schools and groups, what they may address, what they wrote. */
private fun Store.readable(user: User, a: AnnouncementRec): Boolean {
    val people = listOf(user) + childrenOf(user)
    val schoolIds = people.flatMap { p -> schoolsOf(p).map { it.id } }
    val groupIds = people.flatMap { p -> groupsOf(p).map { it.id } }
    return a.authorId == user.id || a.targetId in targetsOf(user) ||
        a.targetId.removePrefix("school:") in schoolIds || a.targetId.removePrefix("group:") in groupIds
}

/** The target's members and the parents of its pupils. */
private fun Store.audienceOf(targetId: String): Set<User> {
    val id = targetId.substringAfter(":")
    val members = if (targetId.startsWith("school:")) {
        schoolLinks.filter { it.schoolId == id }.mapNotNull { userById(it.userId) } +
            groups.values.filter { it.schoolId == id }.flatMap { membersOf(it.id) }
    } else membersOf(id)
    return (members + members.flatMap { parentsOf(it) }).toSet()
}

fun Route.announcementRoutes(store: Store) {
    get("/api/announcements") {
        val user = call.user(store)
        val items = store.announcements.filter { store.readable(user, it) }.sortedByDescending { it.createdAt }.map { a ->
            Announcement(a.id, a.title, a.body, a.createdAt.toString(), store.stamp(a.createdAt),
                store.targetLabel(a.targetId) ?: "", store.userById(a.authorId)?.name, a.authorId == user.id)
        }
        val targets = store.targetsOf(user).mapNotNull { t -> store.targetLabel(t)?.let { AnnouncementTarget(t, it) } }
        call.respond(AnnouncementsData(items, targets))
    }
    post("/api/announcements") {
        val user = call.user(store)
        val body = call.json()
        val targetId = body.str("targetId") ?: ""
        val title = body.str("title")?.trim() ?: ""
        val text = body.str("body")?.trim() ?: ""
        if (title.isEmpty() || text.isEmpty()) fail(400, "Vyplň nadpis i text oznámení.")
        if (targetId !in store.targetsOf(user)) fail(403, "Sem oznámení poslat nemůžeš.")
        store.announcements += AnnouncementRec(store.newId("a"), targetId, title, text, user.id, store.now())
        store.audienceOf(targetId).filter { it.id != user.id }.forEach {
            store.notify(it.id, "ANNOUNCEMENT", actor = user.name, context = title, body = text, link = "announcements")
        }
        call.ok()
    }
    delete("/api/announcements/{id}") {
        val user = call.user(store)
        val a = store.announcements.firstOrNull { it.id == call.param("id") } ?: fail(404, "Oznámení neexistuje.")
        if (a.authorId != user.id) fail(403, "Smazat můžeš jen svoje oznámení.")
        store.announcements.remove(a)
        call.ok()
    }
}
