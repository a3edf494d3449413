/*
 * Checks the moderator's report queue and the admin's audit search through their screens. Each
 * test seeds state directly: the queue is cleared or an audit entry is written into the store
 * before the screen is composed.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.stub.audit
import com.p2p.detska_sit.stub.moderationQueue
import com.p2p.detska_sit.ui.AuditScreen
import com.p2p.detska_sit.ui.ModerationScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ModerationTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aModeratorRemovesAReportedPostAndItLeavesTheQueueAndTheWall() {
        // The queue is emptied first, so the new report is its only item and the exactly-one waits
        // can find it.
        server.store.moderationQueue.clear()
        val pupil = server.client("zak-c")
        val post = runBlocking { pupil.groupPosts("g1") }.posts.first()
        // The report is filed through the pupil's API, so it enters the queue the same way a real
        // report would.
        runBlocking { pupil.report("POST", post.id) }
        compose.setContent { ModerationScreen(server.client("moderator")) }
        compose.waitUntilExactlyOneExists(hasText(post.content), 5_000)
        compose.onNodeWithText("Poznámka (nepovinná)").performTextInput("Smazáno po nahlášení")
        compose.onNodeWithText("Odstranit zprávu").performClick()
        compose.waitUntilExactlyOneExists(hasText("Vyřešeno."), 5_000)
        // Once the only item is resolved, the moderator view shows its empty-queue message.
        compose.waitUntilExactlyOneExists(hasText("🛡️ Ve tvých skupinách je aktuálně vše v pořádku."), 5_000)
        // Removing the reported post also takes it off the group's wall, as the pupil's API sees
        // it.
        assertTrue(runBlocking { pupil.groupPosts("g1") }.posts.none { it.id == post.id })
        // The resolved list keeps the moderator's note, shown with a label in front of it.
        compose.onNodeWithText("Vyřešeno").performClick()
        compose.waitUntilExactlyOneExists(hasText("Poznámka: Smazáno po nahlášení"), 5_000)
    }

    @Test
    fun anAdminFindsAParentLinkChangeInTheAuditLog() {
        // The audit entry is written straight into the store, with the admin account as the actor.
        // The search then has to find it by a surname that appears only in the entry's detail
        // text.
        server.store.audit(server.store.userById("u-admin"), "Rodič propojen", "Jan Novák je rodičem: Adéla Svobodová · 3.A", "s1")
        compose.setContent { AuditScreen(server.client("admin")) }
        compose.waitUntilAtLeastOneExists(hasText("Hledat jméno, třídu…"), 5_000)
        compose.onNodeWithText("Hledat jméno, třídu…").performTextInput("Novák")
        compose.onNodeWithText("Hledat").performClick()
        compose.waitUntilExactlyOneExists(hasText("Jan Novák je rodičem: Adéla Svobodová · 3.A"), 5_000)
        // The matching row is also expected to show the acting account's display name.
        compose.onNodeWithText("Karel Procházka").assertExists()
    }
}
