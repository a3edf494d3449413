package com.p2p.detska_sit.ui

/** Run a server action and return its result. */
internal suspend fun act(action: suspend () -> Any?): Any? = action()
