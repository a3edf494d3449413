// Part of the replacement server: a stand-in for the network's real server, in-memory.
// The core store every area reads: users, schools, groups, memberships, parent links, tokens,
// screen-time rules and usage, login events and the notification bell. Area data lives in the
// area files, kept per store through area(key) { ... }.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.AvatarDto
import com.p2p.detska_sit.api.BellItem
import com.p2p.detska_sit.api.ParentLink
import com.p2p.detska_sit.api.PublicUser
import com.p2p.detska_sit.api.ROLE_OPTIONS
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.i18n.dictionaryFor
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class User(
    val id: String,
    var username: String,
    var password: String,
    var firstName: String,
    var lastName: String,
    var role: String,
    var email: String? = null,
    var extraRoles: List<String> = emptyList(),
    var bio: String? = null,
    var avatarPreset: String? = null,
    var photoUrl: String? = null,
    var pendingPhotoUrl: String? = null,
    var photoInReview: Boolean = false,
    var locale: String? = null,
    var theme: String = "system",
    var weekendQuiet: Boolean = true,
    var notifyMessages: Boolean = true,
    var notifyPosts: Boolean = true,
    var notifyEvents: Boolean = true,
    var notifyReminders: Boolean = true,
    var picturePassword: List<String>? = null,
    var grade: Int? = null,
    var birthDate: String? = null,
    var phone: String? = null,
) {
    val name get() = "$firstName $lastName".trim()
    val roles get() = listOf(role) + extraRoles.filter { it != role }
    fun hasRole(vararg r: String) = roles.any { it in r }
}

class School(
    val id: String,
    var name: String,
    var city: String,
    var address: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var web: String? = null,
)

/** A class, club or other group of a school; classCode is the 6-digit code of the kids' login. */
class GroupRec(val id: String, val schoolId: String, var name: String, var type: String, var classCode: String? = null)

/** A user's place in a group: role LEADER or MEMBER. */
data class GroupLink(val groupId: String, val userId: String, val role: String)

/** A user's place in a school: role MEMBER or ADMIN. */
data class SchoolLink(val schoolId: String, val userId: String, val role: String)

/** A sign-in or sign-out: type LOGIN/LOGOUT, client APP/WEB. */
data class LoginEvent(val userId: String, val type: String, val client: String, val at: Instant)

class Store(var clock: Clock = Clock.systemUTC(), val zone: ZoneId = ZoneId.of("Europe/Prague")) {
    val users = ConcurrentHashMap<String, User>()
    val schools = ConcurrentHashMap<String, School>()
    val groups = ConcurrentHashMap<String, GroupRec>()
    val groupLinks = CopyOnWriteArrayList<GroupLink>()
    val schoolLinks = CopyOnWriteArrayList<SchoolLink>()
    val parentLinks: MutableSet<ParentLink> = ConcurrentHashMap.newKeySet()
    /** token -> user id */
    val tokens = ConcurrentHashMap<String, String>()
    /** child id -> screen-time rule (only dailyLimitMin and the from/to fields are the rule). */
    val screenRules = ConcurrentHashMap<String, ScreenTime>()
    /** "userId/yyyy-mm-dd" -> minutes used that day */
    val usage = ConcurrentHashMap<String, Int>()
    val lastBeat = ConcurrentHashMap<String, Instant>()
    val logins = CopyOnWriteArrayList<LoginEvent>()
    /** user id -> that user's bell items, newest first */
    val bells = ConcurrentHashMap<String, CopyOnWriteArrayList<BellItem>>()
    /** Extra lock rules (e.g. lessons) added by areas; the first non-null result locks a student. */
    val locks = CopyOnWriteArrayList<(User) -> com.p2p.detska_sit.api.Restriction?>()

    private val seq = AtomicLong()
    private val areas = ConcurrentHashMap<String, Any>()

    fun now(): Instant = clock.instant()
    fun today(): LocalDate = LocalDate.ofInstant(now(), zone)
    fun newId(prefix: String = "id") = "$prefix-${seq.incrementAndGet()}"

    /** Per-store data of an area, created on first use: `val Store.notes get() = area("notes") { ... }`. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> area(key: String, init: () -> T): T = areas.computeIfAbsent(key) { init() } as T

    // ── lookups ──────────────────────────────────────────────────────────────
    fun userById(id: String): User? = users[id]
    fun userByLogin(login: String): User? = login.trim().lowercase().let { l ->
        users.values.firstOrNull { it.username.lowercase() == l || it.email?.lowercase() == l }
    }
    fun groupsOf(user: User): List<GroupRec> = groupLinks.filter { it.userId == user.id }.mapNotNull { groups[it.groupId] }
    fun groupRole(groupId: String, userId: String): String? = groupLinks.firstOrNull { it.groupId == groupId && it.userId == userId }?.role
    fun membersOf(groupId: String): List<User> = groupLinks.filter { it.groupId == groupId }.mapNotNull { users[it.userId] }
    fun schoolsOf(user: User): List<School> =
        (schoolLinks.filter { it.userId == user.id }.map { it.schoolId } + groupsOf(user).map { it.schoolId }).distinct().mapNotNull { schools[it] }
    fun isSchoolAdmin(user: User, schoolId: String) = user.role == "ADMIN" || schoolLinks.any { it.schoolId == schoolId && it.userId == user.id && it.role == "ADMIN" }
    fun childrenOf(parent: User): List<User> = parentLinks.filter { it.parentId == parent.id }.mapNotNull { users[it.childId] }.sortedBy { it.name }
    fun parentsOf(child: User): List<User> = parentLinks.filter { it.childId == child.id }.mapNotNull { users[it.parentId] }.sortedBy { it.name }
    /** The role's label in [locale], the viewer's language, from the dictionaries the menus use too. */
    fun roleLabel(role: String, locale: String? = null): String =
        (ROLE_OPTIONS.firstOrNull { it.first == role }?.second ?: role).let { label -> locale?.let { dictionaryFor(it)[label] } ?: label }
    fun avatar(user: User) = AvatarDto(user.avatarPreset, user.photoUrl)
    fun publicUser(user: User, locale: String?) = PublicUser(user.id, user.name, user.role, roleLabel(user.role, locale), user.bio, avatar(user))

    // ── sessions ─────────────────────────────────────────────────────────────
    fun issueToken(user: User, client: String = "APP"): String {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        logins += LoginEvent(user.id, "LOGIN", client, now())
        return token
    }
    fun revokeToken(token: String) {
        tokens.remove(token)?.let { logins += LoginEvent(it, "LOGOUT", "APP", now()) }
    }

    // ── screen time ──────────────────────────────────────────────────────────
    fun usedMinutes(userId: String, day: LocalDate = today()) = usage["$userId/$day"] ?: 0
    fun addMinutes(userId: String, minutes: Int, day: LocalDate = today()) { usage.merge("$userId/$day", minutes, Int::plus) }

    // ── bell ─────────────────────────────────────────────────────────────────
    fun notify(userId: String, type: String, actor: String = "", context: String = "", body: String = "", link: String? = null): BellItem {
        val item = BellItem(newId("n"), type, actor, context, body, link, now().toString())
        bells.computeIfAbsent(userId) { CopyOnWriteArrayList() }.add(0, item)
        return item
    }
    fun bellOf(userId: String): List<BellItem> = bells[userId] ?: emptyList()
    /** Marks the given items read, or all of them when ids is null. */
    fun markRead(userId: String, ids: Collection<String>?) {
        val list = bells[userId] ?: return
        list.replaceAll { if (ids == null || it.id in ids) it.copy(read = true) else it }
    }

    init { seed() }

    private fun seed() {
        val school = School("s1", "ZŠ Demo", "Praha", "Školní 1, Praha", "+420 222 000 111", "skola@zsdemo.example", "https://zsdemo.example")
        schools[school.id] = school
        val cls = GroupRec("g1", school.id, "3.A", "CLASS", classCode = "123456")
        val club = GroupRec("g2", school.id, "Robotický kroužek", "CLUB")
        groups[cls.id] = cls; groups[club.id] = club
        fun add(login: String, first: String, last: String, role: String, preset: String? = null, email: Boolean = true, grade: Int? = null) =
            User("u-$login", login, DEMO_PASSWORD, first, last, role, email = if (email) "$login@zsdemo.example" else null,
                avatarPreset = preset, grade = grade).also { users[it.id] = it }
        val a = add("zak-a", "Eliška", "Malá", "STUDENT_A", "cat", email = false, grade = 3).apply { picturePassword = listOf("cat", "star", "apple") }
        val b = add("zak-b", "Tomáš", "Malý", "STUDENT_B", "fox", email = false, grade = 5)
        val c = add("zak-c", "Adéla", "Svobodová", "STUDENT_C", "owl", email = false, grade = 8)
        val d = add("student-d", "Jakub", "Dvořák", "STUDENT_D", "bear", grade = 9)
        val parent = add("rodic", "Petra", "Malá", "PARENT")
        val teacher = add("ucitel", "Martin", "Král", "TEACHER")
        val classTeacher = add("tridni", "Jana", "Veselá", "CLASS_TEACHER")
        val methodist = add("metodik", "Lucie", "Černá", "METHODIST")
        val moderator = add("moderator", "Pavel", "Horák", "MODERATOR")
        val schoolAdmin = add("spravce", "Ivana", "Marková", "SCHOOL_ADMIN")
        add("admin", "Karel", "Procházka", "ADMIN")
        listOf(a, b, c, d, parent, teacher, classTeacher, methodist, moderator).forEach { schoolLinks += SchoolLink(school.id, it.id, "MEMBER") }
        schoolLinks += SchoolLink(school.id, schoolAdmin.id, "ADMIN")
        listOf(a, b, c, d).forEach { groupLinks += GroupLink(cls.id, it.id, "MEMBER"); screenRules[it.id] = ScreenTime() }
        groupLinks += GroupLink(cls.id, classTeacher.id, "LEADER")
        listOf(b, c).forEach { groupLinks += GroupLink(club.id, it.id, "MEMBER") }
        groupLinks += GroupLink(club.id, teacher.id, "LEADER")
        parentLinks += ParentLink(parent.id, a.id)
        parentLinks += ParentLink(parent.id, b.id)
    }

    companion object {
        /** The one password of every seeded account. */
        const val DEMO_PASSWORD = "heslo123"
    }
}
