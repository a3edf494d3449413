/*
 * Tests the friends screen for children and parents against the store's friend links, which tests
 * clear and reseed in place. Each link has a stage that the asserts follow: a child's request
 * waits at FROM_PARENT for its own parent, an approved one moves to TO_ACCEPT for the other child,
 * and an accepted one moves on to TO_PARENT. Each step must also leave a matching bell entry for
 * the next person to act. Confirm dialogs reuse their button's label, so the last node with that
 * text is the confirm button.
 */
package com.p2p.detska_sit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.stub.FriendRec
import com.p2p.detska_sit.stub.friendData
import com.p2p.detska_sit.ui.FriendsScreen
import com.p2p.detska_sit.ui.MessagesScreen
import com.p2p.detska_sit.ui.setPendingMessagePeer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class FriendsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * A getter, so each use reads the store's current list, which tests change in place.
     */
    private val links get() = server.store.friendData.links
    /**
     * Reads login's friend code through the API; the !! fails the test if the account has no code.
     */
    private fun codeOf(login: String) = runBlocking { server.client(login).friends() }.code!!
    /**
     * Seeds a friend link between two user ids at the given stage, with a fresh id from the store.
     */
    private fun request(from: String, to: String, stage: String) { links += FriendRec(server.store.newId("f"), from, to, stage) }

    @Test
    fun aChildSeesItsCodeAndRenewsIt() {
        val old = codeOf("zak-b")
        compose.setContent { FriendsScreen(server.client("zak-b")) {} }
        compose.waitUntilExactlyOneExists(hasText(old), 5_000)
        compose.onNodeWithText("Nový kód").performClick()
        compose.onNodeWithText("Vytvořit nový kód? Starý kód přestane fungovat.").assertExists()
        compose.onAllNodesWithText("Nový kód").onLast().performClick()
        compose.waitUntilExactlyOneExists(hasText("Máš nový kód kamaráda."), 5_000)
        // Renewing asks for confirmation first, and the stored code must then differ from the old
        // one.
        assertNotEquals(old, server.store.friendData.codes["u-zak-b"])
    }

    @Test
    fun aChildLooksUpACodeAndSendsARequestForItsParentToApprove() {
        val code = codeOf("zak-c")
        compose.setContent { FriendsScreen(server.client("zak-b")) {} }
        compose.waitUntilExactlyOneExists(hasText("Přidat kamaráda"), 5_000)
        // The code is typed in lower case, so the lookup must still find it.
        compose.onNode(hasSetTextAction()).performTextInput(code.lowercase())
        compose.onNodeWithText("Najít").performClick()
        // The seeded friendship with Adéla.
        compose.waitUntilExactlyOneExists(hasText("Už jste kamarádi."), 5_000)
        // Clearing the links drops the seeded friendship, so the same search now offers a request.
        links.clear()
        compose.onNodeWithText("Najít").performClick()
        compose.waitUntilExactlyOneExists(hasText("Poslat žádost"), 5_000)
        compose.onNodeWithText("Poslat žádost").performClick()
        compose.waitUntilExactlyOneExists(hasText("Čeká na souhlas tvého rodiče"), 5_000)
        // A child's request starts at FROM_PARENT and rings the sender's parent with
        // FRIEND_APPROVAL.
        assertEquals("FROM_PARENT", links.single().stage)
        assertEquals("FRIEND_APPROVAL", server.store.bellOf("u-rodic").first().type)
    }

    @Test
    fun aChildAcceptsOneRequestAndDeclinesAnother() {
        links.clear()
        request("u-zak-b", "u-zak-c", "TO_ACCEPT")
        request("u-student-d", "u-zak-c", "TO_ACCEPT")
        compose.setContent { FriendsScreen(server.client("zak-c")) {} }
        compose.waitUntilExactlyOneExists(hasText("Chtějí být tvými kamarády"), 5_000)
        compose.onAllNodesWithText("Přijmout")[0].performClick()
        compose.waitUntilExactlyOneExists(hasText("Hotovo, souhlas je uložený."), 5_000)
        compose.onNodeWithText("Odmítnout").performClick()
        compose.waitUntilExactlyOneExists(hasText("Žádost je zrušená."), 5_000)
        // Accepting the first request moves it to TO_PARENT and notifies the recipient's parent;
        // declining removes the other, leaving only the link from u-zak-b.
        assertEquals(listOf("u-zak-b" to "TO_PARENT"), links.map { it.from to it.stage })
        assertEquals("FRIEND_APPROVAL", server.store.bellOf("u-rodic-c").first().type)
    }

    @Test
    fun writeOnAFriendOpensMessagesWithTheirThread() {
        val api = server.client("zak-b")
        compose.setContent {
            var messages by remember { mutableStateOf(false) }
            // The callback stores the chosen peer before switching to messages, so MessagesScreen
            // opens straight into that thread.
            if (messages) MessagesScreen(api) else FriendsScreen(api) { peer -> setPendingMessagePeer(peer); messages = true }
        }
        compose.waitUntilExactlyOneExists(hasText("Napsat"), 5_000)
        compose.onNodeWithText("Napsat").performClick()
        compose.waitUntilExactlyOneExists(hasText("Ahoj Tome, máš úkol z matiky?"), 5_000)
    }

    @Test
    fun aChildEndsAFriendshipAfterAConfirm() {
        compose.setContent { FriendsScreen(server.client("zak-c")) {} }
        compose.waitUntilExactlyOneExists(hasText("Tomáš Malý"), 5_000)
        compose.onNodeWithText("Zrušit přátelství").performClick()
        compose.onNodeWithText("Opravdu zrušit přátelství s Tomáš Malý? Už si nebudete moct psát.").assertExists()
        compose.onAllNodesWithText("Zrušit přátelství").onLast().performClick()
        compose.waitUntilExactlyOneExists(hasText("Přátelství je zrušené."), 5_000)
        compose.onNodeWithText("Zatím tu nikoho nemáš.").assertExists()
        assertTrue(links.isEmpty())
    }

    @Test
    fun aChildCancelsAWaitingRequest() {
        links.clear()
        request("u-zak-b", "u-zak-c", "TO_ACCEPT")
        compose.setContent { FriendsScreen(server.client("zak-b")) {} }
        compose.waitUntilExactlyOneExists(hasText("Čeká, až žádost přijme Adéla Svobodová"), 5_000)
        compose.onNodeWithText("Zrušit žádost").performClick()
        compose.waitUntilExactlyOneExists(hasText("Žádost je zrušená."), 5_000)
        assertTrue(links.isEmpty())
    }

    @Test
    fun theNoticesWhenFriendsAreNotAllowedOrNoParentIsLinked() {
        var login by mutableStateOf("student-d")
        // key(login) recreates the screen when login changes, so the second account's state is
        // loaded fresh.
        compose.setContent { androidx.compose.runtime.key(login) { FriendsScreen(server.client(login)) {} } }
        compose.waitUntilExactlyOneExists(hasText("Tvůj účet zatím nemá propojeného rodiče", substring = true), 5_000)
        compose.onNodeWithText("Přidat kamaráda").assertDoesNotExist()
        // For zak-a the screen must show the notice about friends from other schools instead.
        login = "zak-a"
        compose.waitUntilExactlyOneExists(hasText("Kamarády z jiných škol si můžou přidávat děti od 10 let", substring = true), 5_000)
    }

    @Test
    fun aParentApprovesOneRequestRejectsAnotherAndSeesTheChildsFriends() {
        links.clear()
        request("u-zak-b", "u-zak-c", "FROM_PARENT")
        request("u-zak-b", "u-student-d", "FROM_PARENT")
        compose.setContent { FriendsScreen(server.client("rodic")) {} }
        compose.waitUntilExactlyOneExists(hasText("Tomáš Malý chce přidat kamaráda: Adéla Svobodová."), 5_000)
        compose.onNodeWithText("Kamarádi: Tomáš Malý").assertExists()
        compose.onAllNodesWithText("Schválit")[0].performClick()
        compose.waitUntilExactlyOneExists(hasText("Čeká, až se rozhodne Adéla Svobodová"), 5_000)
        compose.onNodeWithText("Neschválit").performClick()
        compose.waitUntilExactlyOneExists(hasText("Teď nic nečeká na váš souhlas."), 5_000)
        // Approving a FROM_PARENT request moves it to TO_ACCEPT and notifies the other child with
        // FRIEND_REQUEST; rejecting removes the second request.
        assertEquals(listOf("u-zak-c" to "TO_ACCEPT"), links.map { it.to to it.stage })
        assertEquals("FRIEND_REQUEST", server.store.bellOf("u-zak-c").first().type)
    }
}
