package com.p2p.detska_sit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.ui.tc

@Composable
fun AppShell(
    profile: Profile,
    api: ApiClient,
    activeId: String?,
    onNavigate: (String) -> Unit,
    onOpenPage: (String) -> Unit,
    onLogout: () -> Unit,
    onNavigateHome: () -> Unit,
    content: @Composable () -> Unit
) {
    // Background comes before the insets padding, so white also fills behind the system bars; the
    // padding then shrinks the space that maxWidth reports.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(tc(0xFFFFFFFF))
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        // maxW is the width inside the safe-drawing area, not the full screen width.
        appShellLambda0(
            onNavigateHome = onNavigateHome,
            api = api,
            onNavigate = onNavigate,
            profile = profile,
            onLogout = onLogout,
            onOpenPage = onOpenPage,
            activeId = activeId,
            content = content,
            maxW = maxWidth
        )
    }
}

@Composable
fun NavItem(
    title: String,
    isSelected: Boolean,
    isAlert: Boolean = false,
    onClick: () -> Unit = {}
) {
    // Selection takes priority over alert for the background.
    val bg = if (isSelected) tc(0xFFF1F5F9) else if (isAlert) tc(0xFFFFF1F2) else Color.Transparent
    // Alert takes priority over selection here, so a selected alert item shows rose text on the
    // grey selected background.
    val textColor = if (isAlert) tc(0xFFE11D48)
    else if (isSelected) tc(0xFF0F172A)
    else tc(0xFF475569)

    // Clip comes before background and clickable so the fill and the ripple follow the rounded
    // corners. Padding comes after clickable so the padded area also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = textColor, fontWeight = FontWeight.Medium)
    }
}
