package com.p2p.detska_sit.ui

/**
 * Spustí zapisovací akci.
 */
internal suspend fun runAction(action: suspend () -> Unit) = action()
