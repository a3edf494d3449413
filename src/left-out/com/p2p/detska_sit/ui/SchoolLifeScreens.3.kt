/*
 * Renders a group wall with a compose bar, a live link preview and per-post actions. One effect
 * loads the user's groups and another loads the selected wall; both are keyed on a reload counter
 * that retry and a successful publish increment. A parent starts on a fixed "children" wall id
 * that is not a real group, and there composing, announcing and group actions are switched off.
 * Other users get the first class group with group audience once groups arrive. Typed text is
 * scanned for a link, and after a pause the server is asked for its preview.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.LinkPreview
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.api.WallPost
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.PickedImage
import com.p2p.detska_sit.platform.rememberDocumentPicker
import com.p2p.detska_sit.platform.rememberImagePicker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun WallScreen(api: ApiClient, parent: Boolean, pictures: Boolean = true, documents: Boolean = false) {
    val scope = rememberCoroutineScope()
    // Sentinel wall id: it is routed to myChildrenWall instead of wall(gid), and every comparison
    // with it disables group-only actions.
    val childrenWall = "children"
    var groups by remember { mutableStateOf<List<WallGroup>?>(null) }
    // Parents start on the sentinel so their wall loads at once; others start at null, and the
    // wall effect waits until the groups effect picks an id.
    var groupId by remember { mutableStateOf<String?>(if (parent) childrenWall else null) }
    var posts by remember { mutableStateOf<List<WallPost>?>(null) }
    var more by remember { mutableStateOf(false) }
    var text by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    // Only ever incremented; each change restarts both loading effects.
    var reload by remember { mutableStateOf(0) }
    var image by remember { mutableStateOf<PickedImage?>(null) }
    var preview by remember { mutableStateOf<LinkPreview?>(null) }
    var publishing by remember { mutableStateOf(false) }
    // Optional pickers; both fill the same attachment slot.
    val pickImage: (() -> Unit)? = if (pictures) rememberImagePicker { image = it } else null
    // Both pickers write the same slot, so a picked document replaces a picked image and vice
    // versa, and publishing sends whichever came last.
    val pickDocument: (() -> Unit)? = if (documents) rememberDocumentPicker { image = it } else null

    // Link preview: detect a link in the post text and ask the server for its preview.
    val link = remember(text) {
        // Recomputed only when the text changes and takes the first match; the scheme is optional,
        // so "see example.org/x" yields "example.org/x".
        Regex("""\b(?:https?://)?(?:www\.)?(?:[a-z0-9-]+\.)+[a-z]{2,24}(?:[/?#]\S*)?""",
            RegexOption.IGNORE_CASE).find(text)?.value
    }
    // A new link cancels the running effect, delay included, so the 800 ms wait acts as a
    // debounce; a failed request leaves the preview null.
    LaunchedEffect(link) {
        if (link == null) { preview = null; return@LaunchedEffect }
        delay(800)
        preview = runCatching { api.linkPreview(link) }.getOrNull()
    }

    LaunchedEffect(reload) {
        // On failure r is null, so groups becomes an empty list rather than staying null, and the
        // error is shown.
        val (r, msg) = runAction { api.myGroups() }
        groups = r.orEmpty()
        if (msg != null) message = msg
        // Parent lands on the children's wall by default; class teacher on their group wall.
        if (groupId == null) {
            groupId = r.orEmpty().firstOrNull { it.type == "CLASS" && it.audience == "GROUP" }?.id
                ?: r.orEmpty().firstOrNull()?.id
        }
    }
    // Returns while no wall is chosen; switching walls or retrying reloads the posts.
    LaunchedEffect(groupId, reload) {
        val gid = groupId ?: return@LaunchedEffect
        val (r, msg) = runAction {
            if (gid == childrenWall) api.myChildrenWall() else api.wall(gid)
        }
        // A failed load shows an empty list with no further pages.
        posts = r?.posts.orEmpty()
        more = r?.more ?: false
        if (msg != null) message = msg
    }

    val isChildren = groupId == childrenWall
    val group = groups.orEmpty().firstOrNull { it.id == groupId }
    Screen(if (isChildren) tr("Příspěvky mých dětí") else tr("Nástěnka")) {
        WallList(
            group = group,
            posts = posts.orEmpty(),
            more = more,
            isParent = parent,
            onGroup = { if (!isChildren && groupId != null) authorAction(groupId!!, it) },
            onMessage = { if (!isChildren) groupId?.let { gid -> generalMessage(gid, it) } },
            onComments = { post -> wallPostComments(scope, api, post) { message = it } },
            onLike = { post ->
                scope.launch {
                    // Uses the server's count when it returns one, otherwise adds one locally; on
                    // error the count is left untouched.
                    val (liked, msg) = runAction { api.wallLike(post.id) }
                    if (msg != null) message = msg
                    else post.likeCount = liked?.count ?: (post.likeCount + 1)
                }
            },
            onOpen = { post -> wallPostDetail(post, { message = it }) { wallComment(post, scope, api, reload) { message = it } } },
            onBack = {
                if (isChildren) parentHome()
                else if (groupId == null) parentHome() else groupsScreen(groups.orEmpty())
            },
            rights = if (isChildren) emptySet() else myGroupRights(groups.orEmpty(), groupId),
            onAnnounce = { if (!isChildren) groups.orEmpty().firstOrNull { it.id == groupId }?.let { announceScreen(api, it) } },
        )
        // Retry reruns both the group list and the wall load.
        message?.let { ErrorMessage(it, onDismiss = { message = null }, onRetry = { message = null; reload++ }) }
        // Compose bar: sending makes it a standalone general wall post.
        if (!isChildren) Row(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            pickImage?.let { pick -> IconButton(onClick = pick) { Icon(Icons.Filled.Image, tr("Přidat obrázek")) } }
            pickDocument?.let { pick ->
                IconButton(onClick = pick) {
                    Icon(Icons.AutoMirrored.Filled.InsertDriveFile, tr("Přidat dokument"))
                }
            }
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                singleLine = true,
                placeholder = { Text(tr("Napiš příspěvek…")) },
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            // Button suffix: the file name if known, else size in whole kB, e.g. 2500 bytes gives
            // " 2 kB"; no attachment or empty bytes give "".
            val counter = image?.let { img -> img.name?.let { " $it" } ?: if (img.bytes.isEmpty()) "" else " ${img.bytes.size / 1024} kB" } ?: ""
            Button(
                onClick = {
                    scope.launch {
                        // Disables the send button while the request runs, so repeated taps cannot
                        // publish twice.
                        publishing = true
                        val (post, msg) = runAction {
                            // The post is created first so the attachment can reference its id;
                            // both calls share one runAction, so a failure in either reports a
                            // message and keeps the draft.
                            val post = api.publishPost(text, groupId!!)
                            image?.let { picked ->
                                api.addAttachment(post.id, picked.bytes, picked.mime, 0)
                            }
                            post
                        }
                        publishing = false
                        // Success clears the draft and attachment and bumps reload, so the wall
                        // refetches and shows the new post.
                        if (msg != null) message = msg else { text = ""; image = null; reload++; toast("Publikováno") }
                    }
                },
                enabled = (text.isNotBlank() || image != null) && !publishing,
            ) { Text(tr("Odeslat") + counter) }
        }
        // Live link preview under the compose field.
        preview?.let { previewInfo ->
            Card(Modifier.fillMaxWidth().padding(top = 8.dp), shape = RoundedCornerShape(10.dp)) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(previewInfo.title, style = MaterialTheme.typography.labelLarge)
                    previewInfo.description?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                    }
                    val host = previewInfo.url.removePrefix("https://").removePrefix("http://").substringBefore('/')
                    Text(host, style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}
