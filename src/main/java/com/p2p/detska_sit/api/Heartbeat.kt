package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Heartbeat с текущим ограничением.
 */
@Serializable
data class Heartbeat(val restriction: Restriction = Restriction())
