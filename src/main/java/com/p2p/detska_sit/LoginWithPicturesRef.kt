package com.p2p.detska_sit

import com.p2p.detska_sit.ui.AppViewModel

/**
 * Callback that passes both strings and the list to loginWithPictures in the order received.
 */
internal class LoginWithPicturesRef(private val viewModel: AppViewModel) : (String, String, List<String>) -> Unit { override fun invoke(p1: String, p2: String, p3: List<String>) { viewModel.loginWithPictures(p1, p2, p3) } }
