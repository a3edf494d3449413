package com.p2p.detska_sit

import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Každých 60 s pošle serveru heartbeat a dostane aktuálny stav zámku.
 * Ak sa zámok líši od stavu v profile, dotiahne profil.
 */
suspend fun CoroutineScope.activityHeartbeat(profile: Profile, vm: AppViewModel) {
    while (true) {
        // A failed heartbeat becomes null and is ignored; the loop keeps running and tries again
        // after the delay.
        val restriction = runCatching { vm.api.heartbeat() }.getOrNull()
        if (restriction != null && restriction.locked != profile.restriction.locked) {
            vm.refreshProfile()
        }
        delay(60_000)
    }
}
