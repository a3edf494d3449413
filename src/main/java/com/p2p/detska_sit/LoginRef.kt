/*
 * A function object that passes a login and password to the view model's login.
 */
package com.p2p.detska_sit

import com.p2p.detska_sit.ui.AppViewModel

internal class LoginRef(private val viewModel: AppViewModel) : (String, String) -> Unit { override fun invoke(login: String, password: String) { viewModel.login(login, password) } }
