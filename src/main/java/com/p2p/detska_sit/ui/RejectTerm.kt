/*
 * Sends a false decision for a blocked term's id to the server.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm

internal suspend fun rejectTerm(api: ApiClient, term: BlockedTerm) {
    api.decideTerm(term.id, false)
}
