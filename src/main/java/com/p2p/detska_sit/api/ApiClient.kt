/** The app's HTTP client: one suspend call per server operation under `ApiConfig.baseUrl`, every failure thrown as [ApiException]. */
package com.p2p.detska_sit.api

import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.PickedImage
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * The token function is called again for every request, so a token set or cleared after the client
 * is built applies from the next call on. When it returns null, the request goes out without an
 * Authorization header.
 */
class ApiClient(private val token: () -> String?) {

    /**
     * Shared by all ApiClient instances: every client uses the same Json settings and the same
     * HTTP client, which lazy builds on the first request.
     */
    companion object {
        /**
         * ignoreUnknownKeys lets replies carry fields the data classes lack. coerceInputValues
         * turns a null or unknown enum value into the default of a non-null property that has one.
         * explicitNulls = false makes missing nullable fields decode as null and leaves null
         * properties out when encoding, as in saveScreenTime.
         */
        private val format = Json { ignoreUnknownKeys = true; coerceInputValues = true; explicitNulls = false }
        /**
         * ContentNegotiation with the same format serialises the JsonElement bodies given to
         * setBody. Replies are not decoded through it, because send reads raw bytes and decoder
         * parses them.
         */
        private val http by lazy { HttpClient(CIO) { install(ContentNegotiation) { json(format) } } }

        /** Resolves a server-relative "/…" URL against [ApiConfig.baseUrl]; other URLs pass unchanged. */
        fun photoUrl(url: String?): String? =
            if (url != null && url.startsWith("/")) ApiConfig.baseUrl.trimEnd('/') + url else url
    }

    /** Every request goes through here: no reply → status 0, non-2xx → its `{"error"}` text, unreadable 2xx → generic. */
    private suspend fun <T> send(method: HttpMethod, path: String, setup: HttpRequestBuilder.() -> Unit, read: (ByteArray) -> T): T {
        // Any failure other than cancellation inside this block, whether connecting, sending or
        // reading the body, is reported the same way, as status 0.
        val (status, bytes) = try {
            val r = http.request(photoUrl(path)!!) {
                this.method = method
                header("X-Client", "APP")
                token()?.takeIf { path.startsWith("/") || path.startsWith(ApiConfig.baseUrl.trimEnd('/') + "/") }?.let { bearerAuth(it) }
                // Runs after the method and default headers are set, so each call's query, body
                // and content type are applied on top of them.
                setup()
            }
            // The whole body is read before the status is checked, so that error replies can be
            // parsed for their message below.
            r.status.value to r.bodyAsBytes()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of being reported as
            // a connection error.
            throw e
        } catch (e: Exception) {
            // No HTTP reply uses status 0, which separates getting no reply at all from an error
            // the server sent.
            throw ApiException(tr("Nepodařilo se spojit se serverem. Zkontroluj připojení k internetu."), 0)
        }
        // Only 200..299 counts as success; otherwise the body is decoded as ErrorResponse. When it
        // does not decode, as with an HTML error page, or gives no error text, a generic message
        // carrying the status is used; status 502 gives that text with 502 in it.
        if (status !in 200..299) throw ApiException(
            runCatching { format.decodeFromString<ErrorResponse>(bytes.decodeToString()).error }.getOrNull()
                ?: tr("Něco se nepovedlo (chyba {1}).", status), status)
        // A 2xx reply that the reader cannot turn into T, such as malformed or blank JSON for a
        // non-null type, is reported with its own 2xx status and the generic text.
        return try { read(bytes) } catch (e: Exception) { throw ApiException(tr("Něco se nepovedlo (chyba {1}).", status), status) }
    }

    /**
     * The casts of Unit and null to T below cannot be checked at run time; the when conditions
     * make them hold.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> decoder(): (ByteArray) -> T = { b ->
        val s = b.decodeToString()
        when {
            // Unit calls never parse the body, so an empty, plain-text or JSON reply is accepted
            // alike.
            typeOf<T>() == typeOf<Unit>() -> Unit as T
            // A blank reply becomes null only when T is nullable. For a non-null T it reaches
            // decodeFromString and fails there, and send turns that into an ApiException.
            s.isBlank() && null is T -> null as T
            else -> format.decodeFromString(serializer<T>(), s)
        }
    }

    /**
     * Bodies are JsonElement only, so typed objects must be converted first, either through obj or
     * through format.encodeToJsonElement as saveScreenTime does.
     */
    private suspend inline fun <reified T> call(method: HttpMethod, path: String, body: JsonElement?, vararg query: Pair<String, Any?>): T =
        send(method, path, {
            // Ktor's parameter skips null values, so optional arguments such as before or owner
            // are left out of the query string when null.
            query.forEach { (k, v) -> parameter(k, v) }
            // The JSON content type is set only together with a body; calls like logout or
            // acceptFriend post with no body at all.
            if (body != null) { contentType(ContentType.Application.Json); setBody(body) }
        }, decoder())

    /**
     * get and delete take query pairs and no body, post may have no body, and put and patch always
     * need one.
     */
    private suspend inline fun <reified T> get(path: String, vararg query: Pair<String, Any?>): T = call(HttpMethod.Get, path, null, *query)
    private suspend inline fun <reified T> post(path: String, body: JsonElement? = null): T = call(HttpMethod.Post, path, body)
    private suspend inline fun <reified T> put(path: String, body: JsonElement): T = call(HttpMethod.Put, path, body)
    private suspend inline fun <reified T> patch(path: String, body: JsonElement): T = call(HttpMethod.Patch, path, body)
    private suspend inline fun <reified T> delete(path: String, vararg query: Pair<String, Any?>): T = call(HttpMethod.Delete, path, null, *query)

    /** Multipart POST: the text [fields] as form parts (nulls left out), then [file] as the `file` part. */
    private suspend inline fun <reified T> upload(path: String, file: PickedImage?, vararg fields: Pair<String, Any?>): T =
        send(HttpMethod.Post, path, {
            setBody(MultiPartFormDataContent(formData {
                // Unlike obj, null fields are dropped rather than sent: postToWall with text null
                // and sharedUrl set sends only the sharedUrl part. Non-null values are sent as
                // their toString text.
                fields.forEach { (k, v) -> if (v != null) append(k, v.toString()) }
                // Without a file the request is still multipart but holds only the text fields.
                if (file != null) append("file", file.bytes, Headers.build {
                    append(HttpHeaders.ContentType, file.mimeType)
                    // When the file has no name, one is built from the MIME subtype; for example
                    // "image/png" gives upload.png.
                    append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName ?: ("upload." + file.mimeType.substringAfter('/'))}\"")
                })
            }))
        }, decoder())

    /**
     * Null values are kept as JSON null rather than left out; for example addNote with no reminder
     * sends "remindAt": null. With no pairs the result is an empty object, as deleteTerm sends,
     * and a repeated key keeps its last value.
     */
    private fun obj(vararg kv: Pair<String, Any?>) = JsonObject(kv.associate { (k, v) -> k to el(v) })
    /**
     * Converts recursively: a list of lists such as the bells becomes an array of arrays. Any
     * other type, including enums or data classes, is sent as its toString text.
     */
    private fun el(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is Boolean -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is List<*> -> JsonArray(v.map(::el))
        else -> JsonPrimitive(v.toString())
    }

    // A. Session and own profile
    suspend fun login(login: String, password: String): String = post<TokenResponse>("/api/auth/login", obj("login" to login, "password" to password)).token
    /**
     * The pictures list becomes a JSON array of strings, and only the token field of the reply is
     * returned.
     */
    suspend fun loginWithPictures(code: String, childId: String, pictures: List<String>): String =
        post<TokenResponse>("/api/auth/kids-login", obj("code" to code, "childId" to childId, "pictures" to pictures)).token
    /**
     * Returns Unit, so whatever the server sends back on success is ignored.
     */
    suspend fun logout(): Unit = post("/api/auth/logout")
    suspend fun me(): Profile = get("/api/me")
    suspend fun updateMe(body: JsonObject): Profile = patch("/api/me", body)
    suspend fun changePassword(current: String, newPassword: String): Unit = post("/api/me/password", obj("current" to current, "newPassword" to newPassword))
    suspend fun uploadAvatar(image: PickedImage): Profile = upload("/api/me/photo", image)
    suspend fun removePhoto(): Profile = delete("/api/me/photo")
    /**
     * Only the restriction part of the heartbeat reply is returned to the caller.
     */
    suspend fun heartbeat(): Restriction = post<Heartbeat>("/api/me/heartbeat").restriction
    suspend fun releases(): ReleasesData = get("/api/releases")

    // B. Files and generic
    suspend fun fileBytes(url: String): ByteArray = send(HttpMethod.Get, url, {}) { it }

    // C. Wall
    suspend fun wallGroups(): List<WallGroup> = get<WallGroups>("/api/wall/groups").groups
    /**
     * With before null the parameter is omitted; a non-null value is sent as it is.
     */
    suspend fun groupPosts(groupId: String, before: String? = null): WallPage = get("/api/wall/groups/$groupId/posts", "before" to before)
    suspend fun childrenPosts(before: String? = null): WallPage = get("/api/parent/children/posts", "before" to before)
    /**
     * Text, link and image are all optional, and only the ones that are not null go into the
     * multipart body.
     */
    suspend fun postToWall(groupId: String, text: String?, sharedUrl: String? = null, image: PickedImage? = null): WallPost =
        upload("/api/wall/groups/$groupId/posts", image, "text" to text, "sharedUrl" to sharedUrl)
    suspend fun deletePost(postId: String): Unit = delete("/api/wall/posts/$postId")
    suspend fun addComment(postId: String, text: String): WallComment = post<CommentAdded>("/api/wall/posts/$postId/comments", obj("text" to text)).comment
    suspend fun deleteComment(commentId: String): Unit = delete("/api/wall/comments/$commentId")
    suspend fun report(kind: String, id: String): String = post<ReportResult>("/api/reports", obj("type" to kind, "id" to id)).message
    suspend fun linkPreview(url: String): LinkPreview? = get<LinkPreviewResult>("/api/link-preview", "url" to url).preview
    suspend fun sharePost(target: String, postId: String, note: String): Unit = post("/api/wall/posts/$postId/share", obj("target" to target, "note" to note))
    suspend fun react(kind: String, id: String, emoji: String): List<ReactionSummary> =
        post<ReactionsResult>("/api/reactions", obj("type" to kind, "id" to id, "emoji" to emoji)).reactions

    // D. Messages and notifications
    suspend fun messagesOverview(): MessagesOverview = get("/api/messages")
    suspend fun messages(peerId: String): MessageThread = get("/api/messages/$peerId")
    suspend fun sendMessage(peerId: String, text: String): ChatMessage = post("/api/messages/$peerId", obj("text" to text))
    /**
     * The family thread is reshaped into a MessageThread that uses the family id as the peer id.
     * Its name is a translated label with the member count, so three members give "Rodina (3)".
     */
    suspend fun familyMessages(familyId: String): MessageThread = get<FamilyThread>("/api/messages/family/$familyId").let {
        MessageThread(MessagePerson(it.id, tr("Rodina ({1})", it.members.size)), true, it.messages)
    }
    suspend fun sendFamilyMessage(familyId: String, text: String): ChatMessage = post("/api/messages/family/$familyId", obj("text" to text))
    /**
     * Both message reports go through report and differ only in the type string they send.
     */
    suspend fun reportMessage(messageId: String): String = report("MESSAGE", messageId)
    suspend fun reportFamilyMessage(messageId: String): String = report("FAMILY_MESSAGE", messageId)
    suspend fun notifications(): BellData = get("/api/notifications")
    /**
     * Null ids are sent as "ids": null, not left out, because obj keeps nulls.
     */
    suspend fun markNotificationsRead(ids: List<String>?): Unit = post("/api/notifications/read", obj("ids" to ids))

    // E. Friends and groups
    suspend fun friends(): FriendsData = get("/api/friends")
    suspend fun lookupFriend(code: String): FriendPreview = get("/api/friends/lookup", "code" to code)
    suspend fun requestFriend(code: String): FriendRequestResult = post("/api/friends/requests", obj("code" to code))
    suspend fun renewFriendCode(): Unit = post("/api/friends/code")
    suspend fun acceptFriend(requestId: String): Unit = post("/api/friends/requests/$requestId/accept")
    suspend fun declineFriend(requestId: String): Unit = post("/api/friends/requests/$requestId/decline")
    suspend fun cancelFriendRequest(requestId: String): Unit = delete("/api/friends/requests/$requestId")
    suspend fun removeFriend(friendshipId: String): Unit = delete("/api/friends/$friendshipId")
    suspend fun decideFriend(requestId: String, approve: Boolean): Unit = post("/api/friends/approvals/$requestId", obj("approve" to approve))
    suspend fun groups(): List<Group> = get("/api/groups")

    // F. Calendar and timetable
    suspend fun calendar(): CalendarData = get("/api/calendar")
    suspend fun setCalendarEventActivity(eventId: String, allow: Boolean): Unit = put("/api/calendar/events/$eventId/activity", obj("allow" to allow))
    suspend fun timetableOverview(): TimetableOverview = get("/api/timetable")
    suspend fun timetableOf(groupId: String): TimetableDetail = get("/api/timetable/groups/$groupId")
    suspend fun addTimetableEntry(groupId: String, body: JsonObject): Unit = post("/api/timetable/groups/$groupId/entries", body)
    suspend fun updateTimetableEntry(entryId: String, body: JsonObject): Unit = patch("/api/timetable/entries/$entryId", body)
    suspend fun deleteTimetableEntry(entryId: String): Unit = delete("/api/timetable/entries/$entryId")
    /**
     * The rows are sent as nested arrays, for example [["8:00","8:45"]], through the list handling
     * in el.
     */
    suspend fun saveBells(schoolId: String, bells: List<List<String>>): Unit = put("/api/timetable/schools/$schoolId/bells", obj("bells" to bells))
    suspend fun importTimetable(schoolId: String, text: String, apply: Boolean): TimetableImportResult =
        post("/api/timetable/schools/$schoolId/import", obj("text" to text, "apply" to apply))

    // G. Notes, CMS, announcements, academy
    suspend fun notes(): NotesData = get("/api/notes")
    suspend fun addNote(text: String, remindAt: String?): Unit = post("/api/notes", obj("text" to text, "remindAt" to remindAt))
    suspend fun updateNote(noteId: String, body: JsonObject): Unit = patch("/api/notes/$noteId", body)
    suspend fun deleteNote(noteId: String): Unit = delete("/api/notes/$noteId")
    suspend fun cmsMenu(): List<CmsMenuSection> = get("/api/cms/menu")
    suspend fun cmsOwners(): CmsOwners = get("/api/cms/owners")
    /**
     * All scopes go into one comma-joined parameter, so ["a","b"] gives scopes=a,b. An empty list
     * sends an empty value, and a null owner is left out.
     */
    suspend fun cmsPages(scopes: List<String>, owner: String? = null): List<CmsPageRow> =
        get("/api/cms/pages", "scopes" to scopes.joinToString(","), "owner" to owner)
    suspend fun cmsView(pageId: String): CmsPageView = get("/api/cms/pages/$pageId")
    suspend fun cmsPage(pageId: String): CmsPageEdit = get("/api/cms/pages/$pageId/edit")
    suspend fun cmsCreate(scope: String, owner: String, title: String, visibility: String): String =
        post<CmsCreated>("/api/cms/pages", obj("scope" to scope, "owner" to owner, "title" to title, "visibility" to visibility)).id
    suspend fun cmsSave(pageId: String, body: JsonObject): CmsSaved = put("/api/cms/pages/$pageId", body)
    suspend fun cmsDelete(pageId: String): Unit = delete("/api/cms/pages/$pageId")
    /**
     * The raw bytes and MIME type are wrapped in PickedImage so that upload can send them as its
     * file part.
     */
    suspend fun cmsUploadImage(pageId: String, bytes: ByteArray, mime: String): CmsImageUploaded = upload("/api/cms/pages/$pageId/images", PickedImage(bytes, mime))
    suspend fun announcements(): AnnouncementsData = get("/api/announcements")
    suspend fun publishAnnouncement(targetId: String, title: String, body: String): Unit =
        post("/api/announcements", obj("targetId" to targetId, "title" to title, "body" to body))
    suspend fun deleteAnnouncement(id: String): Unit = delete("/api/announcements/$id")
    suspend fun academy(): AcademyOverview = get("/api/academy")
    suspend fun academyLesson(lessonId: String): AcademyLesson = get("/api/academy/lessons/$lessonId")
    suspend fun academyAnswer(lessonId: String, answers: List<Int>): AcademyResult = post("/api/academy/lessons/$lessonId/answers", obj("answers" to answers))

    // H. Parents, children, class codes
    suspend fun children(): List<ChildOverview> = get("/api/parent/children")
    suspend fun childActivity(childId: String): ChildActivity = get("/api/parent/children/$childId/activity")
    suspend fun screenTime(childId: String): ScreenTime = get("/api/parent/children/$childId/screen-time")
    /**
     * Encoded with the shared format, so null fields of the rule are left out of the body instead
     * of being sent as null.
     */
    suspend fun saveScreenTime(childId: String, rule: ScreenTime): ScreenTime =
        put("/api/parent/children/$childId/screen-time", format.encodeToJsonElement(ScreenTime.serializer(), rule))
    suspend fun setChildPassword(childId: String, password: String): Unit = put("/api/parent/children/$childId/password", obj("password" to password))
    /**
     * Null pictures are sent as JSON null rather than omitted.
     */
    suspend fun setPicturePassword(childId: String, pictures: List<String>?): Unit =
        put("/api/parent/children/$childId/picture-password", obj("pictures" to pictures))
    suspend fun approvals(): List<Approval> = get("/api/parent/approvals")
    suspend fun decideApproval(userId: String, approve: Boolean): Unit = post("/api/parent/approvals/$userId", obj("approve" to approve))
    suspend fun kidsClass(code: String): KidsClass = get("/api/auth/kids-class", "code" to code)
    suspend fun classCode(groupId: String): String? = get<ClassCodeResponse>("/api/groups/$groupId/class-code").code
    suspend fun newClassCode(groupId: String): String? = post<ClassCodeResponse>("/api/groups/$groupId/class-code").code

    // I. Allowed sites and blocked terms
    suspend fun allowedSites(): AllowedSites = get("/api/sites")
    suspend fun addCategory(name: String): Unit = post("/api/admin/sites/categories", obj("name" to name))
    suspend fun deleteCategory(categoryId: String): Unit = delete("/api/admin/sites/categories/$categoryId")
    suspend fun addSite(categoryId: String, domain: String, name: String): Unit =
        post("/api/admin/sites/categories/$categoryId/sites", obj("domain" to domain, "name" to name))
    suspend fun deleteSite(siteId: String): Unit = delete("/api/admin/sites/$siteId")
    suspend fun updateCategoryBands(categoryId: String, bands: List<String>): Unit = put("/api/admin/sites/categories/$categoryId/bands", obj("bands" to bands))
    suspend fun terms(): TermsOverview = get("/api/blocked-terms")
    suspend fun addTerm(phrase: String, category: String, exception: Boolean): String =
        post<TermAdded>("/api/parent/blocked-terms", obj("phrase" to phrase, "category" to category, "exception" to exception)).message
    /**
     * Posts an empty JSON object to the resolve path and returns the message text from the reply.
     */
    suspend fun deleteTerm(termId: String): String = post<ReportResult>("/api/parent/blocked-terms/$termId/resolve", obj()).message
    suspend fun decideTerm(termId: String, approve: Boolean): Unit = post("/api/admin/blocked-terms/pending/$termId", obj("approve" to approve))
    suspend fun setBuiltInTerm(phrase: String, disabled: Boolean): String =
        post<ReportResult>("/api/admin/blocked-terms/built-in", obj("phrase" to phrase, "disabled" to disabled)).message

    // J. Moderation, audit, system, administration, help
    suspend fun moderation(filter: String): List<ModerationEntry> = get("/api/admin/moderation", "status" to filter)
    suspend fun moderate(entryId: String, action: String, note: String): Unit = post("/api/admin/moderation/$entryId", obj("action" to action, "note" to note))
    /**
     * A null schoolId is dropped from the query, while the query text is sent even when it is
     * empty.
     */
    suspend fun audit(query: String, schoolId: String?): List<AuditEntry> = get("/api/admin/audit", "q" to query, "schoolId" to schoolId)
    suspend fun systemInfo(): SystemInfo = get("/api/admin/system")
    suspend fun adminOverview(): AdminOverview = get("/api/admin/overview")
    suspend fun adminSchool(schoolId: String): AdminOverview = get("/api/admin/schools/$schoolId")
    suspend fun createSchool(name: String, city: String): Unit = post("/api/admin/schools", obj("name" to name, "city" to city))
    suspend fun updateSchool(schoolId: String, body: JsonObject): Unit = patch("/api/admin/schools/$schoolId", body)
    suspend fun deleteSchool(schoolId: String): Unit = delete("/api/admin/schools/$schoolId")
    suspend fun addSchoolMember(schoolId: String, userId: String, role: String): Unit =
        post("/api/admin/schools/$schoolId/members", obj("userId" to userId, "role" to role))
    suspend fun removeSchoolMember(schoolId: String, userId: String): Unit = delete("/api/admin/schools/$schoolId/members/$userId")
    suspend fun createGroup(schoolId: String, name: String, type: String): Unit = post("/api/admin/schools/$schoolId/groups", obj("name" to name, "type" to type))
    suspend fun deleteGroup(groupId: String): Unit = delete("/api/admin/groups/$groupId")
    suspend fun addMember(groupId: String, userId: String, role: String): Unit = post("/api/admin/groups/$groupId/members", obj("userId" to userId, "role" to role))
    suspend fun removeMember(groupId: String, userId: String): Unit = delete("/api/admin/groups/$groupId/members/$userId")
    suspend fun createUser(username: String, firstName: String, lastName: String, email: String, role: String, password: String, schoolId: String): Unit =
        post("/api/admin/users", obj("username" to username, "firstName" to firstName, "lastName" to lastName, "email" to email,
            "role" to role, "password" to password, "schoolId" to schoolId))
    suspend fun updateUser(userId: String, body: JsonObject): Unit = patch("/api/admin/users/$userId", body)
    suspend fun linkParent(parentId: String, childId: String): Unit = post("/api/admin/parent-links", obj("parentId" to parentId, "childId" to childId))
    suspend fun linkParentByLogin(parentLogin: String, childId: String): Unit =
        post("/api/admin/parent-links", obj("parentLogin" to parentLogin, "childId" to childId))
    /**
     * delete carries no body, so both ids travel as query parameters.
     */
    suspend fun unlinkParent(parentId: String, childId: String): Unit = delete("/api/admin/parent-links", "parentId" to parentId, "childId" to childId)
    /**
     * A null schoolId is sent as JSON null inside the body, unlike a null query parameter, which
     * is dropped.
     */
    suspend fun importToSchool(text: String, schoolId: String?, apply: Boolean): ImportResult =
        post("/api/admin/import", obj("text" to text, "schoolId" to schoolId, "apply" to apply))
    suspend fun schoolHelpContacts(schoolId: String): List<HelpContact> = get("/api/admin/schools/$schoolId/help-contacts")
    /**
     * Creates with POST when editId is null, and otherwise replaces the given contact with PUT on
     * its own path; both branches return Unit.
     */
    suspend fun upsertHelpContact(schoolId: String, body: JsonObject, editId: String?): Unit =
        if (editId == null) post("/api/admin/schools/$schoolId/help-contacts", body) else put("/api/admin/schools/$schoolId/help-contacts/$editId", body)
    suspend fun deleteHelpContact(schoolId: String, contactId: String): Unit = delete("/api/admin/schools/$schoolId/help-contacts/$contactId")
    suspend fun helpLines(): HelpLines = get("/api/help/lines")
    suspend fun helpSchools(): List<HelpSchool> = get("/api/help/schools")
    suspend fun schoolContacts(): List<SchoolContact> = get("/api/school-contacts")
}
