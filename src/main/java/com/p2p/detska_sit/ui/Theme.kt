/*
 * Turns a stored theme choice into an app theme, installs a matching Material color scheme, and
 * lets screens restyle hardcoded ARGB literals to fit that theme. resolveTheme maps the saved
 * choice to an AppTheme. BezpecnaSitTheme publishes that theme through LocalAppTheme and wraps the
 * content in MaterialTheme. Inside that content, tc reads LocalAppTheme and looks up the literal
 * in the DARK or COLORFUL table. Outside BezpecnaSitTheme, tc sees the default LIGHT theme and
 * returns every literal unchanged. THEME_OPTIONS is a getter, so its labels are translated again
 * on each access, and its keys are the choices resolveTheme accepts.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.p2p.detska_sit.i18n.tr

/** Aktivní téma. Výchozí hodnota je světlé téma. */
val LocalAppTheme = staticCompositionLocalOf { AppTheme.LIGHT }

// =====================================================================
// Mapování barev.
// Klíče jsou ARGB literály originálního kódu, hodnoty cílové barvy v daném tématu.
// Hardcoded barvy se do cílového tématu namapují tabulkovou lookupou (viz tc níže).
// =====================================================================
private val DARK: Map<Long, Long> = mapOf(
    0xFFFFFFFFL to 0xFF111827L,
    0xFFF8FAFCL to 0xFF0B1120L,
    0xFFF1F5F9L to 0xFF1E293BL,
    0xFFE2E8F0L to 0xFF334155L,
    0xFFE5E7EBL to 0xFF334155L,
    0xFFCBD5E1L to 0xFF475569L,
    0xFF94A3B8L to 0xFF64748BL,
    0xFF64748BL to 0xFF94A3B8L,
    0xFF475569L to 0xFFCBD5E1L,
    0xFF334155L to 0xFFE2E8F0L,
    0xFF1E293BL to 0xFFF1F5F9L,
    0xFF0F172AL to 0xFFF8FAFCL,
    0xFF4F46E5L to 0xFFA5B4FCL,
    0xFFE11D48L to 0xFFFB7185L,
    0xFF6D28D9L to 0xFFC4B5FDL,
    0xFFEEF2FFL to 0xFF1E1B4BL,
    0xFFE0E7FFL to 0xFF312E81L,
    0xFFC7D2FEL to 0xFF3730A3L,
    0xFF312E81L to 0xFFE0E7FFL,
    0xFF4338CAL to 0xFFA5B4FCL,
    0xFF3730A3L to 0xFFC7D2FEL,
    0xFFDDD6FEL to 0xFF4C1D95L,
    0xFFF5D0FEL to 0xFF701A75L,
    0xFFBFDBFEL to 0xFF1E3A8AL,
    0xFFFFF1F2L to 0xFF2A0A12L,
    0xFFFFF7F8L to 0xFF2A0A12L,
    0xFFFECACAL to 0xFF7F1D1DL,
    0xFFFBCFE8L to 0xFF831843L,
    0xFF9F1239L to 0xFFFECDD3L,
    0xFFFFFBEBL to 0xFF2B1A03L,
    0xFFFEF3C7L to 0xFF451A03L,
    0xFFFDE68AL to 0xFF78350FL,
    0xFFFEF08AL to 0xFF713F12L,
    0xFF92400EL to 0xFFFDE68AL,
    0xFF78350FL to 0xFFFEF3C7L,
    0xFFB45309L to 0xFFFCD34DL,
    0xFFFFEDD5L to 0xFF431407L,
    0xFFFED7AAL to 0xFF7C2D12L,
    0xFFC2410CL to 0xFFFDBA74L,
    0xFFE7D5C0L to 0xFF57442FL,
    0xFFECFDF5L to 0xFF022C22L,
    0xFFA7F3D0L to 0xFF065F46L,
    0xFFBBF7D0L to 0xFF14532DL,
    0xFF047857L to 0xFF6EE7B7L,
    0xFF065F46L to 0xFFA7F3D0L
)

/**
 * Only nine literals are remapped here, so in the colorful theme every other hardcoded color keeps
 * its light value. For example, 0xFFE2E8F0 passes through as is.
 */
private val COLORFUL: Map<Long, Long> = mapOf(
    0xFF4F46E5L to 0xFFC026D3L,
    0xFF818CF8L to 0xFFE879F9L,
    0xFFEEF2FFL to 0xFFFDF4FFL,
    0xFFE0E7FFL to 0xFFFAE8FFL,
    0xFFC7D2FEL to 0xFFF5D0FEL,
    0xFF312E81L to 0xFF701A75L,
    0xFF4338CAL to 0xFFA21CAFL,
    0xFF3730A3L to 0xFF86198FL,
    0xFFF8FAFCL to 0xFFFFF7EDL
)

// =====================================================================
// Mapovací barva — použijte místo `Color(0xAARRGGBB)` v obrazovkách
// =====================================================================

@Composable
fun tc(argb: Long): Color = when (LocalAppTheme.current) {
    // Lookup needs an exact match, alpha included, so a literal written with a different alpha
    // misses the table and is returned unchanged. Example: tc(0xFFFFFFFFL) gives 0xFF111827, while
    // an unlisted value comes back as itself.
    AppTheme.DARK -> Color(DARK[argb] ?: argb)
    // Example: tc(0xFF4F46E5L) gives 0xFFC026D3, which is the primary set for the COLORFUL scheme
    // below. A literal that matches the light primary therefore follows the scheme's primary.
    AppTheme.COLORFUL -> Color(COLORFUL[argb] ?: argb)
    // No lookup is done here, and this is also the branch taken when no provider has set
    // LocalAppTheme.
    AppTheme.LIGHT -> Color(argb)
}

/**
 * Převod uložené volby (v prefs) na skutečné téma.
 * "system"/neznámá = podle systému (světlé nebo tmavé); "light"/"dark"/"colorful" natvrdo.
 */
@Composable
fun resolveTheme(choice: String?): AppTheme = when (choice) {
    "colorful" -> AppTheme.COLORFUL
    "dark" -> AppTheme.DARK
    "light" -> AppTheme.LIGHT
    else -> if (isSystemInDarkTheme()) AppTheme.DARK else AppTheme.LIGHT
}

/** Aplikuje materiál slotově přeskinovaný na vybrané téma. */
@Composable
fun BezpecnaSitTheme(theme: AppTheme, content: @Composable () -> Unit) {
    // Slots left out of each builder call keep that builder's defaults.
    val scheme = when (theme) {
        // onBackground is not set here, so the content color provided further down comes from
        // lightColorScheme's default.
        AppTheme.LIGHT -> lightColorScheme(
            primary = Color(0xFF4F46E5),
            onPrimary = Color.White,
            secondary = Color(0xFF64748B),
            background = Color.White,
            surface = Color(0xFFF8FAFC)
        )
        // onBackground is set explicitly, so unstyled Text is drawn in 0xFFF1F5F9 on the
        // 0xFF0B1120 background.
        AppTheme.DARK -> darkColorScheme(
            primary = Color(0xFF818CF8),
            onPrimary = Color(0xFF0B1120),
            secondary = Color(0xFF94A3B8),
            background = Color(0xFF0B1120),
            onBackground = Color(0xFFF1F5F9),
            surface = Color(0xFF0B1120),
            onSurface = Color(0xFFF1F5F9),
            surfaceVariant = Color(0xFF1E293B),
            onSurfaceVariant = Color(0xFFCBD5E1),
            outline = Color(0xFF475569)
        )
        // Built on lightColorScheme, so onBackground and every other unset slot use light
        // defaults.
        AppTheme.COLORFUL -> lightColorScheme(
            primary = Color(0xFFC026D3),
            onPrimary = Color.White,
            secondary = Color(0xFF0EA5E9),
            secondaryContainer = Color(0xFFFAE8FF),
            background = Color(0xFFFFF7ED),
            surface = Color(0xFFFFF7ED)
        )
    }
    // LocalContentColor = onBackground daného tématu — Text bez explicitní barvy pak
    // kontrastuje s pozadím.
    CompositionLocalProvider(LocalAppTheme provides theme) {
        // Nested inside the LocalAppTheme provider, so tc and MaterialTheme.colorScheme resolve
        // against the same theme.
        MaterialTheme(colorScheme = scheme) {
            CompositionLocalProvider(LocalContentColor provides scheme.onBackground) {
                // content runs under all three providers, so tc, the Material scheme and the
                // default text color all reflect one theme.
                content()
            }
        }
    }
}

/** Volby tématu: klíč volby ↔ přeložený popisek. */
val THEME_OPTIONS: List<Pair<String, String>> get() = listOf(
    "system" to tr("Podle systému"),
    "light" to tr("Světlý"),
    "dark" to tr("Tmavý"),
    "colorful" to tr("Barevný")
)
