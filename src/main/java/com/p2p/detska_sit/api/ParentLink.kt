/*
 * Serializable record pairing a parent identifier with a child identifier.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ParentLink(val parentId: String, val childId: String)
