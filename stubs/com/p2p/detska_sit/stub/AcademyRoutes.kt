// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: academys.
package com.p2p.detska_sit.stub

import io.ktor.server.routing.Route

fun Route.academyRoutes(store: Store) {}
