package com.p2p.detska_sit

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.luminance
import com.p2p.detska_sit.platform.SystemBarsAppearance
import com.p2p.detska_sit.ui.AppViewModel
import com.p2p.detska_sit.ui.KidsLoginScreen
import com.p2p.detska_sit.ui.LoginScreen
import com.p2p.detska_sit.ui.SessionState
import com.p2p.detska_sit.ui.setPendingMessagePeer

// This file holds one section of the file-level functions that belong to AppKt.
// It covers the root app content, which sets up navigation history, the login
// and kids-login screens and the signed-in shell, plus a small peer callback.
// Members declared in other sections and used here:
//   private fun ActivityHeartbeat(profile: Profile, viewModel: AppViewModel)
//   private fun currentRouteOf(routeState: MutableState<Route>): Route
//   private fun kidsLoginOf(kidsLoginState: MutableState<Boolean>): Boolean
//   private fun setKidsLogin(kidsLoginState: MutableState<Boolean>, value: Boolean)
//   private fun navigateRoot(history: SnapshotStateList<Route>, routeState: MutableState<Route>, to: Route)
//   private fun navigateTo(history: SnapshotStateList<Route>, routeState: MutableState<Route>, target: String)
//   private fun navigateToPage(history: SnapshotStateList<Route>, routeState: MutableState<Route>, pageId: String)
//   private fun sessionOf(sessionState: State<SessionState>): SessionState
//   private fun loginErrorOf(loginErrorState: State<String>): String
//   @Composable private fun appShellContent(current: Route, profile: Profile, viewModel: AppViewModel, activeId: String?, menuItems: List<MenuItem>, history: SnapshotStateList<Route>, routeState: MutableState<Route>)
@Composable
private fun appContent(viewModel: AppViewModel, sessionState: State<SessionState>, loginErrorState: State<String>) {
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
    val session = sessionOf(sessionState)
    val route = currentRouteOf(currentRoute)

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
                onNavigate = { navigateTo(history, currentRoute, it) },
                onOpenPage = { navigateToPage(history, currentRoute, it) },
                onLogout = { viewModel.logout(); navigateRoot(history, currentRoute, Route.MenuPage(null)) },
                onHome = { navigateRoot(history, currentRoute, Route.MenuPage(null)) },
            ) {
                appShellContent(route, profile, viewModel, activeId, menuItems, history, currentRoute)
            }
        }
        else -> {
            // Every state other than LoggedIn shows a login screen, but only Loading disables it
            // as busy.
            val busy = session is SessionState.Loading
            val error = loginErrorOf(loginErrorState)
            // Two login modes: kid or account; the switch callback toggles between them.
            if (kidsLoginOf(kidsLogin)) {
                KidsLoginScreen(
                    api = viewModel.api,
                    busy = busy,
                    error = error,
                    onLogin = viewModel::loginKid,
                    onSwitchAccount = { setKidsLogin(kidsLogin, false) },
                )
            } else {
                LoginScreen(
                    busy = busy,
                    error = error,
                    onLogin = viewModel::login,
                    onSwitchKids = { setKidsLogin(kidsLogin, true) },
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
