/*
 * Turns article HTML into a flat list of ContentBlock values made of InlineRun fragments, draws
 * those blocks with Compose, and writes runs and blocks back out as HTML or as an inline
 * star/underscore/tilde markup. parseHtml makes one regex pass over tags and text, keeping nesting
 * counters for inline styles and a stack of link targets, and flushes the collected runs into a
 * block whenever a block-level tag starts or ends. HtmlView parses once per html string and
 * renders each block, with images loading their bytes through ApiClient. runsToMarkup and
 * markupToRuns are a pair: the escapes and "%29" written by one are undone by the other, and
 * blocksToHtml writes only tags that parseHtml reads back.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiConfig
import org.jetbrains.compose.resources.decodeToImageBitmap

// Разбор семантического HTML в блоки, их рендер и обратная сериализация.

private val ENTITIES = mapOf(
    "&amp;" to "&", "&lt;" to "<", "&gt;" to ">", "&quot;" to "\"",
    "&#39;" to "'", "&#x27;" to "'", "&nbsp;" to "\u00A0", "&apos;" to "'"
)

/**
 * Named entities missing from ENTITIES, such as "&copy;", are returned unchanged because the
 * lookup falls back to the matched text.
 */
private fun decodeEntities(s: String): String {
    // Named and numeric entities are decoded in one pass, so "&#65;" becomes "A" and "&amp;lt;"
    // becomes "&lt;". A number that does not fit an Int is left as written.
    return s.replace(Regex("&#(\\d+);|&[#a-zA-Z0-9]+;")) { m ->
        val n = m.groupValues[1]
        // An empty first group means the named or hex alternative matched, so only the table
        // applies: "&#x27;" becomes "'" while "&#x41;" stays as written.
        if (n.isEmpty()) ENTITIES[m.value] ?: m.value
        else n.toIntOrNull()?.let { if (Character.isValidCodePoint(it)) String(Character.toChars(it)) else it.toChar().toString() } ?: m.value
    }
}

/**
 * Only double-quoted values match. The value is entity-decoded, so href="a&amp;b" yields "a&b".
 */
private fun attr(attrs: String, name: String): String? =
    Regex("""$name\s*=\s*"([^"]*)"""").find(attrs)?.groupValues?.get(1)?.let { decodeEntities(it) }

/**
 * Searches the whole attribute text, not just a style attribute, and returns the first keyword
 * found, so style="text-align: center" gives "center" and no match gives null.
 */
private fun alignOf(attrs: String): String? =
    Regex("""text-align:\s*(left|right|center|justify)""").find(attrs)?.groupValues?.get(1)

/** Разбор семантического HTML в блоки. Рваный/неизвестный HTML не роняет
 *  рендер и не теряет текст — неизвестные тэги сложатся в обычный абзац. */
fun parseHtml(html: String): List<ContentBlock> {
    // runs collects the inline fragments of the block or list item now open, and blocks receives
    // each finished block.
    val blocks = mutableListOf<ContentBlock>()
    var runs = mutableListOf<InlineRun>()
    // kind and align describe the block being collected, and flush resets them to a plain
    // paragraph with no alignment.
    var kind = TextKind.Paragraph
    var align: String? = null
    var inQuote = false
    var listOrdered: Boolean? = null // null — не в списке
    var listItems = mutableListOf<List<InlineRun>>()
    var inItem = false
    // Counters rather than flags, so "<b><strong>x</strong>y</b>" keeps "y" bold after the inner
    // tag closes.
    var bold = 0
    var italic = 0
    var underline = 0
    var strike = 0
    var code = 0
    val links = ArrayDeque<String?>() // стек href для вложенных <a>

    // Each run records the style counters and the innermost link at the moment its text arrives.
    fun addText(t: String) {
        if (t.isEmpty()) return
        runs += InlineRun(t, bold > 0, italic > 0, underline > 0, strike > 0, code > 0, links.lastOrNull())
    }

    /** Первая/последняя строки абзаца не должны тащить отступы разметки. */
    fun trimmed(r: List<InlineRun>): List<InlineRun> {
        // Only the first and last surviving runs are trimmed, so with [" ", " a"] the first
        // empties and is dropped, while " a" keeps its leading space.
        val list = r.filter { it.text.isNotEmpty() }.toMutableList()
        if (list.isNotEmpty()) list[0] = list[0].copy(text = list[0].text.trimStart())
        if (list.isNotEmpty()) list[list.lastIndex] = list.last().copy(text = list.last().text.trimEnd())
        return list.filter { it.text.isNotEmpty() }
    }

    fun flush() {
        // Inside a list item, block tags do not end the item; its runs stay open until </li>.
        if (inItem) return // содержимое </li> само завершает пункт
        val r = trimmed(runs)
        if (r.isNotEmpty()) {
            // A blockquote turns only plain paragraphs into Quote; a heading inside it stays a
            // heading.
            val k = if (inQuote && kind == TextKind.Paragraph) TextKind.Quote else kind
            blocks += ContentBlock.Text(k, r, align)
        }
        // A new list is started rather than cleared, because the old one may already be held by
        // the block just added.
        runs = mutableListOf()
        kind = TextKind.Paragraph
        align = null
    }

    // тэг | текст между тэгами
    Regex("""<(/?)([a-zA-Z0-9]+)([^>]*)>|([^<]+)""").findAll(html).forEach { m ->
        val textNode = m.groups[4]?.value
        if (textNode != null) {
            // Entities are decoded only after tags are split off, so "&lt;b&gt;" stays visible
            // text instead of opening bold.
            val raw = decodeEntities(textNode)
            if (kind == TextKind.Code) {
                addText(raw) // в <pre> пробелы/переводы строк — часть кода
            } else {
                // вне кода HTML схлопывает серии пробелов и переводов строк
                val collapsed = raw.replace(Regex("\\s+"), " ")
                // Once the block has a run, whitespace is kept as one space, so "<b>a</b>
                // <i>b</i>" yields "a", " ", "b" and the words stay apart.
                if (collapsed.isBlank() && runs.isEmpty()) return@forEach // «воздух» между блоками
                addText(collapsed)
            }
            return@forEach
        }
        val closing = m.groupValues[1] == "/"
        val tag = m.groupValues[2].lowercase()
        val attrs = m.groupValues[3]
        when (tag) {
            "p" -> if (inItem) { if (closing) addText("\n") } // абзац внутри пункта — как <br>
                   else if (closing) flush() else { flush(); align = alignOf(attrs) }
            "br" -> addText("\n")
            "h1", "h2", "h3", "h4" ->
                if (closing) flush() else {
                    // The previous text is flushed first so it keeps its own kind and alignment.
                    flush()
                    // h1 and h2 both become Heading2, and h3 and h4 both become Heading3;
                    // blocksToHtml writes back only h2 and h3.
                    kind = if (tag == "h1" || tag == "h2") TextKind.Heading2 else TextKind.Heading3
                    align = alignOf(attrs)
                }
            "blockquote" -> { flush(); inQuote = !closing }
            "pre" -> if (closing) flush() else { flush(); kind = TextKind.Code }
            "code" -> { code += if (closing) -1 else 1 }
            "strong", "b" -> { bold += if (closing) -1 else 1 }
            "em", "i" -> { italic += if (closing) -1 else 1 }
            "u" -> { underline += if (closing) -1 else 1 }
            "s", "del", "strike" -> { strike += if (closing) -1 else 1 }
            "a" -> if (closing) {
                // An unmatched </a> pops nothing and is otherwise ignored.
                links.removeLastOrNull()
            } else {
                // A null href from an <a> without a double-quoted href is still pushed, so its
                // closing tag pops the right entry.
                links += attr(attrs, "href")
            }
            "img" -> attr(attrs, "src")?.let { src ->
                flush()
                // An <img> without a double-quoted src adds nothing and flushes nothing; a missing
                // alt becomes an empty string.
                blocks += ContentBlock.Img(src, attr(attrs, "alt") ?: "")
            }
            "hr" -> { flush(); blocks += ContentBlock.Divider }
            "ul", "ol" -> if (closing) {
                // A list with no finished items adds no block; listOrdered == true treats the null
                // "not in a list" state as unordered.
                if (listItems.isNotEmpty()) blocks += ContentBlock.ListBlock(listOrdered == true, listItems)
                listItems = mutableListOf()
                listOrdered = null
            } else { flush(); listOrdered = tag == "ol" }
            "li" -> if (closing) {
                // An empty "<li></li>" still adds an item, as an empty run list.
                listItems += trimmed(runs)
                runs = mutableListOf()
                inItem = false
            } else { runs = mutableListOf(); inItem = true }
            else -> {} // неизвестный тэг: содержимое просто падает текстом
        }
        // Clamping after every tag means a stray "</b>" before "<b>x" leaves bold at 1, so "x" is
        // still bold.
        bold = maxOf(bold, 0); italic = maxOf(italic, 0); underline = maxOf(underline, 0)
        strike = maxOf(strike, 0); code = maxOf(code, 0) // перевёрстанный HTML не уводит в минус
    }
    // The last flush keeps text that follows the final tag or sits in an unclosed block.
    flush()
    return blocks
}

/** Относительный href (`/...`) дополняется базовым адресом API. */
fun absoluteUrl(href: String): String =
    if (href.startsWith("/")) ApiConfig.baseUrl.trimEnd('/') + href else href

/**
 * Inline formats map onto one SpanStyle per run, with code drawn in monospace on a translucent
 * grey background. A run that is both underlined and struck gets both lines.
 */
fun runsToAnnotated(runs: List<InlineRun>, linkColor: Color = Color(0xFF4F46E5)): AnnotatedString = buildAnnotatedString {
    for (r in runs) {
        val style = SpanStyle(
            fontWeight = if (r.bold) FontWeight.Bold else null,
            fontStyle = if (r.italic) FontStyle.Italic else null,
            fontFamily = if (r.code) FontFamily.Monospace else null,
            background = if (r.code) Color(0x33808080) else Color.Unspecified,
            textDecoration = when {
                r.underline && r.strike ->
                    TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough))
                r.underline -> TextDecoration.Underline
                r.strike -> TextDecoration.LineThrough
                else -> null
            }
        )
        // The link style adds its colour and underline to the run's own style, and a relative href
        // is resolved by absoluteUrl first.
        if (r.href != null) {
            withLink(
                LinkAnnotation.Url(
                    absoluteUrl(r.href),
                    styles = TextLinkStyles(style = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline))
                )
            ) { withStyle(style) { append(r.text) } }
        } else {
            withStyle(style) { append(r.text) }
        }
    }
}

/**
 * null, "left" and any other value fall back to Start. "right" maps to End, which follows the
 * layout direction.
 */
private fun textAlign(a: String?) = when (a) {
    "center" -> TextAlign.Center
    "right" -> TextAlign.End
    "justify" -> TextAlign.Justify
    else -> TextAlign.Start
}

/**
 * Картинка в контенте. Пока байты грузятся — серый прямоугольник высотой
 * 160dp. Ошибка загрузки → подпись (alt) вместо картинки.
 */
@Composable
fun CmsImageView(src: String, alt: String, api: ApiClient) {
    // Both states are keyed by src, so a new address clears the old picture and the old failure.
    var image by remember(src) { mutableStateOf<ImageBitmap?>(null) }
    var failed by remember(src) { mutableStateOf(false) }
    // Keyed by src, so a change of address cancels the running load and starts a new one.
    LaunchedEffect(src) {
        // A fetch error and a decode error end the same way, by setting failed.
        runCatching { api.fileBytes(src).decodeToImageBitmap() }
            .onSuccess { image = it }
            .onFailure { failed = true }
    }
    // The delegated state is copied to a local so the null check smart-casts.
    val loaded = image
    when {
        loaded != null -> Image(
            loaded, alt,
            modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp)
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Fit
        )
        // With an empty alt only the picture sign is shown.
        failed -> Text("🖼 $alt", color = slate500)
        else -> Box(
            Modifier.fillMaxWidth().height(160.dp)
                .background(tc(0xFFF1F5F9), androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
        )
    }
}

/** Рендер тела статьи. [api] нужен картинкам для загрузки байтов. */
@Composable
fun HtmlView(html: String, api: ApiClient, modifier: Modifier = Modifier) {
    // Parsing runs again only when the html string changes, not on every recomposition.
    val blocks = remember(html) { parseHtml(html) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        for (block in blocks) {
            when (block) {
                is ContentBlock.Text -> when (block.kind) {
                    // All text kinds pass indigo600 as the link colour instead of the default in
                    // runsToAnnotated.
                    TextKind.Heading2 -> Text(
                        runsToAnnotated(block.runs, indigo600), Modifier.fillMaxWidth().padding(top = 8.dp),
                        color = slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                        textAlign = textAlign(block.align)
                    )
                    TextKind.Heading3 -> Text(
                        runsToAnnotated(block.runs, indigo600), Modifier.fillMaxWidth().padding(top = 4.dp),
                        color = slate900, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                        textAlign = textAlign(block.align)
                    )
                    TextKind.Quote -> Row(
                        Modifier.fillMaxWidth().background(tc(0xFFF8FAFC), androidx.compose.foundation.shape.RoundedCornerShape(8.dp)),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The accent bar is 4dp wide and at least 24dp tall.
                        Box(Modifier.width(4.dp).heightIn(min = 24.dp).background(tc(0xFFC7D2FE)))
                        Text(
                            runsToAnnotated(block.runs, indigo600), Modifier.padding(12.dp),
                            color = tc(0xFF475569), fontStyle = FontStyle.Italic
                        )
                    }
                    // The whole block is monospace regardless of each run's code flag, and
                    // alignment is not applied.
                    TextKind.Code -> Text(
                        runsToAnnotated(block.runs, indigo600),
                        Modifier.fillMaxWidth()
                            .background(tc(0xFFF1F5F9), androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                            .padding(12.dp),
                        fontSize = 13.sp, fontFamily = FontFamily.Monospace
                    )
                    TextKind.Paragraph -> Text(
                        runsToAnnotated(block.runs, indigo600), Modifier.fillMaxWidth(),
                        color = tc(0xFF1E293B), fontSize = 16.sp, lineHeight = 26.sp,
                        textAlign = textAlign(block.align)
                    )
                }
                is ContentBlock.ListBlock -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Numbers come from the item's position, starting at 1.
                    block.items.forEachIndexed { i, item ->
                        Row(verticalAlignment = Alignment.Top) {
                            Text(
                                if (block.ordered) "${i + 1}." else "•",
                                Modifier.width(24.dp), color = slate500
                            )
                            Text(runsToAnnotated(item, indigo600), color = tc(0xFF1E293B), fontSize = 16.sp)
                        }
                    }
                }
                is ContentBlock.Img -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // CmsImageView fetches through the same api that HtmlView was given.
                    CmsImageView(block.src, block.alt, api)
                }
                ContentBlock.Divider -> HorizontalDivider(color = slate200)
            }
        }
    }
}

// ─── Сериализация в разметку ────────────────────────────────────────────

fun runsToMarkup(runs: List<InlineRun>): String {
    val sb = StringBuilder()
    // Merging first puts one marker pair around adjacent runs of the same style instead of one
    // pair per run.
    for (r in mergeRuns(runs)) {
        // Backslashes are escaped first so the escapes added next are not doubled; "a*b" becomes
        // "a\*b", which markupToRuns reads back as "a*b".
        var t = r.text
            .replace("\\", "\\\\")
            .replace("*", "\\*").replace("_", "\\_").replace("~", "\\~").replace("[", "\\[")
        // Strike is innermost and the link outermost. A bold italic "x" gives "***x***", which
        // markupToRuns reads as bold on, italic on, x, bold off, italic off.
        if (r.strike) t = "~~$t~~"
        if (r.underline) t = "__${t}__"
        if (r.italic) t = "*$t*"
        if (r.bold) t = "**$t**"
        // A ")" in the address is written as "%29" so the first ")" still ends the link.
        if (r.href != null) t = "[$t](${r.href.replace(")", "%29")})"
        sb.append(t)
    }
    return sb.toString()
}

/** Соседние фрагменты с одинаковым форматом склеиваются в один. */
private fun mergeRuns(runs: List<InlineRun>): List<InlineRun> {
    // Runs are merged only when sameStyle accepts them; the merged run keeps the first run's
    // fields and joins the texts.
    val out = mutableListOf<InlineRun>()
    for (r in runs) {
        if (out.isNotEmpty() && out.last().sameStyle(r)) {
            out[out.size - 1] = out.last().copy(text = out.last().text + r.text)
        } else {
            out += r
        }
    }
    return out
}

/** Парсинг `**жирный**` / `*курсив*` / `~~зачёркнутый~~` / `__подчёркнутый__`
 *  / `[ссылка](url)` в фрагменты с форматированием. Подчёркивание и курсив
 *  раздельными маркерами. */
fun markupToRuns(text: String): List<InlineRun> {
    val runs = mutableListOf<InlineRun>()
    var bold = false
    var italic = false
    var underline = false
    var strike = false
    val buf = StringBuilder()
    // emit passes no code or link, so plain runs from this parser carry only the four toggled
    // styles.
    fun emit() {
        if (buf.isNotEmpty()) {
            runs += InlineRun(buf.toString(), bold, italic, underline, strike)
        }
        buf.clear()
    }
    var i = 0
    while (i < text.length) {
        val c = text[i]
        // A backslash takes the next character literally; a lone trailing backslash falls through
        // to the else branch and stays as text.
        if (c == '\\' && i + 1 < text.length) {
            buf.append(text[i + 1]); i += 2; continue
        }
        when {
            // Two-character markers are tested before the single "*", so "**" toggles bold rather
            // than italic twice. An unclosed marker stays on to the end, so "**a" yields a bold
            // "a".
            text.startsWith("**", i) -> { emit(); bold = !bold; i += 2 }
            text.startsWith("__", i) -> { emit(); underline = !underline; i += 2 }
            text.startsWith("~~", i) -> { emit(); strike = !strike; i += 2 }
            c == '*' -> { emit(); italic = !italic; i += 1 }
            // A single "_" or "~" is plain text; only the doubled forms toggle.
            c == '[' -> {
                val close = text.indexOf("](", i)
                val end = if (close > i) text.indexOf(')', close + 2) else -1
                // Without a later "](" and a ")" after it, the "[" is kept as text.
                if (close <= i || end <= close) {
                    buf.append(c); i += 1; continue
                }
                emit()
                // Внутренности могут нести собственный формат (**жирная
                // ссылка**), но ссылка в приложении одна на фрагмент.
                val innerRuns = markupToRuns(text.substring(i + 1, close))
                // runsToMarkup writes a ")" of the address as "%29", so it is read back as ")".
                val href = text.substring(close + 2, end).trim().replace("%29", ")")
                // Inner runs keep their own formats, OR-ed with the formats open outside the link,
                // and all of them share one href; markers inside the brackets do not change the
                // outer flags.
                runs += innerRuns.map { it.copy(
                    bold = it.bold || bold, italic = it.italic || italic,
                    underline = it.underline || underline, strike = it.strike || strike,
                    href = href
                ) }
                // Reading resumes after the ")" that ends the address.
                i = end + 1
            }
            else -> { buf.append(c); i++ }
        }
    }
    emit()
    return runs
}

// ─── Сериализация в HTML ────────────────────────────────────────────────

private fun escapeHtml(s: String) = s
    .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

fun runsToHtml(runs: List<InlineRun>): String {
    val sb = StringBuilder()
    for (r in mergeRuns(runs)) {
        // Text is escaped before "<br>" is inserted so the tag itself is not escaped; parseHtml
        // turns "<br>" back into "\n".
        var t = escapeHtml(r.text).replace("\n", "<br>")
        // Code is innermost and the link outermost; parseHtml counts nesting, so this order does
        // not matter when reading.
        if (r.code) t = "<code>$t</code>"
        if (r.strike) t = "<s>$t</s>"
        if (r.underline) t = "<u>$t</u>"
        if (r.italic) t = "<em>$t</em>"
        if (r.bold) t = "<strong>$t</strong>"
        if (r.href != null) t = "<a href=\"${escapeHtml(r.href)}\">$t</a>"
        sb.append(t)
    }
    return sb.toString()
}

fun blocksToHtml(blocks: List<ContentBlock>): String = buildString {
    for (b in blocks) when (b) {
        is ContentBlock.Text -> {
            // null and "left" both omit the style because both render as Start. Alignment is
            // written only for headings and paragraphs.
            val style = b.align?.takeIf { it != "left" }?.let { " style=\"text-align: $it\"" } ?: ""
            val inner = runsToHtml(b.runs)
            when (b.kind) {
                TextKind.Heading2 -> append("<h2$style>$inner</h2>")
                TextKind.Heading3 -> append("<h3$style>$inner</h3>")
                // The inner <p> closes inside the blockquote, so parseHtml flushes it as a
                // paragraph and then turns it into Quote.
                TextKind.Quote -> append("<blockquote><p>$inner</p></blockquote>")
                // parseHtml reads this back as a Code block whose runs also have code set, from
                // the <code> counter.
                TextKind.Code -> append("<pre><code>$inner</code></pre>")
                TextKind.Paragraph -> append("<p$style>$inner</p>")
            }
        }
        is ContentBlock.ListBlock -> {
            val tag = if (b.ordered) "ol" else "ul"
            append("<$tag>")
            // Inside an item, parseHtml reads the closing </p> as "\n", and trimming at </li>
            // removes it, so "<li><p>x</p></li>" gives back "x".
            for (item in b.items) append("<li><p>${runsToHtml(item)}</p></li>")
            append("</$tag>")
        }
        is ContentBlock.Img ->
            append("<img src=\"${escapeHtml(b.src)}\" alt=\"${escapeHtml(b.alt)}\">")
        ContentBlock.Divider -> append("<hr>")
    }
}
