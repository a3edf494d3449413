/*
 * Exercises StudentsScreen, signed in as a class teacher or as a parent. Each test first loads the
 * signed-in profile with me(), because the screen takes both the profile and the client. One test
 * checks that a pupil's new password needs at least eight characters, and then proves it was
 * stored by logging in with it. The other seeds a pending photo straight into the server's store,
 * approves it on screen and checks that it became the child's photo.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.ui.StudentsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

@OptIn(ExperimentalTestApi::class)
class StudentsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aClassTeacherSetsAPupilsPasswordOnlyFromEightCharacters() {
        val api = server.client("tridni")
        val profile = runBlocking { api.me() }
        compose.setContent { StudentsScreen(profile, api) }
        // The class's pupils are listed by name; Adéla comes first.
        compose.waitUntilAtLeastOneExists(hasText("Adéla Svobodová"), 5_000)
        // The first row's account is zak-c, the one that logs in with the new password at the end.
        compose.onAllNodesWithText("Nastavit heslo")[0].performClick()
        compose.onNodeWithText("Nové heslo (8+ znaků)").performTextInput("kratke")
        // "kratke" has 6 characters, below the 8 the label asks for, so the button stays disabled.
        compose.onNodeWithText("Nastavit").assertIsNotEnabled()
        // The input appends to the field, giving "kratkeheslo", which has 11 characters and
        // enables the button.
        compose.onNodeWithText("Nové heslo (8+ znaků)").performTextInput("heslo")
        compose.onNodeWithText("Nastavit").assertIsEnabled().performClick()
        compose.waitUntilExactlyOneExists(hasText("Nové heslo nastaveno."), 5_000)
        // A client without a token signs in as zak-c with the combined text, so the test relies on
        // the server having stored the password the dialog sent.
        runBlocking { ApiClient { null }.login("zak-c", "kratkeheslo") }
    }

    @Test
    fun aParentApprovesAChildsPendingPhotoAndItBecomesTheAvatar() {
        // The store is changed before the client signs in and the screen loads, so the first fetch
        // already sees the pending photo.
        server.store.userById("u-zak-b")!!.pendingPhotoUrl = "/files/tomas.png"
        val api = server.client("rodic")
        val profile = runBlocking { api.me() }
        compose.setContent { StudentsScreen(profile, api) }
        compose.waitUntilExactlyOneExists(hasText("Nová fotka: Tomáš Malý"), 5_000)
        compose.onNodeWithText("Schválit").performClick()
        compose.waitUntilExactlyOneExists(hasText("Fotka schválena."), 5_000)
        compose.waitUntilExactlyOneExists(hasText("Žádná fotka nečeká na schválení."), 5_000)
        val child = server.store.userById("u-zak-b")!!
        assertEquals("/files/tomas.png", child.photoUrl)
        // Approval moves the URL into photoUrl and clears the pending slot, so the screen has
        // nothing left to approve.
        assertNull(child.pendingPhotoUrl)
    }
}
