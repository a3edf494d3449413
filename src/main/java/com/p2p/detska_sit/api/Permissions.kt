/*
 * Serializable record holding three edit flags, a bio length limit and an avatar mode string.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class Permissions(
    val canEditName: Boolean,
    val canEditEmail: Boolean,
    val canChangePassword: Boolean,
    val bioMaxLength: Int,
    val avatarMode: String
)
