// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: friends. Pupils from 10 (STUDENT_B..D) with a linked parent add friends by a friend code.
// A request goes: the sender's parent approves -> the friend accepts -> the friend's parent approves,
// then the two are friends (and may write to each other). Parents see their children's requests.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.FriendChild
import com.p2p.detska_sit.api.FriendItem
import com.p2p.detska_sit.api.FriendPerson
import com.p2p.detska_sit.api.FriendPreview
import com.p2p.detska_sit.api.FriendRequestResult
import com.p2p.detska_sit.api.FriendsData
import com.p2p.detska_sit.api.ParentLink
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** stage: FROM_PARENT (sender's parent decides), TO_ACCEPT (the friend), TO_PARENT (the friend's parent), FRIENDS. */
class FriendRec(val id: String, val from: String, val to: String, var stage: String, var since: Instant? = null) {
    fun other(userId: String) = if (from == userId) to else from
}

class FriendData(val codes: ConcurrentHashMap<String, String> = ConcurrentHashMap(), val links: CopyOnWriteArrayList<FriendRec> = CopyOnWriteArrayList())

val Store.friendData get() = area("friends") {
    FriendData().also { d ->
        // Demo: Adéla's parent, and Tomáš and Adéla as friends.
        if (userById("u-rodic-c") == null) {
            users["u-rodic-c"] = User("u-rodic-c", "rodic-c", Store.DEMO_PASSWORD, "Jan", "Svoboda", "PARENT", email = "rodic-c@zsdemo.example")
            schoolLinks += SchoolLink("s1", "u-rodic-c", "MEMBER")
            parentLinks += ParentLink("u-rodic-c", "u-zak-c")
        }
        d.links += FriendRec(newId("f"), "u-zak-b", "u-zak-c", "FRIENDS", now().minusSeconds(7 * 86400))
    }
}

/** Friends from other schools: pupils from 10 years (not STUDENT_A). */
fun friendsAllowed(user: User) = isStudentRole(user.role) && user.role != "STUDENT_A"

fun Store.friendIdsOf(user: User): List<String> = friendData.links.filter { it.stage == "FRIENDS" && (it.from == user.id || it.to == user.id) }.map { it.other(user.id) }

private fun Store.codeOf(user: User): String = friendData.codes.getOrPut(user.id) { newFriendCode() }

private fun newFriendCode(): String {
    val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    return (1..8).map { alphabet.random() }.joinToString("").chunked(4).joinToString("-")
}

private fun norm(code: String) = code.uppercase().filter { it.isLetterOrDigit() }

private fun Store.friendPerson(u: User) = FriendPerson(u.id, u.name, schoolsOf(u).firstOrNull()?.name ?: "")

/** One relation as [childId] (a child in it) sees it; step is who it waits for: PARENT (own), FRIEND, FRIEND_PARENT. */
private fun Store.itemFor(r: FriendRec, childId: String, forParent: Boolean): FriendItem {
    val mineSent = r.from == childId
    val step = when (r.stage) {
        "FROM_PARENT" -> if (mineSent) "PARENT" else "FRIEND_PARENT"
        "TO_ACCEPT" -> if (mineSent) "FRIEND" else "CHILD"
        "TO_PARENT" -> if (mineSent) "FRIEND_PARENT" else "PARENT"
        else -> null
    }
    val child = userById(childId)!!
    return FriendItem(r.id, if (r.stage == "FRIENDS") "ACCEPTED" else "PENDING", step, friendPerson(userById(r.other(childId))!!),
        if (forParent) FriendChild(child.id, child.name) else null, mineSent, forParent && step == "PARENT",
        r.since?.let { timeLabel(it) } ?: "")
}

private fun Store.requireChild(user: User) {
    if (!friendsAllowed(user)) fail(403, "Kamarády z jiných škol si můžou přidávat děti od 10 let.")
    if (parentsOf(user).isEmpty()) fail(403, "Tvůj účet zatím nemá propojeného rodiče, a tak kamarády přidávat nejde.")
}

private fun Store.ownerOf(code: String): User? =
    norm(code).takeIf { it.isNotEmpty() }?.let { c -> friendData.codes.entries.firstOrNull { norm(it.value) == c }?.key }?.let { userById(it) }

private fun Store.linkOf(id: String) = friendData.links.firstOrNull { it.id == id } ?: fail(404, "Žádost nenalezena.")

private fun Store.notifyParents(child: User, actor: String, body: String) =
    parentsOf(child).forEach { notify(it.id, "FRIEND_APPROVAL", actor = actor, context = child.name, body = body, link = "friends") }

private fun Store.becomeFriends(r: FriendRec) {
    r.stage = "FRIENDS"; r.since = now()
    val a = userById(r.from)!!; val b = userById(r.to)!!
    notify(a.id, "FRIENDS", actor = b.name, body = "Teď jste kamarádi.", link = "friends")
    notify(b.id, "FRIENDS", actor = a.name, body = "Teď jste kamarádi.", link = "friends")
}

fun Route.friendRoutes(store: Store) {
    store.friendData
    get("/api/friends") {
        val me = call.user(store)
        val links = store.friendData.links
        if (!isStudentRole(me.role)) {
            val children = store.childrenOf(me).filter { friendsAllowed(it) }
            val items = links.flatMap { r -> children.filter { it.id == r.from || it.id == r.to }.map { store.itemFor(r, it.id, true) } }
                // The friend's side does not learn of a request before the sender's parent approves it.
                .filter { !(it.status == "PENDING" && !it.outgoing && it.step == "FRIEND_PARENT") }
            return@get call.respond(FriendsData("PARENT", children = children.map { FriendChild(it.id, it.name) },
                friends = items.filter { it.status == "ACCEPTED" }, approvals = items.filter { it.canApprove },
                waiting = items.filter { it.status == "PENDING" && !it.canApprove }))
        }
        val allowed = friendsAllowed(me)
        val hasParent = store.parentsOf(me).isNotEmpty()
        val items = if (allowed) links.filter { it.from == me.id || it.to == me.id }.map { store.itemFor(it, me.id, false) } else emptyList()
        call.respond(FriendsData("CHILD", allowed, if (allowed && hasParent) store.codeOf(me) else null, hasParent,
            friends = items.filter { it.status == "ACCEPTED" }, incoming = items.filter { it.step == "CHILD" },
            waiting = items.filter { it.status == "PENDING" && (it.outgoing || it.step == "PARENT") }))
    }
    post("/api/friends/code") {
        val me = call.user(store)
        store.requireChild(me)
        store.friendData.codes[me.id] = newFriendCode()
        call.ok()
    }
    get("/api/friends/lookup") {
        val me = call.user(store)
        store.requireChild(me)
        val owner = store.ownerOf(call.param("code"))?.takeIf { friendsAllowed(it) && store.parentsOf(it).isNotEmpty() }
            ?: fail(404, "Takový kód neznáme. Zkontroluj ho a zkus to znovu.")
        if (owner.id == me.id) fail(400, "To je tvůj vlastní kód.")
        val already = store.friendData.links.firstOrNull { setOf(it.from, it.to) == setOf(me.id, owner.id) }?.id
        call.respond(FriendPreview(owner.name, store.schoolsOf(owner).firstOrNull()?.name ?: "", already))
    }
    post("/api/friends/requests") {
        val me = call.user(store)
        store.requireChild(me)
        val owner = store.ownerOf(call.json().str("code") ?: "")?.takeIf { friendsAllowed(it) && store.parentsOf(it).isNotEmpty() && it.id != me.id }
            ?: fail(404, "Takový kód neznáme. Zkontroluj ho a zkus to znovu.")
        store.friendData.links.firstOrNull { setOf(it.from, it.to) == setOf(me.id, owner.id) }?.let {
            fail(409, if (it.stage == "FRIENDS") "Už jste kamarádi." else "Žádost už čeká na schválení.")
        }
        store.friendData.links += FriendRec(store.newId("f"), me.id, owner.id, "FROM_PARENT")
        store.notifyParents(me, me.name, "${me.name} chce přidat kamaráda: ${owner.name}.")
        call.respond(FriendRequestResult("Žádost je odeslaná. Teď ji musí schválit tvůj rodič."))
    }
    post("/api/friends/requests/{id}/accept") {
        val me = call.user(store)
        store.requireChild(me)
        val r = store.linkOf(call.param("id")).takeIf { it.to == me.id && it.stage == "TO_ACCEPT" } ?: fail(404, "Žádost nenalezena.")
        r.stage = "TO_PARENT"
        store.notifyParents(me, store.userById(r.from)?.name ?: "", "Žádost o přátelství pro ${me.name} čeká na váš souhlas.")
        call.ok()
    }
    post("/api/friends/requests/{id}/decline") {
        val me = call.user(store)
        val r = store.linkOf(call.param("id")).takeIf { it.to == me.id && it.stage == "TO_ACCEPT" } ?: fail(404, "Žádost nenalezena.")
        store.friendData.links.remove(r)
        call.ok()
    }
    delete("/api/friends/requests/{id}") {
        val me = call.user(store)
        val r = store.linkOf(call.param("id")).takeIf { it.stage != "FRIENDS" && (it.from == me.id || it.to == me.id) } ?: fail(404, "Žádost nenalezena.")
        store.friendData.links.remove(r)
        call.ok()
    }
    delete("/api/friends/{id}") {
        val me = call.user(store)
        val r = store.linkOf(call.param("id")).takeIf { r ->
            r.stage == "FRIENDS" && listOf(r.from, r.to).any { it == me.id || store.parentLinks.contains(ParentLink(me.id, it)) }
        } ?: fail(404, "Přátelství nenalezeno.")
        store.friendData.links.remove(r)
        call.ok()
    }
    post("/api/friends/approvals/{id}") {
        val me = call.user(store)
        val r = store.linkOf(call.param("id"))
        val child = when (r.stage) { "FROM_PARENT" -> r.from; "TO_PARENT" -> r.to; else -> null }
        if (child == null || !store.parentLinks.contains(ParentLink(me.id, child))) fail(403, "Tuto žádost schvaluje někdo jiný.")
        when {
            call.json().bool("approve") != true -> store.friendData.links.remove(r)
            r.stage == "FROM_PARENT" -> {
                r.stage = "TO_ACCEPT"
                val from = store.userById(r.from)!!
                store.notify(r.to, "FRIEND_REQUEST", actor = from.name, body = "Chce být tvým kamarádem.", link = "friends")
            }
            else -> store.becomeFriends(r)
        }
        call.ok()
    }
}
