/*
 * Shared Compose styling pieces and an action wrapper for screens. Each colour getter passes a
 * fixed value through tc, and the lower-case aliases return the same colours; MessageBanner and
 * SectionCard draw with them. runAction runs a suspending action and turns its outcome into a
 * result plus an optional UiMessage for a banner, while friendlyError gives the same fallback text
 * for errors caught elsewhere.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CancellationException

val Slate900: Color @Composable get() = tc(0xFF0F172A)
val Slate500: Color @Composable get() = tc(0xFF64748B)
val Slate200: Color @Composable get() = tc(0xFFE2E8F0)
val Indigo600: Color @Composable get() = tc(0xFF4F46E5)
val Rose600: Color @Composable get() = tc(0xFFE11D48)
val Slate700: Color @Composable get() = tc(0xFF334155)

// The lower-case names other files use are the same colours.
@get:JvmName("slate900Lower")
val slate900: Color @Composable get() = Slate900
/**
 * Without JvmName each alias's getter would compile to the same JVM name as its upper-case twin
 * and clash.
 */
@get:JvmName("slate500Lower")
val slate500: Color @Composable get() = Slate500
@get:JvmName("slate200Lower")
val slate200: Color @Composable get() = Slate200
@get:JvmName("indigo600Lower")
val indigo600: Color @Composable get() = Indigo600
@get:JvmName("rose600Lower")
val rose600: Color @Composable get() = Rose600


@Composable
fun MessageBanner(message: UiMessage?) {
    // A null message draws nothing, so callers can pass their message state straight in.
    if (message == null) return
    Text(
        text = message.text,
        color = if (message.isError) Rose600 else tc(0xFF047857),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .fillMaxWidth()
            .background(if (message.isError) tc(0xFFFFF1F2) else tc(0xFFECFDF5), RoundedCornerShape(8.dp))
            .padding(12.dp),
    )
}

@Composable
fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(tc(0xFFFFFFFF), RoundedCornerShape(12.dp))
            .border(1.dp, Slate200, RoundedCornerShape(12.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = title,
            color = Slate900,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // Content runs inside the Column, so its children share the 12 dp spacing after the title.
        content()
    }
}

suspend fun <T> runAction(
    successText: String?,
    action: suspend () -> T,
): Pair<T?, UiMessage?> {
    return try {
        val result = action()
        // With a null successText a success yields (result, null), so no banner appears.
        result to successText?.let { UiMessage(it) }
    } catch (e: CancellationException) {
        // A cancelled caller (a screen whose load restarts) is not a failed action.
        throw e
    } catch (e: Exception) {
        // Failure yields a null result, so when T is itself nullable only the message's isError
        // tells failure apart.
        null to UiMessage(e.message ?: tr("Něco se nepovedlo."), isError = true)
    }
}

/** The text shown for a failed action: the error's own message, else a general one. */
fun friendlyError(e: Throwable): String = e.message ?: tr("Něco se nepovedlo.")
