// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: blocked terms. Adults add watched terms and exceptions: the administrator's apply at once,
// and so do blocked terms of teachers and school admins (who may approve); the rest are proposals.
// A non-admin's removal of a watched term, or a switch-off of a built-in phrase, is a request;
// the administrator decides requests and exception proposals. Store.checkTerms applies the list
// to the text of posts, comments and messages.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.BuiltInTerm
import com.p2p.detska_sit.api.ReportResult
import com.p2p.detska_sit.api.TermAdded
import com.p2p.detska_sit.api.TermCategory
import com.p2p.detska_sit.api.TermsOverview
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.text.Normalizer
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList

/** kind BLOCK (watched) or EXCEPTION; status PENDING, APPROVED or REJECTED; requestedBy: who asked to switch it off. */
private class TermRec(
    val id: String, val phrase: String, val kind: String, val category: String, var status: String,
    val addedBy: String, var reviewedBy: String?, val createdAt: Instant, var requestedBy: String? = null, var requestedAt: Instant? = null,
)

private class BuiltInRec(val id: String, val phrase: String, val category: String, var disabled: Boolean = false, var requestedBy: String? = null, var requestedAt: Instant? = null)

private val CATEGORIES = listOf(
    TermCategory("vulgar", "Vulgarity", blocks = true),
    TermCategory("insult", "Urážky", blocks = true),
    TermCategory("bullying", "Posměšky", blocks = false),
)

private class TermData(val terms: MutableList<TermRec>, val builtIn: List<BuiltInRec>)

private val Store.termData
    get() = area("terms") {
        TermData(CopyOnWriteArrayList(), listOf(
            "vulgar" to "debil", "vulgar" to "idiot", "vulgar" to "kretén",
            "insult" to "blbec", "insult" to "hlupák", "insult" to "trouba",
            "bullying" to "šprt", "bullying" to "bifloun",
        ).map { (c, p) -> BuiltInRec(newId("bi"), p, c) })
    }

/** The form the filter compares: lower case, no diacritics, digits read as letters (d3b1l), repeated letters once. */
private fun norm(s: String): String {
    val plain = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
    val leet = mapOf('0' to 'o', '1' to 'i', '3' to 'e', '4' to 'a', '5' to 's', '7' to 't', '@' to 'a')
    return buildString { plain.forEach { ch -> val c = leet[ch] ?: ch; if (isEmpty() || last() != c || !c.isLetter()) append(c) } }
}

/** The start every word form shares: the normalised phrase less a final vowel (kráva -> krav: krávo, krávy). */
private fun stem(phrase: String) = norm(phrase).let { if (it.length > 4 && it.last() in "aeiouy") it.dropLast(1) else it }

private fun label(category: String) = CATEGORIES.firstOrNull { it.id == category }?.label ?: category

/** A watched phrase found in a text: its category, and whether that category stops the text. */
class TermHit(val phrase: String, val category: String, val blocks: Boolean)

/**
 * The first watched phrase in [text] (approved terms and switched-on built-in phrases, in any word
 * form), after the approved exceptions' phrases are cut out of it; null when the text is clean.
 */
fun Store.termHit(text: String): TermHit? {
    var t = " " + norm(text) + " "
    termData.terms.filter { it.kind == "EXCEPTION" && it.status == "APPROVED" }.forEach { t = t.replace(norm(it.phrase), " ") }
    val watched = termData.terms.filter { it.kind == "BLOCK" && it.status == "APPROVED" }.map { it.phrase to it.category } +
        termData.builtIn.filter { !it.disabled }.map { it.phrase to it.category }
    val hit = watched.firstOrNull { (p, _) -> Regex("(?<![\\p{L}\\d])" + Regex.escape(stem(p))).containsMatchIn(t) } ?: return null
    return TermHit(hit.first, hit.second, CATEGORIES.firstOrNull { it.id == hit.second }?.blocks ?: true)
}

/**
 * For the areas that take text (posts, comments, messages): refuses it (400) when it holds a
 * phrase of a blocking category; returns a hit of another category, which the caller delivers and
 * shows to a moderator; null when clean.
 */
fun Store.checkTerms(text: String): TermHit? =
    termHit(text)?.also { if (it.blocks) fail(400, "Text obsahuje nevhodný výraz („${it.phrase}“), a proto se neodešle.") }

fun Route.termRoutes(store: Store) {
    fun adult(user: User) { if (user.role.startsWith("STUDENT_")) fail(403, "Seznam vidí jen dospělí.") }
    fun canApprove(user: User) = user.hasRole("TEACHER", "CLASS_TEACHER", "METHODIST", "SCHOOL_ADMIN", "ADMIN")
    fun isAdmin(user: User) = user.hasRole("ADMIN")
    fun name(id: String?) = id?.let { store.userById(it)?.name ?: "?" }
    fun dto(t: TermRec, me: User) = BlockedTerm(
        t.id, t.phrase, t.kind, t.category, if (t.kind == "EXCEPTION") "výjimka" else label(t.category), t.status,
        name(t.addedBy)!!, name(t.reviewedBy), t.createdAt.toString(), t.addedBy == me.id, t.requestedBy != null,
    )
    // A request shown among the pending items: proposed by the one who asked for the switch-off.
    fun requestDto(id: String, phrase: String, category: String, by: String, at: Instant?) = BlockedTerm(
        id, phrase, "BLOCK", category, label(category) + " · žádost o vypnutí", "PENDING", name(by)!!, null, at.toString(), requested = true,
    )

    get("/api/blocked-terms") {
        val me = call.user(store); adult(me)
        val d = store.termData
        val approved = d.terms.filter { it.status == "APPROVED" }.sortedBy { it.phrase.lowercase() }
        val pending = when {
            isAdmin(me) -> d.terms.filter { it.status == "PENDING" }.map { dto(it, me) } +
                approved.filter { it.requestedBy != null }.map { requestDto(it.id, it.phrase, it.category, it.requestedBy!!, it.requestedAt) } +
                d.builtIn.filter { it.requestedBy != null }.map { requestDto(it.id, it.phrase, it.category, it.requestedBy!!, it.requestedAt) }
            canApprove(me) -> d.terms.filter { it.status == "PENDING" && it.kind == "BLOCK" }.map { dto(it, me) }
            else -> emptyList()
        }
        call.respond(TermsOverview(
            canApprove = canApprove(me), isAdmin = isAdmin(me), categories = CATEGORIES,
            builtIn = d.builtIn.map { BuiltInTerm(it.phrase, label(it.category), it.disabled, it.requestedBy != null) },
            approved = approved.filter { it.kind == "BLOCK" }.map { dto(it, me) },
            exceptions = approved.filter { it.kind == "EXCEPTION" }.map { dto(it, me) },
            pending = pending,
            mine = d.terms.filter { it.addedBy == me.id && it.status != "APPROVED" }.map { dto(it, me) },
        ))
    }

    post("/api/parent/blocked-terms") {
        val me = call.user(store); adult(me)
        val body = call.json()
        val phrase = body.str("phrase")?.trim().orEmpty()
        val exception = body.bool("exception") ?: false
        val category = body.str("category").orEmpty()
        if (phrase.isEmpty()) fail(400, "Napiš slovo nebo frázi.")
        if (phrase.length > 60) fail(400, "Výraz může mít nejvýš 60 znaků.")
        if (!exception && CATEGORIES.none { it.id == category }) fail(400, "Vyber kategorii.")
        val kind = if (exception) "EXCEPTION" else "BLOCK"
        val d = store.termData
        val s = stem(phrase)
        val known = d.terms.filter { it.kind == kind && it.status != "REJECTED" }.map { it.phrase } +
            (if (exception) emptyList() else d.builtIn.map { it.phrase })
        known.firstOrNull { stem(it).let { k -> k.startsWith(s) || s.startsWith(k) } }?.let { fail(409, "„$it“ už v seznamu je.") }
        val appliesNow = if (exception) isAdmin(me) else canApprove(me)
        d.terms += TermRec(store.newId("t"), phrase, kind, if (exception) "exception" else category,
            if (appliesNow) "APPROVED" else "PENDING", me.id, if (appliesNow) me.id else null, store.now())
        call.respond(when {
            appliesNow && exception -> TermAdded("APPROVED", "Výjimka „$phrase“ platí hned.")
            appliesNow -> TermAdded("APPROVED", "„$phrase“ je v seznamu a platí hned.")
            else -> TermAdded("PENDING", "Návrh „$phrase“ čeká na schválení.")
        })
    }

    // Remove a term; a non-admin's removal of an approved watched term files a switch-off request.
    post("/api/parent/blocked-terms/{id}/resolve") {
        val me = call.user(store); adult(me)
        val d = store.termData
        val t = d.terms.firstOrNull { it.id == call.param("id") } ?: fail(404, "Výraz nenalezen.")
        val msg = when {
            isAdmin(me) || (t.addedBy == me.id && t.status != "APPROVED") || (t.kind == "EXCEPTION" && canApprove(me)) -> {
                d.terms.remove(t); "„${t.phrase}“ je odebraný."
            }
            t.kind == "BLOCK" && t.status == "APPROVED" -> {
                if (t.requestedBy != null) fail(409, "Žádost už čeká na schválení.")
                t.requestedBy = me.id; t.requestedAt = store.now()
                "Žádost o vypnutí „${t.phrase}“ je u administrátora."
            }
            else -> fail(403, "Tohle může odebrat jen administrátor.")
        }
        call.respond(ReportResult(message = msg))
    }

    // Decide a proposal (approve or reject) or a switch-off request (grant or turn down).
    post("/api/admin/blocked-terms/pending/{id}") {
        val me = call.user(store); adult(me)
        val approve = call.json().bool("approve") ?: fail(400, "Chybí rozhodnutí.")
        val d = store.termData
        val id = call.param("id")
        val t = d.terms.firstOrNull { it.id == id }
        val b = d.builtIn.firstOrNull { it.id == id }
        when {
            t != null && t.status == "PENDING" -> {
                if (!isAdmin(me) && !(canApprove(me) && t.kind == "BLOCK")) fail(403, "Tohle schvaluje administrátor.")
                t.status = if (approve) "APPROVED" else "REJECTED"; t.reviewedBy = me.id
            }
            t != null && t.requestedBy != null -> {
                if (!isAdmin(me)) fail(403, "Tohle schvaluje administrátor.")
                if (approve) d.terms.remove(t) else t.requestedBy = null
            }
            b != null && b.requestedBy != null -> {
                if (!isAdmin(me)) fail(403, "Tohle schvaluje administrátor.")
                if (approve) b.disabled = true
                b.requestedBy = null
            }
            else -> fail(404, "Návrh nenalezen.")
        }
        call.ok()
    }

    // Switch a built-in phrase off or on (the administrator; approvers may switch one back on), or ask for its switch-off.
    post("/api/admin/blocked-terms/built-in") {
        val me = call.user(store); adult(me)
        val body = call.json()
        val b = store.termData.builtIn.firstOrNull { it.phrase == body.str("phrase") } ?: fail(404, "Výraz nenalezen.")
        val disabled = body.bool("disabled") ?: fail(400, "Chybí údaj disabled.")
        val msg = when {
            isAdmin(me) || (!disabled && canApprove(me)) -> {
                b.disabled = disabled; b.requestedBy = null
                if (disabled) "„${b.phrase}“ je vypnutý." else "„${b.phrase}“ je znovu zapnutý."
            }
            disabled && !b.disabled -> {
                if (b.requestedBy != null) fail(409, "Žádost už čeká na schválení.")
                b.requestedBy = me.id; b.requestedAt = store.now()
                "Žádost o vypnutí „${b.phrase}“ je u administrátora."
            }
            else -> fail(403, "Tohle může jen administrátor.")
        }
        call.respond(ReportResult(message = msg))
    }
}
