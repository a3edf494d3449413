/*
 * Exercises the messages screen for several accounts. Each test seeds or reads state in three
 * ways: through API clients for other accounts, through store helpers that bypass the API, and by
 * inspecting the store's message lists and bells directly. UI actions are followed by waitUntil on
 * the store, because sending is asynchronous and the test must wait for it to reach the server.
 * The cases covered are unread counts, new conversations, a locked account, removed and shared
 * content in threads, family chat and reporting.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.api.SharedPost
import com.p2p.detska_sit.stub.messageData
import com.p2p.detska_sit.stub.moderationQueue
import com.p2p.detska_sit.stub.sendDirect
import com.p2p.detska_sit.ui.MessagesScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class MessagesTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * Checks the store instead of the UI, so a test can wait until a direct message has actually
     * been saved on the server.
     */
    private fun sent(from: String, text: String) = server.store.messageData.direct.any { it.from == from && it.text == text }

    @Test
    fun aClassmatesMessageIsCountedUnreadThenOpenedAndAnswered() {
        val api = server.client("zak-b")
        // The classmate sends before the screen is composed, so the overview's first load already
        // includes this message.
        runBlocking { server.client("zak-c").sendMessage("u-zak-b", "Půjdeš ven?") }
        compose.setContent { MessagesScreen(api) }
        compose.waitUntilExactlyOneExists(hasText("Adéla Svobodová"), 5_000)
        // The seeded "Díky! 🙂" and the new message are unread.
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("Adéla Svobodová").performClick()
        compose.waitUntilExactlyOneExists(hasText("Ahoj Tome, máš úkol z matiky?"), 5_000)
        // The thread has a single text field; it is found by its set-text action rather than by a
        // placeholder.
        compose.onNode(hasSetTextAction()).performTextInput("Jasně, ve tři.")
        compose.onNodeWithText("Odeslat").performClick()
        compose.waitUntil(5_000) { sent("u-zak-b", "Jasně, ve tři.") }
        // Opening the thread marked it read on the server. single() also requires that this
        // account has exactly one conversation, and that conversation now has 0 unread.
        assertEquals(0, runBlocking { api.messagesOverview() }.conversations.single().unread)
        // The reply created a MESSAGE notification for the classmate, found at the head of their
        // bell list.
        assertEquals("MESSAGE", server.store.bellOf("u-zak-c").first().type)
    }

    @Test
    fun aNewConversationStartsFromTheContactsAndAnEmptyMessageIsNotSent() {
        compose.setContent { MessagesScreen(server.client("zak-b")) }
        compose.waitUntilExactlyOneExists(hasText("+ Nová"), 5_000)
        compose.onNodeWithText("+ Nová").performClick()
        compose.onNodeWithText("KOMU NAPSAT").assertExists()
        compose.onNodeWithText("Jana Veselá").performClick()
        compose.waitUntilExactlyOneExists(hasText("Napiš první zprávu."), 5_000)
        // While the field is empty the send button is disabled, so an empty message cannot be
        // sent.
        compose.onNodeWithText("Odeslat").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("Dobrý den, zítra nepřijdu.")
        compose.onNodeWithText("Odeslat").performClick()
        compose.waitUntil(5_000) { server.store.messageData.direct.any { it.to == "u-tridni" } }
        compose.waitUntilAtLeastOneExists(hasText("Dobrý den, zítra nepřijdu."), 5_000)
    }

    @Test
    fun theYoungestPupilSeesTheLockedNotice() {
        // For this account the messages screen shows a lock notice instead of conversations. The
        // notice is matched by substring because its sentence continues past the quoted part.
        compose.setContent { MessagesScreen(server.client("zak-a")) }
        compose.waitUntilExactlyOneExists(hasText("Zprávy jsou zatím zamčené"), 5_000)
        compose.onNodeWithText("Soukromé zprávy se odemykají", substring = true).assertExists()
    }

    @Test
    fun aThreadShowsRemovedMessagesSharedPostsAndTheFamilySenders() {
        val store = server.store
        // Flagging the first seeded family message as removed makes the thread render the
        // moderator placeholder instead of its text.
        store.messageData.family.first().removed = true
        runBlocking { server.client("rodic").sendFamilyMessage("f-u-rodic", "Večeře je v šest.") }
        // sendDirect is called on the store rather than through the API, which lets the test
        // attach a shared post. The trailing lambda builds the SharedPost that the thread will
        // render.
        store.sendDirect(store.userById("u-zak-c")!!, store.userById("u-zak-b")!!, "Koukni!") {
            SharedPost(true, "p1", "Jana Veselá", "3.A", "Výlet bude v pátek.")
        }
        compose.setContent { MessagesScreen(server.client("zak-b")) }
        compose.waitUntilExactlyOneExists(hasText("Rodina (3)"), 5_000)
        compose.onNodeWithText("Rodina (3)").performClick()
        compose.waitUntilExactlyOneExists(hasText("Večeře je v šest."), 5_000)
        compose.onNodeWithText("Zpráva byla odstraněna moderátorem.").assertExists()
        // The sender's name can appear on more than one family message, so only the first match is
        // checked.
        compose.onAllNodesWithText("Petra Malá").onFirst().assertExists()
        // Clicking the classmate's conversation switches threads. The shared post shows a header
        // with its author and group, plus its own text.
        compose.onNodeWithText("Adéla Svobodová").performClick()
        compose.waitUntilExactlyOneExists(hasText("Sdílený příspěvek: Jana Veselá · 3.A"), 5_000)
        compose.onNodeWithText("Výlet bude v pátek.").assertExists()
    }

    @Test
    fun aParentWritesInTheFamilyChatAndTheChildSeesIt() {
        compose.setContent { MessagesScreen(server.client("rodic")) }
        compose.waitUntilExactlyOneExists(hasText("Rodina (3)"), 5_000)
        compose.onNodeWithText("Rodina (3)").performClick()
        compose.waitUntilExactlyOneExists(hasText("Nezapomeňte si zítra vzít přezůvky."), 5_000)
        compose.onNode(hasSetTextAction()).performTextInput("Jdeme k babičce.")
        compose.onNodeWithText("Odeslat").performClick()
        compose.waitUntil(5_000) { server.store.messageData.family.any { it.text == "Jdeme k babičce." } }
        // The child reads the same family thread through its own API. The last message is the
        // parent's new one, attributed to the parent by name.
        val seen = runBlocking { server.client("zak-b").familyMessages("f-u-rodic") }.messages.last()
        assertEquals("Jdeme k babičce." to "Petra Malá", seen.content to seen.sender?.name)
        assertEquals("FAMILY_MESSAGE", server.store.bellOf("u-zak-b").first().type)
    }

    @Test
    fun aMessageIsReportedAfterAConfirm() {
        compose.setContent { MessagesScreen(server.client("zak-b")) }
        compose.waitUntilExactlyOneExists(hasText("Adéla Svobodová"), 5_000)
        compose.onNodeWithText("Adéla Svobodová").performClick()
        compose.waitUntilExactlyOneExists(hasText("Ahoj Tome, máš úkol z matiky?"), 5_000)
        // Every message carries its own report link, whose text starts with two spaces; the first
        // one is tapped. The confirmation dialog must be accepted before anything is sent.
        compose.onAllNodesWithText("  🚩 Nahlásit").onFirst().performClick()
        compose.waitUntilExactlyOneExists(hasText("Nahlásit zprávu?"), 5_000)
        compose.onNodeWithText("Nahlásit").performClick()
        compose.waitUntilExactlyOneExists(hasText("Děkujeme. Zprávu teď zkontroluje učitel."), 5_000)
        val entry = server.store.moderationQueue.last()
        // The newest queue entry holds the reported message's text, the sender's id and the
        // reporting pupil's display name.
        assertEquals(Triple("Ahoj Tome, máš úkol z matiky?", "u-zak-c", "Tomáš Malý"), Triple(entry.content, entry.authorId, entry.reporter))
    }
}
