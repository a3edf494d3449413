// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: moderation queue, reports and the audit log.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.AuditEntry
import com.p2p.detska_sit.api.MessagePerson
import com.p2p.detska_sit.api.ModerationEntry
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An entry of the moderation queue: type REPORT (reported by [reporter]), FILTER (caught by the term filter)
 * or IMAGE (an image held for review). [decide] hides (true) or shows again (false) the content where it lives.
 */
class ModerationRec(
    val id: String, val kind: String, val type: String, val targetId: String, val content: String,
    val authorId: String?, val reporter: String?, val recipient: String?, var imageUrl: String?,
    val severity: String, val createdAt: Instant, val decide: ((Boolean) -> Unit)?,
) {
    var status = "PENDING"
    var removed = false
    var resolvedBy: String? = null
    var resolvedAt: Instant? = null
    var note: String? = null
}

/** One account or link change: who, what, about whom, in which school. */
class AuditRec(val id: String, val at: Instant, val actor: String, val action: String, val summary: String, val schoolId: String?)

val Store.moderationQueue
    get() = area("moderation") {
        CopyOnWriteArrayList(listOf(
            ModerationRec("m-demo1", "MESSAGE", "FILTER", "", "Ty jsi ale úplně blbej, s tebou se nebavím.", "u-zak-c", null,
                "Tomáš Malý", null, "střední", now().minusSeconds(3_600), null),
            ModerationRec("m-demo2", "COMMENT", "REPORT", "", "Kdo přijde zítra, ten je trapák.", "u-zak-b", "Adéla Svobodová",
                null, null, "vysoká", now().minusSeconds(7_200), null),
        ))
    }

private val Store.auditLog
    get() = area("audit") {
        val day = 86_400L
        CopyOnWriteArrayList(listOf(
            AuditRec("au-demo1", now().minusSeconds(30 * day), "Ivana Marková", "Účet založen", "Eliška Malá (zak-a) · 3.A", "s1"),
            AuditRec("au-demo2", now().minusSeconds(30 * day - 60), "Ivana Marková", "Rodič propojen", "Petra Malá je rodičem: Eliška Malá", "s1"),
            AuditRec("au-demo3", now().minusSeconds(30 * day - 120), "Ivana Marková", "Rodič propojen", "Petra Malá je rodičem: Tomáš Malý", "s1"),
            AuditRec("au-demo4", now().minusSeconds(2 * day), "Jana Veselá", "Heslo nastaveno", "Eliška Malá (zak-a) · 3.A", "s1"),
        ))
    }

/** Records an account or link change in the audit log; every area that makes such a change calls it. */
fun Store.audit(actor: User?, action: String, summary: String, schoolId: String? = null) {
    auditLog += AuditRec(newId("au"), now(), actor?.name ?: "Systém", action, summary, schoolId)
}

/**
 * Puts content into the moderation queue. The report handlers (wall posts and comments, messages) call it with the
 * reporter; the term filter without one; held images with [imageUrl]. [decide] hides (true) or shows (false) the content.
 */
fun Store.addModerationEntry(
    type: String, targetId: String, text: String, reporter: User?, authorId: String? = null,
    recipient: String? = null, imageUrl: String? = null, decide: ((Boolean) -> Unit)? = null,
): ModerationRec {
    val entryType = when {
        imageUrl != null -> "IMAGE"
        reporter != null -> "REPORT"
        else -> "FILTER"
    }
    val rec = ModerationRec(newId("m"), type, entryType, targetId, text, authorId, reporter?.name, recipient, imageUrl,
        if (entryType == "REPORT") "vysoká" else "střední", now(), decide)
    moderationQueue += rec
    return rec
}

private fun Store.stamp(at: Instant) = DateTimeFormatter.ofPattern("d. M. yyyy H:mm").format(at.atZone(zone))

/** Moderators and admins see the whole queue; a methodist the content of people from their schools. */
private fun Store.moderates(user: User, r: ModerationRec): Boolean {
    if (user.hasRole("ADMIN", "MODERATOR")) return true
    if (!user.hasRole("METHODIST")) return false
    val author = r.authorId?.let { userById(it) } ?: return false
    return schoolsOf(author).any { s -> schoolsOf(user).any { it.id == s.id } }
}

private fun Store.entry(r: ModerationRec, locale: String?) = ModerationEntry(
    id = r.id, type = r.type, severity = r.severity, status = r.status, content = r.content,
    createdAt = r.createdAt.toString(), label = stamp(r.createdAt),
    author = r.authorId?.let { userById(it) }?.let { MessagePerson(it.id, it.name, roleLabel(it.role, locale), avatar(it)) } ?: MessagePerson("", "?"),
    reporter = r.reporter, recipient = r.recipient, messageRemoved = r.removed, imageUrl = r.imageUrl,
    resolvedBy = r.resolvedBy, resolvedAt = r.resolvedAt?.toString(), note = r.note,
)

fun Route.moderationRoutes(store: Store) {
    get("/api/admin/moderation") {
        val user = call.user(store)
        if (!user.hasRole("ADMIN", "MODERATOR", "METHODIST")) fail(403, "Frontu moderace vidí jen moderátoři.")
        val status = call.request.queryParameters["status"] ?: "PENDING"
        call.respond(store.moderationQueue.filter { it.status == status && store.moderates(user, it) }
            .sortedByDescending { it.createdAt }.map { store.entry(it, user.locale) })
    }
    post("/api/admin/moderation/{id}") {
        val user = call.user(store)
        val r = store.moderationQueue.firstOrNull { it.id == call.param("id") && store.moderates(user, it) }
            ?: fail(404, "Položka ve frontě neexistuje.")
        if (r.status == "RESOLVED") fail(409, "Tahle položka už je vyřízená.")
        val body = call.json()
        val action = body.str("action")
        when (action) {
            "ESCALATE" -> r.status = "ESCALATED"
            "REMOVE", "DELETE_IMAGE" -> {
                r.decide?.invoke(true)
                r.removed = true
                if (r.type == "IMAGE") r.imageUrl = null
            }
            "APPROVE_IMAGE", "FALSE_ALARM" -> r.decide?.invoke(false)
            else -> fail(400, "Neznámá akce.")
        }
        if (action != "ESCALATE") {
            r.status = "RESOLVED"
            r.resolvedBy = user.name
            r.resolvedAt = store.now()
        }
        body.str("note")?.trim()?.takeIf { it.isNotEmpty() }?.let { r.note = it }
        call.ok()
    }
    get("/api/admin/audit") {
        val user = call.user(store)
        if (!user.hasRole("ADMIN", "SCHOOL_ADMIN", "MODERATOR")) fail(403, "Záznam změn vidí jen správci.")
        val mine = store.schoolsOf(user).map { it.id }
        val q = call.request.queryParameters["q"]?.trim() ?: ""
        val schoolId = call.request.queryParameters["schoolId"]
        val rows = store.auditLog.filter { r ->
            (user.hasRole("ADMIN") || r.schoolId in mine) && (schoolId == null || r.schoolId == schoolId) &&
                "${r.actor} ${r.action} ${r.summary}".contains(q, ignoreCase = true)
        }.sortedByDescending { it.at }
        call.respond(rows.map { AuditEntry(it.id, it.at.toString(), store.stamp(it.at), it.actor, it.action, it.summary) })
    }
}
