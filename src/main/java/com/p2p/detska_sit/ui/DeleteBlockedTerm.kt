/*
 * Deletes a blocked term by id and returns the server's reply string.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm

internal suspend fun deleteBlockedTerm(
    api: ApiClient,
    term: BlockedTerm,
): String = api.deleteTerm(term.id)
