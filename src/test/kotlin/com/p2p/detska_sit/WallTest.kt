/*
 * Tests WallScreen, the group walls, both on screen and through the API. They cover which wall
 * each role lands on, image and PDF attachments, link previews, paging, deleting, reporting,
 * reactions, comments, sharing a post into chat, and the refusal to post where that is not
 * allowed. open builds the screen with the same flags MenuScreen derives from the profile. The
 * helpers see, click and gone wrap waits with a 5-second limit. Many tests seed posts with the
 * teacher's client before opening the screen, and then check server.store or another user's API
 * view afterwards.
 */
package com.p2p.detska_sit

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.platform.PickedImage
import com.p2p.detska_sit.stub.reports
import com.p2p.detska_sit.stub.sharedPostView
import com.p2p.detska_sit.stub.sharedPosts
import com.p2p.detska_sit.ui.UiMessage
import com.p2p.detska_sit.ui.WallScreen
import com.p2p.detska_sit.ui.submitSharedPost
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class WallTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * ImageIO encodes a real 4×4 PNG, so image uploads and the preview's image response carry
     * valid image bytes.
     */
    private val png: ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    private val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()

    /** The wall as MenuScreen shows it to [login]. */
    private fun open(login: String): ApiClient {
        val api = server.client(login)
        val p = runBlocking { api.me() }
        // The three flags come from the profile: whether PARENT is among the roles, whether the
        // role is not STUDENT_A, and whether it is not any STUDENT_ role.
        compose.setContent { WallScreen(api, p.roles.contains("PARENT"), p.role != "STUDENT_A", !p.role.startsWith("STUDENT_")) }
        return api
    }
    /**
     * It waits for at least one node, because some texts, such as a post shown with a preview, can
     * appear more than once.
     */
    private fun see(text: String, substring: Boolean = false) = compose.waitUntilAtLeastOneExists(hasText(text, substring), 5_000)
    private fun click(text: String) {
        val node = compose.onAllNodesWithText(text).onFirst()
        // performScrollTo throws when the node has no scrollable parent; runCatching ignores that
        // so the click still happens.
        runCatching { node.performScrollTo() }
        node.performClick()
    }
    /**
     * waitUntil polls until no node carries the text, and fails after 5 s.
     */
    private fun gone(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun teacherLandsOnTheClassWallAndSwitchesToTheParentsWall() {
        open("tridni")
        see("co sem napíšeš, vidí jen lidé ze skupiny 3.A.", substring = true)
        see("Hurá, zítra je pátek! 🎉")
        // Tapping the chip that is already selected keeps its posts.
        click("3.A")
        see("Hurá, zítra je pátek! 🎉")
        click("👪 3.A – rodiče")
        see("tuhle nástěnku vidí jen rodiče dětí ze skupiny 3.A", substring = true)
        see("Vážení rodiče, třídní schůzky budou v úterý v 17:00.")
    }

    @Test
    fun parentLandsOnTheChildrensPostsAndSeesTheTeachersPhoto() {
        runBlocking { server.client("tridni").postToWall("g1", "Fotka z výletu", image = PickedImage(png, "image/png")) }
        open("rodic")
        see("Příspěvky mých dětí")
        see("vidíš všechno, co tvoje děti napsaly", substring = true)
        see("Fotka z výletu")
        // The image arrives after the text, so the test waits for a node with its content
        // description.
        compose.waitUntilAtLeastOneExists(hasContentDescription("Obrázek v příspěvku"), 5_000)
    }

    @Test
    fun aPostWithEmojiIsPublishedAndTheDraftClears() {
        open("zak-b")
        see("Napiš něco skupině 3.A…")
        compose.onNodeWithText("Zveřejnit").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("Ahoj třído")
        // The published text ends with 🎉 only, so clicking 😊 does not itself add to the draft.
        click("😊")
        click("🎉")
        click("Zveřejnit")
        see("Ahoj třído🎉")
        // The placeholder coming back shows the draft was cleared after publishing.
        see("Napiš něco skupině 3.A…")
        assertTrue(runBlocking { server.client("zak-c").groupPosts("g1") }.posts.first().content == "Ahoj třído🎉")
        // The draft is capped at 2000 characters.
        compose.onNode(hasSetTextAction()).performTextInput("x".repeat(2001))
        // Typing 2001 characters into the empty draft leaves exactly 2000.
        compose.onNode(hasSetTextAction()).assert(hasText("x".repeat(2000)))
    }

    @Test
    fun aLinkInTheDraftShowsThePagesPreview() {
        // A page served on this machine; the server's fetch of http://zoo-vylet.test reaches it as its proxy.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Paths ending in .png get the PNG and every other path gets the HTML. The og:title
            // holds "&amp;", which the preview must show decoded as "&".
            createContext("/") { ex ->
                val (type, body) = if (ex.requestURI.path.endsWith(".png")) "image/png" to png else "text/html; charset=utf-8" to
                    """<html><head><title>ZOO</title><meta property="og:title" content="Výlet do ZOO &amp; safari">
                    <meta name="description" content="Program výletu pro 3.A"><meta property="og:image" content="/zirafa.png"></head></html>""".toByteArray()
                ex.responseHeaders.add("Content-Type", type); ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Port 0 gave the page server a free port, which is read back for the proxy setting.
        System.setProperty("http.proxyHost", "127.0.0.1"); System.setProperty("http.proxyPort", page.address.port.toString())
        try {
            open("tridni")
            see("Napiš něco skupině 3.A…")
            compose.onNode(hasSetTextAction()).performTextInput("Program: http://zoo-vylet.test/program")
            see("Výlet do ZOO & safari")
            see("Program výletu pro 3.A")
        } finally {
            // Proxy properties apply to the whole JVM, so they are cleared even when an assertion
            // fails, or later requests would still go through this page server.
            System.clearProperty("http.proxyHost"); System.clearProperty("http.proxyPort"); page.stop(0)
        }
    }

    @Test
    fun olderPostsLoadAfterTheFirstPage() {
        val api = open("zak-c")
        see("Hurá, zítra je pátek! 🎉")
        // The welcome post is the oldest one and is not on the first page.
        assertEquals(0, compose.onAllNodesWithText("Vítejte na nástěnce 3.A! Sem budeme psát, co se ve třídě děje.").fetchSemanticsNodes().size)
        click("Zobrazit starší příspěvky")
        see("Vítejte na nástěnce 3.A! Sem budeme psát, co se ve třídě děje.")
        gone("Zobrazit starší příspěvky")
        // The cursor pages without gaps or repeats.
        val first = runBlocking { api.groupPosts("g1") }
        val second = runBlocking { api.groupPosts("g1", first.posts.last().createdAt) }
        // The second page uses the last createdAt of the first page as its cursor. Together the
        // two pages hold 11 distinct ids, and only the first says more exist.
        assertEquals(11, (first.posts + second.posts).map { it.id }.distinct().size)
        assertEquals(true to false, first.more to second.more)
    }

    @Test
    fun anAttachedPdfOpens() {
        runBlocking { server.client("tridni").postToWall("g1", "Rozvrh na výlet", image = PickedImage(pdf, "application/pdf", "vylet.pdf")) }
        open("zak-b")
        see("vylet.pdf")
        click("otevřít")
        // Headless there is no viewer: the bytes arrived and were saved for one, so the web is suggested.
        see("Dokument si otevřeš na webu.")
        // The file is written under the temp directory in bezpecna-sit-dokumenty with the
        // attachment's name, and its bytes must equal the upload.
        assertContentEquals(pdf, File(System.getProperty("java.io.tmpdir"), "bezpecna-sit-dokumenty/vylet.pdf").readBytes())
    }

    @Test
    fun anAuthorDeletesTheirPost() {
        runBlocking { server.client("tridni").postToWall("g1", "Tohle smažu") }
        open("tridni")
        see("Tohle smažu")
        // click takes the first "Smazat", which the test expects to belong to the post it just
        // added.
        click("Smazat")
        gone("Tohle smažu")
        assertTrue(runBlocking { server.client("zak-b").groupPosts("g1") }.posts.none { it.content == "Tohle smažu" })
    }

    @Test
    fun aReportedPostShowsTheServersReplyAndEntersTheQueue() {
        open("student-d")
        see("Hurá, zítra je pátek! 🎉")
        click("⚑ Nahlásit")
        see("Děkujeme. Nahlášení jsme předali moderátorům, podívají se na to.")
        val r = server.store.reports.single()
        // The report names the post's author, u-zak-b, and the reporter, u-student-d.
        assertEquals(Triple("POST", "u-zak-b", "u-student-d"), Triple(r.type, r.authorId, r.reporterId))
    }

    @Test
    fun reactionsOnPostsAndCommentsChangeTheirCounts() {
        open("student-d")
        see("👍 2")
        // Reactions toggle: 👍 goes from 2 to 3 and back to 2 on a second click, while ❤️ counts on
        // its own.
        click("👍 2")
        see("👍 3")
        click("❤️ 1")
        see("❤️ 2")
        click("👍 3")
        see("👍 2")
    }

    @Test
    fun commentsAreAddedExpandedDeletedAndReported() {
        val teacher = server.client("tridni")
        val postId = runBlocking { teacher.groupPosts("g1") }.posts.first().id
        // Three comments added to the first post, plus its existing one, make the 4 the expander
        // shows.
        runBlocking { repeat(3) { teacher.addComment(postId, "Poznámka $it") } }
        open("student-d")
        see("Zobrazit všechny komentáře (4)")
        click("Zobrazit všechny komentáře (4)")
        see("Já se taky těším! 😀")
        // Text matching is exact by default, so "⚑" finds the comment's report button and not the
        // post's "⚑ Nahlásit".
        click("⚑")
        see("Děkujeme. Nahlášení jsme předali moderátorům, podívají se na to.")
        assertEquals("COMMENT", server.store.reports.single().type)
        click("💬 Komentovat")
        // Node 0 is the wall's draft field, and node 1 is the comment field that "Komentovat"
        // opened.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Jdu taky!")
        click("Odeslat")
        see("Jdu taky!")
        click("Smazat")
        gone("Jdu taky!")
        // After the new comment is deleted, the post again has the 4 comments it had before.
        assertEquals(4, runBlocking { teacher.groupPosts("g1") }.posts.first().comments.size)
    }

    @Test
    fun aSharedPostReachesTheContactsChatWithTheNote() {
        val api = server.client("zak-b")
        val postId = runBlocking { api.groupPosts("g1") }.posts.first().id
        var result: UiMessage? = null
        // submitSharedPost is called directly with a note padded with spaces; its result comes
        // back through the callback.
        runBlocking { submitSharedPost(api, "u-rodic", postId, mutableStateOf(" Koukni, mami ")) { result = it } }
        assertEquals("Příspěvek je odeslaný.", result?.text)
        val shared = server.store.sharedPosts.single()
        // The stored note is trimmed, and the share runs from the pupil to the parent.
        assertEquals(listOf("u-zak-b", "u-rodic", "Koukni, mami"), listOf(shared.fromId, shared.toId, shared.note))
        // The recipient also gets a POST_SHARED notification.
        assertEquals("POST_SHARED", server.store.bellOf("u-rodic").first().type)
        val inChat = runBlocking { server.client("rodic").messages("u-zak-b") }.messages.last()
        assertEquals("Koukni, mami" to postId, inChat.content to inChat.sharedPost?.id)
        // Only someone who may read the post's wall sees its content.
        assertEquals(true, server.store.sharedPostView(postId, server.store.userById("u-rodic")!!).available)
        // Availability depends on the viewer: the parent can open the shared post, but u-ucitel
        // cannot.
        assertEquals(false, server.store.sharedPostView(postId, server.store.userById("u-ucitel")!!).available)
    }

    @Test
    fun whereCanPostIsFalseThereIsNoComposerAndTheServerRefuses() {
        // The admin sees the parents' wall but gets no composer, and a direct post to g1-rodice is
        // refused with 403.
        val api = open("spravce")
        see("Vážení rodiče, třídní schůzky budou v úterý v 17:00.")
        assertEquals(0, compose.onAllNodesWithText("Zveřejnit").fetchSemanticsNodes().size)
        assertEquals(403, assertFailsWith<ApiException> { runBlocking { api.postToWall("g1-rodice", "Ahoj") } }.status)
    }
}
