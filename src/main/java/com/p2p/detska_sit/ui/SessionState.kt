/*
 * A session is loading, logged out, or logged in with a profile.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.Profile

sealed interface SessionState {
    data object Loading : SessionState
    data object LoggedOut : SessionState
    data class LoggedIn(val profile: Profile) : SessionState
}
