/*
 * Tests the school pages, from reading and link-following through editing, publishing, image
 * upload and deletion, down to the HTML conversion the editor relies on. UI tests switch between
 * screens through a mutableStateOf inside a single setContent, because the Compose rule allows
 * only one setContent per test. The editor's output is checked as the exact HTML the parent's
 * client receives, and the converters are checked for round trips between blocks, markup and HTML.
 */
package com.p2p.detska_sit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.platform.PickedImage
import com.p2p.detska_sit.ui.CmsEditScreen
import com.p2p.detska_sit.ui.CmsManagerScreen
import com.p2p.detska_sit.ui.ContentBlock
import com.p2p.detska_sit.ui.EditBlock
import com.p2p.detska_sit.ui.EditKind
import com.p2p.detska_sit.ui.InlineRun
import com.p2p.detska_sit.ui.PageScreen
import com.p2p.detska_sit.ui.PagesScreen
import com.p2p.detska_sit.ui.UiMessage
import com.p2p.detska_sit.ui.editBlocksToHtml
import com.p2p.detska_sit.ui.htmlToEditBlocks
import com.p2p.detska_sit.ui.insertUploadedImage
import com.p2p.detska_sit.ui.markupToRuns
import com.p2p.detska_sit.ui.parseHtml
import com.p2p.detska_sit.ui.runsToMarkup
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertContains
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class CmsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aParentOpensASchoolPageFromPagesAndFollowsALinkToAnotherPageInTheApp() {
        val api = server.client("rodic")
        // open switches between the list and a page; key(id) gives each page id its own
        // composition, so following an in-app link loads the new page instead of keeping the old
        // page's state.
        var open by mutableStateOf<String?>(null)
        compose.setContent {
            val id = open
            if (id == null) PagesScreen(api) { open = it } else key(id) { PageScreen(api, id) { open = it } }
        }
        compose.waitUntilExactlyOneExists(hasText("Vítejte v ZŠ Demo"), 5_000)
        compose.onNodeWithText("Vítejte v ZŠ Demo").performClick()
        compose.waitUntilExactlyOneExists(hasText("Jak se v aplikaci vyznat", substring = true), 5_000)
        // The clickable node inside the text that mentions the help page is the link; clicking it
        // must set open to that page's slug through the callback.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Jak se v aplikaci vyznat", substring = true))).performClick()
        compose.waitUntilExactlyOneExists(hasText("Když si nevíš rady"), 5_000)
        assertEquals("jak-aplikace-funguje", open)
    }

    @Test
    fun aSchoolAdminCreatesWritesPublishesAndTheParentSeesIt() {
        val api = server.client("spravce")
        var editing by mutableStateOf<String?>(null)
        compose.setContent {
            val id = editing
            // editing holds the id of the page being edited; creating a page in the manager sets
            // it, which swaps in the editor.
            if (id == null) CmsManagerScreen(api, "Stránky školy", listOf("SCHOOL", "GROUP")) { editing = it }
            else CmsEditScreen(api, id, {}, {})
        }
        compose.waitUntilExactlyOneExists(hasText("Vítejte v ZŠ Demo (hlavní stránka)"), 5_000)
        compose.onNodeWithText("Název nové stránky").performTextInput("Výlet")
        compose.onNodeWithText("Nová stránka").performClick()
        compose.waitUntilExactlyOneExists(hasText("Začni psát…"), 5_000)
        compose.onNodeWithText("Začni psát…").performTextInput("Jedeme do zoo")
        // Characters 10 to 13 of "Jedeme do zoo" are "zoo", so bolding that selection gives the
        // <strong>zoo</strong> in the expected HTML.
        compose.onNodeWithText("Jedeme do zoo").performTextInputSelection(TextRange(10, 13))
        compose.onNodeWithText("B").performClick()
        // The heading button turns the next block into the <h2> seen in the expected HTML.
        compose.onNodeWithText("Nadpis").performClick()
        compose.onNodeWithText("Začni psát…").performTextInput("Co s sebou")
        compose.onNodeWithText("Odrážky").performClick()
        // Each line typed into the bullet block becomes one <li>, so two lines give two items.
        compose.onNodeWithText("Každá položka na nový řádek").performTextInput("Svačina\nPláštěnka")
        // The page is marked published before saving; the parent then finds it by title in the
        // SCHOOL menu and receives the saved HTML.
        compose.onNodeWithText("Zveřejněno").performScrollTo().performClick()
        compose.onNodeWithText("Uložit").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Uloženo."), 5_000)

        val parent = server.client("rodic")
        val link = runBlocking { parent.cmsMenu() }.first { it.kind == "SCHOOL" }.links.first { it.title == "Výlet" }
        assertEquals(
            "<p>Jedeme do <strong>zoo</strong></p><h2>Co s sebou</h2><ul><li><p>Svačina</p></li><li><p>Pláštěnka</p></li></ul>",
            runBlocking { parent.cmsView(link.id) }.content,
        )
    }

    @Test
    fun anUploadedImageGoesIntoThePageAndIsServedBack() {
        val api = server.client("spravce")
        val bytes = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        val blocks = mutableStateListOf(EditBlock(1, EditKind.Paragraph, "a"))
        val message = mutableStateOf<UiMessage?>(null)
        runBlocking {
            // The helper is called directly, without UI: it uploads the image for page p-school
            // and adds an image block after the paragraph.
            insertUploadedImage(blocks, mutableStateOf(false), api, "p-school", PickedImage(bytes, "image/png"), mutableStateOf(null), message)
        }
        val src = blocks.last().src
        assertEquals("""<p>a</p><img src="$src" alt="">""", blocks.editBlocksToHtml())
        // The src written into the block must serve back exactly the uploaded bytes, even to
        // another user.
        assertContentEquals(bytes, runBlocking { server.client("rodic").fileBytes(src) })
    }

    @Test
    fun anEditorOpensThePageInTheEditorAndDeletesIt() {
        val api = server.client("spravce")
        val id = runBlocking { api.cmsCreate("SCHOOL", "s1", "Smazat mě", "PUBLIC") }
        compose.setContent { PageScreen(api, id) {} }
        // The newly created page shows the draft notice to its editor; after deletion the screen
        // reports the page missing and the API answers 404.
        compose.waitUntilExactlyOneExists(hasText("Koncept – stránku zatím vidí jen ti, kdo ji upravují."), 5_000)
        compose.onNodeWithText("✏️ Upravit").performClick()
        compose.waitUntilExactlyOneExists(hasText("Smazat stránku"), 5_000)
        compose.onNodeWithText("Smazat stránku").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Stránka neexistuje."), 5_000)
        assertEquals(404, assertFailsWith<ApiException> { runBlocking { api.cmsView(id) } }.status)
    }

    @Test
    fun formattedBlocksAndLinksSurviveTheRoundTripThroughHtml() {
        // The markup covers each inline style, a link wrapping bold text and an escaped asterisk,
        // so the round trip checks each form.
        val markup = "Plain **bold** *italic* __under__ ~~gone~~ [**page**](/p/o-nas) a\\*b"
        val html = listOf(
            EditBlock(1, EditKind.Heading2, "Title", "center"),
            EditBlock(2, EditKind.Paragraph, markup),
            EditBlock(3, EditKind.Numbered, "one\ntwo"),
            EditBlock(4, EditKind.Quote, "said"),
            EditBlock(5, EditKind.Divider),
        ).editBlocksToHtml()
        assertContains(html, """<u>under</u>""")
        assertContains(html, """<a href="/p/o-nas"><strong>page</strong></a>""")
        val back = htmlToEditBlocks(html)
        assertEquals(
            listOf(EditKind.Heading2, EditKind.Paragraph, EditKind.Numbered, EditKind.Quote, EditKind.Divider),
            back.map { it.kind },
        )
        assertEquals(listOf("Title", markup, "one\ntwo", "said", ""), back.map { it.text.text })
        assertEquals("center", back[0].align)
        // Writing the parsed blocks again must reproduce the same HTML exactly.
        assertEquals(html, back.editBlocksToHtml())
        // Unknown tags keep their text; adjacent runs of one style are joined when written.
        val unknown = parseHtml("<div>x <span>y</span></div>").single() as ContentBlock.Text
        assertEquals("x y", runsToMarkup(unknown.runs))
        assertEquals(listOf(InlineRun("a b", bold = true)), markupToRuns("**a b**"))
        assertEquals("**ab**", runsToMarkup(markupToRuns("**a****b**")))
        // Empty HTML yields a single paragraph block to edit.
        assertTrue(htmlToEditBlocks("").single().kind == EditKind.Paragraph)
        // A backslash, a ")" in an address, an escaped entity and an emoji entity keep their form.
        val page = """<p>C:\temp &amp;lt;b&amp;gt; 😀 <a href="https://example.org/A_(b)">wiki</a></p>"""
        assertEquals(page, htmlToEditBlocks(page).editBlocksToHtml())
        assertEquals("😀", runsToMarkup((parseHtml("<p>&#128512;</p>").single() as ContentBlock.Text).runs))
    }
}
