package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ChildActivity

// Načte aktivitu dítěte
suspend fun fetchChildActivity(api: ApiClient, childId: String): ChildActivity =
    api.childActivity(childId)
