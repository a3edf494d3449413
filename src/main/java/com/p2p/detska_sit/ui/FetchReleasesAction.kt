/*
 * Wraps api.releases() as a suspend callable returning ReleasesData, as AboutSectionLoader passes
 * to runAction.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ReleasesData

class FetchReleasesAction(private val api: ApiClient) {

    suspend operator fun invoke(): ReleasesData = api.releases()
}
