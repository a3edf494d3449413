// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: timetables. The groups' lessons (a period of the school's bells or a custom time) and the bell
// times per school; the calendar (CalendarRoutes.kt) is built from them.
package com.p2p.detska_sit.stub

import io.ktor.server.routing.Route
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

fun Route.timetableRoutes(store: Store) {}
