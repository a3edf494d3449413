/*
 * Loads release data by running FetchReleasesAction through runAction with null as success text,
 * then stores the first element of the returned pair in dataState.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ReleasesData

class AboutSectionLoader(
    private val api: ApiClient,
    private val dataState: MutableState<ReleasesData?>
) {

    suspend operator fun invoke() {
        val result = runAction(null, FetchReleasesAction(api)::invoke).first
        dataState.value = result
    }
}
