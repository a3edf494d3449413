// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: password, profile photo and releases.
package com.p2p.detska_sit.stub

import io.ktor.server.routing.Route

fun Route.settingsRoutes(store: Store) {}
