// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: CMS pages. A page belongs to a scope (GLOBAL, SCHOOL, GROUP, WIKI) and, for SCHOOL and GROUP,
// an owner (school or group id). Its body is sanitised HTML; its images are stored here and served
// back to signed-in users. Visibility (PUBLIC, LOGGED_IN, ANONYMOUS, MEMBERS) says who may read it,
// a draft is read only by its editors, the audience (STUDENT, PARENT, TEACHER) and the sidebar flags
// say whom the right-hand menu shows it to. Editing: GLOBAL/WIKI the administrator, SCHOOL the
// school's administrators, GROUP the group's leaders and the school's administrators.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.CmsCreated
import com.p2p.detska_sit.api.CmsImageUploaded
import com.p2p.detska_sit.api.CmsLink
import com.p2p.detska_sit.api.CmsMenuSection
import com.p2p.detska_sit.api.CmsOwnerGroup
import com.p2p.detska_sit.api.CmsOwnerSchool
import com.p2p.detska_sit.api.CmsOwners
import com.p2p.detska_sit.api.CmsPageEdit
import com.p2p.detska_sit.api.CmsPageRow
import com.p2p.detska_sit.api.CmsPageView
import com.p2p.detska_sit.api.CmsSaved
import com.p2p.detska_sit.api.CmsVisibilityOption
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.http.ContentType
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.utils.io.toByteArray
import java.io.ByteArrayOutputStream
import java.text.Normalizer
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

private class PageRec(
    val id: String, val scope: String, val owner: String, var title: String, var slug: String, var visibility: String,
    var updatedAt: Instant, var author: String,
    var content: String = "", var published: Boolean = false, var showInMenu: Boolean = true, var isHome: Boolean = false,
    var sortOrder: Int = 0, var audience: List<String> = listOf("STUDENT", "PARENT", "TEACHER"),
    var inHeader: Boolean = true, var inSidebar: Boolean = true,
)

private class ImageRec(val pageId: String, val mime: String, val bytes: ByteArray)

private class CmsData {
    val pages = ConcurrentHashMap<String, PageRec>()
    val images = ConcurrentHashMap<String, ImageRec>()
}

private val Store.cms get() = area("cms") { CmsData().also { seedCms(it) } }

/** The sizes of the pages' stored images, for the system figures. */
fun Store.cmsImageSizes() = cms.images.values.map { it.bytes.size.toLong() }

/** Two demo pages: the help page in the right column, and the school's home page linking to it. */
private fun Store.seedCms(d: CmsData) {
    d.pages["p-help"] = PageRec(
        "p-help", "WIKI", "", "Jak aplikace funguje", "jak-aplikace-funguje", "LOGGED_IN", now(), "Karel Procházka",
        published = true,
        content = "<p>Vlevo najdeš menu: <strong>Nástěnku</strong> své třídy, <strong>Zprávy</strong> a <em>Rozvrh</em>.</p>" +
            "<h3>Když si nevíš rady</h3><ul><li><p>Zeptej se třídního učitele.</p></li><li><p>Napiš rodičům.</p></li></ul>",
    )
    d.pages["p-school"] = PageRec(
        "p-school", "SCHOOL", "s1", "Vítejte v ZŠ Demo", "vitejte-v-zs-demo", "PUBLIC", now(), "Ivana Marková",
        published = true, isHome = true,
        content = "<p>Jsme malá škola v Praze. Novinky najdete na nástěnkách tříd.</p>" +
            "<p>Jak se v aplikaci vyznat, popisuje stránka <a href=\"/p/jak-aplikace-funguje\">Jak aplikace funguje</a>.</p>",
    )
}

private val VISIBILITY_NAMES = linkedMapOf(
    "PUBLIC" to "Všichni", "LOGGED_IN" to "Přihlášení", "ANONYMOUS" to "Nepřihlášení", "MEMBERS" to "Členové a rodiče",
)

/** Only SCHOOL and GROUP pages have members to limit a page to. */
private fun visibilities(scope: String) =
    VISIBILITY_NAMES.keys.filter { it != "MEMBERS" || scope == "SCHOOL" || scope == "GROUP" }

private fun Store.canEdit(u: User, scope: String, owner: String): Boolean = when (scope) {
    "GLOBAL", "WIKI" -> u.hasRole("ADMIN")
    "SCHOOL" -> schools[owner] != null && isSchoolAdmin(u, owner)
    "GROUP" -> groups[owner]?.let { g -> groupRole(g.id, u.id) == "LEADER" || isSchoolAdmin(u, g.schoolId) } ?: false
    else -> false
}

/** The user or one of their children is in the page's school or group (site-wide pages: everyone). */
private fun Store.belongs(u: User, p: PageRec): Boolean = (listOf(u) + childrenOf(u)).any { m ->
    when (p.scope) {
        "SCHOOL" -> schoolsOf(m).any { it.id == p.owner }
        "GROUP" -> groupRole(p.owner, m.id) != null
        else -> true
    }
}

/** Read rule for a signed-in user; ANONYMOUS pages are for visitors who are not signed in. */
private fun Store.visible(u: User, p: PageRec) = when (p.visibility) {
    "PUBLIC", "LOGGED_IN" -> true
    "MEMBERS" -> belongs(u, p)
    else -> false
}

private fun Store.canSee(u: User, p: PageRec) = canEdit(u, p.scope, p.owner) || (p.published && visible(u, p))

private fun audienceOf(u: User) = u.roles.map { if (isStudentRole(it)) "STUDENT" else if (it == "PARENT") "PARENT" else "TEACHER" }

/** A page by id, or by its address (links inside pages use the address). */
private fun Store.page(key: String): PageRec =
    cms.pages[key] ?: cms.pages.values.firstOrNull { it.slug == key } ?: fail(404, "Stránka neexistuje.")

private fun Store.editable(u: User, key: String): PageRec =
    page(key).also { if (!canEdit(u, it.scope, it.owner)) fail(403, "Tuto stránku upravovat nemůžeš.") }

private fun url(p: PageRec) = "/p/${p.slug}"

/** Lower case, no diacritics, words joined by "-"; taken addresses get "-2", "-3" … */
private fun Store.uniqueSlug(wanted: String, selfId: String): String {
    val base = Normalizer.normalize(wanted.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")
        .replace(Regex("[^a-z0-9]+"), "-").trim('-').ifBlank { "stranka" }
    var slug = base
    var n = 2
    while (cms.pages.values.any { it.id != selfId && (it.slug == slug || it.id == slug) }) slug = "$base-${n++}"
    return slug
}

private val ALLOWED_TAGS = setOf(
    "p", "br", "h1", "h2", "h3", "h4", "blockquote", "pre", "code", "strong", "b", "em", "i", "u", "s", "del", "strike",
    "a", "img", "hr", "ul", "ol", "li",
)

/** Keeps the editor's tags with only their href/src/alt/text-align; scripts, styles and other tags go. */
private fun sanitize(html: String): String {
    val noScripts = html.replace(Regex("(?is)<(script|style)\\b.*?</\\1\\s*>"), "")
    return Regex("<(/?)([a-zA-Z0-9]*)([^>]*)>?").replace(noScripts) { m ->
        val tag = m.groupValues[2].lowercase()
        if (tag !in ALLOWED_TAGS) return@replace ""
        if (m.groupValues[1] == "/") return@replace "</$tag>"
        val attrs = m.groupValues[3]
        fun attr(name: String) = Regex("""(?i)\b$name\s*=\s*"([^"]*)"""").find(attrs)?.groupValues?.get(1)
        fun safe(u: String) = u.trim().lowercase().let { !it.startsWith("javascript:") && !it.startsWith("data:") && !it.startsWith("vbscript:") }
        val kept = when (tag) {
            "a" -> attr("href")?.takeIf(::safe)?.let { " href=\"$it\"" } ?: ""
            "img" -> (attr("src")?.takeIf(::safe)?.let { " src=\"$it\"" } ?: "") + (attr("alt")?.let { " alt=\"$it\"" } ?: "")
            "p", "h1", "h2", "h3", "h4" ->
                Regex("text-align:\\s*(left|right|center|justify)").find(attrs)?.let { " style=\"text-align: ${it.groupValues[1]}\"" } ?: ""
            else -> ""
        }
        "<$tag$kept>"
    }
}

/** Drops a JPEG's APP1 segments (Exif, where the camera puts the location); other files pass unchanged. */
private fun stripJpegMeta(b: ByteArray): ByteArray {
    if (b.size < 4 || b[0] != 0xFF.toByte() || b[1] != 0xD8.toByte()) return b
    val out = ByteArrayOutputStream().apply { write(b, 0, 2) }
    var i = 2
    while (i + 4 <= b.size && b[i] == 0xFF.toByte() && (b[i + 1].toInt() and 0xFF) != 0xDA) {
        val len = 2 + (((b[i + 2].toInt() and 0xFF) shl 8) or (b[i + 3].toInt() and 0xFF))
        if ((b[i + 1].toInt() and 0xFF) != 0xE1) out.write(b, i, minOf(len, b.size - i))
        i += len
    }
    if (i < b.size) out.write(b, i, b.size - i)
    return out.toByteArray()
}

private val UPDATED = DateTimeFormatter.ofPattern("d. M. yyyy HH:mm")

private fun Store.row(p: PageRec) = CmsPageRow(
    p.id, p.title, p.slug, p.visibility, p.published, p.showInMenu, p.isHome, p.sortOrder,
    LocalDateTime.ofInstant(p.updatedAt, zone).format(UPDATED), url(p), p.author,
)

private fun Store.sectionTitle(scope: String, owner: String) = when (scope) {
    "SCHOOL" -> schools[owner]?.name ?: ""
    "GROUP" -> groups[owner]?.name ?: ""
    "WIKI" -> "Nápověda"
    else -> "Bezpečná síť"
}

private val SECTION_ORDER = listOf("SCHOOL", "GROUP", "GLOBAL", "WIKI")

fun Route.cmsRoutes(store: Store) {
    // The right-hand column and the Pages list: published pages of the user's (and their children's)
    // school and groups, plus site-wide ones, flagged for the sidebar and meant for the user's role.
    get("/api/cms/menu") {
        val u = call.user(store)
        val tags = audienceOf(u)
        val shown = store.cms.pages.values.filter {
            it.published && it.showInMenu && it.inSidebar && it.audience.any { a -> a in tags } &&
                store.belongs(u, it) && store.visible(u, it)
        }
        call.respond(shown.groupBy { it.scope to it.owner }
            .map { (key, pages) ->
                CmsMenuSection(store.sectionTitle(key.first, key.second), key.first,
                    pages.sortedWith(compareBy({ it.sortOrder }, { it.title })).map { CmsLink(it.id, it.title, url(it)) })
            }
            .sortedWith(compareBy({ SECTION_ORDER.indexOf(it.kind) }, { it.title })))
    }
    get("/api/cms/owners") {
        val u = call.user(store)
        call.respond(CmsOwners(
            u.hasRole("ADMIN"),
            store.schools.values.filter { store.canEdit(u, "SCHOOL", it.id) }.sortedBy { it.name }.map { CmsOwnerSchool(it.id, it.name) },
            store.groups.values.filter { store.canEdit(u, "GROUP", it.id) }.sortedBy { it.name }
                .map { CmsOwnerGroup(it.id, it.name, it.type, store.schools[it.schoolId]?.name ?: "") },
        ))
    }
    // Pages the user may edit in the given scopes, of one owner when "owner" is sent.
    get("/api/cms/pages") {
        val u = call.user(store)
        val scopes = call.request.queryParameters["scopes"].orEmpty().split(",").filter { it.isNotBlank() }
        val owner = call.request.queryParameters["owner"]
        call.respond(store.cms.pages.values
            .filter { it.scope in scopes && (owner == null || it.owner == owner) && store.canEdit(u, it.scope, it.owner) }
            .sortedWith(compareBy({ !it.isHome }, { it.sortOrder }, { it.title }))
            .map { store.row(it) })
    }
    post("/api/cms/pages") {
        val u = call.user(store)
        val body = call.json()
        val scope = body.str("scope") ?: ""
        val owner = if (scope == "SCHOOL" || scope == "GROUP") body.str("owner") ?: "" else ""
        if (!store.canEdit(u, scope, owner)) fail(403, "Tady stránky zakládat nemůžeš.")
        val title = body.str("title")?.trim().orEmpty()
        if (title.isEmpty()) fail(400, "Zadej název stránky.")
        val visibility = body.str("visibility")?.takeIf { it in visibilities(scope) } ?: fail(400, "Neplatná viditelnost stránky.")
        val id = store.newId("page-")
        store.cms.pages[id] = PageRec(id, scope, owner, title, store.uniqueSlug(title, id), visibility, store.now(), u.name)
        call.respond(CmsCreated(id))
    }
    get("/api/cms/pages/{id}") {
        val u = call.user(store)
        val p = store.page(call.param("id"))
        if (!store.canSee(u, p)) fail(404, "Stránka neexistuje.")
        call.respond(CmsPageView(p.id, p.title, p.content, p.scope, p.visibility, p.published, p.owner, store.canEdit(u, p.scope, p.owner)))
    }
    get("/api/cms/pages/{id}/edit") {
        val p = store.editable(call.user(store), call.param("id"))
        call.respond(CmsPageEdit(
            p.id, p.title, p.slug, p.content, p.visibility, p.published, p.showInMenu, p.isHome, p.sortOrder, p.scope, p.owner, url(p),
            visibilities(p.scope).map { CmsVisibilityOption(it, VISIBILITY_NAMES.getValue(it)) },
            p.audience, p.inHeader, p.inSidebar,
        ))
    }
    put("/api/cms/pages/{id}") {
        val u = call.user(store)
        val p = store.editable(u, call.param("id"))
        val body = call.json()
        val title = body.str("title")?.trim() ?: p.title
        if (title.isEmpty()) fail(400, "Zadej název stránky.")
        val visibility = body.str("visibility") ?: p.visibility
        if (visibility !in visibilities(p.scope)) fail(400, "Neplatná viditelnost stránky.")
        p.title = title
        p.visibility = visibility
        body.str("slug")?.let { p.slug = store.uniqueSlug(it.ifBlank { title }, p.id) }
        body.str("content")?.let { p.content = sanitize(it) }
        body.bool("published")?.let { p.published = it }
        body.bool("showInMenu")?.let { p.showInMenu = it }
        body.int("sortOrder")?.let { p.sortOrder = it }
        body.strings("audience")?.let { a -> p.audience = a.filter { it in listOf("STUDENT", "PARENT", "TEACHER") }.distinct() }
        body.bool("inHeader")?.let { p.inHeader = it }
        body.bool("inSidebar")?.let { p.inSidebar = it }
        p.updatedAt = store.now()
        p.author = u.name
        call.respond(CmsSaved(p.id, p.slug, p.content, url(p)))
    }
    delete("/api/cms/pages/{id}") {
        val p = store.editable(call.user(store), call.param("id"))
        store.cms.pages.remove(p.id)
        store.cms.images.values.removeIf { it.pageId == p.id }
        call.ok()
    }
    post("/api/cms/pages/{id}/images") {
        val p = store.editable(call.user(store), call.param("id"))
        val up = call.upload()
        val bytes = up.bytes ?: fail(400, "Chybí obrázek.")
        val mime = up.mime.orEmpty()
        if (!mime.startsWith("image/")) fail(400, "Nahrát jde jen obrázek.")
        val id = store.newId("img-")
        store.cms.images[id] = ImageRec(p.id, mime, stripJpegMeta(bytes))
        call.respond(CmsImageUploaded("/api/cms/images/$id"))
    }
    get("/api/cms/images/{id}") {
        call.user(store)
        val img = store.cms.images[call.param("id")] ?: fail(404, "Obrázek neexistuje.")
        call.respondBytes(img.bytes, ContentType.parse(img.mime))
    }
}
