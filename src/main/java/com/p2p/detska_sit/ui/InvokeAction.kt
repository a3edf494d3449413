/*
 * Runs the given suspend action in place and returns whatever it returns.
 */
package com.p2p.detska_sit.ui

internal suspend fun invokeAction(action: suspend () -> Unit) = action()
