/*
 * Renders the contact, help and academy screens for different accounts and checks what each role
 * is shown. The academy test runs a whole quiz round: one failed attempt, a retry, a pass, and
 * then the return to the lesson list, where the progress counter and the unlocked lesson are
 * checked.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.p2p.detska_sit.ui.AcademyScreen
import com.p2p.detska_sit.ui.HelpScreen
import com.p2p.detska_sit.ui.SchoolContactScreen
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class HelpAcademyTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aParentSeesTheClassTeacherOfTheirChild() {
        // The parent account's screen resolves the child's class teacher together with the role
        // label, and it also shows the school name.
        compose.setContent { SchoolContactScreen(server.client("rodic")) }
        compose.waitUntilExactlyOneExists(hasText("Jana Veselá · Třídní učitel"), 5_000)
        compose.onNodeWithText("ZŠ Demo").assertExists()
    }

    @Test
    fun aPupilSeesOnlyTheSchoolsHelpersMeantForPupils() {
        // The wait for an expected entry comes first, so the list has loaded before the absence
        // check. Asserting absence before loading would pass without proving anything.
        compose.setContent { HelpScreen(server.client("zak-c")) }
        compose.waitUntilExactlyOneExists(hasText("Školní metodik prevence – Lucie Černá"), 5_000)
        compose.onNodeWithText("Výchovný poradce – Martin Král").assertDoesNotExist()
        // The hotline entry is scrolled to before the check, so it must be reachable in the
        // screen's scrolling content.
        compose.onNodeWithText("116 111 – Linka bezpečí").performScrollTo().assertExists()
    }

    @Test
    fun aPupilPassesALessonAndTheNextUnlocksAfterAFailedTry() {
        // This pupil account starts with no lessons passed, so progress reads 0 of 3 before
        // anything is started.
        compose.setContent { AcademyScreen(server.client("zak-b"), learning = true) }
        compose.waitUntilExactlyOneExists(hasText("Tvůj pokrok: 0 z 3"), 5_000)
        compose.onNodeWithText("Spustit").performClick()
        compose.waitUntilExactlyOneExists(hasText("Krátký kvíz"), 5_000)
        // A wrong answer set fails and can be retried.
        listOf("Nejlepšímu kamarádovi", "1234", "Nic").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        compose.onNodeWithText("Vyhodnotit").performScrollTo().performClick()
        // All three chosen answers are wrong, so the result reads 0 of 3 and the retry button
        // appears.
        compose.waitUntilExactlyOneExists(hasText("0 z 3 správně. Projdi si lekci ještě jednou."), 5_000)
        compose.onNodeWithText("Zkusit znovu").performScrollTo().performClick()
        // The second attempt picks one answer per question, and all three are correct. A score of
        // 3 of 3 passes the lesson and raises the progress count by one.
        listOf("Rodičům", "Věta, kterou si zapamatuješ", "Řeknu to rodičům a heslo změníme").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        compose.onNodeWithText("Vyhodnotit").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("🏆 Lekce splněna! 3 z 3 správně. Další lekce je odemčená."), 5_000)
        compose.onNodeWithText("‹ Zpět na lekce").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Tvůj pokrok: 1 z 3"), 5_000)
        // Exactly one start button remains after the pass, which shows the next lesson unlocked.
        // The passed lesson now offers a replay labelled with its 3/3 score.
        assertEquals(1, compose.onAllNodesWithText("Spustit").fetchSemanticsNodes().size)
        compose.onNodeWithText("Zopakovat (3/3)").assertExists()
    }
}
