// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: walls. Each group has its wall (its members) and its parents' wall (ADULTS: the parents of
// its pupils, its adult members, read-only for the school's admins). Posts with a photo or PDF and a
// link preview, comments, reactions, reports into the moderation queue, sharing a post into a chat,
// a parent's wall of the children's posts, and the files behind the URLs handed out.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.CommentAdded
import com.p2p.detska_sit.api.LinkPreview
import com.p2p.detska_sit.api.LinkPreviewResult
import com.p2p.detska_sit.api.MessagePerson
import com.p2p.detska_sit.api.PostDocument
import com.p2p.detska_sit.api.PostImage
import com.p2p.detska_sit.api.ReactionSummary
import com.p2p.detska_sit.api.ReactionsResult
import com.p2p.detska_sit.api.ReportResult
import com.p2p.detska_sit.api.SharedPost
import com.p2p.detska_sit.api.WallComment
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.api.WallGroupRef
import com.p2p.detska_sit.api.WallGroups
import com.p2p.detska_sit.api.WallPage
import com.p2p.detska_sit.api.WallPost
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.http.ContentType
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** A stored upload (post photo or PDF, link-preview image), served at /api/files/{id}; wallId null = any signed-in user. */
class WallFile(val id: String, val ownerId: String, val name: String, val mime: String, val bytes: ByteArray, val wallId: String?)

/** A post's photo; a pupil's photo is held until a moderator releases it. */
class WallImage(val id: String, val fileId: String, @Volatile var held: Boolean, @Volatile var removed: Boolean = false)

class PostRec(val id: String, val wallId: String, val authorId: String, val content: String, val createdAt: Instant,
              val images: List<WallImage> = emptyList(), val documents: List<String> = emptyList()) {
    @Volatile var preview: LinkPreview? = null
    /** Hidden by a moderator. */
    @Volatile var removed = false
    /** emoji -> ids of the users who reacted with it */
    val reactions = ConcurrentHashMap<String, MutableSet<String>>()
}

class CommentRec(val id: String, val postId: String, val authorId: String, val content: String, val createdAt: Instant) {
    @Volatile var removed = false
    val reactions = ConcurrentHashMap<String, MutableSet<String>>()
}

class WallData {
    val posts = CopyOnWriteArrayList<PostRec>()
    val comments = CopyOnWriteArrayList<CommentRec>()
    val files = ConcurrentHashMap<String, WallFile>()
    val previews = ConcurrentHashMap<String, LinkPreview>()
}

private val Store.wall get() = area("wall") { WallData().also { seedWall(it) } }

/** The sizes of the stored uploads (post photos and PDFs, link-preview images), for the system figures. */
fun Store.wallFileSizes() = wall.files.values.map { it.bytes.size.toLong() }

/**
 * The moderation queue: a report (type POST, COMMENT, MESSAGE, FAMILY_MESSAGE) or a pupil's photo
 * held for review (type IMAGE, targetId = the image id, imageUrl set). The moderation area reads it.
 */
class ReportRec(val id: String, val type: String, val targetId: String, val authorId: String, val content: String,
                val reporterId: String?, val recipientId: String?, val imageUrl: String?, val createdAt: Instant) {
    @Volatile var status = "OPEN"
    @Volatile var resolvedBy: String? = null
    @Volatile var resolvedAt: Instant? = null
    @Volatile var note: String? = null
}

val Store.reports get() = area("reports") { CopyOnWriteArrayList<ReportRec>() }

/** What a report points at. */
class Reported(val authorId: String, val content: String, val recipientId: String? = null)

/** Report type -> lookup of the reported item as the reporter sees it (null = not found). POST and COMMENT are
 *  registered here; the messages area adds MESSAGE and FAMILY_MESSAGE. */
val Store.reportable get() = area("reportable") { ConcurrentHashMap<String, (id: String, by: User) -> Reported?>() }

/** Moderation on wall content: hides (remove) or restores a POST or COMMENT; an IMAGE is removed or released. */
fun Store.moderateWall(type: String, id: String, remove: Boolean): Boolean {
    val d = wall
    when (type) {
        "POST" -> d.posts.firstOrNull { it.id == id }?.let { it.removed = remove; return true }
        "COMMENT" -> d.comments.firstOrNull { it.id == id }?.let { it.removed = remove; return true }
        "IMAGE" -> d.posts.flatMap { it.images }.firstOrNull { it.id == id }?.let { if (remove) it.removed = true else it.held = false; return true }
    }
    return false
}

/** A post shared into the chat of from and to; the messages area shows it in their thread. */
class SharedPostRec(val id: String, val fromId: String, val toId: String, val postId: String, val note: String, val at: Instant)

val Store.sharedPosts get() = area("wall.shared") { CopyOnWriteArrayList<SharedPostRec>() }

/** Adds post [postId] to the chat of [from] and [to] with [note]. */
fun Store.shareIntoChat(from: User, to: User, postId: String, note: String): SharedPostRec =
    SharedPostRec(newId("sp"), from.id, to.id, postId, note, now()).also { sharedPosts += it; sendDirect(from, to, note) { v -> sharedPostView(postId, v) } }

/** A shared post as [viewer] sees it in a chat: available only when the viewer may read its wall. */
fun Store.sharedPostView(postId: String, viewer: User): SharedPost {
    val p = wall.posts.firstOrNull { it.id == postId && !it.removed } ?: return SharedPost(false)
    val w = wallById(p.wallId)?.takeIf { access(viewer, it) != null } ?: return SharedPost(false)
    return SharedPost(true, p.id, userById(p.authorId)?.name.orEmpty(), w.name, p.content)
}

private const val ADULTS = "-rodice"
private const val PAGE = 10
private const val MAX_TEXT = 2000
private val LINK = Regex("""\b(?:https?://)?(?:www\.)?(?:[a-z0-9-]+\.)+[a-z]{2,24}(?:[/?#]\S*)?""", RegexOption.IGNORE_CASE)
private val LABEL = DateTimeFormatter.ofPattern("d. M. H:mm")

/** The wall of a group (id = group id) or its parents' wall (id = group id + "-rodice"). */
private class Wall(val id: String, val group: GroupRec, val adults: Boolean) {
    val name get() = if (adults) "${group.name} – rodiče" else group.name
}

private fun Store.wallById(id: String): Wall? =
    groups[id]?.let { Wall(id, it, false) } ?: groups[id.removeSuffix(ADULTS)]?.takeIf { id.endsWith(ADULTS) }?.let { Wall(id, it, true) }

private fun Store.parentOfMember(user: User, g: GroupRec) = childrenOf(user).any { groupRole(g.id, it.id) != null }

/** null = may not read the wall; false = reads it; true = reads it and may post and comment. */
private fun Store.access(user: User, w: Wall): Boolean? {
    val member = groupRole(w.group.id, user.id) != null
    return when {
        !w.adults -> if (member) true else if (parentOfMember(user, w.group)) false else null
        isStudentRole(user.role) -> null
        member || parentOfMember(user, w.group) -> true
        isSchoolAdmin(user, w.group.schoolId) -> false
        else -> null
    }
}

/** The walls offered as chips: the own groups' walls, then the parents' walls the user reads. */
private fun Store.wallsOf(user: User): List<WallGroup> =
    groups.values.sortedWith(compareBy({ it.type != "CLASS" }, { it.name })).flatMap { g ->
        listOf(Wall(g.id, g, false), Wall(g.id + ADULTS, g, true))
    }.mapNotNull { w ->
        val access = access(user, w) ?: return@mapNotNull null
        if (!w.adults && groupRole(w.group.id, user.id) == null) return@mapNotNull null
        WallGroup(w.id, w.name, w.group.type, schools[w.group.schoolId]?.name ?: "", access, if (w.adults) "ADULTS" else "GROUP", w.group.name)
    }.sortedBy { it.audience == "ADULTS" }

private fun Store.person(id: String, locale: String?): MessagePerson {
    val u = userById(id) ?: return MessagePerson(id, "?")
    return MessagePerson(u.id, u.name, roleLabel(u.role, locale), avatar(u))
}

private fun Store.label(at: Instant) = LABEL.format(at.atZone(zone))

private fun reactionsOf(map: Map<String, Set<String>>, viewer: User) =
    map.filter { it.value.isNotEmpty() }.map { (e, who) -> ReactionSummary(e, who.size, viewer.id in who) }

private fun moderator(user: User) = user.hasRole("METHODIST", "MODERATOR", "ADMIN")

private fun Store.postView(p: PostRec, viewer: User): WallPost {
    val w = wallById(p.wallId)
    val mine = p.authorId == viewer.id
    return WallPost(
        id = p.id, content = p.content, createdAt = p.createdAt.toString(), label = label(p.createdAt),
        author = person(p.authorId, viewer.locale), group = w?.let { WallGroupRef(it.id, it.name) }, mine = mine, canDelete = mine,
        reactions = reactionsOf(p.reactions, viewer),
        comments = wall.comments.filter { it.postId == p.id && !it.removed }.map { c ->
            WallComment(c.id, c.content, label(c.createdAt), person(c.authorId, viewer.locale), c.authorId == viewer.id, c.authorId == viewer.id, reactionsOf(c.reactions, viewer))
        },
        canComment = w != null && access(viewer, w) == true,
        images = p.images.filter { !it.removed && (!it.held || mine || moderator(viewer)) }.map { PostImage(it.id, "/api/files/${it.fileId}", it.held) },
        preview = p.preview,
        documents = p.documents.mapNotNull { wall.files[it] }.map { PostDocument(it.id, "/api/files/${it.id}", it.name, it.bytes.size.toLong()) },
    )
}

/** Newest first, [PAGE] posts older than [before] (a createdAt handed out earlier). */
private fun Store.page(posts: List<PostRec>, before: String?, viewer: User): WallPage {
    val cut = before?.let { runCatching { Instant.parse(it) }.getOrNull() ?: fail(400, "Neplatný údaj before.") }
    val older = posts.filter { !it.removed && (cut == null || it.createdAt < cut) }.sortedByDescending { it.createdAt }
    return WallPage(older.take(PAGE).map { postView(it, viewer) }, older.size > PAGE)
}

/** A post the user may read, else 404. */
private fun Store.readablePost(id: String, user: User): Pair<PostRec, Wall> {
    val p = wall.posts.firstOrNull { it.id == id && !it.removed }
    val w = p?.let { wallById(it.wallId) }
    if (p == null || w == null || access(user, w) == null) fail(404, "Příspěvek neexistuje.")
    return p to w
}

private fun Store.readableComment(id: String, user: User): CommentRec {
    val c = wall.comments.firstOrNull { it.id == id && !it.removed } ?: fail(404, "Komentář neexistuje.")
    readablePost(c.postId, user)
    return c
}

private fun Store.newFile(owner: User, name: String, mime: String, bytes: ByteArray, wallId: String?) =
    WallFile(newId("f"), owner.id, name, mime, bytes, wallId).also { wall.files[it.id] = it }

/** createdAt strictly after every earlier post, so the paging cursor never skips one. */
private fun Store.stamp(): Instant {
    val now = now()
    val last = wall.posts.maxOfOrNull { it.createdAt } ?: return now
    return if (now.isAfter(last)) now else last.plusMillis(1)
}

private val http by lazy {
    HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(5)).build()
}

private fun fetch(url: String): Pair<String, ByteArray>? = runCatching {
    val req = HttpRequest.newBuilder(URI(url)).timeout(Duration.ofSeconds(8)).header("User-Agent", "Mozilla/5.0 (link preview)").GET().build()
    val res = http.send(req, HttpResponse.BodyHandlers.ofByteArray())
    if (res.statusCode() !in 200..299) null else res.headers().firstValue("Content-Type").orElse("") to res.body()
}.getOrNull()

private fun unescape(s: String) = s.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
    .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&").trim()

/** Reads the linked page's title, description and image (stored as a file); null when it cannot be read. */
fun Store.linkPreview(raw: String, by: User): LinkPreview? {
    val url = raw.trim().let { if (it.contains("://")) it else "https://$it" }
    wall.previews[url]?.let { return it }
    val (type, bytes) = (fetch(url) ?: if (!raw.contains("://")) fetch("http://${raw.trim()}") else null) ?: return null
    if (!type.contains("html", ignoreCase = true)) return null
    val html = bytes.toString(Charsets.UTF_8)
    val meta = HashMap<String, String>()
    Regex("""<meta\s[^>]*>""", RegexOption.IGNORE_CASE).findAll(html).forEach { tag ->
        val attrs = Regex("""([\w:-]+)\s*=\s*(?:"([^"]*)"|'([^']*)')""").findAll(tag.value)
            .associate { it.groupValues[1].lowercase() to it.groupValues[2].ifEmpty { it.groupValues[3] } }
        val key = (attrs["property"] ?: attrs["name"])?.lowercase() ?: return@forEach
        attrs["content"]?.let { meta.putIfAbsent(key, unescape(it)) }
    }
    val title = meta["og:title"] ?: Regex("""<title[^>]*>(.*?)</title>""", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        .find(html)?.groupValues?.get(1)?.let(::unescape)?.ifBlank { null }
    val description = meta["og:description"] ?: meta["description"]
    if (title == null && description == null) return null
    val image = meta["og:image"]?.let { runCatching { URI(url).resolve(it).toString() }.getOrNull() }?.let(::fetch)
        ?.takeIf { it.first.startsWith("image/") }?.let { (mime, img) -> "/api/files/" + newFile(by, "preview", mime, img, null).id }
    return LinkPreview(url, title, description, meta["og:site_name"] ?: URI(url).host, image).also { wall.previews[url] = it }
}

private fun toggle(map: ConcurrentHashMap<String, MutableSet<String>>, emoji: String, userId: String) {
    val who = map.computeIfAbsent(emoji) { ConcurrentHashMap.newKeySet() }
    if (!who.remove(userId)) who += userId
}

fun Route.wallRoutes(store: Store) {
    store.reportable["POST"] = { id, by -> runCatching { store.readablePost(id, by).first }.getOrNull()?.let { Reported(it.authorId, it.content) } }
    store.reportable["COMMENT"] = { id, by -> runCatching { store.readableComment(id, by) }.getOrNull()?.let { Reported(it.authorId, it.content) } }

    get("/api/wall/groups") {
        call.respond(WallGroups(store.wallsOf(call.user(store))))
    }
    get("/api/wall/groups/{id}/posts") {
        val user = call.user(store)
        val w = store.wallById(call.param("id"))?.takeIf { store.access(user, it) != null } ?: fail(404, "Nástěnka neexistuje.")
        call.respond(store.page(store.wall.posts.filter { it.wallId == w.id }, call.request.queryParameters["before"], user))
    }
    get("/api/parent/children/posts") {
        val user = call.user(store)
        val walls = store.childrenOf(user).flatMap { store.groupsOf(it) }.map { it.id }.toSet()
        call.respond(store.page(store.wall.posts.filter { it.wallId in walls }, call.request.queryParameters["before"], user))
    }
    post("/api/wall/groups/{id}/posts") {
        val user = call.user(store)
        val w = store.wallById(call.param("id")) ?: fail(404, "Nástěnka neexistuje.")
        if (store.access(user, w) != true) fail(403, "Na tuhle nástěnku psát nemůžeš.")
        val up = call.upload()
        val sharedUrl = up.fields["sharedUrl"]
        val file = up.bytes?.let { Triple(up.fileName ?: "soubor", up.mime.orEmpty(), it) }
        val content = up.fields["text"].orEmpty().trim()
        if (content.length > MAX_TEXT) fail(400, "Příspěvek může mít nejvýš $MAX_TEXT znaků.")
        if (content.isEmpty() && file == null) fail(400, "Napiš text nebo přilož obrázek či dokument.")
        store.checkTerms(content)
        // Group walls take links only to the allowed sites; the parents' walls are not bound by the list.
        if (!w.adults) (listOfNotNull(sharedUrl) + LINK.findAll(content).map { it.value }).firstOrNull { !store.siteAllowed(user, it) }
            ?.let { fail(400, "Odkaz na tento web tu není povolený.") }
        val images = mutableListOf<WallImage>()
        val docs = mutableListOf<String>()
        file?.let { (name, mime, bytes) ->
            when {
                mime.startsWith("image/") -> {
                    if (user.role == "STUDENT_A") fail(403, "Obrázky zatím přidávat nemůžeš.")
                    images += WallImage(store.newId("i"), store.newFile(user, name, mime, bytes, w.id).id, held = isStudentRole(user.role))
                }
                mime == "application/pdf" -> {
                    if (isStudentRole(user.role)) fail(403, "Dokumenty přidávají jen dospělí.")
                    docs += store.newFile(user, name, mime, bytes, w.id).id
                }
                else -> fail(400, "Přiložit jde jen obrázek nebo PDF.")
            }
        }
        val p = PostRec(store.newId("p"), w.id, user.id, content, store.stamp(), images, docs)
        store.wall.posts += p
        images.filter { it.held }.forEach {
            store.reports += ReportRec(store.newId("r"), "IMAGE", it.id, user.id, content, null, null, "/api/files/${it.fileId}", p.createdAt)
            store.addModerationEntry("PHOTO", it.id, content, null, user.id, imageUrl = "/api/files/${it.fileId}") { hide -> store.moderateWall("IMAGE", it.id, hide) }
        }
        // The preview is read after the reply; the app reloads the wall a few seconds later to show it.
        (sharedUrl ?: LINK.find(content)?.value)?.let { link -> thread(isDaemon = true) { p.preview = store.linkPreview(link, user) } }
        store.users.values.filter { it.id != user.id && it.notifyPosts && store.access(it, w) != null }.forEach {
            store.notify(it.id, "POST", actor = user.name, context = w.name, body = content.take(200), link = "dashboard")
        }
        call.respond(store.postView(p, user))
    }
    delete("/api/wall/posts/{id}") {
        val user = call.user(store)
        val (p, _) = store.readablePost(call.param("id"), user)
        if (p.authorId != user.id) fail(403, "Smazat můžeš jen svůj příspěvek.")
        store.wall.posts.remove(p)
        store.wall.comments.removeIf { it.postId == p.id }
        call.ok()
    }
    post("/api/wall/posts/{id}/comments") {
        val user = call.user(store)
        val (p, w) = store.readablePost(call.param("id"), user)
        if (store.access(user, w) != true) fail(403, "Tady komentovat nemůžeš.")
        val text = call.json().str("text")?.trim().orEmpty()
        if (text.isEmpty()) fail(400, "Komentář je prázdný.")
        if (text.length > MAX_TEXT) fail(400, "Komentář může mít nejvýš $MAX_TEXT znaků.")
        store.checkTerms(text)
        val c = CommentRec(store.newId("c"), p.id, user.id, text, store.now())
        store.wall.comments += c
        store.userById(p.authorId)?.takeIf { it.id != user.id && it.notifyPosts }?.let {
            store.notify(it.id, "COMMENT", actor = user.name, context = w.name, body = text.take(200), link = "dashboard")
        }
        call.respond(CommentAdded(c.id, store.postView(p, user).comments.first { it.id == c.id }))
    }
    delete("/api/wall/comments/{id}") {
        val user = call.user(store)
        val c = store.readableComment(call.param("id"), user)
        if (c.authorId != user.id) fail(403, "Smazat můžeš jen svůj komentář.")
        store.wall.comments.remove(c)
        call.ok()
    }
    post("/api/reactions") {
        val user = call.user(store)
        val body = call.json()
        val emoji = body.str("emoji")?.trim().orEmpty().ifEmpty { fail(400, "Chybí emoji.") }
        val id = body.str("id") ?: fail(400, "Chybí údaj id.")
        val map = when (body.str("type")) {
            "POST" -> store.readablePost(id, user).first.reactions
            "COMMENT" -> store.readableComment(id, user).reactions
            else -> fail(400, "Neznámý druh obsahu.")
        }
        toggle(map, emoji, user.id)
        call.respond(ReactionsResult(reactionsOf(map, user)))
    }
    post("/api/reports") {
        val user = call.user(store)
        val body = call.json()
        val type = body.str("type") ?: fail(400, "Chybí údaj type.")
        val id = body.str("id") ?: fail(400, "Chybí údaj id.")
        store.handleReport(user, type, id)?.let { return@post call.respond(it) }
        val item = store.reportable[type]?.invoke(id, user) ?: fail(404, "Nahlášený obsah jsme nenašli.")
        store.reports += ReportRec(store.newId("r"), type, id, item.authorId, item.content, user.id, item.recipientId, null, store.now())
        store.addModerationEntry(type, id, item.content, user, item.authorId) { hide -> store.moderateWall(type, id, hide) }
        call.respond(ReportResult(true, "Děkujeme. Nahlášení jsme předali moderátorům, podívají se na to."))
    }
    get("/api/link-preview") {
        val user = call.user(store)
        call.respond(LinkPreviewResult(store.linkPreview(call.param("url"), user)))
    }
    post("/api/wall/posts/{id}/share") {
        val user = call.user(store)
        val (p, w) = store.readablePost(call.param("id"), user)
        val body = call.json()
        val to = body.str("target")?.let { store.userById(it) } ?: fail(404, "Příjemce jsme nenašli.")
        if (to.id == user.id) fail(400, "Sobě příspěvek poslat nejde.")
        if (store.contactsOf(user).none { it.id == to.id }) fail(403, "Tomuto člověku už nemůžeš psát.")
        val note = body.str("note")?.trim().orEmpty()
        store.shareIntoChat(user, to, p.id, note)
        call.ok()
    }
    get("/api/files/{id}") {
        val user = call.user(store)
        val f = store.wall.files[call.param("id")] ?: fail(404, "Soubor neexistuje.")
        val image = store.wall.posts.flatMap { it.images }.firstOrNull { it.fileId == f.id }
        val allowed = f.ownerId == user.id || moderator(user) || (image?.let { !it.held && !it.removed } ?: true) &&
            (f.wallId == null || store.wallById(f.wallId)?.let { store.access(user, it) } != null)
        if (!allowed) fail(404, "Soubor neexistuje.")
        call.respondBytes(f.bytes, ContentType.parse(f.mime.ifEmpty { "application/octet-stream" }))
    }
}

/** A few demo posts: more than a page on the 3.A wall, with comments and reactions, one on the club and the parents' wall. */
private fun Store.seedWall(d: WallData) {
    val start = now().minus(Duration.ofDays(12))
    fun post(wallId: String, author: String, text: String, hours: Long) =
        PostRec(newId("p"), wallId, "u-$author", text, start.plus(Duration.ofHours(hours))).also { d.posts += it }
    val texts = listOf(
        "tridni" to "Vítejte na nástěnce 3.A! Sem budeme psát, co se ve třídě děje.",
        "zak-b" to "Dneska jsme v tělocviku hráli vybíjenou 🏐",
        "zak-c" to "Kdo jde zítra na výlet do ZOO? 🦒",
        "tridni" to "Nezapomeňte na úkol z matematiky na pondělí.",
        "student-d" to "Doporučuju knížku Malý princ 📚",
        "zak-b" to "Naše třídní rostlina vykvetla 🌸",
        "tridni" to "Ve čtvrtek máme besedu s hasiči.",
        "zak-c" to "Nakreslila jsem obrázek naší třídy 🎨",
        "tridni" to "Fotky z výletu pošlu brzy.",
        "student-d" to "Kdo by chtěl hrát šachy o přestávce? ♟️",
        "zak-b" to "Hurá, zítra je pátek! 🎉",
    )
    texts.forEachIndexed { i, (who, text) -> post("g1", who, text, i * 24L) }
    val newest = d.posts.last()
    d.comments += CommentRec(newId("c"), newest.id, "u-zak-c", "Já se taky těším! 😀", newest.createdAt.plusSeconds(3600)).apply {
        reactions["❤️"] = ConcurrentHashMap.newKeySet<String>().apply { add("u-zak-b") }
    }
    newest.reactions["👍"] = ConcurrentHashMap.newKeySet<String>().apply { addAll(listOf("u-zak-c", "u-tridni")) }
    post("g2", "ucitel", "Příští týden stavíme robota, který jezdí po čáře 🤖", 100)
    post("g1$ADULTS", "tridni", "Vážení rodiče, třídní schůzky budou v úterý v 17:00.", 200)
}
