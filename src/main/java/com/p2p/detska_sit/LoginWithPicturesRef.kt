/*
 * A function object that passes a code, a child id and a list of pictures unchanged to the view
 * model's picture login.
 */
package com.p2p.detska_sit

import com.p2p.detska_sit.ui.AppViewModel

internal class LoginWithPicturesRef(private val viewModel: AppViewModel) : (String, String, List<String>) -> Unit { override fun invoke(code: String, childId: String, pictures: List<String>) { viewModel.loginWithPictures(code, childId, pictures) } }
