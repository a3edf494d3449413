/*
 * Fetches audit entries for one school, reading the search query from queryState at call time.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.AuditEntry

private class LoadAudit(
    private val api: ApiClient,
    private val schoolId: String,
    private val queryState: MutableState<String>,
) {

    suspend operator fun invoke(): List<AuditEntry> {
        // Trimming means a query of only spaces is sent as an empty string.
        return api.audit(queryState.value.trim(), schoolId)
    }
}
