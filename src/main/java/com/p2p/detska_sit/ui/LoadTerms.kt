/*
 * Fetches the terms overview from the server with a single call.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TermsOverview

internal suspend fun loadTerms(api: ApiClient): TermsOverview = api.terms()
