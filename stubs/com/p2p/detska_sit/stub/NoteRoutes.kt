// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: notes. Private notes with an optional reminder (future times only), done flag and sharing with
// one's contacts; a due reminder becomes a REMINDER bell item (checked when notes are read and every 20 s).
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.Note
import com.p2p.detska_sit.api.NotePerson
import com.p2p.detska_sit.api.NotesData
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.application
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList

class NoteRec(
    val id: String,
    val ownerId: String,
    var text: String,
    var remindAt: Instant?,
    var done: Boolean = false,
    val sharedWith: MutableList<String> = CopyOnWriteArrayList(),
    var reminded: Boolean = false,
)

private val Store.notes get() = area("notes") { CopyOnWriteArrayList<NoteRec>() }

/** People one may share a note with: the members of one's groups, one's children and parents. */
private fun Store.noteContacts(me: User): List<NotePerson> {
    val people = LinkedHashMap<String, NotePerson>()
    childrenOf(me).forEach { people[it.id] = NotePerson(it.id, it.name, "Dítě") }
    parentsOf(me).forEach { people[it.id] = NotePerson(it.id, it.name, "Rodič") }
    groupsOf(me).forEach { g -> membersOf(g.id).filter { it.id != me.id }.forEach { people.putIfAbsent(it.id, NotePerson(it.id, it.name, g.name)) } }
    return people.values.sortedBy { it.name }
}

private fun Store.person(id: String): NotePerson? = userById(id)?.let { NotePerson(it.id, it.name) }

private fun Store.toNote(n: NoteRec) = Note(
    id = n.id, text = n.text, remindAt = n.remindAt?.toString(),
    remindLabel = n.remindAt?.let { DateTimeFormatter.ofPattern("d. M. H:mm").format(ZonedDateTime.ofInstant(it, zone)) },
    done = n.done, sharedWith = n.sharedWith.mapNotNull { person(it) }, owner = person(n.ownerId),
)

/** A reminder time from the request: null clears it; a time not in the future is refused. */
private fun Store.futureTime(iso: String?): Instant? {
    val at = iso?.let { runCatching { Instant.parse(it) }.getOrNull() ?: fail(400, "Neplatný čas upomínky.") } ?: return null
    if (!at.isAfter(now())) fail(400, "Ten čas už byl – vyber pozdější.")
    return at
}

/** Turns every due, not yet sent reminder into a bell item for the note's author. */
fun Store.sendDueReminders() {
    notes.filter { n -> !n.reminded && n.remindAt?.let { !it.isAfter(now()) } == true }.forEach { n ->
        n.reminded = true
        val owner = userById(n.ownerId) ?: return@forEach
        if (owner.notifyReminders) notify(owner.id, "REMINDER", body = n.text, link = "notes")
    }
}

fun Route.noteRoutes(store: Store) {
    application.launch { while (true) { delay(20_000); store.sendDueReminders() } }

    get("/api/notes") {
        val me = call.user(store)
        store.sendDueReminders()
        val all = store.notes.reversed()
        call.respond(NotesData(
            canShare = me.role != "STUDENT_A",
            mine = all.filter { it.ownerId == me.id }.map { store.toNote(it) },
            shared = all.filter { me.id in it.sharedWith }.map { store.toNote(it) },
            contacts = store.noteContacts(me),
        ))
    }

    post("/api/notes") {
        val me = call.user(store)
        val body = call.json()
        val text = body.str("text")?.trim().orEmpty()
        if (text.isEmpty()) fail(400, "Napiš text poznámky.")
        store.notes += NoteRec(store.newId("note"), me.id, text, store.futureTime(body.str("remindAt")))
        call.ok()
    }

    patch("/api/notes/{id}") {
        val me = call.user(store)
        val body = call.json()
        val n = store.notes.firstOrNull { it.id == call.param("id") && it.ownerId == me.id } ?: fail(404, "Poznámka nenalezena.")
        body.bool("done")?.let { n.done = it }
        if ("remindAt" in body) { n.remindAt = store.futureTime(body.str("remindAt")); n.reminded = false }
        body.strings("shareWith")?.let { ids ->
            val allowed = store.noteContacts(me).map { it.id }.toSet()
            if (ids.any { it !in allowed }) fail(400, "S tímto člověkem poznámku sdílet nemůžeš.")
            ids.distinct().filter { it !in n.sharedWith }.forEach { store.notify(it, "NOTE_SHARED", actor = me.name, body = n.text, link = "notes") }
            n.sharedWith.retainAll(ids.toSet()); ids.distinct().forEach { if (it !in n.sharedWith) n.sharedWith += it }
        }
        call.ok()
    }

    // The author deletes the note; someone it is shared with hides it for themselves.
    delete("/api/notes/{id}") {
        val me = call.user(store)
        val n = store.notes.firstOrNull { it.id == call.param("id") && (it.ownerId == me.id || me.id in it.sharedWith) }
            ?: fail(404, "Poznámka nenalezena.")
        if (n.ownerId == me.id) store.notes.remove(n) else n.sharedWith.remove(me.id)
        call.ok()
    }
}
