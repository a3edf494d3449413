package com.p2p.detska_sit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Behaves like BackRefFirst: each call passes the same history and route state to appBack.
 */
internal class BackRefSecond(private val history: SnapshotStateList<Route>, private val routeDelegate: MutableState<Route>) : () -> Unit { override fun invoke() = navigateBack(history, routeDelegate) }
