package com.p2p.detska_sit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.ui.NotificationBell
import com.p2p.detska_sit.ui.RightMenuColumn
import com.p2p.detska_sit.ui.UserMenu
import com.p2p.detska_sit.ui.tc

// Lays out the app shell content for the current window width: the top bar,
// the side menu with its navigation items, the page content and the right-hand menu.
// Members used here, declared in other parts:
// @Composable fun NavItem(title: String, isSelected: Boolean, isAlert: Boolean, onClick: (() -> Unit)?)
@Composable
private fun BoxWithConstraintsScope.AppShellBoxContent(
    onNavigateHome: () -> Unit,
    api: ApiClient,
    onNavigate: (String) -> Unit,
    profile: Profile,
    onLogout: () -> Unit,
    onOpenPage: (String) -> Unit,
    activeId: String,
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
                // Avatar and full name are inverse. Wide windows show the avatar, and narrow
                // windows show the full name instead.
                UserMenu(profile, api, showAvatar = wide, showFullName = !wide, onNavigate = onNavigate, onLogout = onLogout)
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
                        Text(
                            menu.section.uppercase(),
                            Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
                            color = tc(0xFF94A3B8),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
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
