package com.p2p.detska_sit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.MenuItem
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.ui.AppViewModel
import com.p2p.detska_sit.ui.CmsEditScreen
import com.p2p.detska_sit.ui.PageScreen
import com.p2p.detska_sit.ui.SettingsScreen

// Picks the screen for the current route and wires its navigation callbacks.
@Composable
private fun RouteContent(
    current: Route,
    profile: Profile,
    viewModel: AppViewModel,
    activeId: String?,
    menuItems: List<MenuItem>,
    history: SnapshotStateList<Route>,
    routeDelegate: MutableState<Route>,
) {
    // The Page, EditPage and menu branches wrap their screen in key on an id, so moving between
    // two routes of the same kind discards remembered state instead of carrying it over.
    when (current) {
        is Route.Settings -> SettingsScreen(profile, viewModel.api, current.tab, viewModel::updateProfile)
        is Route.Page -> key(current.id) {
            Column {
                TextButton(
                    onClick = { goBack(history, routeDelegate) },
                    modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                ) {
                    Text("← Назад")
                }
                PageScreen(viewModel.api, current.id, { openPageLink(history, routeDelegate, it) })
            }
        }
        is Route.EditPage -> key(current.id) {
            CmsEditScreen(
                viewModel.api,
                current.id,
                { goBack(history, routeDelegate) },
                { openSavedPage(history, routeDelegate, it) },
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
                { openMenuPage(history, routeDelegate, it) },
                { openMenuEditor(history, routeDelegate, it) },
                { openMenuSettings(history, routeDelegate, it) },
            )
        }
    }
}
