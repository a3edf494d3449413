// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: password, profile photos (kept and served here) and releases.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.AppRelease
import com.p2p.detska_sit.api.ReleaseDownload
import com.p2p.detska_sit.api.ReleasesData
import io.ktor.http.ContentType
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.util.concurrent.ConcurrentHashMap

class StoredFile(val bytes: ByteArray, val mime: String, val ownerId: String)

val Store.files get() = area("files") { ConcurrentHashMap<String, StoredFile>() }

/** Keeps [bytes] and gives back the URL they are served at. */
fun Store.saveFile(bytes: ByteArray, mime: String, ownerId: String): String {
    val id = newId("f")
    files[id] = StoredFile(bytes, mime, ownerId)
    return "/api/photos/$id"
}

private val RELEASES = ReleasesData(
    latest = "1.3.0",
    releases = listOf(
        AppRelease("1.3.0", "2026-12-01", listOf("Klidový víkend", "Vyskakovací upozornění"),
            listOf(ReleaseDownload("desktop", "Desktop (JAR)", "detska-sit-1.3.0.jar", "/downloads/detska-sit-1.3.0.jar", 0))),
        AppRelease("1.2.10", "2026-10-15", listOf("Obrázkové heslo pro malé děti")),
    ),
)

fun Route.settingsRoutes(store: Store) {
    post("/api/me/password") {
        val user = call.user(store)
        val body = call.json()
        if (!permissions(user).canChangePassword) fail(403, "Heslo ti změní rodič nebo paní učitelka.")
        if (body.str("current") != user.password) fail(400, "Současné heslo nesedí.")
        val next = body.str("newPassword").orEmpty()
        if (next.length < 8) fail(400, "Nové heslo musí mít aspoň 8 znaků.")
        user.password = next
        call.ok()
    }
    post("/api/me/photo") {
        val user = call.user(store)
        val mode = permissions(user).avatarMode
        if (mode == "PRESET") fail(403, "Vlastní fotku si nahraješ, až budeš starší.")
        val up = call.upload()
        val bytes = up.bytes ?: fail(400, "Chybí soubor.")
        if (up.mime?.startsWith("image/") != true) fail(400, "Fotka musí být obrázek.")
        val url = store.saveFile(bytes, up.mime, user.id)
        if (mode == "PHOTO_WITH_APPROVAL") {
            // Waits for a parent; a child with no linked parent waits for a moderator.
            user.pendingPhotoUrl = url
            user.photoInReview = store.parentsOf(user).isEmpty()
            if (user.photoInReview) store.addModerationEntry("PHOTO", user.id, "", null, user.id, imageUrl = url) { hide ->
                if (!hide && user.pendingPhotoUrl == url) user.photoUrl = url
                if (user.pendingPhotoUrl == url) { user.pendingPhotoUrl = null; user.photoInReview = false }
            }
        } else {
            user.photoUrl = url
            user.pendingPhotoUrl = null
            user.photoInReview = false
        }
        call.respond(store.profile(user))
    }
    delete("/api/me/photo") {
        val user = call.user(store)
        user.photoUrl = null
        user.pendingPhotoUrl = null
        user.photoInReview = false
        call.respond(store.profile(user))
    }
    get("/api/photos/{id}") {
        call.user(store)
        val f = store.files[call.param("id")] ?: fail(404, "Soubor nenalezen.")
        call.respondBytes(f.bytes, ContentType.parse(f.mime))
    }
    get("/api/releases") { call.respond(RELEASES) }
}
