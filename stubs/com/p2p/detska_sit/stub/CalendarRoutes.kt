// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: calendars. The week of lessons and clubs of the user and their children, built from the
// timetables (TimetableRoutes.kt); the lesson's teacher may allow wall and messages during it, otherwise
// pupils are locked ("lesson") while it runs.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.CalendarData
import com.p2p.detska_sit.api.CalendarEvent
import com.p2p.detska_sit.api.CalendarNow
import com.p2p.detska_sit.api.PersonCalendar
import com.p2p.detska_sit.api.Restriction
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import java.time.ZonedDateTime

/** The lessons of [person]: those of their groups and those they teach. */
private fun Store.lessonsOf(person: User): List<EntryRec> {
    val groupIds = groupsOf(person).map { it.id }.toSet()
    return timetable.filter { it.groupId in groupIds || it.teacherId == person.id }
}

private fun Store.events(person: User, viewer: User): List<CalendarEvent> = lessonsOf(person).mapNotNull { e ->
    val (start, end) = lessonTimes(e) ?: return@mapNotNull null
    val g = groups[e.groupId] ?: return@mapNotNull null
    CalendarEvent(
        id = e.id, day = e.day, start = start.hour * 60 + start.minute, end = end.hour * 60 + end.minute,
        time = "$start–$end", title = e.subject, period = e.period, groupName = g.name, groupType = g.type,
        teacher = teacherNameOf(e), room = e.room?.takeIf { it.isNotBlank() }, allowActivity = e.allowActivity,
        canSetException = e.teacherId == viewer.id,
    )
}.sortedWith(compareBy({ it.day }, { it.start }))

/** A pupil's lock while one of their lessons runs without the teacher's exception. */
private fun Store.lessonLock(user: User): Restriction? {
    if (!isStudentRole(user.role)) return null
    val now = ZonedDateTime.ofInstant(now(), zone)
    val time = now.toLocalTime()
    return lessonsOf(user).firstNotNullOfOrNull { e ->
        val (start, end) = lessonTimes(e) ?: return@firstNotNullOfOrNull null
        if (e.day != now.dayOfWeek.value || e.allowActivity || time < start || time >= end) return@firstNotNullOfOrNull null
        Restriction(true, "lesson", "Probíhá hodina ${e.subject} (${start}–${end}). Zeď a zprávy se otevřou v $end.",
            now.with(end).toOffsetDateTime().toString())
    }
}

fun Route.calendarRoutes(store: Store) {
    store.locks += { user -> store.lessonLock(user) }

    get("/api/calendar") {
        val me = call.user(store)
        val now = ZonedDateTime.ofInstant(store.now(), store.zone)
        val children = store.childrenOf(me)
        val own = store.events(me, me)
        // A parent without lessons of their own sees just their children.
        val calendars = (if (own.isNotEmpty() || children.isEmpty()) listOf(PersonCalendar(me.id, me.name, own)) else emptyList()) +
            children.map { PersonCalendar(it.id, it.name, store.events(it, me)) }
        call.respond(CalendarData(CalendarNow(now.dayOfWeek.value, now.hour * 60 + now.minute), calendars))
    }

    put("/api/calendar/events/{id}/activity") {
        val me = call.user(store)
        val allow = call.json().bool("allow") ?: fail(400, "Chybí údaj allow.")
        val e = store.timetable.firstOrNull { it.id == call.param("id") } ?: fail(404, "Hodina nenalezena.")
        if (e.teacherId != me.id) fail(403, "Výjimku může dát jen učitel, který hodinu učí.")
        e.allowActivity = allow
        call.ok()
    }
}
