// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Sign-in (password and kids' picture login), sign-out, and the signed-in user's own profile.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.Heartbeat
import com.p2p.detska_sit.api.KidsChild
import com.p2p.detska_sit.api.KidsClass
import com.p2p.detska_sit.api.TokenResponse
import com.p2p.detska_sit.i18n.APP_LOCALES
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post

private val THEMES = setOf("system", "light", "dark", "colorful")

private fun Store.kidsGroup(code: String?) =
    groups.values.firstOrNull { code != null && it.classCode == code.trim() } ?: fail(404, "Třídu s tímto kódem jsme nenašli. Zkontroluj kód.")

fun Route.authRoutes(store: Store) {
    post("/api/auth/login") {
        val body = call.json()
        val user = store.userByLogin(body.str("login") ?: "")
        if (user == null || user.password != body.str("password")) fail(401, "Nesprávné přihlašovací jméno nebo heslo.")
        call.respond(TokenResponse(store.issueToken(user)))
    }
    get("/api/auth/kids-class") {
        val group = store.kidsGroup(call.request.queryParameters["code"])
        val children = store.membersOf(group.id).filter { it.picturePassword != null }.sortedBy { it.firstName }
        call.respond(KidsClass(group.name, children.map { KidsChild(it.id, it.firstName, store.avatar(it).copy(photoUrl = null)) }))
    }
    post("/api/auth/kids-login") {
        val body = call.json()
        val group = store.kidsGroup(body.str("code"))
        val child = body.str("childId")?.let { store.userById(it) }
        if (child == null || store.groupRole(group.id, child.id) == null || child.picturePassword == null ||
            child.picturePassword != body.strings("pictures")
        ) fail(401, "Obrázky nesedí. Zkus to znovu.")
        call.respond(TokenResponse(store.issueToken(child)))
    }
    post("/api/auth/logout") {
        call.user(store)
        store.revokeToken(call.token()!!)
        call.ok()
    }
    get("/api/me") {
        call.respond(store.profile(call.user(store)))
    }
    patch("/api/me") {
        val user = call.user(store)
        val body = call.json()
        val perms = permissions(user)
        fun denied(): Nothing = fail(403, "Tenhle údaj ti může změnit jen škola nebo rodič.")
        if (("firstName" in body || "lastName" in body) && !perms.canEditName) denied()
        if ("email" in body && !perms.canEditEmail) denied()
        if ("bio" in body && perms.bioMaxLength <= 0) denied()
        val bio = body.str("bio")?.trim()
        if (bio != null && bio.length > perms.bioMaxLength) fail(400, "Popis je moc dlouhý (nejvýš ${perms.bioMaxLength} znaků).")
        val email = body.str("email")?.trim()
        if (!email.isNullOrEmpty() && !email.contains('@')) fail(400, "Zadej platný e-mail.")
        if (email != null && email.isNotEmpty() && store.users.values.any { it !== user && it.email.equals(email, true) }) fail(400, "Tenhle e-mail už má jiný účet.")
        val theme = body.str("theme")
        if (theme != null && theme !in THEMES) fail(400, "Neznámý vzhled.")
        val locale = body.str("locale")
        if (locale != null && APP_LOCALES.none { it.code == locale }) fail(400, "Neznámý jazyk.")
        val first = body.str("firstName")?.trim()
        val last = body.str("lastName")?.trim()
        if (first?.isEmpty() == true || last?.isEmpty() == true) fail(400, "Jméno a příjmení nesmí být prázdné.")
        first?.let { user.firstName = it }
        last?.let { user.lastName = it }
        if ("email" in body) user.email = email?.ifEmpty { null }
        if ("bio" in body) user.bio = bio?.ifEmpty { null }
        if ("avatarPreset" in body) user.avatarPreset = body.str("avatarPreset")
        theme?.let { user.theme = it }
        if ("locale" in body) user.locale = locale
        body.bool("weekendQuiet")?.let { user.weekendQuiet = it }
        body.bool("notifyMessages")?.let { user.notifyMessages = it }
        body.bool("notifyPosts")?.let { user.notifyPosts = it }
        body.bool("notifyEvents")?.let { user.notifyEvents = it }
        body.bool("notifyReminders")?.let { user.notifyReminders = it }
        call.respond(store.profile(user))
    }
    post("/api/me/heartbeat") {
        call.respond(Heartbeat(store.heartbeat(call.user(store))))
    }
}
