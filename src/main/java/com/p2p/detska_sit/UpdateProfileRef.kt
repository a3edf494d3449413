/*
 * A function object that hands each profile straight to the view model's updateProfile.
 */
package com.p2p.detska_sit

import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.ui.AppViewModel

internal class UpdateProfileRef(private val vm: AppViewModel) : (Profile) -> Unit { override fun invoke(profile: Profile) = vm.updateProfile(profile) }
