/*
 * Drives SitesScreen, the list of allowed websites sorted into categories, against the in-process
 * server that TestServer starts, signed in as a demo account. Each test checks what the screen
 * shows and, where it matters, what the API then returns. Every test opens the screen through
 * open, which signs in, sets the content and waits until the first category shows its two seeded
 * sites. Only then does a test look for fields, so no lookup races the first load. Admin tests add
 * and remove sites, switch an age band off and add and delete a category; the parent test checks
 * that the list is read-only.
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
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.ui.SitesScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@OptIn(ExperimentalTestApi::class)
class SitesTest {
    /**
     * TestServer.before builds a new Store for every test, so each test starts from the seeded
     * data whatever an earlier test changed.
     */
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * The client is passed on through also, so a test can call the API directly as the same user
     * the screen uses.
     */
    private fun open(login: String) = server.client(login).also { api ->
        compose.setContent { SitesScreen(api) }
        compose.waitUntilExactlyOneExists(hasText("Vzdělávání (2)"), 5_000)
    }

    @Test
    fun adminAddsASiteAndRemovesIt() {
        open("admin")
        compose.onAllNodesWithText("Adresa (wikipedia.org)")[0].performTextInput("https://www.nasa.gov/kids")
        compose.onAllNodesWithText("Název (volitelně)")[0].performTextInput("NASA")
        compose.onAllNodesWithText("+ Přidat web")[0].performClick()
        // The header count going from 2 to 3 shows that the new site landed in the first category.
        compose.waitUntilExactlyOneExists(hasText("Vzdělávání (3)"), 5_000)
        compose.onNodeWithText("nasa.gov").assertExists()
        // The first "Odebrat" removes wikipedia.org rather than the new site, which is why that
        // name is gone while the count falls back to 2.
        compose.onAllNodesWithText("Odebrat")[0].performClick()
        compose.waitUntilExactlyOneExists(hasText("Vzdělávání (2)"), 5_000)
        compose.onNodeWithText("wikipedia.org").assertDoesNotExist()
    }

    @Test
    fun adminTogglesABand() {
        val api = open("admin")
        compose.onAllNodesWithText("A 6–9")[0].performClick()
        compose.waitUntilExactlyOneExists(hasText("Vzdělávání: povoleno pro B, C, D."), 5_000)
        // The API must give exactly B, C, D in that order, so the chip removed only band A from
        // the first category.
        assertEquals(listOf("B", "C", "D"), runBlocking { api.allowedSites() }.categories[0].bands)
    }

    @Test
    fun adminAddsAndDeletesACategory() {
        open("admin")
        compose.onNodeWithText("Název (např. Hudba)").performScrollTo().performTextInput("Hry")
        compose.onNodeWithText("+ Přidat kategorii").performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Hry (0)"), 5_000)
        // Index 3 is the fourth delete button, so the new "Hry" category follows three seeded
        // ones.
        compose.onAllNodesWithText("Smazat kategorii")[3].performScrollTo().performClick()
        compose.waitUntilExactlyOneExists(hasText("Kategorie je smazaná."), 5_000)
        compose.onNodeWithText("Hry (0)").assertDoesNotExist()
    }

    @Test
    fun aParentSeesTheListReadOnly() {
        val api = open("rodic")
        compose.onNodeWithText("Seznam upravuje administrátor.", substring = true).assertExists()
        compose.onNodeWithText("Odebrat").assertDoesNotExist()
        compose.onNodeWithText("Nová kategorie").assertDoesNotExist()
        // The category id is read from the live list, so the 403 comes from the parent's role and
        // not from an unknown id.
        val e = assertFailsWith<ApiException> { runBlocking { api.addSite(api.allowedSites().categories[0].id, "nasa.gov", "") } }
        assertEquals(403, e.status)
    }
}
