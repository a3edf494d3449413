package com.p2p.detska_sit

// Maps a route value to the index of its first matching case at or after restart:
// -1 for null, 3 when no case matches.
private fun routeIndex(target: Any?, restart: Int): Int {
    if (target == null) return -1
    // Cases below restart are skipped even when target is that type.
    if (restart <= 0 && target is Route.Settings) return 0
    if (restart <= 1 && target is Route.Page) return 1
    if (restart <= 2 && target is Route.EditPage) return 2
    return 3
}
