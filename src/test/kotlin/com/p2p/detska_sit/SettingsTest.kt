/*
 * Renders SettingsScreen on one tab for a given account and drives its password, avatar and
 * privacy controls. Results are checked through the API and in the store's user records. Some
 * server rules are tested by calling the API directly, and the avatar upload handler is called
 * outside the UI.
 */
package com.p2p.detska_sit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.isToggleable
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.platform.PickedImage
import com.p2p.detska_sit.ui.SettingsScreen
import com.p2p.detska_sit.ui.SettingsTab
import com.p2p.detska_sit.ui.UiMessage
import com.p2p.detska_sit.ui.isNewerVersion
import com.p2p.detska_sit.ui.profileAvatarPicked
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class SettingsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * Loads the profile once, then holds it in Compose state. The screen's change callback can
     * replace it, so the screen recomposes with the updated profile as it would in the app.
     */
    private fun show(api: ApiClient, tab: SettingsTab) {
        val start = runBlocking { api.me() }
        compose.setContent {
            var profile by remember { mutableStateOf(start) }
            SettingsScreen(profile, api, tab) { profile = it }
        }
    }

    /**
     * Returns the i-th text field in composition order. On the Security tab, index 0 is the
     * current password, 1 is the new password and 2 is the confirmation.
     */
    private fun SemanticsNodeInteractionsProvider.field(i: Int) = onAllNodes(hasSetTextAction())[i]

    @Test
    fun aTeacherChangesThePasswordAndAMismatchIsRefused() {
        show(server.client("ucitel"), SettingsTab.Security)
        compose.field(0).performTextInput("heslo123")
        compose.field(1).performTextInput("noveheslo1")
        compose.field(2).performTextInput("noveheslo2")
        compose.onNodeWithText("Změnit heslo").performClick()
        // When the two new passwords differ, the mismatch message appears. Only the confirmation
        // is then replaced, so both new fields hold noveheslo1.
        compose.waitUntilExactlyOneExists(hasText("Nová hesla se neshodují."))
        compose.field(2).performTextReplacement("noveheslo1")
        compose.onNodeWithText("Změnit heslo").performClick()
        compose.waitUntilExactlyOneExists(hasText("Heslo bylo změněno."))
        // A fresh client can now log in with the new password and gets a non-empty result.
        assertTrue(runBlocking { ApiClient { null }.login("ucitel", "noveheslo1") }.isNotEmpty())
        // The server keeps the 8-character rule and checks the current password.
        val api = server.client("tridni")
        // Both refusals come from direct API calls: a 6-character new password and a wrong current
        // password each get status 400.
        assertEquals(400, assertFailsWith<ApiException> { runBlocking { api.changePassword("heslo123", "kratke") } }.status)
        assertEquals(400, assertFailsWith<ApiException> { runBlocking { api.changePassword("spatne", "dlouhe-heslo") } }.status)
    }

    @Test
    fun aPupilPicksAPresetAndUploadsAPhotoThatWaitsForTheParent() {
        val api = server.client("zak-b")
        show(api, SettingsTab.Profile)
        compose.onNodeWithText("Liška").performClick()
        compose.waitUntilExactlyOneExists(hasText("Avatar změněn."))
        // Tapping a preset saves its key on the user record; this preset is stored as fox.
        assertEquals("fox", server.store.userByLogin("zak-b")!!.avatarPreset)
        runBlocking {
            val me = api.me()
            // The screen's upload handler is called directly with a 3-byte PNG. New mutable states
            // are passed for its flag and message parameters, so no UI is needed.
            profileAvatarPicked({}, me.permissions, mutableStateOf(false), api, PickedImage(byteArrayOf(1, 2, 3), "image/png"), mutableStateOf<UiMessage?>(null))
        }
        // The pupil's upload does not replace the avatar; it is kept as a pending photo URL.
        val pending = runBlocking { api.me() }.pendingPhotoUrl
        assertNotNull(pending)
        // After the parent's approval the photo is the avatar.
        runBlocking { server.client("rodic").decideApproval("u-zak-b", true) }
        // After the parent approves, the avatar's photo URL is exactly the URL that was pending.
        assertEquals(pending, runBlocking { api.me() }.avatar.photoUrl)
        // The youngest pupils may only pick presets.
        assertEquals(403, assertFailsWith<ApiException> {
            runBlocking { server.client("zak-a").uploadAvatar(PickedImage(byteArrayOf(1), "image/png")) }
        }.status)
    }

    @Test
    fun privacyChoicesAreSavedToTheAccount() {
        show(server.client("rodic"), SettingsTab.Privacy)
        // The first toggle on the Privacy tab controls the weekend-quiet flag. One click must
        // leave it false.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Tmavý").performScrollTo().performClick()
        compose.onNodeWithText("Deutsch").performScrollTo().performClick()
        compose.waitForIdle()
        val user = server.store.userByLogin("rodic")!!
        // The choices are saved asynchronously, so the test polls the store's user record until
        // the theme, the locale and the quiet flag all match.
        compose.waitUntil(5_000) { user.theme == "dark" && user.locale == "de" && !user.weekendQuiet }
    }

    @Test
    fun aChildWhoMayNotChangeThePasswordSeesWhoDoes() {
        show(server.client("zak-a"), SettingsTab.Security)
        compose.onNodeWithText("Heslo ti změní rodič nebo paní učitelka. Když ho zapomeneš, řekni jim.").assertExists()
        // Versions are compared part by part as numbers. 1.2.9 is not newer than 1.2.10 because 9
        // is less than 10, although it would sort later as text.
        assertTrue(isNewerVersion("1.3.0", "1.2.10") && !isNewerVersion("1.2.9", "1.2.10"))
    }
}
