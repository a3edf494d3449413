package com.p2p.detska_sit

import androidx.compose.runtime.Composable
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.ui.AdminScreen
import com.p2p.detska_sit.ui.AnnouncementsScreen
import com.p2p.detska_sit.ui.AcademyScreen
import com.p2p.detska_sit.ui.AuditScreen
import com.p2p.detska_sit.ui.CalendarScreen
import com.p2p.detska_sit.ui.ChildrenOverviewScreen
import com.p2p.detska_sit.ui.CmsManagerScreen
import com.p2p.detska_sit.ui.FriendsScreen
import com.p2p.detska_sit.ui.GroupsScreen
import com.p2p.detska_sit.ui.HelpScreen
import com.p2p.detska_sit.ui.ImportScreen
import com.p2p.detska_sit.ui.ManagementSection
import com.p2p.detska_sit.ui.MessagesScreen
import com.p2p.detska_sit.ui.ModerationScreen
import com.p2p.detska_sit.ui.NotesScreen
import com.p2p.detska_sit.ui.PagesScreen
import com.p2p.detska_sit.ui.SchoolContactScreen
import com.p2p.detska_sit.ui.SitesScreen
import com.p2p.detska_sit.ui.StudentsScreen
import com.p2p.detska_sit.ui.SystemScreen
import com.p2p.detska_sit.ui.TermsScreen
import com.p2p.detska_sit.ui.TimetableEditScreen
import com.p2p.detska_sit.ui.WallScreen
import com.p2p.detska_sit.ui.WebOnlyScreen

// Picks the screen for a menu item id; unknown ids fall back to the web-only notice.
@Composable
private fun MenuScreen(
    id: String,
    title: String,
    profile: Profile,
    api: ApiClient,
    onNavigate: (String) -> Unit,
    onOpenPage: (String) -> Unit,
    onEditPage: (String) -> Unit
) {
    // Ids returned from callbacks must stay in this list, or they land on the web-only notice: the
    // children overview jumps to "approvals" and friends jump to "messages", both routed here.
    // Friends open messages without passing on the chosen peer. The dashboard's three flags come
    // straight from the role: a PARENT role, any role except STUDENT_A, and any role not starting
    // with STUDENT_. Academy switches to learning mode for those STUDENT_ roles. The CMS ids
    // differ only in scope lists, from GROUP up to GLOBAL, SCHOOL and GROUP. Import runs in admin
    // mode only for "admin-import".
    when (id) {
        "dashboard" -> WallScreen(api, profile.hasRole("PARENT"), profile.role != "STUDENT_A", !profile.role.startsWith("STUDENT_"))
        "messages" -> MessagesScreen(api)
        "friends" -> FriendsScreen(api) { peer -> onNavigate("messages") }
        "calendar" -> CalendarScreen(api)
        "timetable" -> TimetableEditScreen(api)
        "pages" -> PagesScreen(api, onOpenPage)
        "cms" -> CmsManagerScreen(api, title, listOf("GROUP"), onEditPage)
        "notes" -> NotesScreen(api)
        "sites" -> SitesScreen(api)
        "terms" -> TermsScreen(api)
        "groups" -> GroupsScreen(api, profile.id)
        "help" -> HelpScreen(api)
        "school" -> AdminScreen(api, ManagementSection.Overview, title)
        "admin-schools", "school-groups" -> AdminScreen(api, ManagementSection.Schools, title, onEditPage)
        "admin-parents" -> AdminScreen(api, ManagementSection.Parents, title)
        "students", "approvals" -> StudentsScreen(profile, api)
        "school-contact" -> SchoolContactScreen(api)
        "admin-import", "school-import" -> ImportScreen(api, admin = id == "admin-import")
        "admin-wiki" -> CmsManagerScreen(api, title, listOf("WIKI"), onEditPage)
        "announcements" -> AnnouncementsScreen(api)
        "school-cms" -> CmsManagerScreen(api, title, listOf("SCHOOL", "GROUP"), onEditPage)
        "admin-cms" -> CmsManagerScreen(api, title, listOf("GLOBAL", "SCHOOL", "GROUP"), onEditPage)
        "admin-users" -> AdminScreen(api, ManagementSection.Users, title)
        "school-people" -> AdminScreen(api, ManagementSection.People, title)
        "children" -> ChildrenOverviewScreen(api) { onNavigate("approvals") }
        "moderation" -> ModerationScreen(api)
        "audit" -> AuditScreen(api)
        "admin-system" -> SystemScreen(api)
        "academy" -> AcademyScreen(api, learning = profile.role.startsWith("STUDENT_"))
        else -> WebOnlyScreen(title)
    }
}
