/*
 * Tests TermsScreen, where parents propose words for the message filter and the admin approves
 * them, adds exceptions and removes terms. The results are checked on the server through the
 * admin's terms() list, a refused sendMessage, and the store's checkTerms and termHit helpers. The
 * screen counts as loaded once the "➕ Přidat" control appears. Tests often seed terms through the
 * API before the screen opens, so the screen starts in the state the test needs.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.stub.checkTerms
import com.p2p.detska_sit.stub.termHit
import com.p2p.detska_sit.ui.TermsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class TermsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * open takes a ready client rather than a login, so a test can keep a second client, such as
     * the admin's, for its checks.
     */
    private fun open(api: ApiClient) {
        compose.setContent { TermsScreen(api) }
        compose.waitUntilExactlyOneExists(hasText("➕ Přidat"), 5_000)
    }

    @Test
    fun aParentsTermBecomesAProposal() {
        val admin = server.client("admin")
        open(server.client("rodic"))
        // The send button stays disabled while the phrase field is empty.
        compose.onNodeWithText("Odeslat návrh").assertIsNotEnabled()
        compose.onNodeWithText("Slovo nebo fráze, stačí v 1. pádě").performTextInput("hnusák")
        compose.onNodeWithText("Odeslat návrh").performClick()
        compose.waitUntilExactlyOneExists(hasText("Čeká na schválení"), 5_000)
        assertEquals(listOf("hnusák"), runBlocking { admin.terms() }.pending.map { it.phrase })
        // The parent's term shows only among the pending items; it does not count as approved
        // until the admin acts.
        assertTrue(runBlocking { admin.terms() }.approved.isEmpty())
    }

    @Test
    fun adminApprovesAProposalAndTheFilterRefusesAMessageWithIt() {
        // The proposal is added through the API, so the admin's screen opens with exactly one
        // "Schválit" button, as onNodeWithText needs.
        runBlocking { server.client("rodic").addTerm("hnusák", "vulgar", false) }
        open(server.client("admin"))
        compose.onNodeWithText("Schválit").performClick()
        compose.waitUntilExactlyOneExists(hasText("„hnusák“ je schválený."), 5_000)
        // The message contains "hnusáku" rather than the exact approved phrase, and the server
        // still refuses it with 400.
        val refused = assertFailsWith<ApiException> { runBlocking { server.client("zak-b").sendMessage("u-zak-c", "Ty hnusáku jeden!") } }
        assertEquals(400, refused.status)
    }

    @Test
    fun anExceptionAddedByTheAdminLetsAPhraseThrough() {
        open(server.client("admin"))
        // Before the exception exists, checkTerms finds a match in this sentence.
        assertNotNull(server.store.checkTerms("Musím se šprtat se na test."))
        // "Výjimku" switches the form to exceptions: the field label changes but the same "Odeslat
        // návrh" button submits it.
        compose.onNodeWithText("Výjimku").performClick()
        compose.onNodeWithText("Slovo, které filtr nemá hlídat (např. šprtat se)").performTextInput("šprtat se")
        compose.onNodeWithText("Odeslat návrh").performClick()
        compose.waitUntilExactlyOneExists(hasText("✅ Výjimky – filtr je nehlídá (1)"), 5_000)
        // After the admin's exception, the same sentence no longer matches; no approval step is
        // needed.
        assertNull(server.store.checkTerms("Musím se šprtat se na test."))
    }

    @Test
    fun adminSearchesAndRemovesATermThroughTheConfirmDialog() {
        runBlocking { server.client("admin").run { addTerm("hnusák", "vulgar", false); addTerm("blbost", "insult", false) } }
        open(server.client("admin"))
        compose.onNodeWithText("Hledat…").performScrollTo().performTextInput("hnus")
        // The search "hnus" hides "blbost", which leaves a single "Odebrat" button in the list.
        compose.onNodeWithText("blbost").assertDoesNotExist()
        compose.onNodeWithText("Odebrat").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Odebrat výraz?"), 5_000)
        // The confirm dialog's button is also labelled "Odebrat", and onLast picks it over the one
        // in the list. The count then falls from the two added terms to 1.
        compose.onAllNodesWithText("Odebrat").onLast().performClick()
        compose.waitUntilExactlyOneExists(hasText("🛡️ Platné výrazy (1)"), 5_000)
    }

    @Test
    fun adminSwitchesABuiltInPhraseOffAndOn() {
        open(server.client("admin"))
        // The built-in phrases stay hidden until this expander is opened.
        compose.onNodeWithText("Zobrazit 8 výrazů").performScrollTo().performClick()
        compose.onNodeWithText("trouba").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("trouba (vypnuto)"), 5_000)
        // While the phrase is off, termHit finds nothing in "Ty troubo!"; after it is switched
        // back on, it finds a match.
        assertNull(server.store.termHit("Ty troubo!"))
        compose.onNodeWithText("trouba (vypnuto)").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("trouba"), 5_000)
        assertNotNull(server.store.termHit("Ty troubo!"))
    }
}
