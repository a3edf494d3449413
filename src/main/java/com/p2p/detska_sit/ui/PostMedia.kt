/*
 * Renders a post's media in Compose: attached photos, link-preview cards, images and documents
 * picked but not yet uploaded, PDF file chips, and a hand-drawn send glyph. Remote images go
 * through rememberPrivateImage, which checks PhotoCache first and fetches bytes through the API
 * client only on a miss, so PostImageView and LinkPreviewCard share decoded bitmaps by URL. Picked
 * items decode their local bytes directly. PostDocumentView and PickedDocumentRow both build on
 * the private DocumentRow, which formats the size with fileSize and leaves a trailing slot for the
 * action.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.LinkPreview
import com.p2p.detska_sit.api.PostDocument
import com.p2p.detska_sit.api.PostImage
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.PickedImage
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.decodeToImageBitmap
import kotlin.math.max

/**
 * Loads a private image through the API and caches the decoded bitmap in [PhotoCache].
 * Returns null until the image is available or if loading fails.
 */
@Composable
private fun rememberPrivateImage(url: String, api: ApiClient): ImageBitmap? {
    // Keying remember on url resets the state to a fresh cache lookup when the URL changes, so a
    // reused composable does not keep showing the previous image.
    var image by remember(url) { mutableStateOf(PhotoCache.get(url)) }
    LaunchedEffect(url) {
        // The network fetch is skipped when the cache already supplied the bitmap; the effect
        // restarts only when url changes.
        if (image == null) {
            // runCatching turns a failed download or undecodable bytes into null, and only
            // successful decodes are stored, so a failure leaves the result null and is not
            // cached.
            image = runCatching { api.fileBytes(url).decodeToImageBitmap() }.getOrNull()?.also {
                PhotoCache.set(url, it)
            }
        }
    }
    return image
}

/** An image attached to a post; `held` marks one a moderator is reviewing. */
@Composable
fun PostImageView(image: PostImage, api: ApiClient) {
    // Null both while loading and after a failed load; the else branch below shows the spinner
    // placeholder in either case.
    val bitmap = rememberPrivateImage(image.url, api)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = tr("Obrázek v příspěvku"),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Fit,
            )
        } else {
            // Placeholder while the photo loads.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .background(tc(0xFFF1F5F9), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp) }
        }
        // The moderation notice is shown whether or not the bitmap has loaded.
        if (image.held) {
            Text(
                "⏳ " + tr("Obrázek čeká na kontrolu moderátorem – ostatní ho zatím nevidí."),
                color = tc(0xFFB45309),
                fontSize = 12.sp,
            )
        }
    }
}

/** A link preview card (title, snippet, optional image); tapping opens the link. */
@Composable
fun LinkPreviewCard(preview: LinkPreview, api: ApiClient?) {
    val uriHandler = LocalUriHandler.current
    // Without an API client or an imageUrl nothing is fetched and the card shows text only.
    val bitmap = if (api != null && preview.imageUrl != null) rememberPrivateImage(preview.imageUrl, api) else null
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, slate200, RoundedCornerShape(12.dp))
            .background(tc(0xFFF8FAFC))
            .clickable { runCatching { uriHandler.openUri(preview.url) } },
    ) {
        bitmap?.let {
            Image(it, null, Modifier.fillMaxWidth().height(160.dp), contentScale = ContentScale.Crop)
        }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Falls back to the full URL when site is null, clipped to one line.
            Text("↗ ${preview.site ?: preview.url}", color = slate500, fontSize = 12.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            preview.title?.let {
                Text(it, color = slate900, fontWeight = FontWeight.SemiBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            preview.description?.let {
                Text(it, color = tc(0xFF475569), fontSize = 14.sp,
                    maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Preview of an image picked for upload, with a remove tap-target. */
@Composable
fun PickedImageThumb(image: PickedImage, onRemove: () -> Unit) {
    // Decoding is remembered per PickedImage so it runs once rather than on every recomposition;
    // undecodable bytes yield null, and then only the remove button is drawn.
    val bitmap = remember(image) { runCatching { image.bytes.decodeToImageBitmap() }.getOrNull() }
    Box {
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = tr("Náhled obrázku"),
                modifier = Modifier.size(120.dp).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        // Declared after the image so it is drawn on top of it, pinned to the top-right corner of
        // the Box.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(28.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.9f))
                .clickable(onClick = onRemove)
                .semantics { contentDescription = "×" },
            contentAlignment = Alignment.Center,
        ) { Text("✕", color = Color(0xFF0F172A), fontSize = 14.sp) }
    }
}

/** A paper-plane send glyph drawn on a canvas. */
@Composable
fun SendIcon(color: Color, size: Dp = 22.dp) {
    Canvas(Modifier.size(size)) {
        // Every point is a fraction of the canvas size, so the glyph scales with the size
        // parameter.
        val w = this.size.width
        val h = this.size.height
        val path = Path().apply {
            // The outline runs from the upper tail corner (8%, 12%) to the nose (95%, 50%) and the
            // lower tail corner (8%, 88%), then cuts inward via (20%, 55%), (58%, 50%) and (20%,
            // 45%); close() returns to the start, leaving a notch in the middle of the plane.
            moveTo(w * 0.08f, h * 0.12f)
            lineTo(w * 0.95f, h * 0.50f)
            lineTo(w * 0.08f, h * 0.88f)
            lineTo(w * 0.20f, h * 0.55f)
            lineTo(w * 0.58f, h * 0.50f)
            lineTo(w * 0.20f, h * 0.45f)
            close()
        }
        drawPath(path, color)
    }
}

/** A compact "PDF · size" file chip for a non-image attachment; tapping opens it. */
@Composable
fun PostDocumentView(doc: PostDocument, api: ApiClient) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The busy check ignores taps while an open is already running; openPostDocument receives the
    // busy and error state holders that the row reads to switch between spinner, link text and
    // message.
    val open = {
        if (!busy.value) scope.launch { openPostDocument(doc, busy, error, api) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        DocumentRow(doc.name, doc.size, modifier = Modifier.clickable(onClick = open)) {
            if (busy.value) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text(tr("otevřít"), color = indigo600, fontSize = 14.sp)
            }
        }
        error.value?.let { Text(it, color = tc(0xFFB45309), fontSize = 12.sp) }
    }
}

/** A picked (not yet uploaded) document preview with a remove button. */
@Composable
fun PickedDocumentRow(doc: PickedImage, onRemove: () -> Unit) {
    // Uses a default name when the picked file has none; the size comes from the in-memory byte
    // count.
    DocumentRow(doc.fileName ?: "dokument.pdf", doc.bytes.size.toLong()) {
        Box(
            Modifier.size(32.dp).clip(CircleShape).clickable(onClick = onRemove)
                .semantics { contentDescription = tr("Odebrat dokument") },
            contentAlignment = Alignment.Center,
        ) { Text("✕", color = slate500, fontSize = 16.sp) }
    }
}

/**
 * Integer division truncates rather than rounds. For example, 1,572,864 bytes becomes 15,728,640
 * after ×10, 15 after the two /1024 steps, and 1.5 after /10.0, giving "1.5 MB". Below 1 MB the
 * value is truncated to whole kB and clamped to at least 1, so 500 bytes and 0 bytes both show "1
 * kB".
 */
internal fun fileSize(bytes: Long): String =
    if (bytes >= 1024 * 1024) "${(bytes * 10 / 1024 / 1024) / 10.0} MB" else "${max(1L, bytes / 1024)} kB"

/**
 * Always labels the file as PDF, whatever the name says. The caller's modifier is applied first,
 * so a clickable passed in covers the whole row, including its padding.
 */
@Composable
private fun DocumentRow(name: String, size: Long, modifier: Modifier = Modifier, trailing: @Composable () -> Unit) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, slate200, RoundedCornerShape(12.dp))
            .background(tc(0xFFF8FAFC))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp, 48.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFFFFE4E6)),
            contentAlignment = Alignment.Center,
        ) { Text("PDF", color = Color(0xFFBE123C), fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        // weight(1f) gives the name column all the width left over, which keeps the trailing slot
        // at the end; long names wrap to two lines and then ellipsize.
        Column(Modifier.weight(1f)) {
            Text(name, color = slate900, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text("PDF · ${fileSize(size)}", color = slate500, fontSize = 12.sp)
        }
        trailing()
    }
}
