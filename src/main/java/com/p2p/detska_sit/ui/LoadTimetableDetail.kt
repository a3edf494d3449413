/*
 * Fetches one timetable's detail by id straight from the API client.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableDetail

internal suspend fun loadTimetableDetail(api: ApiClient, id: String): TimetableDetail =
    api.timetableOf(id)
