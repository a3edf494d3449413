package com.p2p.detska_sit

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiConfig
import com.p2p.detska_sit.platform.saveToken
import com.p2p.detska_sit.stub.Store
import com.p2p.detska_sit.stub.StubServer
import com.p2p.detska_sit.stub.startServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import java.time.Clock
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime

/** The replacement server started in-process on a free port, with the app's API pointed at it. */
class TestServer : ExternalResource() {
    lateinit var server: StubServer
    val store get() = server.store

    override fun before() {
        // Pupils are locked during their seeded lessons (weekdays, Prague time); a run during school hours
        // sets the server's clock back to the early morning, so no test depends on the hour it runs at.
        val now = ZonedDateTime.now(ZoneId.of("Europe/Prague"))
        val shift = if (now.dayOfWeek.value <= 5 && now.hour in 7..16) Duration.ofHours(5L - now.hour) else Duration.ZERO
        server = startServer(store = Store(Clock.offset(Clock.systemUTC(), shift)))
        ApiConfig.baseUrl = "http://127.0.0.1:${server.port}"
        saveToken(null)
    }

    override fun after() = server.stop()

    /** A client signed in as [login] (every demo account has the demo password). */
    fun client(login: String): ApiClient {
        val token = runBlocking { ApiClient { null }.login(login, "heslo123") }
        return ApiClient { token }
    }
}
