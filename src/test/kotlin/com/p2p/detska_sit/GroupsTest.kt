/*
 * Checks that a group membership change made through one account's API shows up on another
 * account's composed groups screen, and then checks the store and the audit log. JUnit 4 creates a
 * new test class object for every test, so each test gets its own TestServer and compose rule.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import com.p2p.detska_sit.ui.GroupsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class GroupsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aLeaderAddsAPupilWhoThenSeesTheGroupWithItsMembers() {
        val teacher = server.client("ucitel")
        // The member is added before setContent, so the screen's first load already contains group
        // g2. Each wait gives the screen's asynchronous fetch up to 5 seconds.
        runBlocking { teacher.addMember("g2", "u-student-d", "MEMBER") }
        compose.setContent { GroupsScreen(server.client("student-d"), "u-student-d") }
        compose.waitUntilExactlyOneExists(hasText("Robotický kroužek"), 5_000)
        compose.waitUntilExactlyOneExists(hasText("Martin Král 👑"), 5_000)
        compose.waitUntilAtLeastOneExists(hasText("Jakub Dvořák (ty)"), 5_000)
        // The removal goes through the teacher's API but is verified directly in the store. The
        // audit query by name must then hold both the add entry and the remove entry; it is
        // compared as a set, so the order of entries does not matter.
        runBlocking { teacher.removeMember("g2", "u-student-d") }
        assertNull(server.store.groupRole("g2", "u-student-d"))
        assertEquals(setOf("Odebrán ze skupiny", "Přidán do skupiny"), runBlocking { server.client("admin").audit("Jakub", null) }.map { it.action }.toSet())
        // A class's group carries its timetable.
        assertTrue(runBlocking { server.client("tridni").groups() }.single { it.id == "g1" }.timetable.any { it.subject == "Matematika" })
    }
}
