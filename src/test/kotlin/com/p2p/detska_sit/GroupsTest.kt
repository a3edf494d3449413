package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.ui.GroupsScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class GroupsTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun aLeaderAddsAPupilWhoThenSeesTheGroupWithItsMembers() {
        val teacher = server.client("ucitel")
        runBlocking { teacher.addMember("g2", "u-student-d", "MEMBER") }
        compose.setContent { GroupsScreen(server.client("student-d"), "u-student-d") }
        compose.waitUntilExactlyOneExists(hasText("Robotický kroužek"), 5_000)
        compose.waitUntilExactlyOneExists(hasText("Martin Král 👑"), 5_000)
        compose.waitUntilAtLeastOneExists(hasText("Jakub Dvořák (ty)"), 5_000)
        runBlocking { teacher.removeMember("g2", "u-student-d") }
        assertNull(server.store.groupRole("g2", "u-student-d"))
        assertEquals(setOf("Odebrán ze skupiny", "Přidán do skupiny"), runBlocking { server.client("admin").audit("Jakub", null) }.map { it.action }.toSet())
        // A class's group carries its timetable.
        assertTrue(runBlocking { server.client("tridni").groups() }.single { it.id == "g1" }.timetable.any { it.subject == "Matematika" })
    }

    @Test
    fun onlyTheGroupsLeaderOrTheSchoolAdminChangesGroupsAndMembers() {
        val teacher = server.client("ucitel")
        fun status(block: suspend ApiClient.() -> Unit) = assertFailsWith<ApiException> { runBlocking { teacher.block() } }.status
        assertEquals(403, status { addMember("g1", "u-student-d", "MEMBER") })
        assertEquals(403, status { createGroup("s1", "4.B", "CLASS") })
        val admin = server.client("spravce")
        assertEquals(400, assertFailsWith<ApiException> { runBlocking { admin.createGroup("s1", " ", "CLASS") } }.status)
        runBlocking { admin.createGroup("s1", "4.B", "CLASS") }
        val id = server.store.groups.values.single { it.name == "4.B" }.id
        runBlocking { admin.deleteGroup(id) }
        assertNull(server.store.groups[id])
    }

    @Test
    fun aNewClassCodeReplacesTheOldOneForTheKidsLogin() {
        val classTeacher = server.client("tridni")
        assertEquals("123456", runBlocking { classTeacher.classCode("g1") })
        val code = runBlocking { classTeacher.newClassCode("g1") }!!
        assertNotEquals("123456", code)
        val anonymous = ApiClient { null }
        assertEquals("3.A", runBlocking { anonymous.kidsClass(code) }.groupName)
        assertEquals(404, assertFailsWith<ApiException> { runBlocking { anonymous.kidsClass("123456") } }.status)
        assertEquals(403, assertFailsWith<ApiException> { runBlocking { server.client("ucitel").classCode("g1") } }.status)
    }
}
