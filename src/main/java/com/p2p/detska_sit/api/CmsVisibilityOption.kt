/*
 * Pairs a value with its label, both serializable by kotlinx.serialization.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CmsVisibilityOption(val value: String, val label: String)
