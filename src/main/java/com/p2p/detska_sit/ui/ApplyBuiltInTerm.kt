/*
 * Pushes a built-in term's phrase and disabled flag to the server.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BuiltInTerm

internal suspend fun applyBuiltInTerm(api: ApiClient, term: BuiltInTerm): String = api.setBuiltInTerm(term.phrase, term.disabled)
