/*
 * Reads target, title and body from their states at call time and posts them to ApiClient as a new
 * announcement.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient

internal class PublishAnnouncementAction(
    private val api: ApiClient,
    private val targetState: MutableState<String?>,
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<String>,
) {

    suspend operator fun invoke() {
        // The target must already be chosen, because a null value throws NullPointerException here
        // before any request is sent.
        val target = targetState.value!!
        val title = titleState.value.trim()
        val body = bodyState.value.trim()
        api.publishAnnouncement(target, title, body)
    }
}
