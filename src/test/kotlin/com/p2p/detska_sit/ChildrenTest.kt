/*
 * Tests the parent's overview of their children: what it lists for each child, the link to a photo
 * awaiting approval, and a daily limit that locks a child once it is used up.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.ui.ChildrenOverviewScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ChildrenTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aParentSeesEachChildsGroupsLoginsAndThePendingPhotoLink() {
        // A client is created for zak-a before rendering so that a login by that child exists to
        // be listed.
        server.client("zak-a")
        // A pending photo on u-zak-b makes the approval link appear, and clicking it must call the
        // screen's callback.
        server.store.userById("u-zak-b")!!.pendingPhotoUrl = "/files/tomas.png"
        var jumped = false
        compose.setContent { ChildrenOverviewScreen(server.client("rodic")) { jumped = true } }
        compose.waitUntilAtLeastOneExists(hasText("3.A · Třída · ZŠ Demo · Jana Veselá"), 5_000)
        compose.waitUntilAtLeastOneExists(hasText("▶ Přihlášení", substring = true), 5_000)
        compose.onNodeWithText("Nová profilová fotka čeká na tvé schválení →").performScrollTo().performClick()
        assertTrue(jumped)
    }

    @Test
    fun aDailyLimitSavedByTheParentLocksTheChildOnceUsedUp() {
        // Five minutes are already used, so a saved limit of 3 must lock the child: the next
        // heartbeat reports locked with reason "limit".
        server.store.addMinutes("u-zak-a", 5)
        compose.setContent { ChildrenOverviewScreen(server.client("rodic")) {} }
        compose.waitUntilAtLeastOneExists(hasText("Denní limit (minuty)"), 5_000)
        // Eliška comes first.
        compose.onAllNodesWithText("Denní limit (minuty)")[0].performScrollTo().performTextInput("3")
        compose.onAllNodesWithText("Uložit omezení")[0].performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Doba používání je uložená."), 5_000)
        val lock = runBlocking { server.client("zak-a").heartbeat() }
        assertEquals(true to "limit", lock.locked to lock.reason)
    }
}
