/*
 * Serializable person entry; relation defaults to empty when absent from input.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class NotePerson(val id: String, val name: String, val relation: String = "")
