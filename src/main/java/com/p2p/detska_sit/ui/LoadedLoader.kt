/*
 * Runs the given suspending loader once and returns its result unchanged, and any exception it
 * throws reaches the caller.
 */
package com.p2p.detska_sit.ui

suspend fun <T> runLoad(load: suspend () -> T): T = load()
