/*
 * Checks announcements end to end: a class teacher publishes one through the screen, and a
 * parent's client and bell then see it, or the teacher deletes the seeded one until the list is
 * empty.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.ui.AnnouncementsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class AnnouncementsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aTeacherPublishesToTheClassAndAParentOfTheClassSeesIt() {
        compose.setContent { AnnouncementsScreen(server.client("tridni")) }
        compose.waitUntilAtLeastOneExists(hasText("Nové oznámení"), 5_000)
        compose.onNodeWithText("Nadpis").performTextInput("Výlet do ZOO")
        compose.onNodeWithText("Text oznámení").performTextInput("V pátek jedeme do ZOO.")
        compose.onNodeWithText("Zveřejnit").performClick()
        compose.waitUntilExactlyOneExists(hasText("Oznámení je zveřejněné."), 5_000)
        compose.waitUntilExactlyOneExists(hasText("V pátek jedeme do ZOO."), 5_000)
        // A second client, logged in as the parent, checks through the API that the announcement
        // reached them without delete rights and left a bell entry.
        val parent = server.client("rodic")
        assertTrue(runBlocking { parent.announcements() }.items.any { it.title == "Výlet do ZOO" && !it.canDelete })
        assertTrue(server.store.bellOf("u-rodic").any { it.type == "ANNOUNCEMENT" && it.context == "Výlet do ZOO" })
    }

    @Test
    fun theAuthorDeletesTheirAnnouncement() {
        compose.setContent { AnnouncementsScreen(server.client("tridni")) }
        compose.waitUntilExactlyOneExists(hasText("Třídní schůzka"), 5_000)
        // Index 0 is the first delete button; the teacher's seeded announcement is the only one,
        // so deleting it leaves the empty list.
        compose.onAllNodesWithText("Smazat")[0].performClick()
        compose.waitUntilExactlyOneExists(hasText("Oznámení bylo smazáno."), 5_000)
        compose.waitUntilExactlyOneExists(hasText("Zatím žádná oznámení."), 5_000)
    }
}
