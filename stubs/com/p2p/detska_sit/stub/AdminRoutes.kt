// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: administration (schools with their admins, groups and members, accounts, parent links),
// the school-file import (SchoolImport.kt), system figures and the schools' help contacts.
// An ADMIN manages everything; a SCHOOL_ADMIN only the schools where their school link is ADMIN.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ADMIN_ONLY_ROLES
import com.p2p.detska_sit.api.AdminGroup
import com.p2p.detska_sit.api.AdminMember
import com.p2p.detska_sit.api.AdminOverview
import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.GROUP_TYPE_LABELS
import com.p2p.detska_sit.api.HelpContact
import com.p2p.detska_sit.api.ParentLink
import com.p2p.detska_sit.api.ROLE_OPTIONS
import com.p2p.detska_sit.api.RoleCount
import com.p2p.detska_sit.api.SCHOOL_ADMIN_ELIGIBLE_ROLES
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.api.SystemInfo
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.http.ContentType
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

fun Store.isSystemAdmin(user: User) = user.hasRole("ADMIN")
fun Store.managesSchool(user: User, schoolId: String) = isSystemAdmin(user) || isSchoolAdmin(user, schoolId)

/** A user a manager may edit: an ADMIN any, a school admin those of their schools except administrators. */
private fun Store.canManageUser(actor: User, target: User) = isSystemAdmin(actor) ||
    (!target.hasRole("ADMIN") && schoolsOf(target).any { isSchoolAdmin(actor, it.id) })

private fun Store.managedSchools(actor: User): List<School> {
    val list = schools.values.filter { managesSchool(actor, it.id) }.sortedBy { it.name }
    if (!isSystemAdmin(actor) && list.isEmpty()) fail(403, "Sem nemáš přístup.")
    return list
}

private fun Store.managedSchool(actor: User, id: String): School {
    val school = schools[id] ?: fail(404, "Škola nenalezena.")
    if (!managesSchool(actor, id)) fail(403, "Tuto školu nespravuješ.")
    return school
}

private fun Store.adminSchool(s: School) = AdminSchool(
    s.id, s.name, s.city, s.address, s.phone, s.email, s.web,
    adminIds = schoolLinks.filter { it.schoolId == s.id && it.role == "ADMIN" }.map { it.userId },
    groups = groups.values.filter { it.schoolId == s.id }.sortedBy { it.name }.map { g ->
        AdminGroup(g.id, g.name, g.type, groupLinks.filter { it.groupId == g.id }.map { AdminMember(it.userId, it.role) })
    },
)

private fun Store.adminUser(u: User, locale: String?) = AdminUser(
    u.id, u.username, u.email, u.name, u.firstName, u.lastName, u.role, roleLabel(u.role, locale),
    schoolIds = schoolsOf(u).map { it.id }, grade = u.grade, birthDate = u.birthDate, phone = u.phone,
    roles = u.roles, roleLabels = u.roles.map { roleLabel(it, locale) }, bio = u.bio, hasPhoto = u.photoUrl != null,
)

/** Schools, their people and the parent links that touch them; an ADMIN's full overview also holds people of no school. */
private fun Store.overview(actor: User, list: List<School>, everyone: Boolean): AdminOverview {
    val ids = list.map { it.id }.toSet()
    val people = users.values.filter { everyone || schoolsOf(it).any { s -> s.id in ids } }
    val peopleIds = people.map { it.id }.toSet()
    return AdminOverview(
        scope = if (isSystemAdmin(actor)) "ADMIN" else "SCHOOL",
        schools = list.map { adminSchool(it) },
        users = people.sortedBy { it.name }.map { adminUser(it, actor.locale) },
        parentLinks = parentLinks.filter { it.childId in peopleIds || it.parentId in peopleIds }
            .sortedWith(compareBy({ userById(it.parentId)?.name }, { userById(it.childId)?.name })),
    )
}

private fun Store.loginTaken(login: String, except: User? = null) =
    users.values.any { it !== except && (it.username.equals(login, true) || it.email.equals(login, true)) }

private fun validRole(role: String) = ROLE_OPTIONS.any { it.first == role }

/** Links parent and child; the adult also gets the parent role. */
private fun Store.link(parent: User, child: User) {
    if (!isStudentRole(child.role)) fail(400, "Dítě musí mít roli žáka.")
    if (isStudentRole(parent.role)) fail(400, "Rodičem může být jen dospělý.")
    parentLinks += ParentLink(parent.id, child.id)
    if (!parent.hasRole("PARENT")) parent.extraRoles = parent.extraRoles + "PARENT"
}

private fun JsonObject.blankToNull(key: String) = str(key)?.trim()?.ifEmpty { null }

fun Route.adminRoutes(store: Store) {
    get("/api/admin/overview") {
        val me = call.user(store)
        call.respond(store.overview(me, store.managedSchools(me), store.isSystemAdmin(me)))
    }
    get("/api/admin/schools/{id}") {
        val me = call.user(store)
        call.respond(store.overview(me, listOf(store.managedSchool(me, call.param("id"))), false))
    }
    post("/api/admin/schools") {
        val me = call.user(store)
        if (!store.isSystemAdmin(me)) fail(403, "Školu může přidat jen administrátor.")
        val body = call.json()
        val name = body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) fail(400, "Zadej název školy.")
        val school = School(store.newId("s-"), name, body.str("city")?.trim().orEmpty())
        store.schools[school.id] = school
        call.ok()
    }
    patch("/api/admin/schools/{id}") {
        val school = store.managedSchool(call.user(store), call.param("id"))
        val body = call.json()
        val name = body.str("name")?.trim()
        if (name != null && name.isEmpty()) fail(400, "Zadej název školy.")
        name?.let { school.name = it }
        body.str("city")?.let { school.city = it.trim() }
        if ("address" in body) school.address = body.blankToNull("address")
        if ("phone" in body) school.phone = body.blankToNull("phone")
        if ("email" in body) school.email = body.blankToNull("email")
        if ("web" in body) school.web = body.blankToNull("web")
        call.ok()
    }
    delete("/api/admin/schools/{id}") {
        val me = call.user(store)
        if (!store.isSystemAdmin(me)) fail(403, "Školu může smazat jen administrátor.")
        val id = call.param("id")
        store.schools.remove(id) ?: fail(404, "Škola nenalezena.")
        val groupIds = store.groups.values.filter { it.schoolId == id }.map { it.id }.toSet()
        groupIds.forEach { store.groups.remove(it) }
        store.groupLinks.removeIf { it.groupId in groupIds }
        store.schoolLinks.removeIf { it.schoolId == id }
        store.helpContacts.remove(id)
        call.ok()
    }
    post("/api/admin/schools/{id}/members") {
        val me = call.user(store)
        val school = store.managedSchool(me, call.param("id"))
        val body = call.json()
        val user = body.str("userId")?.let { store.userById(it) } ?: fail(404, "Uživatel nenalezen.")
        val role = body.str("role") ?: "MEMBER"
        if (role !in setOf("MEMBER", "ADMIN")) fail(400, "Neznámá role ve škole.")
        if (!store.canManageUser(me, user)) fail(403, "Tento účet nespravuješ.")
        val old = store.schoolLinks.firstOrNull { it.schoolId == school.id && it.userId == user.id }
        if (role == "ADMIN" && user.roles.none { it in SCHOOL_ADMIN_ELIGIBLE_ROLES }) fail(400, "Správcem školy může být jen učitel, metodik nebo správce.")
        if (old?.role == "ADMIN" && role == "MEMBER" && !store.isSystemAdmin(me)) fail(403, "Odebrat správce může jen administrátor.")
        old?.let { store.schoolLinks.remove(it) }
        store.schoolLinks += SchoolLink(school.id, user.id, role)
        store.audit(me, if (role == "ADMIN") "Správce školy přidán" else "Přidán do školy", "${user.name} → ${school.name}", school.id)
        call.ok()
    }
    delete("/api/admin/schools/{id}/members/{userId}") {
        val me = call.user(store)
        val school = store.managedSchool(me, call.param("id"))
        val userId = call.param("userId")
        val link = store.schoolLinks.firstOrNull { it.schoolId == school.id && it.userId == userId }
        if (link?.role == "ADMIN" && !store.isSystemAdmin(me)) fail(403, "Odebrat správce může jen administrátor.")
        link?.let { store.schoolLinks.remove(it) }
        // Leaving the school also means leaving its classes and clubs.
        val groupIds = store.groups.values.filter { it.schoolId == school.id }.map { it.id }.toSet()
        store.groupLinks.removeIf { it.userId == userId && it.groupId in groupIds }
        call.ok()
    }
    post("/api/admin/schools/{id}/groups") {
        val school = store.managedSchool(call.user(store), call.param("id"))
        val body = call.json()
        val name = body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) fail(400, "Zadej název skupiny.")
        val type = body.str("type") ?: "CLASS"
        if (type !in GROUP_TYPE_LABELS) fail(400, "Neznámý typ skupiny.")
        val group = GroupRec(store.newId("g-"), school.id, name, type)
        store.groups[group.id] = group
        call.ok()
    }
    delete("/api/admin/groups/{id}") {
        val group = store.groups[call.param("id")] ?: fail(404, "Skupina nenalezena.")
        store.managedSchool(call.user(store), group.schoolId)
        store.groups.remove(group.id)
        store.groupLinks.removeIf { it.groupId == group.id }
        call.ok()
    }
    post("/api/admin/groups/{id}/members") {
        val me = call.user(store)
        val group = store.groups[call.param("id")] ?: fail(404, "Skupina nenalezena.")
        store.managedSchool(me, group.schoolId)
        val body = call.json()
        val user = body.str("userId")?.let { store.userById(it) } ?: fail(404, "Uživatel nenalezen.")
        if (!store.canManageUser(me, user)) fail(403, "Tento účet nespravuješ.")
        val role = body.str("role") ?: "MEMBER"
        if (role !in setOf("MEMBER", "LEADER")) fail(400, "Neznámá role ve skupině.")
        if (role == "LEADER" && isStudentRole(user.role)) fail(400, "Žák nemůže skupinu vést.")
        store.groupLinks.removeIf { it.groupId == group.id && it.userId == user.id }
        store.groupLinks += GroupLink(group.id, user.id, role)
        call.ok()
    }
    delete("/api/admin/groups/{id}/members/{userId}") {
        val group = store.groups[call.param("id")] ?: fail(404, "Skupina nenalezena.")
        store.managedSchool(call.user(store), group.schoolId)
        val userId = call.param("userId")
        store.groupLinks.removeIf { it.groupId == group.id && it.userId == userId }
        call.ok()
    }
    post("/api/admin/users") {
        val me = call.user(store)
        val body = call.json()
        val username = body.str("username")?.trim().orEmpty()
        val first = body.str("firstName")?.trim().orEmpty()
        val last = body.str("lastName")?.trim().orEmpty()
        val email = body.blankToNull("email")
        val role = body.str("role").orEmpty()
        val password = body.str("password").orEmpty()
        val schoolId = body.blankToNull("schoolId")
        if (username.isEmpty() || username.any { it.isWhitespace() }) fail(400, "Zadej přihlašovací jméno bez mezer.")
        if (first.isEmpty() || last.isEmpty()) fail(400, "Vyplň jméno a příjmení.")
        if (!validRole(role)) fail(400, "Neznámá role.")
        if (password.length < 8) fail(400, "Heslo musí mít aspoň 8 znaků.")
        if (email != null && !email.contains('@')) fail(400, "Zadej platný e-mail.")
        if (store.loginTaken(username) || (email != null && store.loginTaken(email))) fail(400, "Toto přihlašovací jméno nebo e-mail už má jiný účet.")
        if (!store.isSystemAdmin(me)) {
            if (role in ADMIN_ONLY_ROLES) fail(403, "Tuto roli může přidělit jen administrátor.")
            if (schoolId == null) fail(400, "Vyber školu.")
        }
        schoolId?.let { store.managedSchool(me, it) }
        val user = User(store.newId("u-"), username, password, first, last, role, email = email)
        store.users[user.id] = user
        if (isStudentRole(role)) store.screenRules[user.id] = ScreenTime()
        schoolId?.let { store.schoolLinks += SchoolLink(it, user.id, if (role == "SCHOOL_ADMIN") "ADMIN" else "MEMBER") }
        store.audit(me, "Účet založen", "${user.name} (${user.username}) · ${store.roleLabel(role)}", schoolId)
        call.ok()
    }
    patch("/api/admin/users/{id}") {
        val me = call.user(store)
        val user = store.userById(call.param("id")) ?: fail(404, "Uživatel nenalezen.")
        if (!store.canManageUser(me, user)) fail(403, "Tento účet nespravuješ.")
        val body = call.json()
        val notSystemAdmin = !store.isSystemAdmin(me)
        body.str("username")?.trim()?.let {
            if (it.isEmpty() || it.any { c -> c.isWhitespace() }) fail(400, "Zadej přihlašovací jméno bez mezer.")
            if (store.loginTaken(it, user)) fail(400, "Toto přihlašovací jméno nebo e-mail už má jiný účet.")
        }
        val first = body.str("firstName")?.trim()
        val last = body.str("lastName")?.trim()
        if (first?.isEmpty() == true || last?.isEmpty() == true) fail(400, "Vyplň jméno a příjmení.")
        val email = body.blankToNull("email")
        if (email != null && (!email.contains('@') || store.loginTaken(email, user))) fail(400, "Zadej platný e-mail, který nemá jiný účet.")
        val role = body.str("role")
        if (role != null && !validRole(role)) fail(400, "Neznámá role.")
        if (notSystemAdmin && role != null && role != user.role && role in ADMIN_ONLY_ROLES) fail(403, "Tuto roli může přidělit jen administrátor.")
        val extra = body.strings("extraRoles")
        if (extra != null) {
            if (extra.any { !validRole(it) || isStudentRole(it) }) fail(400, "Neznámá role.")
            if (notSystemAdmin && extra.any { it in ADMIN_ONLY_ROLES && it !in user.extraRoles }) fail(403, "Tuto roli může přidělit jen administrátor.")
        }
        // The form sends the year as text; an empty field clears it.
        val gradeText = body.str("grade")?.trim()
        val grade = gradeText?.ifEmpty { null }?.let { it.toIntOrNull() ?: fail(400, "Ročník musí být číslo.") }
        body.str("username")?.trim()?.let { user.username = it }
        first?.let { user.firstName = it }
        last?.let { user.lastName = it }
        if ("email" in body) user.email = email
        if ("phone" in body) user.phone = body.blankToNull("phone")
        if ("bio" in body) user.bio = body.blankToNull("bio")
        role?.let { user.role = it }
        extra?.let { user.extraRoles = it.filter { r -> r != user.role }.distinct() }
        if ("grade" in body) user.grade = grade
        if ("birthDate" in body) user.birthDate = body.blankToNull("birthDate")
        if (body.bool("removePhoto") == true) {
            user.photoUrl = null; user.pendingPhotoUrl = null; user.photoInReview = false
        }
        call.ok()
    }
    post("/api/admin/parent-links") {
        val me = call.user(store)
        val body = call.json()
        val child = body.str("childId")?.let { store.userById(it) } ?: fail(404, "Dítě nenalezeno.")
        if (!store.canManageUser(me, child)) fail(403, "Toto dítě nespravuješ.")
        val login = body.str("parentLogin")?.trim()
        val parent = if (login != null) {
            // A parent from another school: found by login or e-mail, then joins the child's schools.
            val parent = store.userByLogin(login) ?: fail(404, "Účet „$login“ neexistuje.")
            store.link(parent, child)
            store.schoolsOf(child).filter { store.managesSchool(me, it.id) }.forEach { s ->
                if (store.schoolLinks.none { it.schoolId == s.id && it.userId == parent.id }) store.schoolLinks += SchoolLink(s.id, parent.id, "MEMBER")
            }
            parent
        } else {
            val parent = body.str("parentId")?.let { store.userById(it) } ?: fail(404, "Rodič nenalezen.")
            if (!store.canManageUser(me, parent)) fail(403, "Tohoto rodiče nespravuješ.")
            store.link(parent, child)
            parent
        }
        store.audit(me, "Rodič propojen", "${parent.name} → ${child.name}", store.schoolsOf(child).firstOrNull()?.id)
        call.ok()
    }
    delete("/api/admin/parent-links") {
        val me = call.user(store)
        val link = ParentLink(call.param("parentId"), call.param("childId"))
        if (link !in store.parentLinks) fail(404, "Vazba neexistuje.")
        val child = store.userById(link.childId)
        val parent = store.userById(link.parentId)
        if (!store.isSystemAdmin(me) && listOfNotNull(child, parent).none { store.canManageUser(me, it) }) fail(403, "Tuto vazbu nespravuješ.")
        store.parentLinks.remove(link)
        store.audit(me, "Vazba zrušena", "${parent?.name} ✕ ${child?.name}", child?.let { store.schoolsOf(it).firstOrNull()?.id })
        call.ok()
    }
    post("/api/admin/import") {
        val me = call.user(store)
        val body = call.json()
        call.respond(store.importSchoolFile(me, body.str("text").orEmpty(), body.blankToNull("schoolId"), body.bool("apply") == true))
    }
    get("/vzor-import-skoly.txt") {
        call.respondText(SCHOOL_FILE_SAMPLE, ContentType.Text.Plain.withParameter("charset", "utf-8"))
    }
    get("/api/admin/system") {
        val me = call.user(store)
        if (!store.isSystemAdmin(me)) fail(403, "Sem nemá přístup nikdo kromě administrátora.")
        val all = store.users.values
        val sizes = store.files.values.map { it.bytes.size.toLong() } + store.wallFileSizes() + store.cmsImageSizes()
        call.respond(
            SystemInfo(
                usersByRole = ROLE_OPTIONS.map { (role, _) -> RoleCount(role, store.roleLabel(role, me.locale), all.count { it.role == role }) },
                schools = store.schools.size,
                groups = store.groups.size,
                parentLinks = store.parentLinks.size,
                files = sizes.size,
                storageBytes = sizes.sum(),
                pendingPhotos = all.count { it.pendingPhotoUrl != null },
                pendingModeration = store.moderationQueue.count { it.status == "PENDING" },
                storageOk = true,
            )
        )
    }
    get("/api/admin/schools/{id}/help-contacts") {
        val school = store.managedSchool(call.user(store), call.param("id"))
        call.respond(store.helpContacts[school.id]?.toList() ?: emptyList())
    }
    suspend fun io.ktor.server.application.ApplicationCall.contact(id: String): HelpContact {
        val body = json()
        val title = body.str("title")?.trim().orEmpty()
        val name = body.str("name")?.trim().orEmpty()
        if (title.isEmpty() || name.isEmpty()) fail(400, "Vyplň funkci a jméno.")
        val userId = body.blankToNull("userId")
        if (userId != null && store.userById(userId) == null) fail(404, "Uživatel nenalezen.")
        return HelpContact(id, title, name, body.blankToNull("phone"), body.blankToNull("email"), body.blankToNull("note"),
            body.bool("forChildren") == true, userId)
    }
    post("/api/admin/schools/{id}/help-contacts") {
        val school = store.managedSchool(call.user(store), call.param("id"))
        val contact = call.contact(store.newId("hc-"))
        store.helpContacts.computeIfAbsent(school.id) { CopyOnWriteArrayList() } += contact
        call.ok()
    }
    put("/api/admin/schools/{id}/help-contacts/{cid}") {
        val school = store.managedSchool(call.user(store), call.param("id"))
        val list = store.helpContacts[school.id]
        val index = list?.indexOfFirst { it.id == call.param("cid") } ?: -1
        if (index < 0) fail(404, "Kontakt nenalezen.")
        list!![index] = call.contact(list[index].id)
        call.ok()
    }
    delete("/api/admin/schools/{id}/help-contacts/{cid}") {
        val school = store.managedSchool(call.user(store), call.param("id"))
        val cid = call.param("cid")
        if (store.helpContacts[school.id]?.removeIf { it.id == cid } != true) fail(404, "Kontakt nenalezen.")
        call.ok()
    }
}
