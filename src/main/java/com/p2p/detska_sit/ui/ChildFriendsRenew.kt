/*
 * Renews the friend code through runAction, always passes on the returned message, even a null
 * one, and reloads only when the result is non-null.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr

suspend fun renewChildFriendCodeAction(
    setMessage: (UiMessage?) -> Unit,
    reload: () -> Unit,
    api: ApiClient
) {
    val message = tr("Máš nový kód kamaráda.")
    val (r, msg) = runAction(message) { renewChildFriendCode(api) }
    setMessage(msg)
    if (r != null) reload()
}
