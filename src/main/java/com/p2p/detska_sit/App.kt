package com.p2p.detska_sit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.MenuItem
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.I18n
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.SystemBarsAppearance
import com.p2p.detska_sit.platform.loadLocale
import com.p2p.detska_sit.platform.saveLocale
import com.p2p.detska_sit.ui.ALWAYS_OPEN_MENU
import com.p2p.detska_sit.ui.AcademyScreen
import com.p2p.detska_sit.ui.AdminScreen
import com.p2p.detska_sit.ui.AnnouncementsScreen
import com.p2p.detska_sit.ui.AppViewModel
import com.p2p.detska_sit.ui.AuditScreen
import com.p2p.detska_sit.ui.BezpecnaSitTheme
import com.p2p.detska_sit.ui.CalendarScreen
import com.p2p.detska_sit.ui.ChildrenOverviewScreen
import com.p2p.detska_sit.ui.CmsEditScreen
import com.p2p.detska_sit.ui.CmsManagerScreen
import com.p2p.detska_sit.ui.FriendsScreen
import com.p2p.detska_sit.ui.GroupsScreen
import com.p2p.detska_sit.ui.HelpScreen
import com.p2p.detska_sit.ui.ImportScreen
import com.p2p.detska_sit.ui.KidsLoginScreen
import com.p2p.detska_sit.ui.LockBanner
import com.p2p.detska_sit.ui.LockedScreen
import com.p2p.detska_sit.ui.LoginScreen
import com.p2p.detska_sit.ui.ManagementSection
import com.p2p.detska_sit.ui.MessagesScreen
import com.p2p.detska_sit.ui.ModerationScreen
import com.p2p.detska_sit.ui.NotesScreen
import com.p2p.detska_sit.ui.NotificationBell
import com.p2p.detska_sit.ui.PageScreen
import com.p2p.detska_sit.ui.PagesScreen
import com.p2p.detska_sit.ui.RightMenuColumn
import com.p2p.detska_sit.ui.SchoolContactScreen
import com.p2p.detska_sit.ui.SessionState
import com.p2p.detska_sit.ui.SettingsScreen
import com.p2p.detska_sit.ui.SettingsTab
import com.p2p.detska_sit.ui.SitesScreen
import com.p2p.detska_sit.ui.StudentsScreen
import com.p2p.detska_sit.ui.SystemScreen
import com.p2p.detska_sit.ui.TermsScreen
import com.p2p.detska_sit.ui.TimetableEditScreen
import com.p2p.detska_sit.ui.UserMenu
import com.p2p.detska_sit.ui.WebOnlyScreen
import com.p2p.detska_sit.ui.WallScreen
import com.p2p.detska_sit.ui.resolveTheme
import com.p2p.detska_sit.ui.setPendingMessagePeer
import com.p2p.detska_sit.ui.tc
import kotlinx.coroutines.delay
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

const val NAV_SETTINGS = "settings"

const val NAV_SECURITY = "security"

const val NAV_PAGES = "pages"

/**
 * Root App composable. Collects the session from [AppViewModel], applies the chosen locale,
 * shows the splash screen for a moment and then the themed app content.
 */
@Composable
fun App(viewModel: AppViewModel = viewModel { AppViewModel() }) {
    val session by viewModel.session.collectAsStateWithLifecycle()
    val loginError by viewModel.loginError.collectAsStateWithLifecycle()

    val state = session
    // One place where the chosen locale becomes effective: for a logged-in user the account
    // locale wins (and a stored locale is written to an account that has none); otherwise the
    // stored locale is used, falling back to the system language.
    val accountLocale = (state as? SessionState.LoggedIn)?.profile?.locale
    val loggedIn = state is SessionState.LoggedIn
    // Keyed on loggedIn as well, so logging in or out reruns this even when the account locale
    // stays null.
    LaunchedEffect(accountLocale, loggedIn) {
        val stored = loadLocale()
        I18n.select(accountLocale ?: stored, Locale.current.language)
        // Keeps the stored locale in step with the account, so it still applies after logout.
        if (accountLocale != null && accountLocale != stored) saveLocale(accountLocale)
        if (session is SessionState.LoggedIn && accountLocale == null && stored != null) {
            // A failed update is dropped: the profile keeps no locale and the write is retried
            // only when the keys change.
            runCatching {
                viewModel.api.updateMe(buildJsonObject { put("locale", stored) })
            }.getOrNull()?.let { viewModel.updateProfile(it) }
        }
    }

    // Boot splash: wait a moment before entering the app.
    var splash by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) { delay(1500); splash = false }
    if (splash) {
        SplashScreen()
        // Returning early leaves the app content uncomposed for the 1500 ms splash, while session
        // collection above already runs.
        return
    }

    // The logged-in user's theme preference picks the app theme.
    val themePref = (session as? SessionState.LoggedIn)?.profile?.theme
    BezpecnaSitTheme(resolveTheme(themePref)) {
        appContent(viewModel, session, loginError)
    }
}

// Shows the locked screen when the restriction applies and the menu isn't always open,
// otherwise a column with the lock banner and the menu screen.
@Composable
fun MenuContent(
    id: String,
    title: String,
    profile: Profile,
    api: ApiClient,
    onNavigate: (String) -> Unit,
    onOpenPage: (String) -> Unit,
    onEditPage: (String) -> Unit
) {
    val restriction = profile.restriction
    // Menus listed in ALWAYS_OPEN_MENU skip the lock check, so a locked profile can still open
    // them.
    if (restriction.locked && id !in ALWAYS_OPEN_MENU) {
        LockedScreen(restriction, onNavigate)
        // Returning here keeps the banner and menu screen out of composition for a locked menu.
        return
    }
    Column {
        LockBanner(restriction)
        MenuScreen(id, title, profile, api, onNavigate, onOpenPage, onEditPage)
    }
}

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
    // Friends open messages with the chosen peer. The dashboard's three flags come
    // straight from the role: a PARENT role, any role except STUDENT_A, and any role not starting
    // with STUDENT_. Academy switches to learning mode for those STUDENT_ roles. The CMS ids
    // differ only in scope lists, from GROUP up to GLOBAL, SCHOOL and GROUP. Import runs in admin
    // mode only for "admin-import".
    when (id) {
        "dashboard" -> WallScreen(api, profile.hasRole("PARENT"), profile.role != "STUDENT_A", !profile.role.startsWith("STUDENT_"))
        "messages" -> MessagesScreen(api)
        "friends" -> FriendsScreen(api) { peer -> openPeerMessages(onNavigate, peer) }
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
        "admin-import", "school-import" -> ImportScreen(api, isAdmin = id == "admin-import")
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

@Composable
fun AppShell(
    profile: Profile,
    api: ApiClient,
    activeId: String?,
    onNavigate: (String) -> Unit,
    onOpenPage: (String) -> Unit,
    onLogout: () -> Unit,
    onNavigateHome: () -> Unit,
    content: @Composable () -> Unit
) {
    // Background comes before the insets padding, so white also fills behind the system bars; the
    // padding then shrinks the space that maxWidth reports.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(tc(0xFFFFFFFF))
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        // maxWidth is the width inside the safe-drawing area, not the full screen width.
        AppShellBoxContent(
            onNavigateHome = onNavigateHome,
            api = api,
            onNavigate = onNavigate,
            profile = profile,
            onLogout = onLogout,
            onOpenPage = onOpenPage,
            activeId = activeId,
            content = content,
        )
    }
}

/** A menu section's title in caps, in the left menu and in the right-hand column. */
@Composable
fun MenuSectionTitle(title: String) {
    Text(
        title.uppercase(),
        Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
        color = tc(0xFF94A3B8),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun NavItem(
    title: String,
    isSelected: Boolean,
    isAlert: Boolean = false,
    onClick: () -> Unit = {}
) {
    // Selection takes priority over alert for the background.
    val bg = if (isSelected) tc(0xFFF1F5F9) else if (isAlert) tc(0xFFFFF1F2) else Color.Transparent
    // Alert takes priority over selection here, so a selected alert item shows rose text on the
    // grey selected background.
    val textColor = if (isAlert) tc(0xFFE11D48)
    else if (isSelected) tc(0xFF0F172A)
    else tc(0xFF475569)

    // Clip comes before background and clickable so the fill and the ripple follow the rounded
    // corners. Padding comes after clickable so the padded area also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = textColor, fontWeight = FontWeight.Medium)
    }
}

// Lays out the app shell content for the current window width: the top bar,
// the side menu with its navigation items, the page content and the right-hand menu.
@Composable
private fun BoxWithConstraintsScope.AppShellBoxContent(
    onNavigateHome: () -> Unit,
    api: ApiClient,
    onNavigate: (String) -> Unit,
    profile: Profile,
    onLogout: () -> Unit,
    onOpenPage: (String) -> Unit,
    activeId: String?,
    content: @Composable () -> Unit,
) {
    // Breakpoints: 720 dp adds the left menu and 1200 dp adds the right column. Every veryWide
    // width is also wide, so the right column never appears without the left menu.
    val wide = maxWidth >= 720.dp
    val veryWide = maxWidth >= 1200.dp
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().background(tc(0xFFFFFFFF)).padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Logo (kliknutí → domů).
            Row(
                Modifier.clickable { onNavigateHome() },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppLogo(size = 36.dp)
                Spacer(Modifier.width(10.dp))
                Text(tr("Bezpečná síť"), color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                NotificationBell(api, onNavigate)
                // Wide windows show the name beside the avatar; narrow ones list the role menu in
                // the dropdown, since the left menu is hidden there.
                UserMenu(profile, api, showName = wide, showRoleMenu = !wide, onNavigate = onNavigate, onLogout = onLogout)
            }
        }
        HorizontalDivider(color = tc(0xFFE2E8F0))

        // weight(1f) makes this row fill the height left below the top bar and divider.
        Row(
            Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Menu vlevo pro širší obrazovky. Na širokých monitorech zůstává stejně široké
            // i po zvětšení okna a další prostor si bere hlavní obsah.
            if (wide) {
                // The fixed 250 dp width keeps the menu the same size at any window width. Padding
                // comes after verticalScroll, so it sits inside the scrolled content and scrolls
                // with it.
                Column(
                    Modifier.width(250.dp)
                        .fillMaxHeight()
                        .background(tc(0xFFFFFFFF))
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    profile.menus.forEach { menu ->
                        MenuSectionTitle(menu.section)
                        // Alert items are held back from their section. A section whose items are
                        // all alerts still shows its heading, with nothing under it.
                        menu.items.filter { !it.alert }.forEach { item ->
                            NavItem(item.label, isSelected = item.id == activeId) { onNavigate(item.id) }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // Alert items from every menu are collected here, below the spacer, in menu
                    // order. They always appear after all the sections rather than inside their
                    // own section.
                    profile.menus.flatMap { it.items }.filter { it.alert }.forEach { item ->
                        NavItem(item.label, isSelected = item.id == activeId, isAlert = true) { onNavigate(item.id) }
                    }
                }
                VerticalDivider(Modifier.width(1.dp).fillMaxHeight(), color = tc(0xFFE2E8F0))
            }

            // weight(1f) gives the content all width left over after the fixed side columns.
            Box(
                Modifier.weight(1f)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.surface)
            ) {
                content()
            }

            // Pravý sloupec s menu pouze na velmi širokých obrazovkách.
            if (veryWide) {
                VerticalDivider(Modifier.width(1.dp).fillMaxHeight(), color = tc(0xFFE2E8F0))
                RightMenuColumn(api = api, onOpenPage = onOpenPage)
            }
        }
    }
}

/**
 * Активность ученика: пока ученик авторизован и приложение на
 * переднем плане — каждые 60 с учителя видят «онлайн». [repeatOnLifecycle]
 * глушит корутину в фоне, [LaunchedEffect] перезапускает её при смене профиля
 * или блокировки и не дублирует при пересоздании дерева.
 */
@Composable
private fun ActivityHeartbeat(profile: Profile, viewModel: AppViewModel) {
    // Only roles with the "STUDENT_" prefix get a heartbeat. Returning before LaunchedEffect means
    // other roles never start the loop.
    if (!profile.role.startsWith("STUDENT_")) return
    val lifecycleOwner = LocalLifecycleOwner.current
    // The loop restarts only when the id or the lock flag changes. Other profile changes keep the
    // instance captured at launch.
    LaunchedEffect(profile.id, profile.restriction.locked) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activityHeartbeat(profile, viewModel)
        }
    }
}

/** Уйти с текущего экрана на [to]; текущий попадает в историю «Назад». */
private fun navigate(history: SnapshotStateList<Route>, routeState: MutableState<Route>, to: Route) {
    var route by routeState
    // Nothing prevents duplicates, so navigating to the same route twice stores it twice.
    history.add(route)
    route = to
}

/** Шаг назад по истории; при пустой истории — корень меню. */
fun navigateBack(history: SnapshotStateList<Route>, routeState: MutableState<Route>) {
    var route by routeState
    route = history.removeLastOrNull() ?: Route.MenuPage(null)
}

/** Переход на [to] с очисткой истории «Назад». */
private fun navigateToRoot(history: SnapshotStateList<Route>, routeState: MutableState<Route>, to: Route) {
    var route by routeState
    // Once history is cleared, Back from the new root falls through to MenuPage(null).
    history.clear()
    route = to
}

/** Цель из меню: «settings» и «security» открывают вкладки настроек, остальное — раздел меню. */
private fun openMenuTarget(history: SnapshotStateList<Route>, routeState: MutableState<Route>, target: String) {
    navigateToRoot(
        history,
        routeState,
        when (target) {
            "settings" -> Route.Settings(SettingsTab.Profile)
            "security" -> Route.Settings(SettingsTab.Security)
            else -> Route.MenuPage(target)
        }
    )
}

// Picks the screen for the current route and wires its navigation callbacks.
@Composable
private fun RouteContent(
    current: Route,
    profile: Profile,
    viewModel: AppViewModel,
    activeId: String?,
    menuItems: List<MenuItem>,
    history: SnapshotStateList<Route>,
    routeState: MutableState<Route>,
) {
    // The Page, EditPage and menu branches wrap their screen in key on an id, so moving between
    // two routes of the same kind discards remembered state instead of carrying it over.
    when (current) {
        is Route.Settings -> SettingsScreen(profile, viewModel.api, current.tab, viewModel::updateProfile)
        is Route.Page -> key(current.id) {
            Column {
                TextButton(
                    onClick = { navigateBack(history, routeState) },
                    modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                ) {
                    Text(tr("‹ Zpět"))
                }
                PageScreen(viewModel.api, current.id, { navigate(history, routeState, Route.Page(it)) })
            }
        }
        is Route.EditPage -> key(current.id) {
            CmsEditScreen(
                viewModel.api,
                current.id,
                { navigateBack(history, routeState) },
                { routeState.value = Route.Page(it) },
            )
        }
        else -> key(activeId) {
            // The header label comes from the menu entry matching the active id.
            val headerItem: MenuItem? = menuItems.firstOrNull { it.id == activeId }
            // An empty label is used when no menu entry matches, including when activeId is null.
            val activeLabel = headerItem?.label.orEmpty()
            // A null activeId shows "dashboard", but the key stays null, so that composition is
            // separate from one keyed on an explicit "dashboard" id.
            MenuContent(
                activeId ?: "dashboard",
                activeLabel,
                profile,
                viewModel.api,
                { openMenuTarget(history, routeState, it) },
                { navigate(history, routeState, Route.Page(it)) },
                { navigate(history, routeState, Route.EditPage(it)) },
            )
        }
    }
}

// The root app content, which sets up navigation history, the login
// and kids-login screens and the signed-in shell, plus a small peer callback.
@Composable
private fun appContent(viewModel: AppViewModel, session: SessionState, loginError: String?) {
    val scheme = MaterialTheme.colorScheme
    // Luminance below 0.5 treats the theme surface as dark, and this recomputes on each
    // recomposition, so the bar appearance follows theme changes.
    SystemBarsAppearance(scheme.surface.luminance() < 0.5f)

    // Current route plus the stack of routes navigated away from.
    val currentRoute = remember { mutableStateOf<Route>(Route.MenuPage(null)) }
    // With remember, route, history and login mode persist across recompositions only and reset
    // when this content leaves composition.
    val history = remember { mutableStateListOf<Route>() }
    // Login screen mode: true = kids login, false = account login.
    val kidsLogin = remember { mutableStateOf(false) }
    val route = currentRoute.value

    when (session) {
        is SessionState.LoggedIn -> {
            val profile = session.profile
            ActivityHeartbeat(profile, viewModel)

            // All menus are flattened in order, so the default entry is the first item of the
            // first non-empty menu.
            val menuItems = profile.menus.flatMap { it.items }
            // Active menu entry: the open menu page, or the first menu item on the root menu.
            val activeId: String? = (route as? Route.MenuPage)?.let { it.id ?: menuItems.firstOrNull()?.id }

            AppShell(
                profile = profile,
                api = viewModel.api,
                activeId = activeId,
                onNavigate = { openMenuTarget(history, currentRoute, it) },
                onOpenPage = { navigate(history, currentRoute, Route.Page(it)) },
                onLogout = { viewModel.logout(); navigateToRoot(history, currentRoute, Route.MenuPage(null)) },
                onNavigateHome = { navigateToRoot(history, currentRoute, Route.MenuPage(null)) },
            ) {
                RouteContent(route, profile, viewModel, activeId, menuItems, history, currentRoute)
            }
        }
        else -> {
            // Every state other than LoggedIn shows a login screen, but only Loading disables it
            // as busy.
            val busy = session is SessionState.Loading
            // Two login modes: kid or account; the switch callback toggles between them.
            if (kidsLogin.value) {
                KidsLoginScreen(
                    api = viewModel.api,
                    isLoading = busy,
                    error = loginError,
                    onLogin = viewModel::loginWithPictures,
                    onBack = { kidsLogin.value = false },
                )
            } else {
                LoginScreen(
                    busy = busy,
                    error = loginError,
                    onLogin = viewModel::login,
                    onSwitchKids = { kidsLogin.value = true },
                )
            }
        }
    }
}

private fun openPeerMessages(onNavigate: (String) -> Unit, peer: String) {
    // The peer is stored before navigating so that it is already set when the messages route
    // opens.
    setPendingMessagePeer(peer)
    onNavigate("messages")
}

// Maps a route value to the index of its first matching case at or after restart:
// -1 for null, 3 when no case matches.
private fun routeIndex(target: Any?, restart: Int): Int {
    if (target == null) return -1
    // Cases below restart are skipped even when target is that type.
    if (restart <= 0 && target is Route.Settings) return 0
    if (restart <= 1 && target is Route.Page) return 1
    if (restart <= 2 && target is Route.EditPage) return 2
    return 3
}

/** Boot splash, drawn before the theme applies, so its colours are literal. */
@Composable
private fun SplashScreen() {
    Column(
        Modifier.fillMaxSize().background(Color(0xFFF8FAFC)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        AppLogo(size = 120.dp)
        Spacer(Modifier.height(16.dp))
        Text(tr("Bezpečná síť"), color = Color(0xFF4F46E5), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(APP_VERSION, color = Color(0xFF64748B), fontSize = 13.sp)
    }
}
