// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: messages. Direct conversations between users the rules allow (same group, friends, family),
// unread counts and read marks, the family conversation of parents and their children, and
// reports of messages (handleReport) into the moderation queue.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ChatMessage
import com.p2p.detska_sit.api.Conversation
import com.p2p.detska_sit.api.FamilySummary
import com.p2p.detska_sit.api.FamilyThread
import com.p2p.detska_sit.api.LastMessage
import com.p2p.detska_sit.api.MessagePerson
import com.p2p.detska_sit.api.MessageThread
import com.p2p.detska_sit.api.MessagesOverview
import com.p2p.detska_sit.api.ModerationEntry
import com.p2p.detska_sit.api.ReportResult
import com.p2p.detska_sit.api.SharedPost
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.Instant
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A direct message; [shared] gives the shared post as the viewer may see it (set by the wall's share). */
class DirectMsg(
    val id: String, val from: String, val to: String, val text: String, val at: Instant,
    var read: Boolean = false, var removed: Boolean = false, val shared: ((User) -> SharedPost)? = null,
)

class FamilyMsg(val id: String, val familyId: String, val from: String, val text: String, val at: Instant,
                val readBy: MutableSet<String> = ConcurrentHashMap.newKeySet(), var removed: Boolean = false)

class MessageData(val direct: CopyOnWriteArrayList<DirectMsg> = CopyOnWriteArrayList(),
                  val family: CopyOnWriteArrayList<FamilyMsg> = CopyOnWriteArrayList())

val Store.messageData get() = area("messages") {
    MessageData().also { d ->
        // Demo: a short conversation between two classmates and a note in the Malý family.
        val start = now().minusSeconds(3 * 3600)
        d.direct += DirectMsg(newId("m"), "u-zak-c", "u-zak-b", "Ahoj Tome, máš úkol z matiky?", start, read = true)
        d.direct += DirectMsg(newId("m"), "u-zak-b", "u-zak-c", "Jo, ukážu ti ho zítra ve škole.", start.plusSeconds(600), read = true)
        d.direct += DirectMsg(newId("m"), "u-zak-c", "u-zak-b", "Díky! 🙂", start.plusSeconds(900))
        d.family += FamilyMsg(newId("fm"), "f-u-rodic", "u-rodic", "Nezapomeňte si zítra vzít přezůvky.", start.plusSeconds(1200))
    }
}

/** Private messages open from STUDENT_B up; the youngest pupils have the class wall only. */
fun messagesEnabled(user: User) = user.role != "STUDENT_A"

/** Whom the user may write to: members of the same groups, friends and family, whose messages are open. */
fun Store.contactsOf(user: User): List<User> {
    if (!messagesEnabled(user)) return emptyList()
    val ids = groupsOf(user).flatMap { membersOf(it.id) }.map { it.id } + friendIdsOf(user) +
        parentsOf(user).map { it.id } + childrenOf(user).map { it.id }
    return ids.distinct().filter { it != user.id }.mapNotNull { userById(it) }.filter { messagesEnabled(it) }.sortedBy { it.name }
}

/** The family of a user: everyone joined through parent links; its id names its first parent. */
fun Store.familyOf(user: User): Pair<String, List<User>>? {
    val seen = linkedSetOf(user.id)
    var edge = listOf(user.id)
    while (edge.isNotEmpty()) {
        edge = edge.flatMap { id -> parentLinks.filter { it.parentId == id || it.childId == id }.flatMap { listOf(it.parentId, it.childId) } }
            .filter { seen.add(it) }
    }
    if (seen.size < 2) return null
    val firstParent = parentLinks.map { it.parentId }.filter { it in seen }.minOrNull() ?: return null
    return "f-$firstParent" to seen.mapNotNull { userById(it) }.sortedBy { it.name }
}

fun Store.person(user: User, locale: String?) = MessagePerson(user.id, user.name, roleLabel(user.role, locale), avatar(user))

fun Store.timeLabel(at: Instant): String = ZonedDateTime.ofInstant(at, zone).let { "${it.dayOfMonth}. ${it.monthValue}. ${it.hour}:${"%02d".format(it.minute)}" }

private fun Store.chat(m: DirectMsg, viewer: User) = ChatMessage(
    m.id, m.from == viewer.id, if (m.removed) null else m.text, m.removed, m.at.toString(), timeLabel(m.at),
    m.read, sender = userById(m.from)?.let { person(it, viewer.locale) }, sharedPost = if (m.removed) null else m.shared?.invoke(viewer),
)

private fun Store.chat(m: FamilyMsg, viewer: User) = ChatMessage(
    m.id, m.from == viewer.id, if (m.removed) null else m.text, m.removed, m.at.toString(), timeLabel(m.at),
    m.readBy.size > 1, sender = userById(m.from)?.let { person(it, viewer.locale) },
)

private fun Store.last(text: String, removed: Boolean, at: Instant, mine: Boolean) =
    LastMessage(if (removed) "Zpráva byla odstraněna moderátorem." else text, at.toString(), timeLabel(at), mine)

/** Refuses writing when messages are locked for the user: the messaging rule or the screen-time lock. */
private fun Store.checkCanWrite(user: User, text: String?): String {
    if (!messagesEnabled(user)) fail(403, "Zprávy jsou zatím zamčené.")
    restriction(user).takeIf { it.locked }?.let { fail(403, it.message ?: "Aplikace je teď zamčená.") }
    return (text?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "Zpráva je prázdná.")).also { checkTerms(it) }
}

/** Sends a direct message (also used by the wall's share with [shared]); notifies the recipient. */
fun Store.sendDirect(from: User, to: User, text: String, shared: ((User) -> SharedPost)? = null): DirectMsg {
    val m = DirectMsg(newId("m"), from.id, to.id, text, now(), shared = shared)
    messageData.direct += m
    // A shared post rings its own bell; the shared post's text stands in when there is no note.
    if (to.notifyMessages) notify(to.id, if (shared == null) "MESSAGE" else "POST_SHARED", actor = from.name,
        body = text.ifEmpty { shared?.invoke(to)?.content.orEmpty().take(200) }, link = "messages")
    return m
}

/**
 * A report of a message (type MESSAGE or FAMILY_MESSAGE) by a user who received it; null for other types,
 * which the wall's reports handle. The message goes into the moderation queue.
 */
fun Store.handleReport(user: User, type: String, id: String): ReportResult? {
    when (type) {
        "MESSAGE" -> messageData.direct.firstOrNull { it.id == id && it.to == user.id }?.let { m ->
            addModerationEntry(type, id, m.text, user, m.from, user.name) { hide -> m.removed = hide }
        }
        "FAMILY_MESSAGE" -> messageData.family.firstOrNull { it.id == id && it.from != user.id && familyOf(user)?.first == it.familyId }?.let { m ->
            addModerationEntry(type, id, m.text, user, m.from, "Rodina") { hide -> m.removed = hide }
        }
        else -> return null
    } ?: fail(404, "Zpráva nenalezena.")
    return ReportResult(true, "Děkujeme. Zprávu teď zkontroluje učitel.")
}

fun Route.messageRoutes(store: Store) {
    store.messageData
    get("/api/messages") {
        val me = call.user(store)
        if (!messagesEnabled(me)) return@get call.respond(MessagesOverview(false))
        val mine = store.messageData.direct.filter { it.from == me.id || it.to == me.id }
        val conversations = mine.groupBy { if (it.from == me.id) it.to else it.from }.mapNotNull { (peerId, list) ->
            val peer = store.userById(peerId) ?: return@mapNotNull null
            val l = list.maxBy { it.at }
            Conversation(store.person(peer, me.locale), store.last(l.text, l.removed, l.at, l.from == me.id),
                list.count { it.to == me.id && !it.read && !it.removed }) to l.at
        }.sortedByDescending { it.second }.map { it.first }
        val family = store.familyOf(me)?.let { (fid, members) ->
            val msgs = store.messageData.family.filter { it.familyId == fid }
            FamilySummary(fid, members.size, msgs.count { me.id !in it.readBy && it.from != me.id && !it.removed },
                msgs.maxByOrNull { it.at }?.let { store.last(it.text, it.removed, it.at, it.from == me.id) })
        }
        call.respond(MessagesOverview(true, null, conversations, store.contactsOf(me).map { store.person(it, me.locale) }, family))
    }
    get("/api/messages/family/{id}") {
        val me = call.user(store)
        val (fid, members) = store.familyOf(me)?.takeIf { it.first == call.param("id") } ?: fail(403, "Do této konverzace nepatříš.")
        if (!messagesEnabled(me)) fail(403, "Zprávy jsou zatím zamčené.")
        val msgs = store.messageData.family.filter { it.familyId == fid }.sortedBy { it.at }
        msgs.forEach { it.readBy += me.id }
        call.respond(FamilyThread(fid, members.map { store.person(it, me.locale) }, msgs.map { store.chat(it, me) }))
    }
    post("/api/messages/family/{id}") {
        val me = call.user(store)
        val (fid, members) = store.familyOf(me)?.takeIf { it.first == call.param("id") } ?: fail(403, "Do této konverzace nepatříš.")
        val text = store.checkCanWrite(me, call.json().str("text"))
        val m = FamilyMsg(store.newId("fm"), fid, me.id, text, store.now()).also { it.readBy += me.id }
        store.messageData.family += m
        members.filter { it.id != me.id }.forEach { store.notify(it.id, "FAMILY_MESSAGE", actor = me.name, context = "Rodina", body = text, link = "messages") }
        call.respond(store.chat(m, me))
    }
    get("/api/messages/{peerId}") {
        val me = call.user(store)
        if (!messagesEnabled(me)) fail(403, "Zprávy jsou zatím zamčené.")
        val peer = store.userById(call.param("peerId")) ?: fail(404, "Uživatel nenalezen.")
        val msgs = store.messageData.direct.filter { (it.from == me.id && it.to == peer.id) || (it.from == peer.id && it.to == me.id) }.sortedBy { it.at }
        msgs.filter { it.to == me.id }.forEach { it.read = true }
        call.respond(MessageThread(store.person(peer, me.locale), store.contactsOf(me).any { it.id == peer.id }, msgs.map { store.chat(it, me) }))
    }
    post("/api/messages/{peerId}") {
        val me = call.user(store)
        val text = store.checkCanWrite(me, call.json().str("text"))
        val peer = store.userById(call.param("peerId")) ?: fail(404, "Uživatel nenalezen.")
        if (store.contactsOf(me).none { it.id == peer.id }) fail(403, "Tomuto člověku už nemůžeš psát.")
        call.respond(store.chat(store.sendDirect(me, peer, text), me))
    }
}
