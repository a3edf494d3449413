/*
 * Provides desktop JVM versions of platform hooks. The token, locale, popup flag and free-form
 * settings are kept in one user Preferences node. Native file dialogs pick images, text files and
 * PDFs, tray balloons show notifications, and the desktop opens documents. Each save function
 * writes or removes its key and then flushes, so passing null deletes the entry. Each picker
 * composable returns a stable lambda that blocks on a modal dialog and hands the file contents to
 * the newest callback.
 */
package com.p2p.detska_sit.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import java.awt.Color
import java.awt.Desktop
import java.awt.FileDialog
import java.awt.Frame
import java.awt.RenderingHints
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage
import java.io.File
import java.io.FilenameFilter
import java.util.TimeZone
import java.util.prefs.Preferences

/**
 * Every load and save function in this file reads and writes this one node, so key names must stay
 * distinct.
 */
private val prefs: Preferences = Preferences.userRoot().node("cz/bezpecnasit/app")

fun loadToken(): String? = prefs.get("token", null)

fun loadLocale(): String? = prefs.get("locale", null)

fun saveLocale(code: String?) {
    if (code == null) prefs.remove("locale") else prefs.put("locale", code)
    // Flush pushes the change to the backing store right away instead of leaving it to the
    // Preferences implementation's own timing.
    prefs.flush()
}

fun saveToken(token: String?) {
    if (token == null) prefs.remove("token") else prefs.put("token", token)
    prefs.flush()
}

private val MIME_BY_EXTENSION = mapOf(
    "jpg" to "image/jpeg",
    "jpeg" to "image/jpeg",
    "png" to "image/png",
    "webp" to "image/webp",
)

@Composable
fun rememberImagePicker(onPicked: (PickedImage) -> Unit): () -> Unit {
    // The lambda below is remembered once, so it reads the callback through this state to call the
    // newest onPicked rather than the one from the first composition.
    val callback = rememberUpdatedState(onPicked)
    return remember {
        {
            val dialog = FileDialog(null as Frame?, "Vyber profilovou fotku", FileDialog.LOAD)
            dialog.filenameFilter = FilenameFilter { _, name ->
                name.substringAfterLast('.').lowercase() in MIME_BY_EXTENSION
            }
            // A LOAD dialog is modal, so this call blocks until the user picks a file or cancels;
            // on cancel, dialog.file is null.
            dialog.isVisible = true
            val name = dialog.file
            if (name != null) {
                val file = File(dialog.directory, name)
                // The map lookup admits only listed extensions; a file with any other extension
                // yields null and the callback is not called.
                val mime = MIME_BY_EXTENSION[file.extension.lowercase()]
                if (mime != null) callback.value(PickedImage(file.readBytes(), mime))
            }
        }
    }
}

@Composable
fun rememberTextFilePicker(onPicked: (String, String) -> Unit): () -> Unit {
    val callback = rememberUpdatedState(onPicked)
    return remember {
        {
            val dialog = FileDialog(null as Frame?, "Vyber soubor s daty školy", FileDialog.LOAD)
            dialog.filenameFilter = FilenameFilter { _, name -> name.endsWith(".txt", ignoreCase = true) }
            dialog.isVisible = true
            val name = dialog.file
            if (name != null) {
                val file = File(dialog.directory, name)
                callback.value(file.readText(Charsets.UTF_8), name)
            }
        }
    }
}

/**
 * Defaults to true, so popups are on until savePopups(false) is stored.
 */
fun loadPopups(): Boolean = prefs.getBoolean("popups", true)

fun savePopups(on: Boolean) {
    prefs.putBoolean("popups", on)
    prefs.flush()
}

// Tray icon drawn on first use; null when the system tray is unavailable or setup fails.
private val trayIcon: TrayIcon? by lazy {
    runCatching {
        // Returning null here makes the lazy value null, and showSystemNotification then does
        // nothing.
        if (!SystemTray.isSupported()) return@runCatching null
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        graphics.color = Color(0x4F46E5)
        graphics.fillOval(0, 0, 16, 16)
        graphics.color = Color.WHITE
        graphics.fillOval(5, 5, 6, 6)
        graphics.dispose()
        TrayIcon(image, "Bezpečná síť").apply {
            isImageAutoSize = true
            // The icon is added to the tray as soon as the lazy value is first read, which is the
            // first notification.
            SystemTray.getSystemTray().add(this)
        }
    }.getOrNull()
}

fun showSystemNotification(id: String, title: String, body: String) {
    // The body is cut to its first 200 characters before it is shown.
    trayIcon?.displayMessage(title, body.take(200), TrayIcon.MessageType.NONE)
}

// No permission is needed on desktop.
@Composable
fun RequestNotificationPermission() {}

/**
 * The "setting." prefix keeps these keys apart from token, locale and popups in the shared node.
 */
fun loadSetting(key: String): String? = prefs.get("setting.$key", null)

fun saveSetting(key: String, value: String?) {
    if (value == null) prefs.remove("setting.$key") else prefs.put("setting.$key", value)
    prefs.flush()
}

// Desktop windows have no system bars to style.
@Composable
fun SystemBarsAppearance(darkBackground: Boolean) {}

@Composable
fun rememberDocumentPicker(onPicked: (PickedImage) -> Unit): () -> Unit {
    val callback = rememberUpdatedState(onPicked)
    return remember {
        {
            val dialog = FileDialog(null as Frame?, "PDF", FileDialog.LOAD)
            dialog.filenameFilter = FilenameFilter { _, name -> name.endsWith(".pdf", ignoreCase = true) }
            dialog.isVisible = true
            val name = dialog.file
            if (name != null) {
                val file = File(dialog.directory, name)
                callback.value(PickedImage(file.readBytes(), "application/pdf", name))
            }
        }
    }
}

fun openDocument(bytes: ByteArray, fileName: String): Boolean = runCatching {
    // Any exception from creating, writing or opening the file is caught, and the function returns
    // false.
    val directory = File(System.getProperty("java.io.tmpdir"), "bezpecna-sit-dokumenty").apply { mkdirs() }
    val file = File(directory, safeDocumentName(fileName))
    file.writeBytes(bytes)
    // The temporary copy is removed when the JVM exits, not when the viewer closes.
    file.deleteOnExit()
    Desktop.getDesktop().open(file)
    true
}.getOrDefault(false)

/**
 * getOffset includes daylight saving at that instant. For example, an offset of 3,600,000 ms
 * divided by 60,000 gives 60.
 */
fun utcOffsetMinutes(epochMillis: Long): Int =
    TimeZone.getDefault().getOffset(epochMillis) / 60_000
