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
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.api.ParentLink
import com.p2p.detska_sit.stub.SchoolLink
import com.p2p.detska_sit.stub.helpContacts
import com.p2p.detska_sit.ui.AdminScreen
import com.p2p.detska_sit.ui.ImportScreen
import com.p2p.detska_sit.ui.ManagementSection
import com.p2p.detska_sit.ui.SystemScreen
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class AdminTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    private fun show(login: String, section: ManagementSection) {
        val api = server.client(login)
        compose.setContent { AdminScreen(api, section, "Správa") }
    }
    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 5_000)
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performScrollTo().performClick()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    /** Opens the picker showing [shown] and chooses [option] from its menu. */
    private fun pick(shown: String, option: String) {
        click(shown)
        compose.onAllNodesWithText(option).onLast().performClick()
    }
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
        pick("– přidat správce –", "Jana Veselá")
        click("Přidat")
        waitFor("Správce školy přidán.")
        assertTrue(SchoolLink("s1", "u-tridni", "ADMIN") in server.store.schoolLinks)
    }

    @Test
    fun aSchoolAdminEditsThePhoneAndAddsAHelpContactShownToPupils() {
        server.store.helpContacts.clear()
        show("spravce", ManagementSection.Schools)
        waitFor("ZŠ Demo · Praha")
        click("ZŠ Demo · Praha")
        waitFor("Učitelé a správci")
        click("Informace")
        compose.onNodeWithText("Telefon").performTextClearance()
        type("Telefon", "+420 999 888 777")
        click("Uložit")
        waitFor("Informace o škole jsou uložené.")
        assertEquals("+420 999 888 777", server.store.schools.getValue("s1").phone)

        click("Pomoc a kontakty")
        waitFor("Zatím žádné kontakty.")
        type("Funkce (např. Školní metodik prevence)", "Metodik prevence")
        type("Jméno", "Lucie Černá")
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
        compose.onAllNodesWithText("– dítě –")[0].performClick()
        compose.onAllNodesWithText("Adéla Svobodová").onLast().performClick()
        click("Propojit")
        waitFor("Rodič propojen s dítětem.")
        assertTrue(ParentLink("u-rodic", "u-zak-c") in server.store.parentLinks)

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
        val school = server.store.schools.values.single { it.name == "ZŠ Import" }
        val pupils = server.store.membersOf(server.store.groups.values.single { it.schoolId == school.id }.id).map { it.name }
        assertEquals(setOf("Eva Veselá", "Adam Černý"), pupils.toSet())
    }

    @Test
    fun systemShowsTheFiguresOfTheStore() {
        val api = server.client("admin")
        compose.setContent { SystemScreen(api) }
        waitFor("Účty podle role")
        compose.onNodeWithText("✅ v pořádku").assertExists()
        val info = runBlocking { api.systemInfo() }
        assertEquals(server.store.users.size, info.usersByRole.sumOf { it.count })
        assertEquals(listOf(1, 2, server.store.parentLinks.size), listOf(info.schools, info.groups, info.parentLinks))
    }

    // ── rules ────────────────────────────────────────────────────────────────

    private fun status(block: suspend () -> Unit) = assertFailsWith<ApiException> { runBlocking { block() } }.status

    @Test
    fun aSchoolAdminSeesOnlyTheirSchoolAndCannotTakeAdminRights() {
        val admin = server.client("admin")
        val spravce = server.client("spravce")
        runBlocking { admin.createSchool("ZŠ Jiná", "Brno") }
        val other = server.store.schools.values.single { it.name == "ZŠ Jiná" }.id
        assertEquals(listOf("s1"), runBlocking { spravce.adminOverview() }.schools.map { it.id })
        assertEquals(403, status { spravce.adminSchool(other) })
        assertEquals(403, status { spravce.importToSchool("[TŘÍDA 1.A]", other, false) })
        assertEquals(403, status { spravce.createSchool("ZŠ Moje", "Brno") })
        assertEquals(403, status { spravce.addSchoolMember("s1", "u-spravce", "MEMBER") })
        assertEquals(403, status { server.client("ucitel").systemInfo() })
        assertEquals(400, status { admin.createSchool(" ", "Brno") })
    }

    @Test
    fun anImportPreviewChangesNothingAndAReimportUpdatesWithoutNewAccounts() {
        val api = server.client("spravce")
        val text = "[UČITELÉ]\nPetr Svoboda; svoboda@zsdemo.example\n[TŘÍDA 3.A]\nVede: Jana Veselá\nEliška Malá; 1.3.2017\nNela Nová; 2.4.2017; Petra Malá; rodic@zsdemo.example\n"
        val before = server.store.run { listOf(users.size, groupLinks.size, parentLinks.size) }
        val preview = runBlocking { api.importToSchool(text, "s1", false) }
        assertTrue(preview.ok && !preview.applied)
        assertEquals(before, server.store.run { listOf(users.size, groupLinks.size, parentLinks.size) })
        assertEquals(listOf(null, null), preview.credentials.map { it.password })

        val applied = runBlocking { api.importToSchool(text, "s1", true) }
        // 3.A loses the pupils the file no longer lists (Tomáš, Adéla, Jakub); Eliška keeps her account.
        assertEquals(3, applied.stats.removedMemberships)
        assertEquals(setOf("Eliška Malá", "Nela Nová", "Jana Veselá"), server.store.membersOf("g1").map { it.name }.toSet())
        assertEquals("1.3.2017", server.store.userById("u-zak-a")!!.birthDate)
        assertTrue(ParentLink("u-rodic", server.store.userByLogin("nela.nova")!!.id) in server.store.parentLinks)

        val again = runBlocking { api.importToSchool(text, "s1", true) }
        assertEquals(emptyList(), again.credentials)
        assertEquals(listOf(0, 0), listOf(again.stats.students.created, again.stats.teachers.created))
        assertEquals(applied.credentials.single { it.username == "petr.svoboda" }.password, server.store.userByLogin("petr.svoboda")!!.password)
    }

    @Test
    fun theImportParserReportsEachBadLine() {
        val text = "Eva Malá; 1.1.2017\n[ŠKOLA]\nNázev ZŠ\n[KLUB X]\n[UČITELÉ]\nPetr; petr@x.cz\nJan Novák; bez-mailu\nJan Novák; jan@x.cz; Ředitel\n[TŘÍDA 1.A]\nVede: Nikdo Neznámý\n"
        val r = runBlocking { server.client("admin").importToSchool(text, "s1", false) }
        assertEquals(listOf(1, 3, 4, 6, 7, 8, 10), r.errors.map { it.line })
        assertTrue(!r.ok && !r.applied)
    }
}
