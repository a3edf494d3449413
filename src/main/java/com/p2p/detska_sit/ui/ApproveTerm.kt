/*
 * Sends a true decision for a blocked term's id to the server.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm

internal suspend fun approveTerm(api: ApiClient, term: BlockedTerm) {
    api.decideTerm(term.id, true)
}
