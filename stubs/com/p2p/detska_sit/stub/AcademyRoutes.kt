// Part of the replacement server: a stand-in for the network's real server, in-memory.
// Area: the safety academy: courses of lessons with quizzes, scoring and progress per user.
package com.p2p.detska_sit.stub

import com.p2p.detska_sit.api.AcademyAnswer
import com.p2p.detska_sit.api.AcademyLesson
import com.p2p.detska_sit.api.AcademyLessonRow
import com.p2p.detska_sit.api.AcademyOverview
import com.p2p.detska_sit.api.AcademyQuestion
import com.p2p.detska_sit.api.AcademyResult
import com.p2p.detska_sit.api.AcademySection
import com.p2p.detska_sit.api.isStudentRole
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import java.util.concurrent.ConcurrentHashMap

/** A quiz question with its correct option and the explanation shown after grading. */
class Question(val text: String, val options: List<String>, val correct: Int, val explanation: String)

class Lesson(val id: String, val title: String, val description: String, val minutes: Int,
             val sections: List<AcademySection>, val quiz: List<Question>)

class Course(val id: String, val title: String, val forPupils: Boolean, val lessons: List<Lesson>)

private val COURSES = listOf(
    Course("kids", "Bezpečně na internetu", true, listOf(
        Lesson("k1", "Heslo je tajemství", "Jak si vybrat heslo a komu ho říct", 3,
            listOf(AcademySection("Co je heslo", "Heslo je klíč k tvému účtu. Kdo ho zná, může psát tvým jménem.", "Heslo neříkej ani kamarádům.")),
            listOf(
                Question("Komu můžeš říct své heslo?", listOf("Nejlepšímu kamarádovi", "Rodičům", "Komukoli, kdo se zeptá"), 1, "Heslo patří jen tobě a tvým rodičům."),
                Question("Jaké heslo je dobré?", listOf("1234", "Věta, kterou si zapamatuješ", "Tvoje jméno"), 1, "Dlouhou větu nikdo neuhodne."),
                Question("Co uděláš, když heslo někdo zjistí?", listOf("Nic", "Řeknu to rodičům a heslo změníme", "Smažu účet"), 1, "Nové heslo starý klíč zneplatní."),
            )),
        Lesson("k2", "Kdo je na druhé straně", "Ne každý je tím, za koho se vydává", 4,
            listOf(AcademySection("Neznámí lidé", "Na internetu se může kdokoli vydávat za dítě. Se svými kamarády se znáš osobně.")),
            listOf(
                Question("Neznámý tě chce poznat. Co uděláš?", listOf("Pošlu mu fotku", "Řeknu to dospělému, kterému věřím", "Domluvím si schůzku"), 1, "Dospělý ti pomůže posoudit, co je bezpečné."),
                Question("Kód kamaráda dáš…", listOf("Jen kamarádovi, kterého znám osobně", "Každému ve hře", "Na nástěnku"), 0, "Kód je jen pro lidi, které znáš."),
            )),
        Lesson("k3", "Když je něco špatně", "Nahlásit a říct o pomoc", 3,
            listOf(AcademySection("Nahlášení", "Nevhodnou zprávu nebo příspěvek můžeš nahlásit. Chyba není v tobě.")),
            listOf(Question("Někdo ti píše ošklivé zprávy. Co uděláš?", listOf("Odpovím stejně", "Nahlásím je a řeknu to dospělému", "Nikomu nic neřeknu"), 1, "Nahlášení uvidí učitel a postará se o to.")),
        ),
    )),
    Course("adults", "Pro rodiče a učitele", false, listOf(
        Lesson("a1", "Kyberšikana", "Jak ji poznat a co dělat", 5,
            listOf(AcademySection("Znaky", "Dítě se stahuje, nechce do školy, skrývá telefon.", "Zachovejte klid a důkazy uložte.")),
            listOf(
                Question("Co uděláte jako první?", listOf("Smažete všechny zprávy", "Uložíte důkazy a promluvíte s dítětem", "Zakážete internet"), 1, "Důkazy pomohou škole i policii."),
                Question("Komu se ve škole ozvete?", listOf("Metodikovi prevence nebo třídnímu učiteli", "Nikomu", "Rodičům agresora přímo"), 0, "Škola má postup, jak šikanu řešit."),
            )),
        Lesson("a2", "Pravidla doma", "Dohoda o čase a obsahu", 4,
            listOf(AcademySection("Dohoda", "Pravidla fungují, když je dítě pomáhá vytvořit a dospělí je dodržují také.")),
            listOf(Question("Které pravidlo funguje nejlépe?", listOf("Tajné sledování", "Společná dohoda s dítětem", "Úplný zákaz"), 1, "Dítě pravidla, na kterých se podílelo, lépe dodržuje.")),
        ),
    )),
)

/** Best score per user and lesson; a lesson is done once it is passed. */
private class Progress(val score: Int, val passed: Boolean)

private val Store.academyProgress get() = area("academyProgress") { ConcurrentHashMap<String, Progress>() }

/** Passing needs at least two thirds of the answers right. */
fun academyPassed(score: Int, total: Int) = score * 3 >= total * 2

private fun Store.coursesFor(user: User) = COURSES.filter { it.forPupils == isStudentRole(user.role) }

/** Rows with their status: a lesson opens once the one before it in its course is passed. */
private fun Store.rows(user: User): List<AcademyLessonRow> = coursesFor(user).flatMap { c ->
    c.lessons.mapIndexed { i, l ->
        val p = academyProgress["${user.id}/${l.id}"]
        val open = i == 0 || academyProgress["${user.id}/${c.lessons[i - 1].id}"]?.passed == true
        val status = when { p?.passed == true -> "DONE"; open -> "OPEN"; else -> "LOCKED" }
        AcademyLessonRow(l.id, l.title, l.description, l.minutes, status, p?.score, l.quiz.size, c.title, c.id)
    }
}

fun Route.academyRoutes(store: Store) {
    get("/api/academy") {
        val rows = store.rows(call.user(store))
        call.respond(AcademyOverview(rows, rows.count { it.status == "DONE" }, rows.size))
    }
    get("/api/academy/lessons/{id}") {
        val user = call.user(store)
        val row = store.rows(user).firstOrNull { it.id == call.param("id") } ?: fail(404, "Lekce nenalezena.")
        if (row.status == "LOCKED") fail(403, "Nejdřív dokonči předchozí lekci.")
        val l = COURSES.flatMap { it.lessons }.first { it.id == row.id }
        call.respond(AcademyLesson(l.id, l.title, l.description, l.minutes, l.sections, l.quiz.map { AcademyQuestion(it.text, it.options) }))
    }
    post("/api/academy/lessons/{id}/answers") {
        val user = call.user(store)
        val row = store.rows(user).firstOrNull { it.id == call.param("id") } ?: fail(404, "Lekce nenalezena.")
        if (row.status == "LOCKED") fail(403, "Nejdřív dokonči předchozí lekci.")
        val l = COURSES.flatMap { it.lessons }.first { it.id == row.id }
        val given = (call.json()["answers"] as? JsonArray)?.map { (it as? JsonPrimitive)?.intOrNull ?: -1 } ?: fail(400, "Chybí odpovědi.")
        val results = l.quiz.mapIndexed { i, q -> AcademyAnswer(given.getOrNull(i) == q.correct, q.correct, q.explanation) }
        val score = results.count { it.correct }
        val passed = academyPassed(score, l.quiz.size)
        val key = "${user.id}/${l.id}"
        val before = store.academyProgress[key]
        store.academyProgress[key] = Progress(maxOf(score, before?.score ?: 0), passed || before?.passed == true)
        call.respond(AcademyResult(passed, score, l.quiz.size, results))
    }
}
