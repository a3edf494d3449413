package com.p2p.detska_sit

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.ui.ALWAYS_OPEN_MENU
import com.p2p.detska_sit.ui.LockBanner
import com.p2p.detska_sit.ui.LockedScreen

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
