package com.p2p.detska_sit.api

/** Runtime-configured API base URL. */
object ApiConfig {
    /**
     * Mutable global: reassigning it changes the value every later reader sees.
     */
    var baseUrl: String = "https://backend.example"
}
