/*
 * Supplies the logo from the shared generated resources as a painter and draws it as a circular
 * image at a given size.
 */
package com.p2p.detska_sit

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import com.p2p.detska_sit.i18n.tr
import torrenex.app.shared.generated.resources.Res
import torrenex.app.shared.generated.resources.logo
import org.jetbrains.compose.resources.painterResource

@Composable
fun appLogoPainter(): Painter = painterResource(Res.drawable.logo)

@Composable
fun AppLogo(size: Dp, modifier: Modifier = Modifier) {
    // The size is set before the clip, so the circle is cut from a square of that size, and Crop
    // scales the logo to cover that square, cutting off whatever overflows.
    Image(
        painter = appLogoPainter(),
        contentDescription = tr("Logo Bezpe\u010dn\u00e1 s\u00ed\u0165"),
        modifier = modifier.size(size).clip(CircleShape),
        contentScale = ContentScale.Crop
    )
}
