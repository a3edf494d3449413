/*
 * Compose screens for CMS pages: a list of school and group page links, a page view, a manager for
 * one scope's pages and a block editor that turns page HTML into editable blocks and back. Each
 * screen loads its data in a LaunchedEffect through runAction, which yields a result plus an
 * optional message, and keeps it in remembered state. PageScreen swaps itself for CmsEditScreen
 * while editing and reloads when the editor calls back. The editor holds its blocks in a snapshot
 * list. A shared focused-block state ties the format bar, the block editors, addBlock, image
 * insertion and the link dialog together, and the global nextBlockId counter numbers every new
 * block.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatAlignLeft
import androidx.compose.material.icons.automirrored.filled.FormatAlignRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FormatAlignCenter
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiConfig
import com.p2p.detska_sit.api.CmsMenuSection
import com.p2p.detska_sit.api.CmsOwners
import com.p2p.detska_sit.api.CmsPageEdit
import com.p2p.detska_sit.api.CmsPageRow
import com.p2p.detska_sit.api.CmsPageView
import com.p2p.detska_sit.api.VISIBILITY_LABELS
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.rememberImagePicker
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

// CMS pages: the list of one's school and class pages, the page view, the manager of one scope's
// pages and the block editor.

/** The visibility a new page of each scope starts with; every scope has an entry. */
val DEFAULT_VISIBILITY = mapOf(
    "GLOBAL" to "PUBLIC",
    "SCHOOL" to "PUBLIC",
    "GROUP" to "MEMBERS",
    "WIKI" to "LOGGED_IN",
)

/** Id counter of the editor's blocks. */
internal var nextBlockId = 0

/** Links to a page inside the app are "/p/<address or id>" under the server's address. */
private fun pageLinkPrefix() = ApiConfig.baseUrl.trimEnd('/') + "/p/"

/**
 * Loads the CMS menu once and shows one card per school or group section, with each link a row
 * that passes the link's id to onOpenPage. The load is not retried, so a failure stays an empty
 * list with the banner.
 */
@Composable
fun PagesScreen(api: ApiClient, onOpenPage: (String) -> Unit) {
    // Null while loading; a failed load gives an empty list and the error banner.
    var sections by remember { mutableStateOf<List<CmsMenuSection>?>(null) }
    var error by remember { mutableStateOf<UiMessage?>(null) }

    LaunchedEffect(Unit) {
        // The result is null when the load fails, and orEmpty turns that into an empty list so the
        // spinner stops.
        val (result, msg) = runAction(null) { api.cmsMenu() }
        // Only the school's and the groups' sections belong here; help and site-wide pages are
        // in the right column.
        sections = result.orEmpty().filter { it.kind == "SCHOOL" || it.kind == "GROUP" }
        error = msg
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(tr("Stránky školy a tříd"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        MessageBanner(error)
        // Null is tested before empty because null means still loading. Smart casts do not apply
        // to a delegated var, so the later branches use !! once the null check has ruled null out.
        when {
            sections == null -> CircularProgressIndicator()
            sections!!.isEmpty() -> Text(tr("Tvoje škola a třídy zatím nemají žádné stránky."), color = Slate500)
            else -> sections!!.forEach { section ->
                SectionCard(section.title) {
                    // Each row hands the link's id, not its title, to onOpenPage, so two links
                    // with the same title still open different pages.
                    section.links.forEach { link ->
                        Text(
                            link.title,
                            Modifier.fillMaxWidth().clickable { onOpenPage(link.id) }.padding(vertical = 4.dp),
                            color = Indigo600,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one page by id or address, with draft and members-only notices, and switches in place to
 * the editor when editing is set. Links in the rendered HTML go through a local UriHandler so that
 * links to app pages call onLink.
 */
@Composable
fun PageScreen(api: ApiClient, id: String, onLink: (String) -> Unit) {
    var page by remember { mutableStateOf<CmsPageView?>(null) }
    var error by remember { mutableStateOf<UiMessage?>(null) }
    // "✏️ Upravit" opens the editor in place of the view (the route gives no edit callback); going
    // back, "Zobrazit stránku" or deleting shows the view again, reloaded.
    var editing by remember { mutableStateOf(false) }
    // Both editor callbacks increment it, and it is a key of the load effect, so each return from
    // the editor is paired with a fresh load of the page.
    var reload by remember { mutableStateOf(0) }

    // While editing, the early return takes the load effect out of composition. Coming back
    // composes it again, which starts a new load.
    if (editing) {
        // The editor gets the loaded page's own id when there is one, because id may be an
        // address. Both callbacks only leave editing and bump reload, and the string passed to
        // onSaved is ignored here.
        CmsEditScreen(api, page?.id ?: id, { editing = false; reload++ }, { editing = false; reload++ })
        return
    }

    // A new id, for example after following an in-app link, or a new reload value cancels any
    // running load and starts another.
    LaunchedEffect(id, reload) {
        // On failure page becomes null, so a page from a previous id is not kept alongside the new
        // error.
        val (result, msg) = runAction(null) { loadPage(api, id) }
        page = result
        error = msg
    }

    // Links to another page open it in the app; every other link opens outside.
    val outside = LocalUriHandler.current
    // Keyed on outside and onLink, so the handler object is rebuilt only when one of them changes
    // and the provided value stays stable across recompositions.
    val links = remember(outside, onLink) {
        object : UriHandler {
            override fun openUri(uri: String) {
                val prefix = pageLinkPrefix()
                // Example: "<base>/p/krouzky/?a=1#top" yields "krouzky", because the query, the
                // fragment and a trailing slash are dropped. Only links that start with the exact
                // prefix stay in the app; links to any other host go to the platform handler.
                if (uri.startsWith(prefix)) onLink(uri.removePrefix(prefix).substringBefore('?').substringBefore('#').trimEnd('/'))
                else outside.openUri(uri)
            }
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        MessageBanner(error)
        val p = page
        // While page is null, a failed load shows only the banner and a pending one the spinner;
        // the early return ends the column's content.
        if (p == null) {
            if (error == null) CircularProgressIndicator()
            return@Column
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(p.title, Modifier.weight(1f), color = Slate900, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // The edit button appears only when the loaded page reports canEdit.
            if (p.canEdit) TextButton(onClick = { editing = true }) { Text(tr("✏️ Upravit")) }
        }
        if (!p.published) {
            Notice(tr("Koncept – stránku zatím vidí jen ti, kdo ji upravují."), tc(0xFFFEF3C7), tc(0xFF92400E))
        }
        // GROUP pages name the group's members; pages of any other scope name the school's people.
        if (p.visibility == "MEMBERS") {
            val who = if (p.scope == "GROUP") tr("členové skupiny") else tr("lidé ze školy")
            Notice(tr("🔒 Bezpečná zóna – stránku vidí jen {1} a jejich rodiče.", who), tc(0xFFEEF2FF), tc(0xFF4338CA))
        }
        // Only HtmlView gets the routing handler, so links clicked in the page content are routed
        // while the rest of the app keeps the platform handler.
        CompositionLocalProvider(LocalUriHandler provides links) {
            HtmlView(p.content, api)
        }
    }
}

/**
 * A full-width rounded box in the given background and text colours, used for the draft and
 * members-only notices.
 */
@Composable
private fun Notice(text: String, background: Color, color: Color) {
    Text(
        text,
        Modifier.fillMaxWidth().background(background, RoundedCornerShape(8.dp)).padding(12.dp),
        color = color,
        fontSize = 14.sp,
    )
}

/** Scope chip labels of the manager. */
private fun scopeLabel(scope: String) = when (scope) {
    "GLOBAL" -> tr("Web")
    "SCHOOL" -> tr("Škola")
    "GROUP" -> tr("Třídy a kroužky")
    "WIKI" -> tr("Nápověda")
    else -> scope
}

/** The owners the user may pick for [scope] as (id, label); null where the scope has no owner. */
private fun ownerOptions(owners: CmsOwners, scope: String): List<Pair<String, String>>? = when (scope) {
    "SCHOOL" -> owners.schools.map { it.id to it.name }
    "GROUP" -> owners.groups.map { it.id to "${it.name} (${it.schoolName})" }
    else -> null
}

/**
 * Lists the pages of the chosen scope and owner and lets the user switch scope by chip and owner
 * by dropdown. It also creates a page by title through createPageAction, which also receives
 * onEditPage. Owners load once, and the page list reloads whenever the scope, the owner or the
 * owners change.
 */
@Composable
fun CmsManagerScreen(api: ApiClient, title: String, scopes: List<String>, onEditPage: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // The screen starts on the first scope, so scopes must not be empty because first() throws on
    // an empty list.
    val current = remember { mutableStateOf(scopes.first()) }
    var owners by remember { mutableStateOf<CmsOwners?>(null) }
    // An empty string means no owner: it is used for scopes without owners and before the effect
    // settles the first one.
    val owner = remember { mutableStateOf("") }
    var pages by remember { mutableStateOf<List<CmsPageRow>?>(null) }
    val newTitle = remember { mutableStateOf("") }
    // Kept as a MutableState rather than a delegated var so createPageAction can read and write it
    // directly.
    val message = remember { mutableStateOf<UiMessage?>(null) }
    var ownerMenu by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        val (result, msg) = runAction(null) { api.cmsOwners() }
        // A failed owners load falls back to CmsOwners(global = false), so the screen leaves its
        // loading state and shows the message.
        owners = result ?: CmsOwners(global = false)
        message.value = msg
    }
    // The effect first settles the owner for the scope and only then loads the pages; a change to
    // any key cancels a running load.
    LaunchedEffect(current.value, owner.value, owners) {
        val o = owners ?: return@LaunchedEffect
        val options = ownerOptions(o, current.value)
        // A scope with owners starts on its first one; setting it runs this effect again.
        val settled = options?.let { opts -> opts.firstOrNull { it.first == owner.value } ?: opts.firstOrNull() }?.first ?: ""
        // Writing owner.value restarts this effect with the settled owner, so this run stops
        // rather than load pages for a stale owner.
        if (settled != owner.value) {
            owner.value = settled
            return@LaunchedEffect
        }
        // A scope whose owner list is empty for this user gets an empty page list without a
        // request; the UI shows its "none" text for this case.
        if (options != null && options.isEmpty()) {
            pages = emptyList()
            return@LaunchedEffect
        }
        // Reset to null so the spinner shows during every reload.
        pages = null
        // The request covers only the current scope and sends the settled owner, which is "" for
        // scopes without one.
        val (result, msg) = runAction(null) { api.cmsPages(listOf(current.value), owner.value) }
        // Another scope or owner picked meanwhile: this load is cancelled and shows nothing.
        ensureActive()
        pages = result ?: emptyList()
        // A successful reload keeps any earlier message, such as the result of creating a page,
        // instead of clearing it.
        if (msg != null) message.value = msg
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(title, color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // The chips appear only when there is more than one scope to choose from.
        if (scopes.size > 1) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                scopes.forEach { s ->
                    FilterChip(selected = s == current.value, onClick = { current.value = s }, label = { Text(scopeLabel(s)) })
                }
            }
        }
        MessageBanner(message.value)
        val o = owners
        if (o == null) {
            CircularProgressIndicator()
            return@Column
        }
        // Recomputed from the same owners and scope as the effect, so the dropdown and the effect
        // agree on the list.
        val options = ownerOptions(o, current.value)
        if (options != null && options.isEmpty()) {
            Text(
                if (current.value == "SCHOOL") tr("Nespravuješ žádnou školu.") else tr("Nevedeš žádnou třídu ani kroužek."),
                color = Slate500,
            )
            return@Column
        }
        if (options != null) {
            Column {
                OutlinedButton(onClick = { ownerMenu = true }) {
                    // Shows the selected owner's label, or the prompt during the brief moment
                    // before the effect settles the owner.
                    Text((options.firstOrNull { it.first == owner.value }?.second ?: tr("Vyber")) + " ▾")
                }
                DropdownMenu(expanded = ownerMenu, onDismissRequest = { ownerMenu = false }) {
                    // Picking an owner writes owner.value, which restarts the load effect for that
                    // owner.
                    options.forEach { (id, label) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = { owner.value = id; ownerMenu = false })
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = newTitle.value,
                onValueChange = { newTitle.value = it },
                modifier = Modifier.weight(1f),
                label = { Text(tr("Název nové stránky")) },
                singleLine = true,
            )
            // Runs in the screen's coroutine scope with the current owner, and passes the scope,
            // title and message states so createPageAction can use and update them. The button is
            // enabled only when the title has non-whitespace text.
            Button(
                onClick = { scope.launch { createPageAction(onEditPage, api, owner.value, current, newTitle, message) } },
                enabled = newTitle.value.isNotBlank(),
            ) {
                Text(tr("Nová stránka"))
            }
        }
        when {
            pages == null -> CircularProgressIndicator()
            pages!!.isEmpty() -> Text(tr("Zatím tu nejsou žádné stránky."), color = Slate500)
            else -> pages!!.forEach { row ->
                Row(
                    Modifier.fillMaxWidth().background(tc(0xFFF8FAFC), RoundedCornerShape(8.dp)).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            row.title + if (row.isHome) tr(" (hlavní stránka)") else "",
                            color = Slate900,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // listOfNotNull drops updatedAt or author when they are null, and an
                        // unknown visibility code is shown as the raw code.
                        val meta = listOfNotNull(
                            if (row.published) tr("Zveřejněno") else tr("Koncept"),
                            VISIBILITY_LABELS[row.visibility] ?: row.visibility,
                            row.updatedAt,
                            row.author,
                        )
                        Text(meta.joinToString(" · "), color = Slate500, fontSize = 13.sp)
                    }
                    // The row's id goes to onEditPage, the same callback that page creation is
                    // given.
                    TextButton(onClick = { onEditPage(row.id) }) { Text(tr("Upravit ›")) }
                }
            }
        }
    }
}

/** The editor's blocks as the page's HTML; blank text blocks and list lines are left out. */
fun List<EditBlock>.editBlocksToHtml(): String = blocksToHtml(mapNotNull { b ->
    val text = b.text.text
    // A text-like block becomes a text block with its mapped kind, runs parsed from inline markup
    // and its alignment. A blank one becomes null, and mapNotNull drops it.
    when (b.kind) {
        EditKind.Paragraph, EditKind.Heading2, EditKind.Heading3, EditKind.Quote ->
            if (text.isBlank()) null else ContentBlock.Text(
                when (b.kind) {
                    EditKind.Heading2 -> TextKind.Heading2
                    EditKind.Heading3 -> TextKind.Heading3
                    EditKind.Quote -> TextKind.Quote
                    else -> TextKind.Paragraph
                },
                markupToRuns(text), b.align,
            )
        // Each non-blank line becomes one item and is trimmed before markup parsing, and a list
        // with no such line is dropped. Example: "a\n\n b" gives two items, "a" and "b".
        EditKind.Bullets, EditKind.Numbered ->
            ContentBlock.ListBlock(b.kind == EditKind.Numbered, text.lines().filter { it.isNotBlank() }.map { markupToRuns(it.trim()) })
                .takeIf { it.items.isNotEmpty() }
        // Image and divider blocks are always kept, even with an empty src or alt.
        EditKind.Image -> ContentBlock.Img(b.src, b.alt)
        EditKind.Divider -> ContentBlock.Divider
    }
})

/** A page's HTML as editor blocks (code blocks become paragraphs); an empty page gives one paragraph. */
fun htmlToEditBlocks(html: String): List<EditBlock> = parseHtml(html).map { b ->
    when (b) {
        is ContentBlock.Text -> EditBlock(
            nextBlockId++,
            when (b.kind) {
                // Every other text kind maps to Paragraph. A text block without alignment gets
                // "left", the first of the editor's alignment choices.
                TextKind.Heading2 -> EditKind.Heading2
                TextKind.Heading3 -> EditKind.Heading3
                TextKind.Quote -> EditKind.Quote
                else -> EditKind.Paragraph
            },
            runsToMarkup(b.runs), b.align ?: "left",
        )
        is ContentBlock.ListBlock -> EditBlock(
            nextBlockId++, if (b.ordered) EditKind.Numbered else EditKind.Bullets,
            b.items.joinToString("\n") { runsToMarkup(it) },
        )
        is ContentBlock.Img -> EditBlock(nextBlockId++, EditKind.Image, src = b.src, alt = b.alt)
        // Each block draws a fresh id from nextBlockId, so ids stay unique across pages loaded in
        // one process. List items come back one per line, which is the inverse of the line split
        // in editBlocksToHtml.
        ContentBlock.Divider -> EditBlock(nextBlockId++, EditKind.Divider)
    }
}.ifEmpty { listOf(EditBlock(nextBlockId++, EditKind.Paragraph)) }

/** Wraps the selection of the focused text block in [marker] (both sides). */
private fun wrapSelection(focused: MutableState<EditBlock?>, marker: String) {
    // Nothing happens when no block is focused or the focused block is an image or divider, since
    // those have no text.
    val b = focused.value?.takeIf { it.kind != EditKind.Image && it.kind != EditKind.Divider } ?: return
    val v = b.text
    // min and max make a backwards selection behave like a forward one.
    val s = v.selection.min
    val e = v.selection.max
    // The new selection moves by the marker length so it still covers the same words. Example: "ab
    // cd" with 3..5 selected and "**" gives "ab **cd**" selected at 5..7. With no selection, an
    // empty marker pair lands at the cursor and the cursor sits between the two markers.
    b.text = TextFieldValue(
        v.text.substring(0, s) + marker + v.text.substring(s, e) + marker + v.text.substring(e),
        TextRange(s + marker.length, e + marker.length),
    )
}

/** Turns [selection] of the focused text block into a link to [url]; no selection links the address itself. */
private fun insertLink(focused: MutableState<EditBlock?>, url: String, selection: TextRange) {
    // The same guard as wrapSelection: nothing happens without a focused text block.
    val b = focused.value?.takeIf { it.kind != EditKind.Image && it.kind != EditKind.Divider } ?: return
    val v = b.text
    // Both ends are clamped to the current length because the range was captured when the dialog
    // opened and the text may be shorter by now.
    val s = selection.min.coerceAtMost(v.text.length)
    val e = selection.max.coerceAtMost(v.text.length)
    // Example: "see here" with "here" selected and address u gives "see [here](u)"; an empty
    // selection uses u itself as the link text.
    val link = "[${v.text.substring(s, e).ifEmpty { url }}]($url)"
    // The cursor ends right after the inserted link, with nothing selected.
    b.text = TextFieldValue(v.text.substring(0, s) + link + v.text.substring(e), TextRange(s + link.length))
}

/**
 * The audience codes offered as toggle chips, in display order.
 */
private val AUDIENCES = listOf("STUDENT", "PARENT", "TEACHER")

/**
 * Any code other than the first two gets the teachers' label.
 */
private fun audienceLabel(a: String) = when (a) {
    "STUDENT" -> tr("Žáci")
    "PARENT" -> tr("Rodiče")
    else -> tr("Učitelé")
}

/**
 * Loads a page for editing, holds each field in its own state, and lets the user edit the blocks
 * or preview the HTML built from them. Saving passes all the states to saveCmsPage and copies back
 * the slug and url. The focused state is shared by FormatBar, every BlockEditor, addBlock, image
 * insertion and the link dialog.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CmsEditScreen(api: ApiClient, id: String, onBack: () -> Unit, onSaved: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    var page by remember { mutableStateOf<CmsPageEdit?>(null) }
    // A snapshot list, so adding or removing blocks recomposes the editor.
    val blocks = remember { mutableStateListOf<EditBlock>() }
    val title = remember { mutableStateOf("") }
    val slug = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }
    val visibility = remember { mutableStateOf("") }
    val published = remember { mutableStateOf(false) }
    val showInMenu = remember { mutableStateOf(false) }
    // Kept as text so the field can hold partial input such as "-". The field keeps only digits
    // and minus signs, at most six characters.
    val sortOrder = remember { mutableStateOf("0") }
    val audience = remember { mutableStateOf<List<String>>(emptyList()) }
    val inHeader = remember { mutableStateOf(false) }
    val inSidebar = remember { mutableStateOf(false) }
    // The text block that the toolbar, the link dialog and new blocks act on. A text field sets it
    // on gaining focus, and removing that block clears it.
    val focused = remember { mutableStateOf<EditBlock?>(null) }
    // Set during a save and handed to insertUploadedImage; while it is true, the image and save
    // buttons are disabled.
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    var preview by remember { mutableStateOf(false) }
    // The selection to link, kept while the link dialog is open (the dialog takes the focus).
    var linkAt by remember { mutableStateOf<TextRange?>(null) }
    // A picked image is handed to insertUploadedImage in this screen's scope, together with the
    // block list, the focus, the page id and the message state.
    val pickImage = rememberImagePicker { image ->
        scope.launch { insertUploadedImage(blocks, busy, api, id, image, focused, message) }
    }

    // On success every field state is overwritten from the fetched page. On failure only the
    // message is set and page stays null, so the screen shows just the banner.
    LaunchedEffect(id) {
        val (result, msg) = runAction(null) { fetchCmsPage(api, id) }
        message.value = msg
        if (result != null) {
            // Cleared first so a load for a new id replaces the blocks instead of appending to
            // them.
            blocks.clear()
            blocks.addAll(htmlToEditBlocks(result.content))
            title.value = result.title
            slug.value = result.slug
            url.value = result.url
            visibility.value = result.visibility
            published.value = result.published
            showInMenu.value = result.showInMenu
            sortOrder.value = result.sortOrder.toString()
            audience.value = result.audience
            inHeader.value = result.inHeader
            inSidebar.value = result.inSidebar
            // Set last, after every field, so the form first composes with its values already
            // filled in.
            page = result
        }
    }

    // A new block goes after the focused one, else at the end, and takes the focus.
    fun addBlock(kind: EditKind) {
        // Example: with blocks [a, b, c] and b focused, the new block goes in at index 2. If the
        // focused block is no longer in the list, indexOf gives -1 and the block goes first; with
        // no focus it is appended.
        val b = EditBlock(nextBlockId++, kind)
        val at = focused.value?.let { blocks.indexOf(it) + 1 } ?: blocks.size
        blocks.add(at.coerceIn(0, blocks.size), b)
        // Only the focused state changes here, so FormatBar and the next addBlock act on the new
        // block.
        focused.value = b
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val p = page
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(tr("‹ Zpět")) }
            if (p != null) {
                // Reads url.value, which a save updates, so the header follows a changed address.
                Text(
                    absoluteUrl(url.value) + if (p.isHome) tr(" · hlavní stránka webu") else "",
                    color = Slate500,
                    fontSize = 13.sp,
                )
            }
        }
        // Before the page arrives, a failed load shows the banner and a pending one shows the
        // spinner.
        if (p == null) {
            MessageBanner(message.value)
            if (message.value == null) CircularProgressIndicator()
            return@Column
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(selected = !preview, onClick = { preview = false }, label = { Text(tr("Upravovat")) })
            FilterChip(selected = preview, onClick = { preview = true }, label = { Text(tr("Náhled")) })
        }
        if (preview) {
            Text(title.value, color = Slate900, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // The preview renders the HTML built from the current blocks, so blank text blocks and
            // empty lists are already left out here.
            HtmlView(blocks.editBlocksToHtml(), api)
        } else {
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Název stránky")) },
                singleLine = true,
            )
            Text(
                tr("Označ text a použij tlačítka, nebo piš přímo: **tučně**, *kurzíva*, __podtržení__, ~~přeškrtnutí~~, [text](https://odkaz)."),
                color = Slate500,
                fontSize = 13.sp,
            )
            // Records the focused block's selection, or an empty range at 0 with no focus. A
            // non-null linkAt is what opens the dialog.
            FormatBar(focused) { linkAt = focused.value?.text?.selection ?: TextRange.Zero }
            // Each editor gets the shared list and focus state, so a block can remove itself.
            blocks.forEach { b -> BlockEditor(b, blocks, focused, api) }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Text(tr("Přidat:"), color = Slate500)
                // Image is left out of these generic buttons because it needs a picked file, which
                // the button after them handles.
                EditKind.entries.filter { it != EditKind.Image }.forEach { k ->
                    OutlinedButton(onClick = { addBlock(k) }) { Text(k.label) }
                }
                // Disabled while busy so an upload does not overlap a save or another upload.
                OutlinedButton(onClick = pickImage, enabled = !busy.value) { Text(tr("+ Obrázek")) }
            }
        }
        SectionCard(tr("Nastavení stránky")) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The two chips work as a radio pair on published.
                FilterChip(selected = published.value, onClick = { published.value = true }, label = { Text(tr("Zveřejněno")) })
                FilterChip(selected = !published.value, onClick = { published.value = false }, label = { Text(tr("Koncept")) })
            }
            Text(tr("Kdo stránku uvidí"), color = Slate900, fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The visibility choices come from the page data; the local label table is used
                // for a code it knows, otherwise the server's label.
                p.visibilities.forEach { v ->
                    FilterChip(
                        selected = visibility.value == v.value,
                        onClick = { visibility.value = v.value },
                        label = { Text(VISIBILITY_LABELS[v.value] ?: v.label) },
                    )
                }
            }
            Text(tr("Komu se zobrazí"), color = Slate900, fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip adds or removes its code in the audience list, so the list's order
                // follows the clicks rather than AUDIENCES.
                AUDIENCES.forEach { a ->
                    FilterChip(
                        selected = a in audience.value,
                        onClick = { audience.value = if (a in audience.value) audience.value - a else audience.value + a },
                        label = { Text(audienceLabel(a)) },
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = inHeader.value, onCheckedChange = { inHeader.value = it })
                Text(tr("Horní menu webu"))
            }
            Text(tr("Pravá lišta v aplikaci"), color = Slate900, fontWeight = FontWeight.SemiBold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = inSidebar.value, onCheckedChange = { inSidebar.value = it })
                Text(tr("Zobrazit v pravé liště"))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = sortOrder.value,
                    onValueChange = { sortOrder.value = it.filter { c -> c.isDigit() || c == '-' }.take(6) },
                    modifier = Modifier.width(160.dp),
                    label = { Text(tr("Pořadí v menu")) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = slug.value,
                    onValueChange = { slug.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text(tr("Adresa stránky")) },
                    singleLine = true,
                )
            }
            Text(
                tr("🛡️ Na veřejné stránky nedávej fotky dětí, jména žáků ani kontakty na ně bez souhlasu rodičů. Z nahraných fotek automaticky mažeme údaje o poloze."),
                color = Slate500,
                fontSize = 13.sp,
            )
        }
        // Beside the buttons, where the result of saving, deleting or an upload is seen.
        MessageBanner(message.value)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = {
                    scope.launch {
                        busy.value = true
                        // The save receives the field states themselves, blocks included, rather
                        // than copies of their values.
                        val (saved, msg) = runAction(tr("Uloženo.")) {
                            saveCmsPage(api, id, blocks, title, slug, visibility, published, showInMenu, sortOrder, audience, inHeader, inSidebar)
                        }
                        busy.value = false
                        message.value = msg
                        // Only slug and url are copied back from the result; every other field
                        // keeps what was typed.
                        if (saved != null) {
                            slug.value = saved.slug
                            url.value = saved.url
                        }
                    }
                },
                enabled = !busy.value,
            ) {
                Text(tr("Uložit"))
            }
            // Calls onSaved with the loaded page's id; in PageScreen that leaves the editor and
            // reloads the view.
            OutlinedButton(onClick = { onSaved(p.id) }) { Text(tr("Zobrazit stránku")) }
            // runDeleteCmsPage receives onBack, the page id and the message state.
            TextButton(onClick = { scope.launch { runDeleteCmsPage(onBack, api, id, message) } }) {
                Text(tr("Smazat stránku"), color = Rose600)
            }
        }
    }

    // The dialog exists only while linkAt holds a range. The remembered address starts empty each
    // time, because closing the dialog removes this block from composition.
    linkAt?.let { selection ->
        var address by remember { mutableStateOf("") }
        // Confirming trims the address, inserts the link at the saved range and closes the dialog;
        // confirm stays disabled while the address is blank.
        AlertDialog(
            onDismissRequest = { linkAt = null },
            title = { Text(tr("Odkaz")) },
            text = {
                OutlinedTextField(
                    value = address,
                    onValueChange = { address = it },
                    label = { Text(tr("Adresa (např. https://www.skola.cz)")) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(onClick = { insertLink(focused, address.trim(), selection); linkAt = null }, enabled = address.isNotBlank()) {
                    Text(tr("Vložit"))
                }
            },
            dismissButton = { TextButton(onClick = { linkAt = null }) { Text(tr("Zrušit")) } },
        )
    }
}

/**
 * Four style buttons wrap the focused block's selection in inline markers, and a fifth calls
 * onLink so the caller can open the link dialog.
 */
@Composable
private fun FormatBar(focused: MutableState<EditBlock?>, onLink: () -> Unit) {
    // The list order is the button order, and each label is drawn in the style it applies.
    val buttons = listOf(
        Fmt("B", weight = FontWeight.Bold) { wrapSelection(focused, "**") },
        Fmt("I", style = FontStyle.Italic) { wrapSelection(focused, "*") },
        Fmt("U", deco = TextDecoration.Underline) { wrapSelection(focused, "__") },
        Fmt("S", deco = TextDecoration.LineThrough) { wrapSelection(focused, "~~") },
    )
    // The buttons take no focus, so the text field keeps its selection when one is clicked.
    val noFocus = Modifier.focusProperties { canFocus = false }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        buttons.forEach { f ->
            OutlinedButton(onClick = f.action, modifier = noFocus) {
                Text(f.label, fontWeight = f.weight, fontStyle = f.style, textDecoration = f.deco)
            }
        }
        OutlinedButton(onClick = onLink, modifier = noFocus) { Text(tr("🔗 Odkaz")) }
    }
}

/**
 * The kinds a text block can switch between in its kind menu; image and divider blocks keep their
 * kind.
 */
private val TEXT_KINDS = listOf(
    EditKind.Paragraph, EditKind.Heading2, EditKind.Heading3, EditKind.Bullets, EditKind.Numbered, EditKind.Quote,
)

/**
 * The alignment codes stored in a block's align, with their toolbar icons.
 */
private val ALIGNS: List<Pair<String, ImageVector>> = listOf(
    "left" to Icons.AutoMirrored.Filled.FormatAlignLeft,
    "center" to Icons.Filled.FormatAlignCenter,
    "right" to Icons.AutoMirrored.Filled.FormatAlignRight,
)

/**
 * Draws one block's card: a kind menu and alignment buttons for text blocks, a remove button, then
 * an image preview with its description field, a divider line or a text field, depending on the
 * kind.
 */
@Composable
private fun BlockEditor(b: EditBlock, blocks: MutableList<EditBlock>, focused: MutableState<EditBlock?>, api: ApiClient) {
    var kindMenu by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().background(tc(0xFFF8FAFC), RoundedCornerShape(8.dp)).padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (b.kind in TEXT_KINDS) {
                Column {
                    TextButton(onClick = { kindMenu = true }) { Text(b.kind.label + " ▾") }
                    DropdownMenu(expanded = kindMenu, onDismissRequest = { kindMenu = false }) {
                        // Switching the kind keeps the text, so a paragraph turned into a list has
                        // its lines split into items when converted to HTML.
                        TEXT_KINDS.forEach { k ->
                            DropdownMenuItem(text = { Text(k.label) }, onClick = { b.kind = k; kindMenu = false })
                        }
                    }
                }
                // Lists get no alignment buttons, and editBlocksToHtml passes no alignment for
                // them.
                if (b.kind != EditKind.Bullets && b.kind != EditKind.Numbered) {
                    ALIGNS.forEach { (a, icon) ->
                        IconButton(onClick = { b.align = a }) {
                            Icon(icon, a, tint = if (b.align == a) Indigo600 else Slate500)
                        }
                    }
                }
            } else {
                Text(b.kind.label, Modifier.padding(horizontal = 12.dp), color = Slate500)
            }
            Spacer(Modifier.weight(1f))
            // Removing the focused block also clears the focus, so the toolbar and addBlock never
            // act on a block that is gone.
            IconButton(onClick = { blocks.remove(b); if (focused.value == b) focused.value = null }) {
                Icon(Icons.Filled.Close, null, tint = Slate500)
            }
        }
        when (b.kind) {
            EditKind.Image -> {
                CmsImageView(b.src, b.alt, api)
                OutlinedTextField(
                    value = b.alt,
                    onValueChange = { b.alt = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr("Popis obrázku")) },
                    singleLine = true,
                )
            }
            EditKind.Divider -> HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Slate200)
            else -> {
                // List blocks get three visible lines and a placeholder that asks for one item per
                // line.
                val list = b.kind == EditKind.Bullets || b.kind == EditKind.Numbered
                // Gaining focus marks this block as focused, and losing focus does not clear it,
                // so the toolbar still acts on the block after a click elsewhere.
                OutlinedTextField(
                    value = b.text,
                    onValueChange = { b.text = it },
                    modifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) focused.value = b },
                    placeholder = { Text(if (list) tr("Každá položka na nový řádek") else tr("Začni psát…")) },
                    textStyle = when (b.kind) {
                        // Headings and quotes are styled in the field to match their kind;
                        // everything else uses the body size.
                        EditKind.Heading2 -> TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        EditKind.Heading3 -> TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        EditKind.Quote -> TextStyle(fontStyle = FontStyle.Italic)
                        else -> TextStyle(fontSize = 16.sp)
                    },
                    minLines = if (list) 3 else 1,
                )
            }
        }
    }
}
