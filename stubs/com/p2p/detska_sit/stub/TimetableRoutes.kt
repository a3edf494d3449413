// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: timetables. The groups' lessons (a period of the school's bells or a custom time) and the bell
// times per school; the calendar (CalendarRoutes.kt) is built from them. Editing: school admins, group
// leaders and methodists edit a group fully; a teacher with lessons in a group edits only those. Import
// from text: "[TŘÍDA 3.A]" then "Po 1 Matematika (Učitel) [U12]" lines, or "3.A;Po;1;Matematika;Učitel;U12" rows.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ImportIssueRow
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableEntryRow
import com.p2p.detska_sit.api.TimetableGroup
import com.p2p.detska_sit.api.TimetableImportGroup
import com.p2p.detska_sit.api.TimetableImportResult
import com.p2p.detska_sit.api.TimetableOverview
import com.p2p.detska_sit.api.TimetableSchool
import com.p2p.detska_sit.api.TimetableTeacher
import io.ktor.http.ContentType
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One lesson of a group: day 1 = Monday; [period] indexes the school's bells, else [time] is "HH:MM–HH:MM". */
class EntryRec(
    val id: String,
    val groupId: String,
    var day: Int,
    var period: Int?,
    var time: String?,
    var subject: String,
    var room: String?,
    var teacherId: String?,
    var teacherName: String? = null,
    var allowActivity: Boolean = false,
)

private val DEFAULT_BELLS = listOf(
    "07:10" to "07:55", "08:00" to "08:45", "08:55" to "09:40", "10:00" to "10:45",
    "10:55" to "11:40", "11:50" to "12:35", "12:45" to "13:30", "13:40" to "14:25",
).map { listOf(it.first, it.second) }

/** school id -> one [start, end] per period, index = period (from 0). */
val Store.schoolBells: ConcurrentHashMap<String, List<List<String>>>
    get() = area("timetable-bells") { ConcurrentHashMap<String, List<List<String>>>() }

fun Store.bellsOf(schoolId: String): List<List<String>> = schoolBells[schoolId] ?: DEFAULT_BELLS

/** All lessons; seeded with a small week for class 3.A and the robotics club. */
val Store.timetable: CopyOnWriteArrayList<EntryRec>
    get() = area("timetable") {
        CopyOnWriteArrayList<EntryRec>().apply {
            fun lesson(day: Int, period: Int, subject: String, teacher: String, room: String) =
                add(EntryRec(newId("t"), "g1", day, period, null, subject, room, "u-$teacher"))
            lesson(1, 1, "Čeština", "tridni", "U3"); lesson(1, 2, "Matematika", "tridni", "U3"); lesson(1, 3, "Informatika", "ucitel", "PC1")
            lesson(2, 1, "Matematika", "tridni", "U3"); lesson(2, 2, "Prvouka", "tridni", "U3")
            lesson(3, 1, "Čeština", "tridni", "U3"); lesson(3, 2, "Tělocvik", "ucitel", "Tělocvična")
            lesson(4, 1, "Matematika", "tridni", "U3"); lesson(4, 2, "Informatika", "ucitel", "PC1")
            lesson(5, 1, "Čeština", "tridni", "U3"); lesson(5, 2, "Výtvarka", "tridni", "U3")
            add(EntryRec(newId("t"), "g2", 3, null, "14:00–15:30", "Robotika", "PC1", "u-ucitel"))
        }
    }

/** Start and end of a lesson, or null when its period has no bell time or its time can't be read. */
fun Store.lessonTimes(e: EntryRec): Pair<LocalTime, LocalTime>? {
    val schoolId = groups[e.groupId]?.schoolId ?: return null
    val pair = if (e.period != null) bellsOf(schoolId).getOrNull(e.period!!) else e.time?.split('–', '-')
    return runCatching { LocalTime.parse(pair!![0].trim().padStart(5, '0')) to LocalTime.parse(pair[1].trim().padStart(5, '0')) }.getOrNull()
}

/** "08:00–08:45" as the app shows a lesson's time. */
fun Store.lessonTimeText(e: EntryRec): String = lessonTimes(e)?.let { "${it.first}–${it.second}" } ?: e.time.orEmpty()

fun Store.teacherNameOf(e: EntryRec): String? = e.teacherId?.let { userById(it)?.name } ?: e.teacherName

/** How [user] may edit [g]'s timetable: true = all of it, false = only the lessons they teach, null = not at all. */
fun Store.timetableAccess(user: User, g: GroupRec): Boolean? = when {
    isSchoolAdmin(user, g.schoolId) || groupRole(g.id, user.id) == "LEADER" -> true
    user.hasRole("METHODIST") && schoolLinks.any { it.schoolId == g.schoolId && it.userId == user.id } -> true
    timetable.any { it.groupId == g.id && it.teacherId == user.id } -> false
    else -> null
}

private fun Store.staffOf(schoolId: String): List<User> =
    schoolLinks.filter { it.schoolId == schoolId }.mapNotNull { userById(it.userId) }
        .filter { it.hasRole("TEACHER", "CLASS_TEACHER", "METHODIST", "SCHOOL_ADMIN") }.distinct().sortedBy { it.name }

/** Sets the fields the body carries, after checking them; the teacher only with full access. */
private fun Store.applyLesson(e: EntryRec, body: JsonObject, full: Boolean) {
    val day = if ("day" in body) body.int("day")?.takeIf { it in 1..7 } ?: fail(400, "Neplatný den.") else e.day
    val period = if ("period" in body) body.int("period") else e.period
    val time = if ("time" in body) body.str("time") else e.time
    val subject = if ("subject" in body) body.str("subject")?.trim().orEmpty() else e.subject
    if (subject.isEmpty()) fail(400, "Vyplň předmět.")
    if (lessonTimes(EntryRec(e.id, e.groupId, day, period, time, subject, null, null)) == null)
        fail(400, if (period != null) "Hodina $period nemá čas zvonění." else "Čas zadej jako HH:MM–HH:MM.")
    e.day = day; e.period = period; e.time = if (period == null) time else null; e.subject = subject
    if ("room" in body) e.room = body.str("room")?.trim()?.ifEmpty { null }
    if ("allowActivity" in body) e.allowActivity = body.bool("allowActivity") == true
    if (full && "teacherId" in body) { e.teacherId = body.str("teacherId")?.takeIf { userById(it) != null }; e.teacherName = null }
}

private val DAY_CODES = mapOf("po" to 1, "út" to 2, "ut" to 2, "st" to 3, "čt" to 4, "ct" to 4, "pá" to 5, "pa" to 5, "so" to 6, "ne" to 7)
private val HEADER = Regex("""^\[\s*\S+\s+(.+?)\s*]$""")
private val LESSON = Regex("""^(\S+)\s+(\d{1,2}|\d{1,2}:\d{2}\s*[–-]\s*\d{1,2}:\d{2})\s+([^(\[]+?)\s*(?:\(([^)]*)\))?\s*(?:\[([^\]]*)])?$""")

/** Reads an import text for [schoolId]: the new lessons per group id, with the errors and warnings by line. */
private fun Store.parseTimetable(schoolId: String, user: User, text: String):
    Triple<Map<String, List<EntryRec>>, List<ImportIssueRow>, List<ImportIssueRow>> {
    val lessons = LinkedHashMap<String, MutableList<EntryRec>>()
    val errors = mutableListOf<ImportIssueRow>()
    val warnings = mutableListOf<ImportIssueRow>()
    val staff = staffOf(schoolId)
    val refused = mutableSetOf<String>()
    var current: GroupRec? = null
    var underBadHeader = false
    /** The group of that name in the school that [user] edits fully, else an error (once per group) and null. */
    fun group(name: String, line: Int): GroupRec? {
        val g = groups.values.firstOrNull { it.schoolId == schoolId && it.name.equals(name, ignoreCase = true) }
        when {
            g == null -> errors += ImportIssueRow(line, "Skupina „$name“ ve škole není.")
            timetableAccess(user, g) != true -> { if (refused.add(g.id)) errors += ImportIssueRow(line, "Rozvrh skupiny ${g.name} nemůžeš měnit.") }
            else -> return g.also { lessons.getOrPut(it.id) { mutableListOf() } }
        }
        return null
    }
    text.lines().forEachIndexed { i, raw ->
        val line = raw.trim()
        val no = i + 1
        if (line.isEmpty()) return@forEachIndexed
        val cells: List<String?>
        val g: GroupRec
        if (';' in line) {
            val c = line.split(';').map { it.trim() }
            if (c.getOrNull(1).equals("den", ignoreCase = true)) return@forEachIndexed
            if (c.size < 4) { errors += ImportIssueRow(no, "Řádek má mít sloupce Třída;Den;Hodina;Předmět;Učitel;Učebna."); return@forEachIndexed }
            g = group(c[0], no) ?: return@forEachIndexed
            cells = c.drop(1)
        } else {
            HEADER.matchEntire(line)?.let { m ->
                current = group(m.groupValues[1], no)
                underBadHeader = current == null
                return@forEachIndexed
            }
            if (underBadHeader) return@forEachIndexed
            val m = LESSON.matchEntire(line) ?: run { errors += ImportIssueRow(no, "Nerozumím řádku: „$line“"); return@forEachIndexed }
            g = current ?: run { errors += ImportIssueRow(no, "Nad hodinami chybí hlavička skupiny, např. [TŘÍDA 3.A]."); return@forEachIndexed }
            cells = m.groupValues.drop(1)
        }
        val day = DAY_CODES[cells[0].orEmpty().lowercase().take(2)]
            ?: run { errors += ImportIssueRow(no, "Neznámý den „${cells[0]}“."); return@forEachIndexed }
        val whenText = cells.getOrNull(1).orEmpty()
        val period = whenText.toIntOrNull()
        val subject = cells.getOrNull(2).orEmpty().trim()
        if (subject.isEmpty()) { errors += ImportIssueRow(no, "Chybí předmět."); return@forEachIndexed }
        val teacher = cells.getOrNull(3)?.trim()?.ifEmpty { null }
        val known = teacher?.let { t -> staff.firstOrNull { it.name.equals(t, true) || it.lastName.equals(t, true) } }
        if (teacher != null && known == null) warnings += ImportIssueRow(no, "Učitel „$teacher“ nemá ve škole účet – uloží se jen jméno.")
        val e = EntryRec(newId("t"), g.id, day, period, if (period == null) whenText.replace('-', '–') else null, subject,
            cells.getOrNull(4)?.trim()?.ifEmpty { null }, known?.id, if (known == null) teacher else null)
        if (lessonTimes(e) == null) {
            errors += ImportIssueRow(no, if (period != null) "Hodina $period nemá čas zvonění." else "Čas zadej jako HH:MM–HH:MM.")
            return@forEachIndexed
        }
        lessons.getValue(g.id) += e
    }
    if (lessons.isEmpty() && errors.isEmpty()) errors += ImportIssueRow(1, "V textu není žádný rozvrh.")
    return Triple(lessons, errors, warnings)
}

fun Route.timetableRoutes(store: Store) {
    // The sample files the import card links to.
    for ((file, type) in listOf("vzor-rozvrh.csv" to ContentType.Text.CSV, "vzor-rozvrh.txt" to ContentType.Text.Plain)) {
        get("/$file") {
            val text = Store::class.java.getResource("/$file")?.readText() ?: fail(404, "Soubor nenalezen.")
            call.respondText(text, type.withParameter("charset", "utf-8"))
        }
    }

    get("/api/timetable") {
        val me = call.user(store)
        val groups = store.groups.values.mapNotNull { g -> store.timetableAccess(me, g)?.let { g to it } }
            .sortedWith(compareBy({ store.schools[it.first.schoolId]?.name }, { it.first.name }))
        call.respond(TimetableOverview(
            groups.map { (g, full) -> TimetableGroup(g.id, g.name, g.type, g.schoolId, store.schools[g.schoolId]?.name ?: "", !full) },
            // Bell times are the school admin's.
            store.schools.values.filter { store.isSchoolAdmin(me, it.id) }.sortedBy { it.name }
                .map { TimetableSchool(it.id, it.name, store.bellsOf(it.id)) },
        ))
    }

    get("/api/timetable/groups/{id}") {
        val me = call.user(store)
        val g = store.groups[call.param("id")] ?: fail(404, "Skupina nenalezena.")
        val full = store.timetableAccess(me, g) ?: fail(403, "Rozvrh této skupiny nemůžeš upravovat.")
        val entries = store.timetable.filter { it.groupId == g.id }
            .sortedWith(compareBy({ it.day }, { store.lessonTimes(it)?.first }))
            .map { e ->
                TimetableEntryRow(e.id, e.day, e.period, store.lessonTimeText(e), e.subject, e.room, e.teacherId, store.teacherNameOf(e),
                    e.allowActivity, canEdit = full || e.teacherId == me.id)
            }
        call.respond(TimetableDetail(entries, store.staffOf(g.schoolId).map { TimetableTeacher(it.id, it.name) }, store.bellsOf(g.schoolId), full))
    }

    post("/api/timetable/groups/{id}/entries") {
        val me = call.user(store)
        val g = store.groups[call.param("id")] ?: fail(404, "Skupina nenalezena.")
        if (store.timetableAccess(me, g) != true) fail(403, "Hodiny do této skupiny přidává třídní učitel, vedoucí nebo správce školy.")
        val e = EntryRec(store.newId("t"), g.id, 1, null, null, "", null, null)
        store.applyLesson(e, call.json(), full = true)
        store.timetable += e
        call.ok()
    }

    patch("/api/timetable/entries/{id}") {
        val me = call.user(store)
        val e = store.timetable.firstOrNull { it.id == call.param("id") } ?: fail(404, "Hodina nenalezena.")
        val full = store.groups[e.groupId]?.let { store.timetableAccess(me, it) }
        if (full != true && !(full == false && e.teacherId == me.id)) fail(403, "Upravit můžeš jen své hodiny.")
        store.applyLesson(e, call.json(), full)
        call.ok()
    }

    delete("/api/timetable/entries/{id}") {
        val me = call.user(store)
        val e = store.timetable.firstOrNull { it.id == call.param("id") } ?: fail(404, "Hodina nenalezena.")
        if (store.groups[e.groupId]?.let { store.timetableAccess(me, it) } != true) fail(403, "Mazat hodiny může jen ten, kdo spravuje celý rozvrh.")
        store.timetable.remove(e)
        call.ok()
    }

    put("/api/timetable/schools/{id}/bells") {
        val me = call.user(store)
        val school = store.schools[call.param("id")] ?: fail(404, "Škola nenalezena.")
        if (!store.isSchoolAdmin(me, school.id)) fail(403, "Časy zvonění nastavuje správce školy.")
        val bells = (call.json()["bells"] as? JsonArray)?.map { row -> (row as? JsonArray)?.map { (it as? JsonPrimitive)?.content?.trim().orEmpty() }.orEmpty() }
            ?: fail(400, "Chybí časy zvonění.")
        bells.forEachIndexed { i, b ->
            if (b.size != 2 || b.any { runCatching { LocalTime.parse(it.padStart(5, '0')) }.isFailure })
                fail(400, "Časy $i. hodiny zadej jako HH:MM.")
        }
        store.schoolBells[school.id] = bells
        call.ok()
    }

    post("/api/timetable/schools/{id}/import") {
        val me = call.user(store)
        val school = store.schools[call.param("id")] ?: fail(404, "Škola nenalezena.")
        val body = call.json()
        val (lessons, errors, warnings) = store.parseTimetable(school.id, me, body.str("text").orEmpty())
        val groups = lessons.map { (id, list) -> TimetableImportGroup(store.groups[id]?.name ?: id, list.size, store.timetable.count { it.groupId == id }) }
        // Applied only when asked and the check found no error.
        val apply = body.bool("apply") == true && errors.isEmpty()
        if (apply) {
            store.timetable.removeIf { it.groupId in lessons.keys }
            store.timetable += lessons.values.flatten()
        }
        call.respond(TimetableImportResult(errors.isEmpty(), apply, errors, warnings, groups))
    }
}
