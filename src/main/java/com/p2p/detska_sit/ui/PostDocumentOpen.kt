/*
 * Downloads a post document and opens it on the device, keeping busy set meanwhile and reporting
 * failures through error.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.PostDocument
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.openDocument

suspend fun openPostDocument(doc: PostDocument, busy: MutableState<Boolean>, error: MutableState<String?>, api: ApiClient) {
    busy.value = true
    error.value = null
    // Any fetch failure becomes null, so it is reported as a failed open.
    val bytes = runCatching { api.fileBytes(doc.url) }.getOrNull()
    error.value =
        when {
            bytes == null -> tr("Dokument se nepodařilo otevřít.")
            // A false result from openDocument gives a different message than a failed download.
            !openDocument(bytes, doc.name) -> tr("Dokument si otevřeš na webu.")
            else -> null
        }
    busy.value = false
}
