/*
 * Checks the parts of the app shell: picture login for young children, the notification bell, the
 * right-hand menu column, the daily screen-time lock and the interface language taken from the
 * account. Tests change store state such as notifications, the clock, screen rules and an
 * account's locale before composing. Because one test switches the language, the saved and active
 * locale are reset after each test.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.i18n.I18n
import com.p2p.detska_sit.platform.saveLocale
import com.p2p.detska_sit.ui.AppViewModel
import com.p2p.detska_sit.ui.NotificationBell
import com.p2p.detska_sit.ui.RightMenuColumn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ShellTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * The saved locale is cleared and I18n is set back to Czech, so an English interface cannot
     * leak into later tests.
     */
    @After fun backToCzech() {
        saveLocale(null)
        I18n.select(null, "cs")
    }

    private fun tapPictures(vararg emoji: String) =
        // The keypad comes after the slots, so its key is the last node with that picture.
        emoji.forEach { compose.onAllNodesWithText(it).onLast().performClick() }

    @Test
    fun aChildSignsInWithClassCodeAndPicturesAfterAWrongSequence() {
        compose.setContent { App(AppViewModel()) }
        compose.waitUntilExactlyOneExists(hasText("🧒  Přihlášení pro malé děti"), 5_000)
        compose.onNodeWithText("🧒  Přihlášení pro malé děti").performClick()
        // The class is looked up by its code before the pupils of that class are listed.
        compose.onNode(hasSetTextAction()).performTextInput("123456")
        compose.onNodeWithText("Najít třídu").performClick()
        compose.waitUntilExactlyOneExists(hasText("Třída 3.A – ťukni na sebe:"), 5_000)
        compose.onNodeWithText("Eliška").performClick()
        // Three identical pictures are a wrong sequence and show the retry message. The correct
        // sequence then signs the child in, and the child's full name appears.
        tapPictures("🐶", "🐶", "🐶")
        compose.waitUntilExactlyOneExists(hasText("Obrázky nesedí. Zkus to znovu."), 5_000)
        tapPictures("🐱", "⭐", "🍎")
        compose.waitUntilAtLeastOneExists(hasText("Eliška Malá"), 5_000)
    }

    @Test
    fun theBellCountsNewItemsOpensTheirScreenAndMarksAllRead() {
        // Two unread notifications are seeded directly into the store for the parent, each with
        // the link that will be passed on when it is opened.
        server.store.notify("u-rodic", "MESSAGE", actor = "Jana Veselá", body = "Zítra bude výlet.", link = "messages")
        server.store.notify("u-rodic", "POST", actor = "Martin Král", context = "3.A", link = "dashboard")
        val api = server.client("rodic")
        var opened: String? = null
        compose.setContent { NotificationBell(api) { opened = it } }
        compose.waitUntilExactlyOneExists(hasText("2"), 5_000)
        compose.onNodeWithText("🔔").performClick()
        // Opening one item marks it read, lowers the badge from 2 to 1, and hands its link to the
        // callback.
        compose.onNodeWithText("Jana Veselá ti píše").performClick()
        compose.waitUntilExactlyOneExists(hasText("1"), 5_000)
        assertEquals("messages", opened)
        compose.onNodeWithText("🔔").performClick()
        compose.onNodeWithText("Martin Král přidává příspěvek do skupiny 3.A").assertExists()
        compose.onNodeWithText("Označit vše jako přečtené").performClick()
        // Marking everything read is checked in the store first, and then the badge with 1 must
        // disappear.
        compose.waitUntil(5_000) { server.store.bellOf("u-rodic").all { it.read } }
        compose.waitUntilDoesNotExist(hasText("1"), 5_000)
    }

    @Test
    fun aQuietWeekendIsShownInTheBell() {
        // The store's clock is replaced with a fixed instant, so the weekend check does not depend
        // on the real date.
        server.store.clock = Clock.fixed(Instant.parse("2026-12-19T10:00:00Z"), ZoneOffset.UTC) // a Saturday
        val api = server.client("rodic")
        compose.setContent { NotificationBell(api) {} }
        compose.onNodeWithText("🔔").performClick()
        compose.waitUntilExactlyOneExists(hasText("Klidový víkend – upozornění počkají do pondělí."), 5_000)
    }

    @Test
    fun theRightColumnListsASidebarPageAndOpensIt() {
        val api = server.client("rodic")
        var opened: String? = null
        // The callback receives the page id of the chosen sidebar entry, which is p-help for the
        // help page.
        compose.setContent { RightMenuColumn(api) { opened = it } }
        compose.waitUntilExactlyOneExists(hasText("NÁPOVĚDA"), 5_000)
        compose.onNodeWithText("Jak aplikace funguje").performClick()
        assertEquals("p-help", opened)
    }

    @Test
    fun aChildOverItsDailyLimitIsLockedWithinAHeartbeatAndCanOpenTheCalendar() {
        server.store.screenRules["u-zak-a"] = ScreenTime(dailyLimitMin = 30)
        server.store.addMinutes("u-zak-a", 29) // the first heartbeat counts the last minute
        val vm = AppViewModel()
        compose.setContent { App(vm) }
        // Login is called on the view model directly instead of through the form; the lock screen
        // must appear within 5 seconds.
        vm.login("zak-a", "heslo123")
        compose.waitUntilExactlyOneExists(hasText("Pauza od aplikace"), 5_000)
        // From the lock screen the timetable can still be opened. It shows the used-up message
        // with the 30-minute limit, and the lock view is no longer shown.
        compose.onNodeWithText("📅 Rozvrh").performClick()
        compose.waitUntilExactlyOneExists(hasText("⏰ Dnešní čas v aplikaci (30 min) je vyčerpaný. Zítra můžeš zase."), 5_000)
        assertTrue(compose.onAllNodesWithText("Pauza od aplikace").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun anAccountWithLocaleEnGetsTheEnglishInterface() {
        // Only the account's stored locale changes; the app has to apply it after login.
        server.store.userById("u-rodic")!!.locale = "en"
        val vm = AppViewModel()
        compose.setContent { App(vm) }
        vm.login("rodic", "heslo123")
        compose.waitUntilAtLeastOneExists(hasText("Safe Net"), 5_000)
        // The server's menu labels and the role label follow the account's language too.
        compose.waitUntilExactlyOneExists(hasText("🏆 Safety Academy"), 5_000)
        // The role label is appended in parentheses with a leading space, in the account's
        // language.
        compose.onNodeWithText(" (Parent)").assertExists()
    }
}
