// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: allowed sites. Categories of web sites, each allowed for some of the pupils' age bands
// (A 6–9, B 10–12, C 13–14, D 15–18); everyone signed in reads the list, the administrator
// (role ADMIN) edits it. Store.siteAllowed tells the wall whether a link may be posted.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.AllowedSite
import com.p2p.detska_sit.api.AllowedSites
import com.p2p.detska_sit.api.SiteCategory
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.util.concurrent.CopyOnWriteArrayList

private class SiteCat(val id: String, val name: String, var bands: List<String>, val sites: MutableList<AllowedSite> = CopyOnWriteArrayList())

private val BANDS = listOf("A", "B", "C", "D")

private val Store.siteCats
    get() = area("sites") {
        CopyOnWriteArrayList<SiteCat>().apply {
            fun cat(name: String, bands: List<String>, vararg sites: Pair<String, String>) =
                add(SiteCat(newId("sc"), name, bands).also { c -> sites.forEach { (d, n) -> c.sites += AllowedSite(newId("site"), d, n) } })
            cat("Vzdělávání", BANDS, "wikipedia.org" to "Wikipedie", "umimecesky.cz" to "Umíme česky")
            cat("Hudba", listOf("C", "D"), "spotify.com" to "Spotify")
            cat("Zprávy", listOf("D"), "ct24.ceskatelevize.cz" to "ČT24")
        }
    }

private fun canEditSites(user: User) = user.hasRole("ADMIN")

/** "https://www.Wikipedia.org/wiki/X" -> "wikipedia.org"; null when it is no domain. */
private fun domainOf(input: String): String? =
    input.trim().lowercase().substringAfter("://").substringBefore('/').substringBefore('?').removePrefix("www.")
        .takeIf { Regex("[a-z0-9-]+(\\.[a-z0-9-]+)+").matches(it) }

/** Whether a link to [url] may be posted by [user]: its site (or a subdomain) is listed; a pupil's only in a category of their band. */
fun Store.siteAllowed(user: User, url: String): Boolean {
    val host = domainOf(url) ?: return false
    val band = if (user.role.startsWith("STUDENT_")) user.role.removePrefix("STUDENT_") else null
    return siteCats.any { c -> (band == null || band in c.bands) && c.sites.any { host == it.domain || host.endsWith("." + it.domain) } }
}

fun Route.siteRoutes(store: Store) {
    fun editor(user: User) { if (!canEditSites(user)) fail(403, "Seznam upravuje administrátor.") }
    fun category(id: String) = store.siteCats.firstOrNull { it.id == id } ?: fail(404, "Kategorie nenalezena.")

    get("/api/sites") {
        val user = call.user(store)
        call.respond(AllowedSites(canEditSites(user), BANDS, store.siteCats.map { SiteCategory(it.id, it.name, it.bands, it.sites.toList()) }))
    }
    post("/api/admin/sites/categories") {
        editor(call.user(store))
        val name = call.json().str("name")?.trim().orEmpty()
        if (name.isEmpty()) fail(400, "Napiš název kategorie.")
        if (store.siteCats.any { it.name.equals(name, ignoreCase = true) }) fail(409, "Kategorie $name už existuje.")
        store.siteCats += SiteCat(store.newId("sc"), name, emptyList())
        call.ok()
    }
    delete("/api/admin/sites/categories/{id}") {
        editor(call.user(store))
        store.siteCats.remove(category(call.param("id")))
        call.ok()
    }
    post("/api/admin/sites/categories/{id}/sites") {
        editor(call.user(store))
        val cat = category(call.param("id"))
        val body = call.json()
        val domain = domainOf(body.str("domain").orEmpty()) ?: fail(400, "Napiš adresu webu, např. wikipedia.org.")
        if (store.siteCats.any { c -> c.sites.any { it.domain == domain } }) fail(409, "$domain už v seznamu je.")
        cat.sites += AllowedSite(store.newId("site"), domain, body.str("name")?.trim()?.ifEmpty { null } ?: domain)
        call.ok()
    }
    delete("/api/admin/sites/{id}") {
        editor(call.user(store))
        val id = call.param("id")
        if (store.siteCats.none { c -> c.sites.removeIf { it.id == id } }) fail(404, "Web nenalezen.")
        call.ok()
    }
    put("/api/admin/sites/categories/{id}/bands") {
        editor(call.user(store))
        val cat = category(call.param("id"))
        val bands = call.json().strings("bands") ?: fail(400, "Chybí věkové skupiny.")
        if (bands.any { it !in BANDS }) fail(400, "Neznámá věková skupina.")
        cat.bands = BANDS.filter { it in bands }
        call.ok()
    }
}
