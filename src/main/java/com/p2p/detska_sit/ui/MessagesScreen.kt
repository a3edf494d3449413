/*
 * A module-level pending peer lets another screen pick the thread that opens next. MessagesScreen
 * reads it once, loads the overview keyed on a reload counter, and shows either a locked or
 * loading state, or the thread list and chat. On wide screens list and chat sit side by side; on
 * narrow ones they show one at a time. ChatPane loads a single thread, keeps the newest message in
 * view, sends and reports through helpers, and calls onChanged so the overview reloads its unread
 * counts.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ChatMessage
import com.p2p.detska_sit.api.MessageThread
import com.p2p.detska_sit.api.MessagesOverview
import com.p2p.detska_sit.i18n.tr

// The peer whose thread Messages opens on its next entry (Friends' "Napsat"); read and cleared there.
private val pendingMessagePeer = mutableStateOf<String?>(null)

/**
 * A later call before Messages opens replaces the earlier peer. Only the next MessagesScreen
 * composition reads it.
 */
fun setPendingMessagePeer(peer: String) {
    pendingMessagePeer.value = peer
}

/** The open thread: a person's id, or the family's id when family. */
private data class OpenThread(val id: String, val family: Boolean)

@Composable
fun MessagesScreen(api: ApiClient) {
    var overview by remember { mutableStateOf<MessagesOverview?>(null) }
    /**
     * Set from every load, including to null, so a successful reload clears an earlier error
     * banner.
     */
    var error by remember { mutableStateOf<UiMessage?>(null) }
    /**
     * Bumped through ChatPane's onChanged after a thread is opened or changed.
     */
    var reload by remember { mutableStateOf(0) }
    // Arriving from Friends opens that friend's thread; the pending peer is used once.
    var open by remember { mutableStateOf(pendingMessagePeer.value?.let { OpenThread(it, false) }) }
    /**
     * true switches the list from conversations to the contacts a new thread can start with.
     */
    var picking by remember { mutableStateOf(false) }
    /**
     * Runs after the remember initializer above has already read the value, so the peer is
     * consumed and cannot reopen on a later entry.
     */
    LaunchedEffect(Unit) { pendingMessagePeer.value = null }

    LaunchedEffect(reload) {
        val (r, msg) = runAction(null) { api.messagesOverview() }
        if (r != null) overview = r
        // A failed reload keeps the last overview but shows its message.
        error = msg
    }

    val messagesOverview = overview
    /**
     * The early return below skips the list and chat entirely. This happens both before the first
     * load and when messaging is disabled.
     */
    if (messagesOverview == null || !messagesOverview.enabled) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(tr("Zprávy"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            MessageBanner(error)
            if (messagesOverview == null) {
                if (error == null) CircularProgressIndicator()
            } else {
                Column(
                    Modifier.fillMaxWidth().background(tc(0xFFFFFBEB), RoundedCornerShape(12.dp)).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(tr("Zprávy jsou zatím zamčené"), color = tc(0xFF92400E), fontWeight = FontWeight.Bold)
                    // A rule sent with the overview takes precedence over the built-in
                    // explanation.
                    Text(
                        messagesOverview.rule ?: tr("Soukromé zprávy se odemykají až starším objevitelům. Zatím můžeš komunikovat se spolužáky na třídní nástěnce. Mezitím se můžeš naučit základy bezpečné komunikace v Akademii bezpečí."),
                        color = tc(0xFF92400E), fontSize = 14.sp,
                    )
                }
            }
        }
        return
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // At 760 dp and wider both panes show; e.g. 800 dp gives the side-by-side Row, while 400
        // dp shows one pane at a time.
        val wide = maxWidth >= 760.dp
        // Shared by both layouts so the empty-state and chat logic exist once.
        val chat: @Composable (Modifier) -> Unit = { modifier ->
            val openThread = open
            if (openThread == null) {
                Box(modifier, contentAlignment = Alignment.Center) {
                    Text(tr("Vyber konverzaci nebo začni novou."), color = Slate500)
                }
            } else key(openThread) {
                // key(openThread) gives each thread its own ChatPane state. Switching threads
                // drops the old text and messages, and the pane's LaunchedEffect(Unit) runs again
                // for the new one.
                ChatPane(api, openThread.id, openThread.family, { reload++ }, modifier)
            }
        }
        val list: @Composable (Modifier) -> Unit = { modifier ->
            Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Zprávy"), Modifier.weight(1f), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // The same button opens and closes the contact picker; its label follows
                    // picking.
                    TextButton(onClick = { picking = !picking }) { Text(if (picking) tr("Zpět") else tr("+ Nová")) }
                }
                MessageBanner(error)
                if (picking) {
                    Text(tr("KOMU NAPSAT"), color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    if (messagesOverview.contacts.isEmpty()) Text(tr("Zatím nemáš komu psát."), color = Slate500)
                    // Choosing a contact opens a person thread with that id and returns the list
                    // to conversations, even if no messages exist yet.
                    messagesOverview.contacts.forEach { c ->
                        ListRow(selected = false, onClick = { open = OpenThread(c.id, false); picking = false }) {
                            UserAvatar(c.avatar, c.name, api, 40.dp)
                            Column(Modifier.weight(1f)) {
                                Text(c.name, color = Slate900, fontWeight = FontWeight.Medium)
                                Text(c.roleLabel, color = Slate500, fontSize = 12.sp)
                            }
                        }
                    }
                } else {
                    // selected uses data class equality on both id and family flag, so a family
                    // and a person sharing an id are never both highlighted.
                    messagesOverview.family?.let { f ->
                        ListRow(selected = open == OpenThread(f.id, true), onClick = { open = OpenThread(f.id, true) }) {
                            Box(Modifier.size(40.dp).background(tc(0xFFFEF3C7), CircleShape), contentAlignment = Alignment.Center) {
                                Text("👪", fontSize = 20.sp)
                            }
                            Column(Modifier.weight(1f)) {
                                Text(tr("Rodina ({1})", f.members), color = Slate900, fontWeight = FontWeight.Medium)
                                Text(tr("Společná konverzace rodičů a dětí"), color = Slate500, fontSize = 12.sp)
                            }
                            // Hidden when the count is zero or less.
                            UnreadBadge(f.unread)
                        }
                    }
                    if (messagesOverview.conversations.isEmpty()) {
                        Text(tr("Zatím tu nejsou žádné zprávy. Začni tlačítkem „+ Nová“."), color = Slate500)
                    }
                    messagesOverview.conversations.forEach { c ->
                        ListRow(selected = open == OpenThread(c.user.id, false), onClick = { open = OpenThread(c.user.id, false) }) {
                            UserAvatar(c.user.avatar, c.user.name, api, 40.dp)
                            Column(Modifier.weight(1f)) {
                                // Unread conversations get a bold name in addition to the badge.
                                Text(c.user.name, color = Slate900, fontWeight = if (c.unread > 0) FontWeight.Bold else FontWeight.Medium)
                                // A conversation with no last message shows just the name.
                                c.last?.let {
                                    // The preview is cut to one line with an ellipsis.
                                    Text(it.content, color = Slate500, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    Text(it.label, color = Slate500, fontSize = 11.sp)
                                }
                            }
                            UnreadBadge(c.unread)
                        }
                    }
                }
            }
        }
        // Wide layout: a 340 dp list, a 1 dp divider, and the chat taking the remaining width.
        if (wide) {
            Row(Modifier.fillMaxSize()) {
                list(Modifier.width(340.dp).fillMaxHeight())
                Box(Modifier.fillMaxHeight().width(1.dp).background(Slate200))
                chat(Modifier.weight(1f).fillMaxHeight())
            }
        } else if (open == null) {
            // On a narrow screen the list shows only while no thread is open.
            list(Modifier.fillMaxSize())
        } else {
            Column(Modifier.fillMaxSize()) {
                // Going back only clears open; picking keeps its value, so the list returns in the
                // same mode.
                TextButton(onClick = { open = null }, Modifier.padding(start = 8.dp)) { Text("‹ " + tr("Zpět")) }
                chat(Modifier.weight(1f).fillMaxWidth())
            }
        }
    }
}

/**
 * A bordered, clickable row. The selected state changes both the background and the border color.
 */
@Composable
private fun ListRow(selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .background(if (selected) tc(0xFFEEF2FF) else tc(0xFFFFFFFF), RoundedCornerShape(12.dp))
            .border(1.dp, if (selected) Indigo600 else Slate200, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) { content() }
}

@Composable
private fun UnreadBadge(count: Int) {
    // Returning early leaves no empty circle for a zero count.
    if (count <= 0) return
    Box(Modifier.size(22.dp).background(Indigo600, CircleShape), contentAlignment = Alignment.Center) {
        Text("$count", color = tc(0xFFFFFFFF), fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/** One thread (a person's or the family's): messages, the composer and reporting. */
@Composable
private fun ChatPane(api: ApiClient, peerId: String, family: Boolean, onChanged: () -> Unit, modifier: Modifier) {
    // Null until the thread loads; the Column returns early while it is null.
    val thread = remember { mutableStateOf<MessageThread?>(null) }
    val text = remember { mutableStateOf("") }
    // While true the send button is disabled; the state is handed to chatPaneSend.
    val sending = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<UiMessage?>(null) }
    // Non-null while the report dialog is open for that message.
    val reportTarget = remember { mutableStateOf<ChatMessage?>(null) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // The Unit key loads once per ChatPane; a different thread gets a fresh pane through the
    // caller's key().
    LaunchedEffect(Unit) {
        // The family flag chooses the endpoint; peerId is the family's id in that case.
        val (r, msg) = runAction(null) { if (family) api.familyMessages(peerId) else api.messages(peerId) }
        // Both values are written even when null, so a failed load shows the banner instead of
        // stale content.
        thread.value = r
        notice.value = msg
        // Opening the thread marks it read, so the list's unread counts change.
        if (r != null) onChanged()
    }
    val count = thread.value?.messages?.size ?: 0
    // Whenever the message count changes, the list jumps to the last item, e.g. five messages
    // scroll to index 4. An empty thread does not scroll.
    LaunchedEffect(count) { if (count > 0) listState.scrollToItem(count - 1) }

    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val loadedThread = thread.value
        MessageBanner(notice.value)
        if (loadedThread == null) {
            // The spinner shows only while nothing is loaded and no notice is set. return@Column
            // then skips the rest of the pane.
            if (notice.value == null) CircularProgressIndicator()
            return@Column
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The family thread has no person avatar; only its name line shows.
            if (!family) UserAvatar(loadedThread.user.avatar, loadedThread.user.name, api, 40.dp)
            Column {
                Text(loadedThread.user.name, color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The role line is skipped when empty.
                if (loadedThread.user.roleLabel.isNotEmpty()) Text(loadedThread.user.roleLabel, color = Slate500, fontSize = 12.sp)
            }
        }
        if (family) {
            Text(
                tr("Rodinnou konverzaci vidí jen rodiče a děti z vaší rodiny. Nevhodný obsah zachytí filtr."),
                color = tc(0xFF3730A3), fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().background(tc(0xFFEEF2FF), RoundedCornerShape(10.dp)).padding(10.dp),
            )
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The hint is drawn under the empty LazyColumn inside the same Box.
            if (loadedThread.messages.isEmpty()) {
                Text(tr("Napiš první zprávu."), color = Slate500, modifier = Modifier.align(Alignment.Center))
            }
            LazyColumn(Modifier.fillMaxSize(), state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are keyed by message id, so a reload keeps each bubble's identity. The
                // report link only records its message as the target.
                items(loadedThread.messages, key = { it.id }) { m -> Bubble(m, family) { reportTarget.value = m } }
            }
        }
        // Without canWrite the composer is replaced by a note.
        if (loadedThread.canWrite) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(tr("Napiš zprávu…")) },
                    maxLines = 4,
                )
                // An empty or blank message is not sent.
                Button(
                    onClick = { scope.launch { chatPaneSend(onChanged, sending, family, api, peerId, text, notice, thread) } },
                    enabled = text.value.isNotBlank() && !sending.value,
                ) { Text(tr("Odeslat")) }
            }
        } else {
            Text(tr("Tomuto člověku už nemůžeš psát."), color = Slate500, fontSize = 14.sp)
        }
    }

    // Confirming launches chatPaneReport with the report target state; dismissing just clears it.
    reportTarget.value?.let { m ->
        AlertDialog(
            onDismissRequest = { reportTarget.value = null },
            title = { Text(tr("Nahlásit zprávu?")) },
            text = { Text(tr("Zprávu uvidí tvůj učitel a postará se o to. Nemusíš se bát – je to správně.")) },
            confirmButton = {
                TextButton(onClick = { scope.launch { chatPaneReport(family, api, m, notice, reportTarget) } }) {
                    Text(tr("Nahlásit"), color = Rose600)
                }
            },
            dismissButton = { TextButton(onClick = { reportTarget.value = null }) { Text(tr("Zrušit")) } },
        )
    }
}

/**
 * Draws one message: the sender name in family chats, any shared post, the text or removal note,
 * then the label and a report link.
 */
@Composable
private fun Bubble(message: ChatMessage, family: Boolean, onReport: () -> Unit) {
    // Own messages align to the end, others to the start.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (message.mine) Alignment.End else Alignment.Start) {
        // In the family chat everyone sees who wrote what.
        if (family && !message.mine) message.sender?.let { Text(it.name, color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
        // Only own, non-removed messages get this text color over Indigo600. Removed ones, even
        // one's own, use the neutral styling.
        val fg = if (message.mine && !message.removed) tc(0xFFFFFFFF) else Slate900
        Column(
            Modifier.widthIn(max = 460.dp)
                .background(if (message.mine && !message.removed) Indigo600 else tc(0xFFF1F5F9), RoundedCornerShape(14.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A shared post the reader may not see is replaced by a note instead of its content.
            message.sharedPost?.let { p ->
                if (p.available) {
                    Text(tr("Sdílený příspěvek: {1} · {2}", p.author, p.group), color = fg, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Text(p.content, color = fg, fontSize = 14.sp, maxLines = 6, overflow = TextOverflow.Ellipsis)
                } else {
                    Text(tr("Tento příspěvek pro tebe není dostupný."), color = fg, fontSize = 13.sp, fontStyle = FontStyle.Italic)
                }
            }
            // A removed message shows the removal note instead of its content. A null or empty
            // content adds nothing, leaving only a shared post, if any.
            if (message.removed) {
                Text(tr("Zpráva byla odstraněna moderátorem."), color = Slate500, fontStyle = FontStyle.Italic)
            } else if (!message.content.isNullOrEmpty()) {
                Text(message.content, color = fg)
            }
        }
        Row {
            Text(message.label, color = Slate500, fontSize = 11.sp)
            // Reporting is offered only for other people's messages that are not already removed.
            if (!message.mine && !message.removed) {
                Text(tr("  🚩 Nahlásit"), color = Rose600, fontSize = 11.sp, modifier = Modifier.clickable(onClick = onReport))
            }
        }
    }
}
