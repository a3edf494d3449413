// Part of the replacement server: a stand-in for the network's real server, in-memory, bound to 127.0.0.1 only.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ErrorResponse
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.utils.io.toByteArray
import io.ktor.server.response.respond
import io.ktor.server.routing.routing
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

val StubJson = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

/** Thrown anywhere in a handler; the reply becomes [status] with body {"error": message}. */
class ApiError(val status: Int, override val message: String) : RuntimeException(message)

fun fail(status: Int, msg: String): Nothing = throw ApiError(status, msg)

/** A running server: the port it is bound to, its store, and stop(). */
class StubServer(val port: Int, val store: Store, private val onStop: () -> Unit) {
    fun stop() = onStop()
}

fun main() {
    val port = System.getProperty("stub.port")?.toIntOrNull() ?: System.getenv("STUB_PORT")?.toIntOrNull() ?: 8080
    embeddedServer(CIO, port = port, host = "127.0.0.1") { stubModule(Store()) }.start(wait = true)
}

/** Starts without blocking; port 0 picks a free port. */
fun startServer(port: Int = 0, store: Store = Store()): StubServer {
    val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { stubModule(store) }.start(wait = false)
    val bound = runBlocking { server.engine.resolvedConnectors().first().port }
    return StubServer(bound, store) { server.stop(100, 1000) }
}

fun Application.stubModule(store: Store) {
    install(ContentNegotiation) { json(StubJson) }
    intercept(ApplicationCallPipeline.Call) {
        try {
            proceed()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiError) {
            call.respond(HttpStatusCode.fromValue(e.status), ErrorResponse(e.message))
        } catch (e: BadRequestException) {
            call.respond(HttpStatusCode.BadRequest, ErrorResponse("Neplatný požadavek."))
        } catch (e: Exception) {
            call.respond(HttpStatusCode.InternalServerError, ErrorResponse("Chyba serveru: ${e.message ?: e::class.simpleName}"))
        }
    }
    routing {
        authRoutes(store)
        notificationRoutes(store)
        wallRoutes(store)
        messageRoutes(store)
        friendRoutes(store)
        calendarRoutes(store)
        noteRoutes(store)
        timetableRoutes(store)
        announcementRoutes(store)
        moderationRoutes(store)
        siteRoutes(store)
        termRoutes(store)
        cmsRoutes(store)
        groupRoutes(store)
        parentRoutes(store)
        adminRoutes(store)
        academyRoutes(store)
        helpRoutes(store)
        settingsRoutes(store)
    }
}

/** The signed-in user from the Bearer token, else 401. */
fun ApplicationCall.user(store: Store): User =
    token()?.let { store.tokens[it] }?.let { store.userById(it) }
        ?: fail(401, "Přihlášení vypršelo. Přihlas se prosím znovu.")

fun ApplicationCall.token(): String? = request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()

/** The reply of an operation with no result: {"ok": true}. */
suspend fun ApplicationCall.ok() = respond(JsonObject(mapOf("ok" to JsonPrimitive(true))))

/** The request body as a JSON object; an empty body is an empty object. */
suspend fun ApplicationCall.json(): JsonObject {
    val text = receiveText()
    if (text.isBlank()) return JsonObject(emptyMap())
    return runCatching { StubJson.parseToJsonElement(text).jsonObject }.getOrElse { fail(400, "Neplatný požadavek.") }
}

/** A file sent as the multipart `file` part, with the form's text fields. */
class Upload(val fields: Map<String, String>, val bytes: ByteArray?, val mime: String?, val fileName: String?)

suspend fun ApplicationCall.upload(): Upload {
    val fields = mutableMapOf<String, String>()
    var bytes: ByteArray? = null
    var mime: String? = null
    var name: String? = null
    receiveMultipart().forEachPart { part ->
        when (part) {
            is PartData.FormItem -> fields[part.name ?: ""] = part.value
            is PartData.FileItem -> { bytes = part.provider().toByteArray(); mime = part.contentType?.toString(); name = part.originalFileName }
            else -> {}
        }
        part.dispose()
    }
    return Upload(fields, bytes, mime, name)
}

/** Path or query parameter, else 400. */
fun ApplicationCall.param(name: String): String = parameters[name] ?: fail(400, "Chybí údaj $name.")

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
fun JsonObject.strings(key: String): List<String>? =
    (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
