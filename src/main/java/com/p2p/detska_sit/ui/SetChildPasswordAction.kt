/*
 * Sends the child's id and the current text of passwordState to setChildPassword.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.PublicUser

class SetChildPasswordAction(
    private val api: ApiClient,
    private val child: PublicUser,
    private val passwordState: MutableState<String>
) {

    suspend operator fun invoke() {
        // The state is read when the call runs, and ChildPasswordSaver clears it only afterwards,
        // so the typed password is what gets sent.
        api.setChildPassword(child.id, passwordState.value)
    }
}
