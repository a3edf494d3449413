/*
 * Fetches the help contacts of one school, given by its id, from the API.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.HelpContact

internal suspend fun loadHelpContacts(api: ApiClient, schoolId: String): List<HelpContact> =
    api.schoolHelpContacts(schoolId)
