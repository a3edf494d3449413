/*
 * Draws a compact clickable chip with the avatar, and optionally the name, that opens a dropdown
 * anchored to it. One remembered boolean controls whether the dropdown is open. Every menu item
 * first sets it back to false, then reports the choice upward, either as a target string to
 * onNavigate or through onLogout. The dropdown stacks a profile header, optional role sections
 * from profile.menus, fixed personal entries, and a logout item.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.tr

/** User menu: avatar, name with role and a dropdown with profile navigation plus an optional role-specific section. */
@Composable
fun UserMenu(
    profile: Profile,
    api: ApiClient,
    showName: Boolean,
    showRoleMenu: Boolean,
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit
) {
    // Kept across recompositions by remember; the chip click opens the menu, while dismissal and
    // every item click close it.
    var expanded by remember { mutableStateOf(false) }
    // Wrapping both in a Box gives the DropdownMenu the chip as its anchor, so the menu opens next
    // to it.
    Box {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(24.dp))
                .clickable { expanded = true }
                .padding(4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With showName false the chip shows only the 36 dp avatar and the caret, while the
            // dropdown header below still shows the name and role.
            if (showName) {
                Text(profile.name, color = slate900, fontWeight = FontWeight.Medium)
                Text(" (${profile.roleLabel})", color = slate500)
                Spacer(Modifier.width(12.dp))
            }
            UserAvatar(profile.avatar, profile.name, api, 36.dp)
            Text(" ▾", color = slate500)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                UserAvatar(profile.avatar, profile.name, api, 40.dp)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(profile.name, color = slate900, fontWeight = FontWeight.SemiBold)
                    Text(profile.roleLabel, color = slate500, fontSize = 12.sp)
                }
            }
            HorizontalDivider(color = slate200)
            // Each section prints an uppercased heading followed by one item per entry, using
            // item.id as the navigation target. An alert item is tinted rose600; the others use
            // Color.Unspecified, so they fall back to the default text color. An empty menus list
            // still renders the closing divider.
            if (showRoleMenu) {
                profile.menus.forEach { section ->
                    Text(
                        section.section.uppercase(),
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp),
                        color = tc(0xFF94A3B8),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    section.items.forEach { item ->
                        DropdownMenuItem(
                            text = { Text(item.label, color = if (item.alert) rose600 else Color.Unspecified) },
                            onClick = { expanded = false; onNavigate(item.id) }
                        )
                    }
                }
                HorizontalDivider(color = slate200)
            }
            // Rebuilt on every recomposition as label-to-target pairs that share the onNavigate
            // channel with role item ids. This gives four entries normally, or five when
            // profile.canManageChildren is true, with "students" appended last.
            buildList {
                add(tr("Můj profil a nastavení") to "settings")
                add(tr("Heslo a zabezpečení") to "security")
                add(tr("Moje skupiny") to "groups")
                add(tr("Stránky školy a tříd") to "pages")
                if (profile.canManageChildren) {
                    add(tr("Děti a schvalování") to "students")
                }
            }.forEach { (label, target) ->
                DropdownMenuItem(text = { Text(label) }, onClick = { expanded = false; onNavigate(target) })
            }
            // The divider and rose600 text set logout apart, and it calls onLogout instead of
            // onNavigate.
            HorizontalDivider(color = slate200)
            DropdownMenuItem(
                text = { Text(tr("Odhlásit se"), color = rose600) },
                onClick = { expanded = false; onLogout() }
            )
        }
    }
}
