package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ScreenTime

// Načte pravidlo doby používání dítěte
suspend fun fetchScreenTime(api: ApiClient, childId: String): ScreenTime =
    api.screenTime(childId)
