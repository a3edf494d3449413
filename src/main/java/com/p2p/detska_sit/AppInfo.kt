package com.p2p.detska_sit

/** Verzia appky. */
const val APP_VERSION: String = "1.2.10"
