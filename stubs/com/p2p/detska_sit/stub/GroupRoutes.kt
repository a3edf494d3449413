// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: groups and class codes.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ClassCodeResponse
import com.p2p.detska_sit.api.GROUP_TYPE_LABELS
import com.p2p.detska_sit.api.Group
import com.p2p.detska_sit.api.Lesson
import com.p2p.detska_sit.api.GroupMember
import com.p2p.detska_sit.api.SchoolRef
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlin.random.Random

private fun Store.group(id: String) = groups[id] ?: fail(404, "Skupina neexistuje.")

/** A school's admin may change every group of the school; a group's leader the members of that group. */
private fun Store.mayEditMembers(user: User, g: GroupRec) = isSchoolAdmin(user, g.schoolId) || groupRole(g.id, user.id) == "LEADER"

private fun Store.leaders(g: GroupRec) = groupLinks.filter { it.groupId == g.id && it.role == "LEADER" }.mapNotNull { userById(it.userId) }

fun Route.groupRoutes(store: Store) {
    get("/api/groups") {
        val user = call.user(store)
        call.respond(store.groupsOf(user).sortedBy { it.name }.map { g ->
            val members = store.groupLinks.filter { it.groupId == g.id }.mapNotNull { l ->
                store.userById(l.userId)?.let { u -> GroupMember(u.id, u.name, u.role, store.roleLabel(u.role, user.locale), u.bio, store.avatar(u), l.role) }
            }.sortedWith(compareBy({ it.groupRole != "LEADER" }, { it.name }))
            Group(g.id, g.name, g.type, SchoolRef(g.schoolId, store.schools[g.schoolId]?.name ?: ""), store.groupRole(g.id, user.id) ?: "MEMBER",
                headTeacher = store.leaders(g).firstOrNull()?.name, members = members,
                timetable = store.timetable.filter { it.groupId == g.id && it.period != null }.sortedWith(compareBy({ it.day }, { it.period }))
                    .map { Lesson(it.day, it.period!!, it.subject, it.teacherName ?: it.teacherId?.let { id -> store.userById(id)?.name }, it.room) })
        })
    }
    post("/api/admin/schools/{schoolId}/groups") {
        val user = call.user(store)
        val school = store.schools[call.param("schoolId")] ?: fail(404, "Škola neexistuje.")
        if (!store.isSchoolAdmin(user, school.id)) fail(403, "Skupiny zakládá správce školy.")
        val body = call.json()
        val name = body.str("name")?.trim() ?: ""
        val type = body.str("type") ?: ""
        if (name.isEmpty()) fail(400, "Vyplň název skupiny.")
        if (type !in GROUP_TYPE_LABELS) fail(400, "Neznámý typ skupiny.")
        val g = GroupRec(store.newId("g"), school.id, name, type)
        store.groups[g.id] = g
        store.audit(user, "Skupina založena", "${g.name} · ${school.name}", school.id)
        call.ok()
    }
    delete("/api/admin/groups/{groupId}") {
        val user = call.user(store)
        val g = store.group(call.param("groupId"))
        if (!store.isSchoolAdmin(user, g.schoolId)) fail(403, "Skupiny maže správce školy.")
        store.groups.remove(g.id)
        store.groupLinks.removeIf { it.groupId == g.id }
        store.audit(user, "Skupina smazána", "${g.name} · ${store.schools[g.schoolId]?.name ?: ""}", g.schoolId)
        call.ok()
    }
    post("/api/admin/groups/{groupId}/members") {
        val user = call.user(store)
        val g = store.group(call.param("groupId"))
        if (!store.mayEditMembers(user, g)) fail(403, "Členy skupiny mění jen její vedoucí nebo správce školy.")
        val body = call.json()
        val member = body.str("userId")?.let { store.userById(it) } ?: fail(404, "Uživatel neexistuje.")
        val role = body.str("role") ?: "MEMBER"
        if (role !in setOf("MEMBER", "LEADER")) fail(400, "Neznámá role ve skupině.")
        store.groupLinks.removeIf { it.groupId == g.id && it.userId == member.id }
        store.groupLinks += GroupLink(g.id, member.id, role)
        store.audit(user, "Přidán do skupiny", "${member.name} → ${g.name}${if (role == "LEADER") " (vedoucí)" else ""}", g.schoolId)
        call.ok()
    }
    delete("/api/admin/groups/{groupId}/members/{userId}") {
        val user = call.user(store)
        val g = store.group(call.param("groupId"))
        if (!store.mayEditMembers(user, g)) fail(403, "Členy skupiny mění jen její vedoucí nebo správce školy.")
        val member = store.userById(call.param("userId")) ?: fail(404, "Uživatel neexistuje.")
        if (!store.groupLinks.removeIf { it.groupId == g.id && it.userId == member.id }) fail(404, "${member.name} ve skupině není.")
        store.audit(user, "Odebrán ze skupiny", "${member.name} ← ${g.name}", g.schoolId)
        call.ok()
    }
    get("/api/groups/{groupId}/class-code") {
        val user = call.user(store)
        val g = store.group(call.param("groupId"))
        if (!store.mayEditMembers(user, g)) fail(403, "Kód třídy vidí jen její vedoucí.")
        call.respond(ClassCodeResponse(g.classCode))
    }
    post("/api/groups/{groupId}/class-code") {
        val user = call.user(store)
        val g = store.group(call.param("groupId"))
        if (!store.mayEditMembers(user, g)) fail(403, "Kód třídy mění jen její vedoucí.")
        val used = store.groups.values.mapNotNull { it.classCode }.toSet()
        g.classCode = generateSequence { Random.nextInt(100_000, 1_000_000).toString() }.first { it !in used }
        call.respond(ClassCodeResponse(g.classCode))
    }
}
