// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: help and school contacts.
package com.p2p.detska_sit.stub

import io.ktor.server.routing.Route

fun Route.helpRoutes(store: Store) {}
