// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: the school-file import of the administration. Reads the text format of SCHOOL_FILE_SAMPLE
// (served at /vzor-import-skoly.txt), reports errors and warnings by line, and either previews the
// changes (nothing stored) or applies them. New accounts get a generated login and password; existing
// ones (teachers and parents by e-mail, pupils by name and birth date) are updated and keep their password.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.ImportCounts
import com.p2p.detska_sit.api.ImportCredential
import com.p2p.detska_sit.api.ImportIssue
import com.p2p.detska_sit.api.ImportResult
import com.p2p.detska_sit.api.ImportSchool
import com.p2p.detska_sit.api.ImportStats
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.api.isStudentRole
import java.text.Normalizer
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import kotlin.random.Random

val SCHOOL_FILE_SAMPLE = """
# Vzorový soubor pro import školy (text v UTF-8).
# Řádky začínající # se nečtou, prázdné řádky se přeskakují.
# Sekce [ŠKOLA] stačí při importu celé školy podle souboru; při importu do vybrané školy údaje aktualizuje.

[ŠKOLA]
Název: ZŠ Vzorová
Obec: Brno
Adresa: Školní 12, Brno
Telefon: +420 500 000 000
E-mail: skola@vzorova.example
Web: https://vzorova.example

# Učitelé: jméno a příjmení; e-mail; role (Učitel, Třídní učitel nebo Metodik)
[UČITELÉ]
Jana Nováková; novakova@vzorova.example; Třídní učitel
Petr Svoboda; svoboda@vzorova.example; Učitel

# Třída (nebo [KROUŽEK …], [SKUPINA …]): řádek „Vede:“ s učitelem (jméno nebo e-mail), pak žáci:
# jméno a příjmení; datum narození; rodič (jméno a příjmení); e-mail rodiče
[TŘÍDA 2.A]
Vede: Jana Nováková
Eva Veselá; 12.5.2017; Petr Veselý; petr.vesely@example.cz
Adam Černý; 3.9.2016; Marie Černá; marie.cerna@example.cz

[KROUŽEK Šachový kroužek]
Vede: Petr Svoboda
Eva Veselá; 12.5.2017
""".trimStart()

private val SECTION_TYPES = mapOf("TŘÍDA" to "CLASS", "KROUŽEK" to "CLUB", "SKUPINA" to "OTHER")
private val SCHOOL_KEYS = setOf("název", "obec", "adresa", "telefon", "e-mail", "web")
private val TEACHER_ROLES = listOf("TEACHER", "CLASS_TEACHER", "METHODIST")
private val DATE = DateTimeFormatter.ofPattern("d.M.uuuu").withResolverStyle(ResolverStyle.STRICT)

private open class FilePerson(val line: Int, val first: String, val last: String) { val name get() = "$first $last" }
private class FileTeacher(line: Int, first: String, last: String, val email: String, val role: String) : FilePerson(line, first, last)
private class FilePupil(line: Int, first: String, last: String, val birth: LocalDate, val parent: FilePerson?, val parentEmail: String?) : FilePerson(line, first, last)
private class FileGroup(val line: Int, val name: String, val type: String) {
    val leaders = mutableListOf<Pair<Int, String>>()
    val pupils = mutableListOf<FilePupil>()
}

private class ParsedFile {
    val school = mutableMapOf<String, String>()
    val teachers = mutableListOf<FileTeacher>()
    val groups = mutableListOf<FileGroup>()
    val errors = mutableListOf<ImportIssue>()
    val warnings = mutableListOf<ImportIssue>()
}

private fun splitName(line: Int, text: String, p: ParsedFile): Pair<String, String>? {
    val words = text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.size < 2) { p.errors += ImportIssue(line, "Uveď jméno i příjmení („$text“)."); return null }
    return words.dropLast(1).joinToString(" ") to words.last()
}

private fun validEmail(line: Int, email: String, p: ParsedFile): Boolean {
    val ok = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)
    if (!ok) p.errors += ImportIssue(line, "Neplatný e-mail „$email“.")
    return ok
}

/** Reads the file into sections; every line that can't be read becomes an error with its number. */
private fun Store.parseSchoolFile(text: String): ParsedFile {
    val p = ParsedFile()
    var section: String? = null
    var group: FileGroup? = null
    text.lines().forEachIndexed { i, raw ->
        val n = i + 1
        val line = raw.trim()
        if (line.isEmpty() || line.startsWith("#")) return@forEachIndexed
        if (line.startsWith("[") && line.endsWith("]")) {
            val inner = line.substring(1, line.length - 1).trim()
            val head = inner.substringBefore(' ').uppercase()
            val name = inner.substringAfter(' ', "").trim()
            group = null
            section = when {
                head == "ŠKOLA" || head == "UČITELÉ" -> head
                head in SECTION_TYPES -> {
                    if (name.isEmpty()) { p.errors += ImportIssue(n, "Chybí název třídy nebo kroužku, např. [TŘÍDA 2.A]."); null }
                    else FileGroup(n, name, SECTION_TYPES.getValue(head)).also { group = it; p.groups += it }.let { "GROUP" }
                }
                else -> { p.errors += ImportIssue(n, "Neznámá sekce [$inner]."); null }
            }
            return@forEachIndexed
        }
        when (section) {
            null -> p.errors += ImportIssue(n, "Řádek je mimo sekci – začni sekcí, např. [TŘÍDA 2.A].")
            "ŠKOLA" -> {
                val key = line.substringBefore(':', "").trim().lowercase()
                if (key.isEmpty()) p.errors += ImportIssue(n, "Čekám „Údaj: hodnota“, např. „Obec: Brno“.")
                else if (key !in SCHOOL_KEYS) p.warnings += ImportIssue(n, "Neznámý údaj „$key“ – přeskočen.")
                else p.school[key] = line.substringAfter(':').trim()
            }
            "UČITELÉ" -> {
                val f = line.split(';').map { it.trim() }
                val name = splitName(n, f[0], p) ?: return@forEachIndexed
                val email = f.getOrNull(1).orEmpty()
                if (!validEmail(n, email, p)) return@forEachIndexed
                val roleText = f.getOrNull(2).orEmpty()
                val role = if (roleText.isEmpty()) "TEACHER"
                else TEACHER_ROLES.firstOrNull { it.equals(roleText, true) || roleLabel(it).equals(roleText, true) }
                if (role == null) p.errors += ImportIssue(n, "Neznámá role „$roleText“ – použij Učitel, Třídní učitel nebo Metodik.")
                else p.teachers += FileTeacher(n, name.first, name.second, email, role)
            }
            else -> {
                val g = group!!
                if (line.startsWith("Vede:", true)) {
                    g.leaders += n to line.substringAfter(':').trim()
                    return@forEachIndexed
                }
                val f = line.split(';').map { it.trim() }
                val name = splitName(n, f[0], p) ?: return@forEachIndexed
                val birth = runCatching { LocalDate.parse(f.getOrNull(1).orEmpty().replace(" ", ""), DATE) }.getOrNull()
                if (birth == null) { p.errors += ImportIssue(n, "Neplatné datum narození „${f.getOrNull(1).orEmpty()}“ (např. 12.5.2017)."); return@forEachIndexed }
                val parent = f.getOrNull(2)?.takeIf { it.isNotEmpty() }?.let { splitName(n, it, p) ?: return@forEachIndexed }
                val parentEmail = f.getOrNull(3)?.takeIf { it.isNotEmpty() }
                if (parentEmail != null && !validEmail(n, parentEmail, p)) return@forEachIndexed
                g.pupils += FilePupil(n, name.first, name.second, birth, parent?.let { FilePerson(n, it.first, it.second) }, parentEmail)
            }
        }
    }
    return p
}

/** A pupil's role by age: 6–9 A, 10–12 B, 13–14 C, older D. */
private fun pupilRole(age: Int) = when {
    age < 10 -> "STUDENT_A"
    age < 13 -> "STUDENT_B"
    age < 15 -> "STUDENT_C"
    else -> "STUDENT_D"
}

private fun ascii(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().replace(Regex("[^a-z0-9]"), "")

private fun password() = (1..10).map { "abcdefghijkmnpqrstuvwxyz23456789"[Random.nextInt(32)] }.joinToString("")

/**
 * Checks the file and, with [apply], stores it. A preview changes nothing in the store. Without a
 * [schoolId] (administrators only) the school is the one the [ŠKOLA] section names, found by name or created.
 */
fun Store.importSchoolFile(actor: User, text: String, schoolId: String?, apply: Boolean): ImportResult {
    val p = parseSchoolFile(text)
    var school: School? = null
    val schoolName: String
    if (schoolId != null) {
        school = schools[schoolId] ?: fail(404, "Škola nenalezena.")
        if (!managesSchool(actor, schoolId)) fail(403, "Tuto školu nespravuješ.")
        schoolName = school.name
    } else {
        if (!isSystemAdmin(actor)) fail(403, "Vyber školu, do které se má import nahrát.")
        schoolName = p.school["název"].orEmpty()
        if (schoolName.isEmpty()) p.errors += ImportIssue(0, "Chybí sekce [ŠKOLA] s řádkem „Název: …“.")
        else school = schools.values.firstOrNull { it.name.equals(schoolName, true) }
    }
    val created = school == null
    if (p.teachers.isEmpty() && p.groups.isEmpty() && p.school.isEmpty() && p.errors.isEmpty()) p.errors += ImportIssue(0, "Soubor je prázdný.")

    // Staff already at the school, and the file's teachers, are the people a group may be led by.
    val staff = school?.let { s -> users.values.filter { u -> !isStudentRole(u.role) && schoolsOf(u).any { it.id == s.id } } }.orEmpty()
    fun fileTeacher(ref: String) = p.teachers.firstOrNull { it.name.equals(ref, true) || it.email.equals(ref, true) }
    fun staffMember(ref: String) = staff.firstOrNull { it.name.equals(ref, true) || it.email.equals(ref, true) || it.username.equals(ref, true) }
    p.groups.forEach { g ->
        g.leaders.forEach { (n, ref) ->
            if (fileTeacher(ref) == null && staffMember(ref) == null) p.errors += ImportIssue(n, "Učitel „$ref“ není v sekci [UČITELÉ] ani ve škole.")
        }
        if (g.leaders.isEmpty()) p.warnings += ImportIssue(g.line, "Skupina ${g.name} nemá vedoucího (řádek „Vede: …“).")
        g.pupils.forEach { pu ->
            val age = Period.between(pu.birth, today()).years
            if (age !in 6..18) p.warnings += ImportIssue(pu.line, "${pu.name}: věk $age let je mimo 6–18.")
        }
    }
    val zero = ImportCounts(0, 0)
    if (p.errors.isNotEmpty()) {
        return ImportResult(false, false, p.errors, p.warnings, ImportSchool(school?.id, schoolName, created),
            ImportStats(zero, zero, zero, zero, 0, 0))
    }

    val changes = mutableListOf<String>()
    val credentials = mutableListOf<ImportCredential>()
    val taken = mutableSetOf<String>()
    val counts = mutableMapOf<String, IntArray>()
    fun count(kind: String, isNew: Boolean) { counts.getOrPut(kind) { IntArray(2) }[if (isNew) 0 else 1]++ }

    if (school == null) {
        school = School(newId("s-"), schoolName, p.school["obec"].orEmpty())
        changes += "Nová škola $schoolName"
        if (apply) schools[school.id] = school
    }
    val s = school
    if (apply) {
        p.school["obec"]?.let { s.city = it }
        p.school["adresa"]?.let { s.address = it }
        p.school["telefon"]?.let { s.phone = it }
        p.school["e-mail"]?.let { s.email = it }
        p.school["web"]?.let { s.web = it }
    }
    fun username(first: String, last: String): String {
        val base = "${ascii(first)}.${ascii(last)}".trim('.').ifEmpty { "uzivatel" }
        var name = base
        var i = 2
        while (name in taken || userByLogin(name) != null) name = base + i++
        taken += name
        return name
    }
    fun joinSchool(u: User) {
        if (apply && schoolLinks.none { it.schoolId == s.id && it.userId == u.id }) schoolLinks += SchoolLink(s.id, u.id, "MEMBER")
    }
    /** An existing account is updated; a new one is listed with its login (and, when applied, created). */
    fun person(kind: String, existing: User?, first: String, last: String, role: String, info: String, email: String?, setup: (User) -> Unit = {}): User? {
        count(kind, existing == null)
        if (existing != null) {
            changes += "Aktualizace: ${existing.name}"
            if (apply) { existing.firstName = first; existing.lastName = last; setup(existing); joinSchool(existing) }
            return existing
        }
        val login = username(first, last)
        val pw = if (apply) password() else null
        credentials += ImportCredential("$first $last", roleLabel(role), login, pw, info)
        changes += "Nový účet: $first $last (${roleLabel(role)})"
        if (!apply) return null
        val u = User(newId("u-"), login, pw!!, first, last, role, email = email)
        users[u.id] = u
        if (isStudentRole(role)) screenRules[u.id] = ScreenTime()
        setup(u)
        joinSchool(u)
        return u
    }

    val teacherUsers = mutableMapOf<FileTeacher, User?>()
    p.teachers.forEach { t ->
        teacherUsers[t] = person("teachers", userByLogin(t.email), t.first, t.last, t.role, t.email, t.email)
    }
    val pupilUsers = mutableMapOf<String, User?>()
    val parentUsers = mutableMapOf<String, User?>()
    var removed = 0
    p.groups.forEach { g ->
        val existingGroup = groups.values.firstOrNull { it.schoolId == s.id && it.name.equals(g.name, true) }
        count("groups", existingGroup == null)
        changes += if (existingGroup == null) "Nová skupina ${g.name}" else "Aktualizace skupiny ${g.name}"
        val group = existingGroup ?: GroupRec(newId("g-"), s.id, g.name, g.type).also { if (apply) groups[it.id] = it }
        fun member(u: User?, role: String) {
            if (!apply || u == null) return
            groupLinks.removeIf { it.groupId == group.id && it.userId == u.id }
            groupLinks += GroupLink(group.id, u.id, role)
        }
        g.leaders.forEach { (_, ref) -> member(fileTeacher(ref)?.let { teacherUsers[it] } ?: staffMember(ref), "LEADER") }
        val listed = mutableSetOf<String>()
        g.pupils.forEach { pu ->
            val key = "${pu.name.lowercase()}|${pu.birth}"
            val birth = DATE.format(pu.birth)
            val user = if (key in pupilUsers) pupilUsers[key] else {
                // A pupil of the school with no birth date yet is matched by name alone.
                val existing = users.values.firstOrNull {
                    isStudentRole(it.role) && it.name.equals(pu.name, true) &&
                        (it.birthDate == birth || (it.birthDate == null && schoolsOf(it).any { x -> x.id == s.id }))
                }
                person("students", existing, pu.first, pu.last, pupilRole(Period.between(pu.birth, today()).years), g.name, null) { it.birthDate = birth }
                    .also { pupilUsers[key] = it }
            }
            user?.let { listed += it.id }
            member(user, "MEMBER")
            val par = pu.parent ?: return@forEach
            val pkey = pu.parentEmail?.lowercase() ?: "${par.name.lowercase()}|$key"
            val parent = if (pkey in parentUsers) parentUsers[pkey] else {
                val existing = pu.parentEmail?.let { userByLogin(it) }
                    ?: user?.let { c -> parentsOf(c).firstOrNull { it.name.equals(par.name, true) } }
                person("parents", existing, par.first, par.last, "PARENT", "rodič: ${pu.name}", pu.parentEmail)
                    .also { parentUsers[pkey] = it }
            }
            if (apply && parent != null && user != null) {
                parentLinks += com.p2p.detska_sit.api.ParentLink(parent.id, user.id)
                if (!parent.hasRole("PARENT")) parent.extraRoles = parent.extraRoles + "PARENT"
            }
        }
        // A group's pupils are the ones the file lists: pupils it no longer lists leave the group.
        if (existingGroup != null && g.pupils.isNotEmpty()) {
            groupLinks.filter { it.groupId == group.id && it.role == "MEMBER" && it.userId !in listed }
                .mapNotNull { l -> users[l.userId]?.takeIf { isStudentRole(it.role) }?.let { l to it } }
                .forEach { (l, u) ->
                    removed++
                    changes += "${u.name} odebrán(a) ze skupiny ${g.name}"
                    if (apply) groupLinks.remove(l)
                }
        }
    }
    fun stat(kind: String) = counts[kind]?.let { ImportCounts(it[0], it[1]) } ?: zero
    return ImportResult(
        ok = true, applied = apply, warnings = p.warnings,
        school = ImportSchool(if (apply || !created) s.id else null, schoolName, created),
        stats = ImportStats(stat("teachers"), stat("students"), stat("parents"), stat("groups"), removed, 0),
        changes = changes, credentials = credentials,
    )
}
