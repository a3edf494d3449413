/*
 * Shows a class or club wall, lets the user switch between walls and publish posts, and lists
 * posts with paging. State in WallScreen drives everything: choosing a chip changes
 * selectedGroupId, which reruns the feed effect. A successful publish bumps reloadTick, which
 * fetches the same wall again. "Load older" appends the next page, fetched from the id of the last
 * shown post. Parents get an extra combined children wall, identified by the childrenWall id.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.LinkPreview
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.api.WallPost
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.PickedImage
import kotlinx.coroutines.launch

/**
 * Publishing always targets the group parameter, while the feed follows selectedGroupId. Switching
 * chips changes what is listed but not where a new post goes.
 */
@Composable
fun WallScreen(
    api: ApiClient,
    session: Session,
    group: WallGroup?,
    childrenWall: String,
    link: String,
    backToClass: (() -> Unit)?,
    pickImage: (() -> Unit)?,
    pickDocument: (() -> Unit)?,
) {
    // Parent mode is decided only by the exact role string; any other role gets the pupil
    // behaviour.
    val parent = session.role == "PARENT"
    val scope = rememberCoroutineScope()
    var groups by remember { mutableStateOf<List<WallGroup>?>(null) }
    // remember has no key, so a later change of the group argument does not reset the selection.
    var selectedGroupId by remember { mutableStateOf(group?.id) }
    var posts by remember { mutableStateOf<List<WallPost>?>(null) }
    var showMore by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    // Post composer state.
    var text by remember { mutableStateOf("") }
    var preview by remember { mutableStateOf<LinkPreview?>(null) }
    var image by remember { mutableStateOf<PickedImage?>(null) }
    var publishing by remember { mutableStateOf(false) }
    // Only a counter whose change retriggers the feed effect; its value is never read otherwise.
    var reloadTick by remember { mutableStateOf(0) }
    // A parent looking at the combined wall of their children.
    val children = parent && selectedGroupId == childrenWall

    // Keyed on Unit, so the group list loads once while this screen stays composed. On failure,
    // groups stays null and only the error banner explains it.
    LaunchedEffect(Unit) {
        runCatching { api.wallGroups() }
            .onSuccess { groups = it }
            .onFailure { message = UiMessage("error") }
    }
    // Keyed on reloadTick too, so a successful publish fetches the wall again.
    LaunchedEffect(selectedGroupId, reloadTick) {
        // With no selection nothing is fetched, and the spinner below is also hidden because it
        // requires a selected id.
        val gid = selectedGroupId ?: return@LaunchedEffect
        // The first page passes null where "load older" passes the last post's id.
        runCatching { api.wallFeed(gid, null, children) }
            .onSuccess { posts = it; showMore = it.isNotEmpty() }
            .onFailure { posts = emptyList(); message = UiMessage("error") }
    }

    Screen(backToClass) {
        // First match wins, so the combined children wall overrides the audience of the group
        // argument.
        SafeZone(when {
            children -> tr("vidíš všechno, co tvoje děti napsaly na zdi svých tříd a kroužků.")
            group?.audience == "ADULTS" -> tr(
                "tuhle nástěnku vidí jen rodiče dětí ze skupiny {1}, její učitelé a vedoucí a správci školy. Děti ji nevidí.",
                group.groupName,
            )
            group != null -> tr("co sem napíšeš, vidí jen lidé ze skupiny {1}.", group.name) +
                (if (parent) "" else tr(" Tvoje příspěvky vidí i tvoji rodiče."))
            else -> tr("zeď vidí jen lidé z tvé třídy nebo kroužku.")
        })
        // A parent also gets the combined wall of their children in front of the groups.
        val all = buildList {
            // A synthetic entry whose id is childrenWall and whose two remaining fields are empty.
            if (parent) add(WallGroup(childrenWall, tr("Moje děti"), "", ""))
            addAll(groups ?: emptyList())
        }
        // The chip row appears only with two or more entries. For example, a parent in one group
        // gets two entries and sees the row, while a pupil in one group does not.
        if (all.size > 1) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Re-tapping the selected chip does nothing. Any other chip clears posts, so the
                // spinner shows until the keyed effect delivers the new feed.
                all.forEach { g ->
                    FilterChip(
                        selected = g.id == selectedGroupId,
                        onClick = {
                            if (g.id == selectedGroupId) return@FilterChip
                            selectedGroupId = g.id
                            posts = null
                            message = null
                        },
                        label = { Text(g.name) },
                    )
                }
            }
        }
        // Shown only once groups actually loaded as empty; a null list (loading or failed) shows
        // nothing.
        if (!parent && groups?.isEmpty() == true) {
            Text(tr("Zatím nejsi v žádné třídě ani kroužku."), color = slate500)
        }
        // The publishing form, only where the group allows posting.
        if (group?.canPost == true) {
            OutlinedTextField(
                text,
                { text = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { wallPlaceholder(group) },
                minLines = 3,
            )
            if (preview != null) {
                LinkPreviewCard(preview!!)
            }
            // A document attachment shows as a row, a picture as a thumbnail.
            if (image != null) {
                val adj = image!!
                // A non-null fileName marks a document; a picture has none.
                if (adj.fileName != null) {
                    PickedDocumentRow(adj) { image = null }
                } else {
                    PickedImageThumb(adj) { image = null }
                }
            }
            // Photo and file buttons appear only when a picker is available.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The emoji is appended to the end of the text, not at the cursor.
                EmojiButton { emoji -> text += emoji }
                if (pickImage != null) {
                    TextButton(
                        onClick = pickImage,
                        contentPadding = PaddingValues(horizontal = 8.dp),
                    ) { Text("📷 " + tr("Fotka")) }
                }
                if (pickDocument != null) {
                    TextButton(
                        onClick = pickDocument,
                        contentPadding = PaddingValues(horizontal = 8.dp),
                    ) { Text("📎 " + tr("Soubor")) }
                }
                Spacer(Modifier.weight(1f))
                // Enabled only while idle and when there is non-blank text or an attachment.
                Button(
                    onClick = {
                        scope.launch {
                            publishing = true
                            // The banner is cleared first, so the result message replaces any
                            // earlier one.
                            message = null
                            // The link argument is sent as sharedUrl with every post. On success
                            // the composer is emptied and reloadTick is bumped to refetch the
                            // wall.
                            message = runCatching {
                                api.postToWall(
                                    groupId = group.id,
                                    text = text,
                                    sharedUrl = link,
                                    image = image,
                                )
                            }.fold(
                                onSuccess = {
                                    text = ""; preview = null; image = null; reloadTick += 1
                                    UiMessage("publish/ok")
                                },
                                onFailure = { UiMessage("error") },
                            )
                            // fold catches the failure, so this always runs and re-enables the
                            // button.
                            publishing = false
                        }
                    },
                    enabled = !publishing && (text.isNotBlank() || image != null),
                ) { Text(tr("Publikovat")) }
            }
            // Pictures (not documents) get a note about the automatic check.
            if (image?.fileName == null && image != null) {
                Text(
                    "🛡️ " + tr("Každý obrázek automaticky kontrolujeme; sporný nejdřív uvidí moderátor."),
                    color = slate500,
                    fontSize = 12.sp,
                )
            }
        }
        MessageBanner(message)
        // A local copy allows the null check to smart-cast the mutable state.
        val loaded = posts
        if (loaded == null) {
            if (selectedGroupId != null) CircularProgressIndicator()
            // Returning from the Screen content stops the listing while posts load.
            return@Screen
        }
        if (loaded.isEmpty()) {
            Text(
                if (children) tr("Tvoje děti zatím nic nenapsaly.")
                else tr("Zatím tu nic není."),
                color = slate500,
            )
        }
        loaded.forEach { p ->
            Card {
                // The removal callback drops this post from the current list, so deleting needs no
                // refetch.
                postCard(p, children, api, { message = it }) { posts = posts?.minus(p) }
            }
        }
        if (showMore) {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        runCatching {
                            // Older posts are appended to the list captured at composition. A
                            // failure keeps the shown posts and only sets the banner.
                            val older = api.wallFeed(selectedGroupId, loaded.lastOrNull()?.id, children)
                            posts = loaded + older
                            showMore = older.isNotEmpty()
                        }.onFailure { message = UiMessage("error") }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(tr("Načíst starší")) }
        }
    }
}
