package com.p2p.detska_sit

import com.p2p.detska_sit.ui.AppViewModel

/**
 * Callback that passes its two strings to viewModel.login in the order received.
 */
internal class LoginRef(private val viewModel: AppViewModel) : (String, String) -> Unit { override fun invoke(p1: String, p2: String) { viewModel.login(p1, p2) } }
