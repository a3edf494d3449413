package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CalendarEvent

private class SetLessonException(
    private val api: ApiClient,
    private val event: CalendarEvent,
) {

    /**
     * The new value comes from this event snapshot, e.g. allowActivity=true sends false.
     */
    suspend operator fun invoke() {
        // Toggles whether activity is allowed for this lesson
        api.setCalendarEventActivity(
            event.id,
            !event.allowActivity,
        )
    }
}
