package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.stub.timetable
import com.p2p.detska_sit.stub.schoolBells
import com.p2p.detska_sit.ui.TimetableEditScreen
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals

/** Issue 7: groups' timetables, lessons add/edit/delete, import, bell times. */
@OptIn(ExperimentalTestApi::class)
class TimetableTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aSchoolAdminPicksAGroupAndSeesItsTimetableByDay() {
        compose.setContent { TimetableEditScreen(server.client("spravce")) }
        compose.waitUntilAtLeastOneExists(hasText("Čeština", substring = true), 5_000)
        compose.onNodeWithText("Skupina").performClick()
        compose.onNodeWithText("Robotický kroužek (ZŠ Demo)").performClick()
        compose.waitUntilExactlyOneExists(hasText("14:00–15:30  Robotika"), 5_000)
    }

    @Test
    fun aClassTeacherAddsEditsAndDeletesALesson() {
        server.store.timetable.clear()
        compose.setContent { TimetableEditScreen(server.client("tridni")) }
        compose.waitUntilExactlyOneExists(hasText("Rozvrh je zatím prázdný."), 5_000)
        compose.onNodeWithText("Předmět / činnost").performScrollTo().performTextInput("Hudebka")
        compose.onNodeWithText("Přidat").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Přidáno: Pondělí – Hudebka."), 5_000)
        compose.onNodeWithText("Upravit").performClick()
        compose.onAllNodes(hasText("Učebna (nepovinné)"))[0].performTextInput("U5")
        compose.onNodeWithText("Uložit").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("U5"), 5_000)
        compose.onNodeWithText("Smazat").performClick()
        compose.waitUntilExactlyOneExists(hasText("Rozvrh je zatím prázdný."), 5_000)
    }

    @Test
    fun aPastedTimetableIsCheckedThenAppliedAndTheCalendarShowsIt() {
        compose.setContent { TimetableEditScreen(server.client("tridni")) }
        compose.waitUntilExactlyOneExists(hasText("Obsah souboru"), 5_000)
        compose.onNodeWithText("Obsah souboru").performTextInput("[TŘÍDA 3.A]\nPo 1 Hudebka (Veselá) [U1]")
        compose.onNodeWithText("Zkontrolovat").performClick()
        compose.waitUntilExactlyOneExists(hasText("3.A: 1 hodina (nyní 11, nahradí se)"), 5_000)
        compose.onNodeWithText("Nahrát rozvrh").performClick()
        compose.waitUntilExactlyOneExists(hasText("✅ Rozvrh je nahraný."), 5_000)
        val events = runBlocking { server.client("zak-a").calendar() }.calendars.single().events
        assertEquals(listOf("Hudebka"), events.filter { it.groupName == "3.A" }.map { it.title })
    }

    @Test
    fun aSchoolAdminSavesBellTimes() {
        compose.setContent { TimetableEditScreen(server.client("spravce")) }
        compose.waitUntilExactlyOneExists(hasText("07:10"), 5_000)
        compose.onNodeWithText("07:10").performScrollTo().performTextReplacement("07:00")
        compose.onNodeWithText("Uložit zvonění").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Časy zvonění jsou uložené."), 5_000)
        assertEquals(listOf("07:00", "07:55"), server.store.schoolBells["s1"]!![0])
    }

    @Test
    fun aTeacherWithLessonsInAGroupEditsOnlyTheirOwn() {
        val api = server.client("ucitel")
        assertEquals(true, runBlocking { api.timetableOverview() }.groups.single { it.name == "3.A" }.limited)
        val entries = runBlocking { api.timetableOf("g1") }.entries
        val own = entries.first { it.subject == "Informatika" }
        val other = entries.first { it.subject == "Čeština" }
        runBlocking { api.updateTimetableEntry(own.id, buildJsonObject { put("room", "PC2") }) }
        assertEquals("PC2", server.store.timetable.single { it.id == own.id }.room)
        val refused = listOf(
            runCatching { runBlocking { api.updateTimetableEntry(other.id, buildJsonObject { put("room", "X") }) } },
            runCatching { runBlocking { api.deleteTimetableEntry(own.id) } },
            runCatching { runBlocking { api.addTimetableEntry("g1", buildJsonObject { put("day", 1); put("period", 4); put("subject", "X") }) } },
        )
        assertEquals(listOf(403, 403, 403), refused.map { (it.exceptionOrNull() as ApiException).status })
    }

    @Test
    fun aCheckChangesNothingAndAnUnreadableLineBlocksApplying() {
        val api = server.client("tridni")
        val before = server.store.timetable.size
        val check = runBlocking { api.importTimetable("s1", "[TŘÍDA 3.A]\nPo 1 Hudebka", false) }
        assertEquals(true to false, check.ok to check.applied)
        val bad = runBlocking { api.importTimetable("s1", "[TŘÍDA 3.A]\nPo 1 Hudebka\nnesmysl", true) }
        assertEquals(false to false, bad.ok to bad.applied)
        assertEquals(listOf(3 to "Nerozumím řádku: „nesmysl“"), bad.errors.map { it.line to it.message })
        assertEquals(before, server.store.timetable.size)
    }

    @Test
    fun semicolonRowsWithACustomTimeAndAnUnknownTeacherAreRead() {
        val csv = "Třída;Den;Hodina;Předmět;Učitel;Učebna\n3.A;Út;14:00-15:00;Keramika;Paní Nová;K1\n3.A;Pá;2;Angličtina;Veselá;U3"
        val r = runBlocking { server.client("tridni").importTimetable("s1", csv, true) }
        assertEquals(true to listOf(2 to "Učitel „Paní Nová“ nemá ve škole účet – uloží se jen jméno."),
            r.applied to r.warnings.map { it.line to it.message })
        val rows = runBlocking { server.client("tridni").timetableOf("g1") }.entries.map { "${it.day} ${it.time} ${it.subject} ${it.teacher}" }
        assertEquals(listOf("2 14:00–15:00 Keramika Paní Nová", "5 08:55–09:40 Angličtina Jana Veselá"), rows)
    }
}
