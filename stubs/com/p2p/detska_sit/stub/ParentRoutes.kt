// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: children, screen time, approvals, child passwords and picture passwords.
package com.p2p.detska_sit.stub

import io.ktor.server.routing.Route

fun Route.parentRoutes(store: Store) {}
