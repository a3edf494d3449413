// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: the app's shell: the notification bell (its items come from store.notify() in the other areas)
// and the right-hand column's CMS menu (pages marked for the sidebar, grouped in sections).
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.BellData
import com.p2p.detska_sit.api.CmsLink
import com.p2p.detska_sit.api.CmsMenuSection
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.DayOfWeek

/** A CMS page the right-hand column links to, listed under its section title; kind is the page's scope. */
data class SidebarPage(val id: String, val title: String, val section: String, val kind: String = "GLOBAL")

/** Where the right-hand column reads the pages a user sees. The CMS area replaces [pagesFor] with its own
 *  pages marked inSidebar that the user may see; until then it lists one demo page for adults. */
class SidebarSource(var pagesFor: (User) -> List<SidebarPage>)

val Store.sidebar get() = area("sidebar") {
    SidebarSource { user ->
        if (isStudentRole(user.role)) emptyList() else listOf(SidebarPage("p-help", "Jak aplikace funguje", "Pro rodiče"))
    }
}

fun Route.notificationRoutes(store: Store) {
    get("/api/notifications") {
        val user = call.user(store)
        val items = store.bellOf(user.id)
        val day = store.today().dayOfWeek
        // A quiet weekend: the user asked for it and today is Saturday or Sunday.
        val quiet = user.weekendQuiet && (day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY)
        call.respond(BellData(items.count { !it.read }, quiet, items))
    }
    post("/api/notifications/read") {
        val user = call.user(store)
        // "ids": null (or absent) marks all read.
        store.markRead(user.id, call.json().strings("ids"))
        call.ok()
    }
    get("/api/cms/menu") {
        val user = call.user(store)
        val sections = store.sidebar.pagesFor(user).groupBy { it.section }.map { (title, pages) ->
            CmsMenuSection(title, pages.first().kind, pages.map { CmsLink(it.id, it.title) })
        }
        call.respond(sections)
    }
}
