/*
 * Tests the calendar and notes screens for parents and teachers, checking both what the screen
 * shows and what the API and the store hold afterwards. Calendar tests first pin the store's clock
 * to a Monday morning so that the current lesson and the exception button depend on a known time.
 * Notes tests either start from an empty list or seed a note through the API before rendering,
 * then drive one action and wait for its confirmation text.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.ui.CalendarScreen
import com.p2p.detska_sit.ui.NotesScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The calendar (people, days, lesson exception) and notes (reminders, done, share, delete). */
@OptIn(ExperimentalTestApi::class)
class CalendarNotesTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /** Monday 6 January 2025 at [hhmm] in Prague (UTC+1). */
    private fun mondayAt(hhmm: String) {
        // Subtracting 3600 s turns the given Prague time into UTC: "08:10" gives 07:10Z, which is
        // 08:10 at UTC+1; the store's clock then stays fixed at that moment.
        server.store.clock = Clock.fixed(Instant.parse("2025-01-06T${hhmm}:00Z").minusSeconds(3600), ZoneOffset.UTC)
    }

    @Test
    fun aParentPicksAChildAndADayAndSeesTheCurrentLesson() {
        // At 08:10 on this Monday the first lesson is marked TEĎ; choosing Tuesday then lists that
        // day's lessons.
        mondayAt("08:10")
        compose.setContent { CalendarScreen(server.client("rodic")) }
        compose.waitUntilAtLeastOneExists(hasText("Tomáš Malý"), 5_000)
        compose.onNodeWithText("Tomáš Malý").performClick()
        compose.onNodeWithText("1. Čeština").assertExists()
        compose.onNodeWithText("TEĎ").assertExists()
        compose.onNodeWithText("Út").performClick()
        compose.waitUntilExactlyOneExists(hasText("2. Prvouka"), 5_000)
    }

    @Test
    fun theLessonsTeacherAllowsWallAndMessagesDuringIt() {
        // At 09:00 the ucitel login has a lesson running, which offers the exception; granting it
        // switches the panel to the allowed notice with a cancel button.
        mondayAt("09:00")
        compose.setContent { CalendarScreen(server.client("ucitel")) }
        compose.waitUntilAtLeastOneExists(hasText("Povolit zeď a zprávy (výjimka)"), 5_000)
        compose.onNodeWithText("Povolit zeď a zprávy (výjimka)").performClick()
        compose.waitUntilExactlyOneExists(hasText("💻 Během hodiny jsou zeď a zprávy povolené"), 5_000)
        compose.onNodeWithText("Zrušit výjimku").assertExists()
    }

    @Test
    fun aNoteWithAPresetReminderIsSavedButAnEmptyOneIsNot() {
        compose.setContent { NotesScreen(server.client("rodic")) }
        compose.waitUntilExactlyOneExists(hasText("Zatím tu nemáš žádné poznámky."), 5_000)
        compose.onNodeWithText("Uložit").assertIsNotEnabled()
        compose.onNodeWithText("Napiš poznámku…").performTextInput("Koupit sešity")
        compose.onNodeWithText("Za hodinu").performClick()
        compose.onNodeWithText("Uložit").performClick()
        compose.waitUntilExactlyOneExists(hasText("Poznámka je uložená."), 5_000)
        compose.waitUntilAtLeastOneExists(hasText("Upomínka:", substring = true), 5_000)
        val note = runBlocking { server.client("rodic").notes() }.mine.single()
        // Instant.now is used here, not the store's clock, and MINUTES.between rounds down, so the
        // range 58..60 allows for that rounding and for time passing between saving and checking.
        val inMinutes = ChronoUnit.MINUTES.between(Instant.now(), Instant.parse(note.remindAt))
        assertTrue(inMinutes in 58..60, "$inMinutes")
    }

    @Test
    fun aNoteIsMarkedDone() {
        val api = server.client("rodic")
        // The note is added through the API before the screen is rendered, so it is there on the
        // first load.
        runBlocking { api.addNote("Třídní schůzka", null) }
        compose.setContent { NotesScreen(api) }
        compose.waitUntilExactlyOneExists(hasText("Hotovo"), 5_000)
        compose.onNodeWithText("Hotovo").performClick()
        compose.waitUntilExactlyOneExists(hasText("Vrátit jako nehotové"), 5_000)
    }

    @Test
    fun aNotesReminderIsChanged() {
        val api = server.client("rodic")
        runBlocking { api.addNote("Třídní schůzka", null) }
        compose.setContent { NotesScreen(api) }
        compose.waitUntilExactlyOneExists(hasText("Upomenout"), 5_000)
        compose.onNodeWithText("Upomenout").performClick()
        // Index 1 takes the second node reading "Zítra" once the reminder options are open.
        compose.onAllNodes(hasText("Zítra"))[1].performClick()
        compose.waitUntilAtLeastOneExists(hasText("Upomínka:", substring = true), 5_000)
    }

    @Test
    fun aNoteSharedWithAContactShowsUnderSharedWithMe() {
        val api = server.client("rodic")
        runBlocking { api.addNote("Vyzvednout ve 3", null) }
        compose.setContent { NotesScreen(api) }
        compose.waitUntilExactlyOneExists(hasText("Sdílet"), 5_000)
        compose.onNodeWithText("Sdílet").performClick()
        // The first toggle selects the first listed contact; the note must then appear in that
        // child's shared notes with its owner, and the child's newest bell entry must be
        // NOTE_SHARED.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitUntilExactlyOneExists(hasText("Sdíleno s: Eliška Malá"), 5_000)
        val shared = runBlocking { server.client("zak-a").notes() }.shared.single()
        assertEquals("Vyzvednout ve 3" to "Petra Malá", shared.text to shared.owner?.name)
        assertEquals("NOTE_SHARED", server.store.bellOf("u-zak-a").first().type)
    }

    @Test
    fun aNoteIsDeleted() {
        val api = server.client("rodic")
        runBlocking { api.addNote("Smazat mě", null) }
        compose.setContent { NotesScreen(api) }
        compose.waitUntilExactlyOneExists(hasText("Smazat mě"), 5_000)
        compose.onNodeWithText("Smazat").performClick()
        compose.waitUntilExactlyOneExists(hasText("Zatím tu nemáš žádné poznámky."), 5_000)
    }

    @Test
    fun anExactTimeAlreadyPastIsRefused() {
        compose.setContent { NotesScreen(server.client("rodic")) }
        compose.waitUntilExactlyOneExists(hasText("Další"), 5_000)
        compose.onNodeWithText("Další").performClick()
        // Midnight is entered as the exact time, which is already past, so saving it is refused.
        compose.onNodeWithText("V kolik hodin?").performTextInput("00:00")
        compose.onNodeWithText("Hotovo").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Ten čas už byl – vyber pozdější."), 5_000)
    }
}
