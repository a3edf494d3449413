/*
 * Sets a child's password from passwordState via SetChildPasswordAction under runAction, then
 * shows the returned message; on a null result the typed password and open dialog stay as they
 * were.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.PublicUser
import com.p2p.detska_sit.i18n.tr

class ChildPasswordSaver(
    private val api: ApiClient,
    private val child: PublicUser,
    private val passwordState: MutableState<String>,
    private val messageState: MutableState<UiMessage?>,
    private val openState: MutableState<Boolean>
) {

    suspend operator fun invoke() {
        // First element is the action's result, tested below for success; second is the message to
        // display.
        val (result, message) = runAction(
            tr("Nové heslo nastaveno."),
            SetChildPasswordAction(api, child, passwordState)::invoke
        )
        messageState.value = message
        // Only clear the field and close the dialog when the request succeeded
        if (result != null) {
            passwordState.value = ""
            openState.value = false
        }
    }
}
