package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallPost
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

@Composable
private fun PostCardContent(
    p: WallPost,
    showGroup: Boolean,
    api: ApiClient,
    onMessage: (UiMessage) -> Unit,
    onRemoved: () -> Unit
) {
    // Coroutines from this scope are cancelled when the card leaves composition, so a pending
    // request may never reach its success or error branch.
    val scope = rememberCoroutineScope()
    // State is keyed on the post id, so a card reused for another post starts fresh. The comment
    // list is seeded once from p.comments and then changed only locally; a new p with the same id
    // does not refresh it.
    var comments by remember(p.id) { mutableStateOf(p.comments) }
    var showAll by remember(p.id) { mutableStateOf(false) }
    var writing by remember(p.id) { mutableStateOf(false) }
    var text by remember(p.id) { mutableStateOf("") }
    var sharing by remember(p.id) { mutableStateOf(false) }

    if (sharing) {
        // The dialog is closed before its result message is forwarded.
        SharePostDialog(api, p.id) {
            sharing = false
            onMessage(it)
        }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        UserAvatar(p.author.avatar, p.author.name, api, 36.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(p.author.name, fontWeight = FontWeight.Medium)
            // The suffix is added only when showGroup is set and the post has a group, giving e.g.
            // "label · groupname".
            val group = if (showGroup) p.group?.let { " · ${it.name}" } ?: "" else ""
            Text("${p.label}$group", color = slate500, fontSize = 12.sp)
        }
        if (p.canDelete) {
            TextButton(onClick = {
                scope.launch {
                    try {
                        api.deletePost(p.id)
                        // The parent is told to remove the card only after the delete call returns
                        // without throwing.
                        onRemoved()
                    } catch (e: Exception) {
                        // An exception without a message yields an error with empty text.
                        onMessage(UiMessage.Error(e.message ?: ""))
                    }
                }
            }) {
                Text(tr("Smazat"))
            }
        }
        if (!p.mine) {
            TextButton(onClick = {
                scope.launch {
                    try {
                        api.reportPost(p.id)
                        onMessage(UiMessage.Info(tr("Nahlášeno")))
                    } catch (e: Exception) {
                        onMessage(UiMessage.Error(e.message ?: ""))
                    }
                }
            }) {
                Text(tr("Nahlásit"))
            }
        }
    }

    if (p.content.isNotBlank()) {
        Text(p.content, color = tc(0xFF1E293B))
    }
    p.images.forEach { PostImageView(it, api) }
    p.documents.forEach { PostDocumentView(it, api) }
    p.preview?.let { LinkPreviewCard(it, api) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        ReactionsRow("POST", p.id, p.reactions, api, { onMessage(it) })
        Spacer(Modifier.weight(1f))
        // This button is hidden once the composer is open, and nothing shown here sets writing
        // back to false.
        if (p.canComment && !writing) {
            TextButton(onClick = { writing = true }) {
                Text(tr("Komentovat"))
            }
        }
        TextButton(onClick = { sharing = true }) {
            Text(tr("Sdílet"))
        }
    }

    // The section also appears with no comments while the composer is open, so the first comment
    // has somewhere to go.
    if (comments.isNotEmpty() || writing) {
        HorizontalDivider(color = slate200)
        // The expand button appears only when some comments are hidden. For example, 5 comments
        // show the last 3 and a button labelled with (5).
        if (comments.size > 3 && !showAll) {
            TextButton(onClick = { showAll = true }) {
                Text("${tr("Zobrazit všechny komentáře")} (${comments.size})")
            }
        }
        // Only the last three comments are shown until the user expands the list
        val visible = if (showAll) comments else comments.takeLast(3)
        visible.forEach { c ->
            Row(verticalAlignment = Alignment.Top) {
                UserAvatar(c.author.avatar, c.author.name, api, 28.dp)
                Spacer(Modifier.width(8.dp))
                Column(
                    Modifier.weight(1f).background(tc(0xFFF8FAFC), RoundedCornerShape(10.dp)).padding(8.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "${c.author.name} · ${c.label}",
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Medium,
                            fontSize = 13.sp
                        )
                        if (c.canDelete) {
                            Text(
                                tr("Smazat"),
                                modifier = Modifier.clickable {
                                    scope.launch {
                                        try {
                                            api.deleteComment(c.id)
                                            // The comment is dropped from the local list only
                                            // after the server delete succeeds; on failure the
                                            // list is left unchanged.
                                            comments = comments.filter { it.id != c.id }
                                        } catch (e: Exception) {
                                            onMessage(UiMessage.Error(e.message ?: ""))
                                        }
                                    }
                                }.padding(4.dp),
                                color = rose600,
                                fontSize = 12.sp
                            )
                        }
                        if (!c.mine) {
                            Text(
                                "⚑",
                                modifier = Modifier.clickable {
                                    scope.launch {
                                        try {
                                            api.reportComment(c.id)
                                            onMessage(UiMessage.Info(tr("Nahlášeno")))
                                        } catch (e: Exception) {
                                            onMessage(UiMessage.Error(e.message ?: ""))
                                        }
                                    }
                                }.padding(4.dp),
                                color = slate500,
                                fontSize = 13.sp
                            )
                        }
                    }
                    Text(c.content, color = tc(0xFF1E293B), fontSize = 14.sp)
                    ReactionsRow("COMMENT", c.id, c.reactions, api, { onMessage(it) }, true)
                }
            }
        }

        if (p.canComment && writing) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(tr("Napsat komentář")) }
                )
                EmojiButton { text += it }
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                // The button is enabled only for non-blank text, so the trimmed
                                // body is never empty when sent.
                                val created = api.addComment(p.id, text.trim())
                                // The server-returned comment is appended only on success. The
                                // draft is cleared only then, so a failed send keeps the typed
                                // text for retry.
                                comments = comments + created
                                text = ""
                            } catch (e: Exception) {
                                onMessage(UiMessage.Error(e.message ?: ""))
                            }
                        }
                    },
                    enabled = text.isNotBlank()
                ) {
                    Text(tr("Odeslat"))
                }
            }
        }
    }
}
