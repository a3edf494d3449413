/*
 * Renders round user avatars for the UI. UserAvatar shows a photo when the DTO has a photo URL,
 * otherwise a preset emoji on its tint, otherwise up to two initials. Photos go through
 * PrivatePhoto, which reads PhotoCache first and fetches and decodes bytes through the API client
 * only on a miss, storing successful results back in the cache. The same fallback composable is
 * shown while a photo loads and when its download or decode fails.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.AvatarDto
import com.p2p.detska_sit.i18n.tr
import org.jetbrains.compose.resources.decodeToImageBitmap

/** Avatar presets: emoji on a tinted circle, keyed by preset id; labels are localized. */
val AVATAR_PRESETS: LinkedHashMap<String, AvatarPreset> = linkedMapOf(
    "fox"     to AvatarPreset("🦊", Color(0xFFFED7AA), tr("Liška")),
    "cat"     to AvatarPreset("🐱", Color(0xFFFDE68A), tr("Kočka")),
    "owl"     to AvatarPreset("🦉", Color(0xFFDDD6FE), tr("Sova")),
    "bear"    to AvatarPreset("🐻", Color(0xFFE7D5C0), tr("Medvěd")),
    "rabbit"  to AvatarPreset("🐰", Color(0xFFFBCFE8), tr("Králík")),
    "panda"   to AvatarPreset("🐼", Color(0xFFE5E7EB), tr("Panda")),
    "frog"    to AvatarPreset("🐸", Color(0xFFBBF7D0), tr("Žába")),
    "lion"    to AvatarPreset("🦁", Color(0xFFFEF08A), tr("Lev")),
    "penguin" to AvatarPreset("🐧", Color(0xFFBFDBFE), tr("Tučňák")),
    "turtle"  to AvatarPreset("🐢", Color(0xFFA7F3D0), tr("Želva")),
    "unicorn" to AvatarPreset("🦄", Color(0xFFF5D0FE), tr("Jednorožec")),
    "dog"     to AvatarPreset("🐶", Color(0xFFFECACA), tr("Pes")),
)

/**
 * Loads a private photo through the API, rendered cropped to a circle.
 * Cache hit renders synchronously (no flash on re-entry).
 */
@Composable
fun PrivatePhoto(url: String, api: ApiClient, size: Dp, contentDescription: String, fallback: @Composable () -> Unit) {
    // State is keyed on url, so a new url re-reads the cache. A hit yields a bitmap on the first
    // composition, so no fallback frame is drawn.
    var img by remember(url) {
        mutableStateOf(PhotoCache.get(url))
    }
    LaunchedEffect(url) {
        // Skips the network when the cache already supplied the image.
        if (img == null) {
            // runCatching turns any fetch or decode exception into null, so a failure shows the
            // fallback instead of crashing. Failures are not cached, so a later composition with
            // the same url tries again.
            val fetched = runCatching { api.fileBytes(url).decodeToImageBitmap() }.getOrNull()
            if (fetched != null) PhotoCache.set(url, fetched)
            img = fetched
        }
    }
    // The local copy lets the compiler smart-cast the delegated state to non-null.
    val bitmap = img
    if (bitmap != null) {
        Image(bitmap, contentDescription, Modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
    } else fallback()
}

/** Round avatar — photo if present, else preset emoji on its colour, else initials on a soft tint. */
@Composable
fun UserAvatar(avatar: AvatarDto, name: String, api: ApiClient, size: Dp = 40.dp) {
    // A missing or unknown preset id gives null, which falls through to initials.
    val preset = avatar.preset?.let { AVATAR_PRESETS[it] }
    val fallback: @Composable () -> Unit = {
        if (preset != null) {
            // The emoji is half the avatar size, for example 40.dp gives 20.sp.
            Box(
                Modifier.size(size).clip(CircleShape).background(preset.color),
                contentAlignment = Alignment.Center,
            ) { Text(preset.emoji, fontSize = (size.value * 0.5f).sp) }
        } else {
            // "jan novák" gives "JN", and "anna" gives "A". Empty parts from repeated spaces are
            // dropped by mapNotNull, and an empty name gives blank text.
            val initials = name.split(" ").mapNotNull { it.firstOrNull()?.toString() }.take(2).joinToString("").uppercase()
            Box(Modifier.size(size).clip(CircleShape).background(tc(0xFFE0E7FF)), contentAlignment = Alignment.Center) {
                Text(initials, color = Indigo600, fontSize = (size.value * 0.36f).sp, fontWeight = FontWeight.Bold)
            }
        }
    }
    val photoUrl = avatar.photoUrl
    if (photoUrl != null) {
        // The user's name doubles as the photo's content description.
        PrivatePhoto(photoUrl, api, size, name, fallback)
    } else fallback()
}
