/*
 * Fetches the timetable overview straight from the API client, unchanged.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableOverview

internal suspend fun loadTimetableOverview(api: ApiClient): TimetableOverview =
    api.timetableOverview()
