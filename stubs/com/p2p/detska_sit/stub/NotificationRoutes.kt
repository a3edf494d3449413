// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: the app's notification bell (its items come from store.notify() in the other areas).
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.BellData
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.DayOfWeek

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
}
