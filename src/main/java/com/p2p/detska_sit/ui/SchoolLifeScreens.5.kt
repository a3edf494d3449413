package com.p2p.detska_sit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.p2p.detska_sit.api.AnnouncementsData
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr

private fun setAnnouncementsTarget(targetState: MutableState<String?>, s: String?) {
    targetState.value = s
}

private fun setAnnouncementsData(
    dataState: MutableState<AnnouncementsData?>,
    data: AnnouncementsData,
) {
    dataState.value = data
}

internal fun getAnnouncementsTarget(targetState: MutableState<String?>): String? {
    return targetState.value
}

internal fun getAnnouncementsReload(reloadState: MutableState<Int>): Int {
    return reloadState.value
}

internal fun setAnnouncementsMessage(
    messageState: MutableState<UiMessage?>,
    message: UiMessage,
) {
    messageState.value = message
}

@Composable
fun AnnouncementsScreen(api: ApiClient) {
    val scope = rememberCoroutineScope()
    // Stays null until the first load succeeds.
    val dataState = remember { mutableStateOf<AnnouncementsData?>(null) }
    val messageState = remember { mutableStateOf<UiMessage?>(null) }
    val reloadState = remember { mutableStateOf(0) }
    val targetState = remember { mutableStateOf<String?>(null) }
    val titleState = remember { mutableStateOf("") }
    val bodyState = remember { mutableStateOf("") }

    val reload = getAnnouncementsReload(reloadState)
    // Keyed on the reload counter, so bumping reloadState cancels any running load and starts a
    // fresh one; the first load runs on entry.
    LaunchedEffect(reload) {
        val (r, msg) = runAction(null) { announcementsLoad(api) }
        if (r != null) {
            setAnnouncementsData(dataState, r)
            // Preselect the first available target only when none is chosen yet
            if (getAnnouncementsTarget(targetState) == null) {
                // With no targets this stays null, so the next reload tries the preselection
                // again.
                setAnnouncementsTarget(targetState, r.targets.firstOrNull()?.id)
            }
        }
        // The message is stored separately from the result, so a load can update the data and
        // still show a message.
        if (msg != null) setAnnouncementsMessage(messageState, msg)
    }

    Screen(tr("Oznámení")) {
        announcementsScreenContent(dataState, messageState, scope, api, targetState, titleState, bodyState, reloadState, this)
    }
}
