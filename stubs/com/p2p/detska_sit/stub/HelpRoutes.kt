// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: help for children (school helpers, help lines) and school contacts for parents.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ContactPerson
import com.p2p.detska_sit.api.ContactTeacher
import com.p2p.detska_sit.api.HelpContact
import com.p2p.detska_sit.api.HelpLine
import com.p2p.detska_sit.api.HelpLines
import com.p2p.detska_sit.api.HelpSchool
import com.p2p.detska_sit.api.SchoolContact
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Help contacts per school id, seeded with the demo school's two. */
val Store.helpContacts get() = area("helpContacts") {
    ConcurrentHashMap<String, CopyOnWriteArrayList<HelpContact>>().apply {
        put("s1", CopyOnWriteArrayList(listOf(
            HelpContact("hc1", "Školní metodik prevence", "Lucie Černá", "+420 111 222 333", "metodik@zsdemo.example",
                "Kabinet 12, úterý 13–15", forChildren = true, userId = "u-metodik"),
            HelpContact("hc2", "Výchovný poradce", "Martin Král", email = "ucitel@zsdemo.example", forChildren = false, userId = "u-ucitel"),
        )))
    }
}

/** The help lines of each country, held as data. */
private val HELP_LINES = mapOf(
    "CZ" to HelpLines(
        "CZ", "Česko",
        listOf(
            HelpLine("emergency", "Tísňové volání – když jde o život (celá Evropská unie)", "112"),
            HelpLine("children", "116 111 – Linka bezpečí", "116 111", "https://www.linkabezpeci.cz"),
            HelpLine("police", "Policie", "158"),
        ),
        mapOf(
            "emergency" to "Tísňové volání – když jde o život (celá Evropská unie)",
            "children" to "Pro děti a mladé",
            "police" to "Policie",
        ),
    ),
)

fun Route.helpRoutes(store: Store) {
    get("/api/help/lines") {
        call.user(store)
        call.respond(HELP_LINES.getValue("CZ"))
    }
    get("/api/help/schools") {
        val user = call.user(store)
        call.respond(store.schoolsOf(user).map { s ->
            HelpSchool(s.id, s.name, store.helpContacts[s.id].orEmpty().filter { it.forChildren })
        })
    }
    get("/api/school-contacts") {
        val parent = call.user(store)
        val children = store.childrenOf(parent)
        val schools = children.flatMap { store.schoolsOf(it) }.distinctBy { it.id }
        call.respond(schools.map { s ->
            // The teachers who lead the children's groups at this school, with those groups.
            val groups = children.flatMap { store.groupsOf(it) }.filter { it.schoolId == s.id }.distinctBy { it.id }
            val teachers = groups.flatMap { g -> store.groupLinks.filter { it.groupId == g.id && it.role == "LEADER" } }
                .groupBy { it.userId }.mapNotNull { (uid, links) ->
                    store.userById(uid)?.let { t ->
                        ContactTeacher(t.id, t.name, store.roleLabel(t.role, parent.locale), t.email, store.avatar(t), links.mapNotNull { store.groups[it.groupId]?.name })
                    }
                }
            val admins = store.schoolLinks.filter { it.schoolId == s.id && it.role == "ADMIN" }
                .mapNotNull { store.userById(it.userId) }.map { ContactPerson(it.id, it.name, it.email) }
            SchoolContact(s.id, s.name, teachers, admins, store.helpContacts[s.id].orEmpty())
        })
    }
}
