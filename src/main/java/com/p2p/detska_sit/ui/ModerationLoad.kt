/*
 * Fetches moderation entries for the filter's current value, read once per call.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ModerationEntry

internal suspend fun moderationLoad(api: ApiClient, filter: MutableState<String>): List<ModerationEntry> =
    api.moderation(filter.value)
