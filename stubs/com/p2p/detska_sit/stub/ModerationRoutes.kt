// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: moderation queue, reports and the audit log.
package com.p2p.detska_sit.stub

import io.ktor.server.routing.Route

fun Route.moderationRoutes(store: Store) {}
