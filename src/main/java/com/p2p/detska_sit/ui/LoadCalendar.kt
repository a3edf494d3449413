/*
 * Fetches calendar data from ApiClient and returns it unchanged.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CalendarData

private class LoadCalendar(
    private val api: ApiClient,
) {

    suspend operator fun invoke(): CalendarData {
        return api.calendar()
    }
}
