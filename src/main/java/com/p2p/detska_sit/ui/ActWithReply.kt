package com.p2p.detska_sit.ui

/**
 * Run a server action whose reply is a status message to show, using [success] when the server
 * returns none.
 */
internal suspend fun actWithReply(
    action: suspend () -> String?,
    success: String,
): String = action() ?: success
