/*
 * Builds AppViewModel over DefaultMessengerApi from CreationExtras; a missing tokenStorage or
 * deviceOs throws IllegalStateException through error().
 */
package com.p2p.detska_sit

import androidx.lifecycle.viewmodel.CreationExtras
import com.p2p.detska_sit.ui.AppViewModel

private fun createAppViewModel(extras: CreationExtras): AppViewModel {
    val storage = extras.tokenStorage ?: error("platform tokenStorage provider not set")
    val os = extras.deviceOs ?: error("platform deviceOs provider not set")
    return AppViewModel(DefaultMessengerApi(storage, os))
}
