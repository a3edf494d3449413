/*
 * Tests TimetableEditScreen for the school admin ("spravce") and the class teacher ("tridni"). The
 * tests cover choosing a group, adding, editing and deleting a lesson, importing pasted timetable
 * text and saving bell times. Results are read back from the store's timetable and schoolBells, or
 * from a pupil's calendar over the API. Every test waits for a known text before it acts, because
 * the screen loads its data asynchronously.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.p2p.detska_sit.stub.timetable
import com.p2p.detska_sit.stub.schoolBells
import com.p2p.detska_sit.ui.TimetableEditScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals

/** Groups' timetables, lessons add/edit/delete, import, bell times. */
@OptIn(ExperimentalTestApi::class)
class TimetableTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aSchoolAdminPicksAGroupAndSeesItsTimetableByDay() {
        compose.setContent { TimetableEditScreen(server.client("spravce")) }
        // A substring match is needed because lesson rows put the times before the subject.
        compose.waitUntilAtLeastOneExists(hasText("Čeština", substring = true), 5_000)
        compose.onNodeWithText("Skupina").performClick()
        compose.onNodeWithText("Robotický kroužek (ZŠ Demo)").performClick()
        // Rows read "start–end", two spaces, then the title, so the wait needs the exact full
        // text.
        compose.waitUntilExactlyOneExists(hasText("14:00–15:30  Robotika"), 5_000)
    }

    @Test
    fun aClassTeacherAddsEditsAndDeletesALesson() {
        // Clearing the timetable before the screen loads gives the empty-state text. It also
        // leaves the new lesson as the only "Upravit" and "Smazat", so onNodeWithText finds
        // exactly one of each.
        server.store.timetable.clear()
        compose.setContent { TimetableEditScreen(server.client("tridni")) }
        compose.waitUntilExactlyOneExists(hasText("Rozvrh je zatím prázdný."), 5_000)
        compose.onNodeWithText("Předmět / činnost").performScrollTo().performTextInput("Hudebka")
        compose.onNodeWithText("Přidat").performScrollTo().performClick()
        // No day is picked, yet the lesson lands on Pondělí, so that is the form's default day.
        compose.waitUntilExactlyOneExists(hasText("Přidáno: Pondělí – Hudebka."), 5_000)
        compose.onNodeWithText("Upravit").performClick()
        compose.onAllNodes(hasText("Učebna (nepovinné)"))[0].performTextInput("U5")
        compose.onNodeWithText("Uložit").performScrollTo().performClick()
        // The room entered while editing appears in the row once it is saved.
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
        // Checking only previews the import: one lesson for 3.A would replace the 11 it has now.
        // Nothing is stored until "Nahrát rozvrh" is clicked.
        compose.waitUntilExactlyOneExists(hasText("3.A: 1 hodina (nyní 11, nahradí se)"), 5_000)
        compose.onNodeWithText("Nahrát rozvrh").performClick()
        compose.waitUntilExactlyOneExists(hasText("✅ Rozvrh je nahraný."), 5_000)
        val events = runBlocking { server.client("zak-a").calendar() }.calendars.single().events
        // single() also requires that zak-a sees exactly one calendar. Only Hudebka is left among
        // its 3.A events, so the import replaced the lessons rather than adding to them.
        assertEquals(listOf("Hudebka"), events.filter { it.groupName == "3.A" }.map { it.title })
    }

    @Test
    fun aSchoolAdminSavesBellTimes() {
        compose.setContent { TimetableEditScreen(server.client("spravce")) }
        compose.waitUntilExactlyOneExists(hasText("07:10"), 5_000)
        // performTextReplacement swaps the whole field; performTextInput would append to "07:10".
        compose.onNodeWithText("07:10").performScrollTo().performTextReplacement("07:00")
        compose.onNodeWithText("Uložit zvonění").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Časy zvonění jsou uložené."), 5_000)
        // Only the first value of the first pair changed; the second value, 07:55, is kept.
        assertEquals(listOf("07:00", "07:55"), server.store.schoolBells["s1"]!![0])
    }
}
