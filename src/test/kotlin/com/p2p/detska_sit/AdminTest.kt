/*
 * Drives the administration screens through Compose UI tests against an in-process test server,
 * then reads the server's store to confirm that each action reached it. Each test logs in as a
 * seeded account, either "admin" for the whole system or "spravce" for one school. It renders
 * AdminScreen on one section, or ImportScreen or SystemScreen on their own, and steps through the
 * form with the small helpers below. Nodes are found by their visible Czech text, so renaming a
 * label or adding another node with the same text changes which node an index picks.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.api.ParentLink
import com.p2p.detska_sit.platform.PickedImage
import com.p2p.detska_sit.stub.SchoolLink
import com.p2p.detska_sit.stub.helpContacts
import com.p2p.detska_sit.stub.moderationQueue
import com.p2p.detska_sit.ui.AdminScreen
import com.p2p.detska_sit.ui.ImportScreen
import com.p2p.detska_sit.ui.ManagementSection
import com.p2p.detska_sit.ui.SystemScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class AdminTest {
    /**
     * JUnit builds a new test instance for every method, so each test gets its own server; tests
     * read and edit server.store directly both to seed state and to check what the UI sent.
     */
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    /**
     * Renders the admin screen for a new client logged in as login, opened on section; the Compose
     * rule allows a single setContent per test, so call this once.
     */
    private fun show(login: String, section: ManagementSection) {
        val api = server.client(login)
        compose.setContent { AdminScreen(api, section, "Správa") }
    }
    /**
     * Matches by substring, so a message can be waited for by its start; fails if nothing matching
     * appears within 5000 ms.
     */
    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 5_000)
    /**
     * Index counts exact-text matches in tree order, so index 1 is the second node with that text;
     * the node is scrolled into view first so items below the visible area can still be clicked.
     */
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performScrollTo().performClick()
    /**
     * performTextInput inserts into what the field already holds, so fields that show stored text
     * are cleared before typing, as the phone and search fields are below.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    /** Opens the picker showing [shown] and chooses [option] from its menu. */
    private fun pick(shown: String, option: String) {
        click(shown)
        // The menu entry is taken as the last node with that text, so an earlier node with the
        // same label, such as a row that already lists that person, is not clicked instead.
        compose.onAllNodesWithText(option).onLast().performClick()
    }
    /**
     * Relies on the search narrowing the list so that the first "Upravit" button belongs to login;
     * waiting for the detail heading confirms that the user dialog opened.
     */
    private fun openUser(login: String) {
        type("Hledat jméno, přihlašovací jméno, e-mail", login)
        click("Upravit")
        waitFor("Osobní údaje a role")
    }

    @Test
    fun overviewShowsTheSchoolsCountsAndAdmins() {
        show("spravce", ManagementSection.Overview)
        waitFor("Správa školy: ZŠ Demo")
        compose.onNodeWithText("Správci školy: Ivana Marková").assertExists()
        compose.onNodeWithText("Žáci").assertExists()
    }

    @Test
    fun anAdminCreatesASchoolAndOneWithoutANameIsRefused() {
        show("admin", ManagementSection.Schools)
        waitFor("Přidat školu")
        // The card's title comes first, then its button.
        click("Přidat školu", 1)
        // The first click, made while the name is still empty, only shows this validation message
        // and adds no school.
        waitFor("Zadej název školy.")
        type("Název školy", "ZŠ Nová")
        type("Město", "Brno")
        click("Přidat školu", 1)
        waitFor("Škola přidána.")
        assertTrue(server.store.schools.values.any { it.name == "ZŠ Nová" && it.city == "Brno" })
        compose.onNodeWithText("ZŠ Nová · Brno").assertExists()
    }

    @Test
    fun inTheSchoolDetailAClassIsCreatedWithATeacherAsLeader() {
        show("admin", ManagementSection.Schools)
        waitFor("ZŠ Demo · Praha")
        click("ZŠ Demo · Praha")
        waitFor("Učitelé a správci")
        type("Nová skupina (např. 3.A)", "4.B")
        click("Přidat skupinu")
        waitFor("4.B · Třída · 0 členů")
        // Groups are listed by name: 3.A, 4.B, Robotický kroužek.
        compose.onAllNodesWithText("– vyber uživatele –")[1].performScrollTo().performClick()
        compose.onAllNodesWithText("Martin Král (Učitel)").onLast().performClick()
        // The user picker above and this role picker at index 1 both belong to the second group
        // row; the role is switched to leader before the member is added.
        compose.onAllNodesWithText("Člen")[1].performScrollTo().performClick()
        compose.onAllNodesWithText("Vedoucí").onLast().performClick()
        compose.onAllNodesWithText("Přidat")[2].performScrollTo().performClick()
        waitFor("Člen přidán.")
        val group = server.store.groups.values.single { it.name == "4.B" }
        assertEquals("LEADER", server.store.groupRole(group.id, "u-ucitel"))
    }

    @Test
    fun aSchoolAdminAddsAnotherAdminFromTheTeachers() {
        show("spravce", ManagementSection.Schools)
        waitFor("ZŠ Demo · Praha")
        click("ZŠ Demo · Praha")
        waitFor("Dalšího správce můžeš přidat z učitelů školy; odebrat správce může jen administrátor.")
        // This hint appears for a school admin; the new admin is picked from the school's teachers
        // and stored as an ADMIN school link for s1.
        pick("– přidat správce –", "Jana Veselá")
        click("Přidat")
        waitFor("Správce školy přidán.")
        assertTrue(SchoolLink("s1", "u-tridni", "ADMIN") in server.store.schoolLinks)
    }

    @Test
    fun aSchoolAdminEditsThePhoneAndAddsAHelpContactShownToPupils() {
        // Emptying the contacts first makes the empty-state text appear and lets single() below
        // find exactly the new contact.
        server.store.helpContacts.clear()
        show("spravce", ManagementSection.Schools)
        waitFor("ZŠ Demo · Praha")
        click("ZŠ Demo · Praha")
        waitFor("Učitelé a správci")
        click("Informace")
        // The phone field already shows the stored number, so it is cleared before the new one is
        // typed.
        compose.onNodeWithText("Telefon").performTextClearance()
        type("Telefon", "+420 999 888 777")
        click("Uložit")
        waitFor("Informace o škole jsou uložené.")
        assertEquals("+420 999 888 777", server.store.schools.getValue("s1").phone)

        click("Pomoc a kontakty")
        waitFor("Zatím žádné kontakty.")
        type("Funkce (např. Školní metodik prevence)", "Metodik prevence")
        type("Jméno", "Lucie Černá")
        // Picking an account here links the contact to that user, which the store records as
        // userId u-metodik.
        pick("– bez účtu –", "Lucie Černá")
        click("Zobrazit i žákům")
        click("Uložit")
        waitFor("Kontakt je přidaný.")
        val contact = server.store.helpContacts.getValue("s1").single()
        assertEquals(Triple("Metodik prevence", true, "u-metodik"), Triple(contact.title, contact.forChildren, contact.userId))
        compose.onNodeWithText("vidí žáci i rodiče").assertExists()
    }

    @Test
    fun anAdminCreatesAnAccountInASchool() {
        show("admin", ManagementSection.Users)
        waitFor("Vytvořit účet")
        type("Přihlašovací jméno", "novy")
        type("Jméno", "Nový")
        type("Příjmení", "Učitel")
        // The role picker starts on the youngest pupil role and the school picker on no school;
        // both are changed so that the account becomes a teacher with a MEMBER link to school s1.
        pick("Žák 6–9 let", "Učitel")
        pick("– bez školy –", "ZŠ Demo")
        type("Počáteční heslo (8+ znaků)", "heslo1234")
        click("Vytvořit účet")
        waitFor("Účet @novy vytvořen.")
        val user = server.store.userByLogin("novy")!!
        assertEquals("TEACHER", user.role)
        assertTrue(SchoolLink("s1", user.id, "MEMBER") in server.store.schoolLinks)
    }

    @Test
    fun theUserDetailSavesExtraRolesAndRemovesThePhoto() {
        server.store.userById("u-ucitel")!!.photoUrl = "/files/ucitel.jpg"
        show("admin", ManagementSection.Users)
        waitFor("Vytvořit účet")
        openUser("ucitel")
        click("Odebrat fotku")
        waitFor("Fotka je odebraná.")
        assertNull(server.store.userById("u-ucitel")!!.photoUrl)
        // After saving, the account's extra roles must be exactly this one role.
        click("Metodik")
        click("Uložit")
        waitFor("Účet @ucitel je upravený.")
        assertEquals(listOf("METHODIST"), server.store.userById("u-ucitel")!!.extraRoles)
    }

    @Test
    fun theUserDetailAddsAGroupLeaderAndUnlinksAChildsParent() {
        show("admin", ManagementSection.Users)
        waitFor("Vytvořit účet")
        openUser("metodik")
        pick("– přidat do třídy nebo kroužku –", "3.A · ZŠ Demo")
        click("Vede (učitel, vedoucí)")
        click("Přidat do skupiny")
        waitFor("Přidáno do skupiny.")
        assertEquals("LEADER", server.store.groupRole("g1", "u-metodik"))
        click("Zavřít")

        // The search field still holds the first login, and typing appends, so it is cleared
        // before the next search.
        compose.onNodeWithText("Hledat jméno, přihlašovací jméno, e-mail").performTextClearance()
        openUser("zak-a")
        waitFor("Rodič: Petra Malá")
        // The family section is the last one, so its button is the last "Odebrat".
        compose.onAllNodesWithText("Odebrat").onLast().performScrollTo().performClick()
        waitFor("Vazba zrušena.")
        assertTrue(ParentLink("u-rodic", "u-zak-a") !in server.store.parentLinks)
    }

    @Test
    fun parentsAreLinkedByPickersAndByLogin() {
        show("admin", ManagementSection.Parents)
        waitFor("Rodiče a děti")
        pick("– rodič –", "Petra Malá")
        // There are two child pickers: index 0 belongs to the same-school linking form, and index
        // 1, used below, belongs to the form that finds a parent by login or e-mail.
        compose.onAllNodesWithText("– dítě –")[0].performClick()
        compose.onAllNodesWithText("Adéla Svobodová").onLast().performClick()
        click("Propojit")
        waitFor("Rodič propojen s dítětem.")
        assertTrue(ParentLink("u-rodic", "u-zak-c") in server.store.parentLinks)

        // A teacher's e-mail serves as the parent from another school; linking must also give that
        // account the PARENT role.
        type("Přihlašovací jméno nebo e-mail rodiče", "ucitel@zsdemo.example")
        compose.onAllNodesWithText("– dítě –")[1].performClick()
        compose.onAllNodesWithText("Jakub Dvořák").onLast().performClick()
        click("Propojit rodiče z jiné školy")
        waitFor("Rodič z jiné školy propojen")
        assertTrue(ParentLink("u-ucitel", "u-student-d") in server.store.parentLinks)
        assertTrue(server.store.userById("u-ucitel")!!.hasRole("PARENT"))
    }

    @Test
    fun anImportIsCheckedWithABadLineThenAppliedAndItsPupilsAppear() {
        val api = server.client("admin")
        compose.setContent { ImportScreen(api, isAdmin = true) }
        val good = "[ŠKOLA]\nNázev: ZŠ Import\n[TŘÍDA 1.A]\nEva Veselá; 12.5.2017; Petr Veselý; petr@example.cz\n"
        type("Obsah souboru", good + "Adam Černý; 35.13.2016")
        click("Zkontrolovat")
        waitFor("Řádek 5: Neplatné datum narození")
        compose.onNodeWithText("Obsah souboru").performTextClearance()
        type("Obsah souboru", good + "Adam Černý; 3.9.2016")
        click("Zkontrolovat")
        waitFor("✅ Náhled – soubor je v pořádku (ZŠ Import, nová škola)")
        click("Nahrát do školy")
        waitFor("Nové účty")
        waitFor("Eva Veselá · ")
        // The import must create the school and one group in it, with both pupils as members,
        // compared by name regardless of order.
        val school = server.store.schools.values.single { it.name == "ZŠ Import" }
        val pupils = server.store.membersOf(server.store.groups.values.single { it.schoolId == school.id }.id).map { it.name }
        assertEquals(setOf("Eva Veselá", "Adam Černý"), pupils.toSet())
    }

    @Test
    fun systemShowsTheFiguresOfTheStore() {
        val api = server.client("admin")
        // A 5000-byte avatar is uploaded before the screen renders so that the file figures
        // include it; the screen must then show one file as "1 · 4 kB".
        runBlocking { api.uploadAvatar(PickedImage(ByteArray(5000), "image/png")) }
        compose.setContent { SystemScreen(api) }
        waitFor("Účty podle role")
        compose.onNodeWithText("✅ v pořádku").assertExists()
        compose.onNodeWithText("1 · 4 kB").assertExists()
        // Each figure from systemInfo must match the store: pending moderation items, accounts
        // summed over roles, one school, two groups and all parent links.
        val info = runBlocking { api.systemInfo() }
        assertEquals(server.store.moderationQueue.count { it.status == "PENDING" }, info.pendingModeration)
        assertEquals(server.store.users.size, info.usersByRole.sumOf { it.count })
        assertEquals(listOf(1, 2, server.store.parentLinks.size), listOf(info.schools, info.groups, info.parentLinks))
    }
}
