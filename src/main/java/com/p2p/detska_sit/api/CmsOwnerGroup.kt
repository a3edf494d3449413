/*
 * Serializable owner group record in which all four string fields are required and none has a
 * default.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CmsOwnerGroup(val id: String, val name: String, val type: String, val schoolName: String)
