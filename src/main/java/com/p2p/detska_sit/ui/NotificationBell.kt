/*
 * Drives the notification bell in the top bar: its unread badge, its dropdown list and desktop
 * pop-ups for newly arrived items. notificationBellLoad is the single loader, used both by a
 * once-a-minute poll loop and by clicks on the bell, and it writes into one shared state. The poll
 * loop compares each load's item ids with the ids of the previous load to decide which items get a
 * pop-up. bellText turns an item's type into the sentence used in both the list and the pop-up.
 * Choosing an item closes the menu, marks it read in the background and passes its link to
 * onNavigate.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BellData
import com.p2p.detska_sit.api.BellItem
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.loadPopups
import com.p2p.detska_sit.platform.showSystemNotification
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Reloads the bell; a failed load keeps what it showed before. */
suspend fun notificationBellLoad(api: ApiClient, bell: MutableState<BellData?>) {
    // runCatching swallows any failure, so bell.value changes only on success; a null state stays
    // null until one load works.
    runCatching { api.notifications() }.onSuccess { bell.value = it }
}

/** The text of a bell item, chosen by its type; unknown types show the server's label. */
private fun bellText(item: BellItem): String = when (item.type) {
    "MESSAGE" -> tr("{1} ti píše", item.actor)
    "FAMILY_MESSAGE" -> tr("{1} píše do rodinné konverzace", item.actor)
    "POST" -> tr("{1} přidává příspěvek do skupiny {2}", item.actor, item.context)
    "COMMENT" -> tr("{1} komentuje tvůj příspěvek", item.actor)
    "ANNOUNCEMENT" -> tr("Nové oznámení: {1}", item.context)
    "REMINDER" -> tr("⏰ Upomínka z poznámek")
    "NOTE_SHARED" -> tr("{1} s tebou sdílí poznámku", item.actor)
    "POST_SHARED" -> tr("{1} ti posílá příspěvek", item.actor)
    "FRIEND_REQUEST" -> tr("{1} chce být tvůj kamarád", item.actor)
    "FRIEND_APPROVAL" -> tr("{1} chce nového kamaráda – potřebuje váš souhlas", item.actor)
    "FRIENDS" -> tr("S {1} jste teď kamarádi", item.actor)
    else -> item.label
}

/** The 🔔 in the top bar: unread badge, the list, mark one or all read; a click opens the item's screen. */
@Composable
fun NotificationBell(api: ApiClient, onNavigate: (String) -> Unit) {
    // Scope for loads and mark-read calls started from clicks.
    val scope = rememberCoroutineScope()
    // Null until the first successful load: no badge, and the menu says there are no
    // notifications.
    val bell = remember { mutableStateOf<BellData?>(null) }
    var open by remember { mutableStateOf(false) }
    // Polls once a minute. Items unknown at the previous load raise a desktop pop-up when pop-ups
    // are on and the weekend is not quiet; the first load only records what is already there.
    LaunchedEffect(api) {
        // Stays null until a load succeeds, so the first data received only records ids and raises
        // no pop-ups.
        var known: Set<String>? = null
        while (true) {
            notificationBellLoad(api, bell)
            // Copied before known is overwritten, so the check compares with the previous load's
            // ids.
            val before = known
            bell.value?.let { data ->
                if (before != null && !data.quiet && loadPopups()) {
                    data.items.filter { !it.read && it.id !in before }
                        .forEach { showSystemNotification(it.id, bellText(it), it.body) }
                }
                // Updated even when nothing is shown, so items that arrive during a quiet weekend
                // never pop up later; after a failed load the old data yields the same set.
                known = data.items.map { it.id }.toSet()
            }
            // Waits 60 s after each load; a new api value restarts the effect and clears known.
            delay(60_000)
        }
    }
    val data = bell.value
    // The badge uses the server's unread count, not a count of unread items in the list.
    val unread = data?.unread ?: 0
    Box {
        // A click opens the menu at once and refreshes in the background, so the old list shows
        // until the load returns.
        Box(
            Modifier.clip(CircleShape)
                .clickable { open = true; scope.launch { notificationBellLoad(api, bell) } }
                .padding(start = 8.dp, end = 16.dp, top = 6.dp, bottom = 6.dp),
        ) {
            Text("🔔", fontSize = 20.sp)
            // No badge at zero; any positive count is shown as a number.
            if (unread > 0) {
                Text(
                    unread.toString(), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.TopEnd).offset(x = 10.dp, y = (-4).dp)
                        .background(rose600, CircleShape).padding(horizontal = 5.dp),
                )
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }, modifier = Modifier.width(360.dp)) {
            Row(
                Modifier.padding(start = 16.dp, end = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(tr("Upozornění"), color = slate900, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Enabled only while something is unread; bell is passed so the helper can update
                // the shared state.
                TextButton(
                    onClick = { scope.launch { markAllNotificationsReadAndReload(api, bell) } },
                    enabled = unread > 0,
                ) { Text(tr("Označit vše jako přečtené"), fontSize = 13.sp) }
            }
            HorizontalDivider(color = slate200)
            // The quiet-weekend note appears above the items and does not hide them.
            if (data?.quiet == true) {
                Text(
                    tr("Klidový víkend – upozornění počkají do pondělí."), color = slate500, fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            // Both a state that never loaded and an empty list show the same text.
            if (data == null || data.items.isEmpty()) {
                Text(tr("Žádná upozornění."), color = slate500, modifier = Modifier.padding(16.dp))
            }
            // Unread items are drawn SemiBold; the body shows at most two lines and only when it
            // is not blank.
            data?.items?.forEach { item ->
                DropdownMenuItem(
                    text = {
                        Column(Modifier.padding(vertical = 6.dp)) {
                            Text(
                                bellText(item), color = slate900,
                                fontWeight = if (item.read) FontWeight.Normal else FontWeight.SemiBold,
                            )
                            if (item.body.isNotBlank()) {
                                Text(item.body, color = slate500, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    },
                    onClick = {
                        open = false
                        scope.launch { markNotificationReadAndReload(item, api, bell) }
                        item.link?.let(onNavigate)
                    },
                )
            }
        }
    }
}
