// Ersatz für den Firmenserver, mit dem die App spricht (https://<server>/api...); der echte ist hier
// nicht zu haben. Der Stand liegt im Speicher, geladen aus stubs/daten.json; Tagesstand, Verlauf,
// Überstunden, Urlaub, Zähler und Stundenzettel rechnet er aus den gespeicherten Buchungen, Anträgen
// und Nachrichten. HTTPS auf 127.0.0.1 mit einem beim Start erzeugten Zertifikat, dem die JVM der App
// über javax.net.ssl.trustStore vertraut.
package de.bridato.zeit.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.max
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.tls.HeldCertificate
import okio.Buffer

class ErsatzServer private constructor(daten: JsonObject) : Closeable {

    private class Fehler(val code: Int, val text: String) : Exception(text)
    private class Antwort(val code: Int, val bytes: ByteArray, val typ: String)
    private class Anfrage(val koerper: ByteArray, val typ: String?, val query: Map<String, String>, val teile: List<String>) {
        val json: JsonObject by lazy {
            runCatching { Json.parseToJsonElement(koerper.decodeToString()).jsonObject }
                .getOrElse { throw Fehler(400, "Ungültiger Inhalt.") }
        }
        fun text(feld: String): String? = (json[feld] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    }
    private class Route(val methode: String, muster: String, val offen: Boolean, val tun: (Anfrage, Nutzer) -> Antwort) {
        val regex = Regex("^" + muster.replace(Regex("\\{\\w+}"), "([^/]+)") + "$")
    }

    private class Nutzer(val id: Int, val email: String, val passwort: String, val vorname: String, val nachname: String,
                         val rolle: String, val urlaubstage: Int, val gruppen: List<Int>, val soll: List<Int>) {
        var gps: Boolean? = null
        val name get() = "$vorname $nachname"
    }
    private class Buchung(val id: Int, val nutzer: Int, val aktion: String, val zeit: LocalDateTime,
                          val breite: Double? = null, val laenge: Double? = null)
    private class Schicht(val id: Int, val nutzer: Int, val datum: LocalDate, val von: String, val bis: String,
                          val gruppe: Int?, val notiz: String?, val status: String)
    private class Termin(val id: Int, val nutzer: Int, val titel: String, val beschreibung: String?, val datum: LocalDate,
                         val von: String, val bis: String, val art: String, var status: String, val vonNutzer: Int)
    private class Abwesenheit(val id: Int, val nutzer: Int, val art: String, val von: LocalDate, val bis: LocalDate,
                              val status: String, val notiz: String?)
    private class Ausgleich(val id: Int, val nutzer: Int, val tage: List<LocalDate>, val grund: String?,
                            val status: String, val erstellt: LocalDateTime)
    private class Nachricht(val id: Int, val von: Int, val an: Int, val betreff: String, val inhalt: String,
                            var gelesen: Boolean, val zeit: LocalDateTime, val anhaenge: List<String>)
    private class Datei(val name: String, val original: String, val typ: String, val bytes: ByteArray, val von: Int)
    private class Dokument(val id: String, val nutzer: Int, val kategorie: String, val name: String, val datei: String?,
                           val typ: String?, val inhalt: ByteArray?, val erstellt: LocalDateTime)
    private class Tausch(val id: Int, val schicht: Schicht, val von: Int, val an: Int?, val grund: String)

    /** Die Uhr des Servers; ein Test darf sie stellen oder vorstellen. */
    private var uhr: () -> LocalDateTime = { LocalDateTime.now() }
    private val heute get() = uhr().toLocalDate()
    private var naechsteID = 1000

    private val mandanten = daten.getValue("mandanten").jsonArray
    private val gruppen = daten.getValue("gruppen").jsonArray.associate { it.jsonObject.int("id") to it.jsonObject.text("name")!! }
    private val nutzer = daten.getValue("nutzer").jsonArray.map { it.jsonObject }.map { n ->
        Nutzer(n.int("id"), n.text("email")!!, n.text("passwort")!!, n.text("vorname")!!, n.text("nachname")!!,
            n.text("rolle")!!, n.int("urlaubstage"), n.getValue("gruppen").jsonArray.map { it.jsonPrimitive.int },
            n.getValue("soll").jsonArray.map { it.jsonPrimitive.int })
    }
    private val sitzungen = HashMap<String, Int>()
    private val buchungen = ArrayList<Buchung>()
    private val schichten = ArrayList<Schicht>()
    private val termine = ArrayList<Termin>()
    private val abwesenheiten = ArrayList<Abwesenheit>()
    private val ausgleiche = ArrayList<Ausgleich>()
    private val nachrichten = ArrayList<Nachricht>()
    private val dateien = HashMap<String, Datei>()
    private val dokumente = ArrayList<Dokument>()
    private val tausche = ArrayList<Tausch>()

    init {
        val t0 = LocalDate.now()
        fun tag(o: JsonObject, feld: String) = t0.plusDays(o.int(feld).toLong())
        daten.liste("verlauf").forEach { v ->
            for (versatz in v.int("von")..v.int("bis")) {
                val d = t0.plusDays(versatz.toLong())
                if (d.dayOfWeek == DayOfWeek.SATURDAY || d.dayOfWeek == DayOfWeek.SUNDAY) continue
                v.getValue("werktags").jsonArray.forEach { b ->
                    val (aktion, zeit) = b.jsonArray.map { it.jsonPrimitive.content }
                    buchungen += Buchung(naechsteID++, v.int("nutzer"), aktion, d.atTime(LocalTime.parse(zeit)))
                }
            }
        }
        daten.liste("schichten").forEach { s ->
            schichten += Schicht(s.int("id"), s.int("nutzer"), tag(s, "tag"), s.text("von")!!, s.text("bis")!!,
                s["gruppe"]?.jsonPrimitive?.int, s.text("notiz"), s.text("status") ?: "released")
        }
        daten.liste("termine").forEach { t ->
            termine += Termin(t.int("id"), t.int("nutzer"), t.text("titel")!!, t.text("beschreibung"), tag(t, "tag"),
                t.text("von")!!, t.text("bis")!!, t.text("art")!!, t.text("status")!!, t.int("von_nutzer"))
        }
        daten.liste("abwesenheiten").forEach { a ->
            abwesenheiten += Abwesenheit(a.int("id"), a.int("nutzer"), a.text("art")!!, tag(a, "von"), tag(a, "bis"),
                a.text("status")!!, a.text("notiz"))
        }
        daten.liste("ausgleich").forEach { a ->
            ausgleiche += Ausgleich(a.int("id"), a.int("nutzer"),
                a.getValue("tage").jsonArray.map { t0.plusDays(it.jsonPrimitive.int.toLong()) }, a.text("grund"),
                a.text("status")!!, LocalDateTime.now().minusDays(3))
        }
        daten.liste("nachrichten").forEach { m ->
            nachrichten += Nachricht(m.int("id"), m.int("von"), m.int("an"), m.text("betreff")!!, m.text("inhalt")!!,
                m["gelesen"]?.jsonPrimitive?.booleanOrNull ?: false,
                LocalDateTime.now().minusMinutes(m.int("vor_minuten").toLong()), emptyList())
        }
        daten.liste("dokumente").forEach { d ->
            dokumente += Dokument(d.text("id")!!, d.int("nutzer"), d.text("kategorie")!!, d.text("name")!!, d.text("datei"),
                d.text("typ"), d.text("inhalt")?.toByteArray(), LocalDateTime.now().minusDays(d.int("vor_tagen").toLong()))
        }
    }

    /** Was der Benutzer als Server-Adresse eintippt. */
    val adresse: String get() = "127.0.0.1:${server.address.port}"

    /** Stellt die Uhr des Servers auf [zeit]; danach steht sie, bis sie vorgestellt wird. */
    fun stelleUhr(zeit: LocalDateTime) = synchronized(this) { uhr = { zeit } }

    fun vorstellen(dauer: Duration) = synchronized(this) { val alt = uhr; uhr = { alt().plus(dauer) } }

    /** Wirft alle Sitzungen weg: jede weitere Anfrage mit altem Token bekommt 401. */
    fun meldeAlleAb() = synchronized(this) { sitzungen.clear() }

    override fun close() = server.stop(0)

    // ── HTTP ─────────────────────────────────────────────────────────────────

    private val routen = listOf(
        Route("GET", "/device/mandanten", true) { _, _ -> json(JsonObject(mapOf("mandanten" to mandanten))) },
        Route("POST", "/auth/login", true) { a, _ -> anmelden(a) },
        Route("GET", "/auth/me", false) { _, n -> json(benutzerJson(n)) },
        Route("POST", "/auth/gps-consent", false) { a, n ->
            n.gps = a.json["consent_given"]?.jsonPrimitive?.booleanOrNull ?: throw Fehler(422, "consent_given fehlt.")
            json(obj("consent_given" to n.gps))
        },
        Route("GET", "/time/status", false) { _, n -> json(statusJson(n)) },
        Route("POST", "/time/entry", false) { a, n -> stempeln(a, n) },
        Route("GET", "/time/history", false) { a, n ->
            val tage = a.query["days"]?.toIntOrNull() ?: 30
            json(JsonArray((0 until tage).map { heute.minusDays(it.toLong()) }
                .filter { d -> buchungenAm(n, d).isNotEmpty() }.map { tagJson(n, it) }))
        },
        Route("GET", "/absence/my", false) { _, n ->
            json(JsonArray(abwesenheiten.filter { it.nutzer == n.id }.map(::abwesenheitJson)))
        },
        Route("POST", "/absence", false) { a, n -> json(abwesenheitJson(beantrage(a, n))) },
        Route("DELETE", "/absence/{id}", false) { a, n ->
            val ab = abwesenheiten.firstOrNull { it.id.toString() == a.teile[0] && it.nutzer == n.id } ?: nichtGefunden()
            if (ab.status != "pending") throw Fehler(400, "Nur offene Anträge lassen sich zurückziehen.")
            abwesenheiten.remove(ab); ok()
        },
        Route("GET", "/compensatory-leave", false) { _, n ->
            json(JsonArray(ausgleiche.filter { it.nutzer == n.id }.map(::ausgleichJson)))
        },
        Route("POST", "/compensatory-leave", false) { a, n -> json(ausgleichJson(gleicheAus(a, n))) },
        Route("DELETE", "/compensatory-leave/{id}", false) { a, n ->
            val au = ausgleiche.firstOrNull { it.id.toString() == a.teile[0] && it.nutzer == n.id } ?: nichtGefunden()
            if (au.status != "pending") throw Fehler(400, "Nur offene Anträge lassen sich zurückziehen.")
            ausgleiche.remove(au); ok()
        },
        Route("GET", "/shifts", false) { a, n ->
            val (von, bis, fuer) = zeitraum(a, n)
            json(JsonArray(schichten.filter { it.nutzer == fuer.id && it.datum in von..bis }.map(::schichtJson)))
        },
        Route("GET", "/shifts/swap-requests", false) { _, n ->
            json(JsonArray(tausche.filter { it.von == n.id || it.an == n.id }.map(::tauschJson)))
        },
        Route("POST", "/shifts/swap-request", false) { a, n -> json(tauschJson(tausche(a, n))) },
        Route("GET", "/groups", false) { _, n ->
            json(JsonArray(n.gruppen.map { g ->
                obj("id" to g, "name" to gruppen[g], "member_count" to nutzer.count { g in it.gruppen })
            }))
        },
        Route("GET", "/calendar/appointments", false) { a, n ->
            val (von, bis, fuer) = zeitraum(a, n)
            json(JsonArray(termine.filter { it.nutzer == fuer.id && it.datum in von..bis }.map(::terminJson)))
        },
        Route("PUT", "/calendar/appointments/{id}/respond", false) { a, n ->
            val t = termine.firstOrNull { it.id.toString() == a.teile[0] && it.nutzer == n.id } ?: nichtGefunden()
            if (t.status != "pending") throw Fehler(400, "Dieser Termin wartet nicht auf deine Antwort.")
            t.status = a.text("status")?.takeIf { it == "confirmed" || it == "rejected" }
                ?: throw Fehler(422, "Antwort muss confirmed oder rejected sein.")
            json(terminJson(t))
        },
        Route("POST", "/calendar/appointments", false) { a, n -> json(terminJson(trageEin(a, n))) },
        Route("DELETE", "/calendar/appointments/{id}", false) { a, n ->
            val t = termine.firstOrNull { it.id.toString() == a.teile[0] && it.nutzer == n.id } ?: nichtGefunden()
            if (t.vonNutzer != n.id) throw Fehler(403, "Nur selbst eingetragene Termine lassen sich löschen.")
            termine.remove(t); ok()
        },
        Route("GET", "/messages/admins", false) { _, _ ->
            json(JsonArray(empfaenger().map {
                obj("id" to it.id, "first_name" to it.vorname, "last_name" to it.nachname, "role" to it.rolle)
            }))
        },
        Route("GET", "/messages/unread-count", false) { _, n ->
            json(obj("unread_count" to nachrichten.count { it.an == n.id && !it.gelesen }))
        },
        Route("GET", "/messages", false) { _, n ->
            json(JsonArray(nachrichten.filter { it.von == n.id || it.an == n.id }.map(::nachrichtJson)))
        },
        Route("PUT", "/messages/{id}/read", false) { a, n ->
            val m = nachricht(a.teile[0], n)
            if (m.an == n.id) m.gelesen = true
            ok()
        },
        Route("POST", "/messages", false) { a, n ->
            val an = a.text("recipient_id")?.toIntOrNull()?.let { id -> empfaenger().firstOrNull { it.id == id } }
                ?: throw Fehler(400, "Diesen Empfänger gibt es nicht.")
            val betreff = a.text("subject")?.trim().orEmpty()
            if (betreff.isEmpty()) throw Fehler(422, "Bitte einen Betreff angeben.")
            json(nachrichtJson(sende(n, an.id, betreff, a)))
        },
        Route("POST", "/messages/{id}/reply", false) { a, n ->
            val m = nachricht(a.teile[0], n)
            json(nachrichtJson(sende(n, if (m.von == n.id) m.an else m.von, "Re: " + m.betreff.removePrefix("Re: "), a)))
        },
        Route("DELETE", "/messages/{id}", false) { a, n -> nachrichten.remove(nachricht(a.teile[0], n)); ok() },
        Route("POST", "/messages/upload-attachment", false) { a, n -> json(anhangJson(ladeHoch(a, n))) },
        Route("GET", "/attachments/{name}", false) { a, n ->
            val d = dateien[a.teile[0]]?.takeIf { d ->
                d.von == n.id || nachrichten.any { d.name in it.anhaenge && (it.von == n.id || it.an == n.id) }
            } ?: nichtGefunden()
            Antwort(200, d.bytes, d.typ)
        },
        Route("GET", "/user/documents", false) { _, n ->
            json(JsonArray(dokumente.filter { it.nutzer == n.id }.map { d ->
                obj("id" to d.id, "category" to d.kategorie, "name" to d.name, "file_name" to d.datei,
                    "file_type" to d.typ, "file_size" to d.inhalt?.size, "created_at" to zeitText(d.erstellt),
                    "has_file" to (d.inhalt != null))
            }))
        },
        Route("GET", "/user/documents/{id}/download", false) { a, n ->
            val d = dokumente.firstOrNull { it.id == a.teile[0] && it.nutzer == n.id } ?: nichtGefunden()
            json(obj("file_data" to d.inhalt?.let { Base64.getEncoder().encodeToString(it) },
                "file_name" to d.datei, "file_type" to d.typ))
        },
        Route("GET", "/my-timesheets", false) { _, n -> json(JsonArray(monate(n).map { zettelJson(n, it) })) },
        Route("GET", "/my-timesheets/{id}/download", false) { a, n ->
            val monat = monate(n).firstOrNull { it.toString().take(7) == a.teile[0] } ?: nichtGefunden()
            Antwort(200, zettelPDF(n, monat), "application/pdf")
        },
    )

    private val server: HttpsServer = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(tlsKontext())
        executor = Executors.newFixedThreadPool(4)
        createContext("/") { ex -> bediene(ex) }
        start()
    }

    private fun bediene(ex: HttpExchange) {
        val antwort = try {
            val pfad = ex.requestURI.path.removePrefix("/api")
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val koerper = ex.requestBody.readBytes()
            synchronized(this) {
                val route = routen.firstOrNull { it.methode == ex.requestMethod && it.regex.matches(pfad) } ?: nichtGefunden()
                // Offene Routen lesen keinen Benutzer; sie bekommen den ersten, damit alle Routen eine Form haben.
                val n = if (route.offen) nutzer.first() else
                    sitzungen[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
                        ?.let { id -> nutzer.first { it.id == id } } ?: throw Fehler(401, "Nicht angemeldet.")
                val teile = route.regex.find(pfad)!!.groupValues.drop(1)
                route.tun(Anfrage(koerper, ex.requestHeaders.getFirst("Content-Type"), query, teile), n)
            }
        } catch (f: Fehler) {
            json(obj("detail" to f.text), f.code)
        }
        ex.responseHeaders.add("Content-Type", antwort.typ)
        ex.sendResponseHeaders(antwort.code, if (antwort.bytes.isEmpty()) -1 else antwort.bytes.size.toLong())
        ex.responseBody.use { it.write(antwort.bytes) }
    }

    // ── Anmeldung und Benutzer ────────────────────────────────────────────────

    private fun anmelden(a: Anfrage): Antwort {
        val email = a.text("email")?.trim().orEmpty()
        val n = nutzer.firstOrNull { it.email.equals(email, ignoreCase = true) && it.passwort == a.text("password") }
            ?: throw Fehler(401, "E-Mail oder Passwort ist falsch.")
        val token = UUID.randomUUID().toString()
        sitzungen[token] = n.id
        return json(obj("token" to token, "user" to benutzerJson(n)))
    }

    /** Urlaubstage (Werktage im laufenden Jahr) der Anträge mit [status]. */
    private fun urlaub(n: Nutzer, status: String) =
        abwesenheiten.filter { it.nutzer == n.id && it.art == "vacation" && it.status == status }
            .sumOf { ab -> arbeitstage(ab.von, ab.bis).count { it.year == heute.year } }

    private fun benutzerJson(n: Nutzer): JsonObject {
        return obj("id" to n.id, "email" to n.email, "first_name" to n.vorname, "last_name" to n.nachname,
            "role" to n.rolle, "gps_consent_given" to n.gps, "target_hours_source" to "contract",
            "vacation_days" to n.urlaubstage, "vacation_days_used" to urlaub(n, "approved"),
            "vacation_days_planned" to urlaub(n, "pending"),
            "overtime_balance" to Math.round(saldoMinuten(n) / 60.0 * 100) / 100.0,
            "group_ids" to n.gruppen.map { it.toString() })
    }

    private fun empfaenger() = nutzer.filter { it.rolle == "admin" || it.rolle == "group_leader" }

    // ── Zeiterfassung ────────────────────────────────────────────────────────

    private class Tag(val buchungen: List<Buchung>, val brutto: Int, val pause: Int, val auto: Int, val soll: Int) {
        val netto get() = max(0, brutto - auto)
        val status get() = when (buchungen.lastOrNull()?.aktion) {
            null -> "not_started"
            "break_start" -> "break"
            "clock_out" -> "finished"
            else -> "working"
        }
    }

    private fun buchungenAm(n: Nutzer, d: LocalDate) =
        buchungen.filter { it.nutzer == n.id && it.zeit.toLocalDate() == d }.sortedBy { it.zeit }

    /** Arbeit läuft von Kommen/Pausenende bis Pause/Gehen; offene Spannen laufen bis jetzt (heute)
     *  oder bis Tagesende. Fehlt die gesetzliche Pause (30 min ab 6 h, 45 min ab 9 h), wird sie abgezogen. */
    private fun tag(n: Nutzer, d: LocalDate): Tag {
        val liste = buchungenAm(n, d)
        var arbeit = 0L
        var pause = 0L
        var arbeitAb: LocalDateTime? = null
        var pauseAb: LocalDateTime? = null
        fun sek(a: LocalDateTime, b: LocalDateTime) = max(0L, Duration.between(a, b).seconds)
        for (b in liste) {
            arbeitAb?.let { if (b.aktion == "break_start" || b.aktion == "clock_out") { arbeit += sek(it, b.zeit); arbeitAb = null } }
            pauseAb?.let { if (b.aktion == "break_end" || b.aktion == "clock_out") { pause += sek(it, b.zeit); pauseAb = null } }
            when (b.aktion) {
                "clock_in", "break_end" -> arbeitAb = b.zeit
                "break_start" -> pauseAb = b.zeit
            }
        }
        val ende = if (d == heute) uhr() else d.atTime(LocalTime.MAX)
        arbeitAb?.let { arbeit += sek(it, ende) }
        pauseAb?.let { pause += sek(it, ende) }
        val brutto = (arbeit / 60).toInt()
        val pflicht = when { brutto > 540 -> 45; brutto > 360 -> 30; else -> 0 }
        return Tag(liste, brutto, (pause / 60).toInt(), max(0, pflicht - (pause / 60).toInt()), soll(n, d))
    }

    /** Soll eines Tages: die freigegebene Schicht, sonst der Vertrag; an genehmigten Abwesenheiten 0. */
    private fun soll(n: Nutzer, d: LocalDate): Int {
        if (abwesenheiten.any { it.nutzer == n.id && it.status == "approved" && d in it.von..it.bis }) return 0
        schichtAm(n, d)?.let { return dauer(it.von, it.bis) }
        return n.soll[d.dayOfWeek.value - 1]
    }

    private fun schichtAm(n: Nutzer, d: LocalDate) = schichten.firstOrNull { it.nutzer == n.id && it.datum == d && it.status != "draft" }

    private fun dauer(von: String, bis: String): Int {
        val m = Duration.between(LocalTime.parse(von), LocalTime.parse(bis)).toMinutes().toInt()
        return if (m < 0) m + 24 * 60 else m
    }

    /** Überstunden: Netto minus Soll aller abgeschlossenen Tage, abzüglich genehmigten Freizeitausgleichs. */
    private fun saldoMinuten(n: Nutzer): Int {
        val tage = buchungen.filter { it.nutzer == n.id }.map { it.zeit.toLocalDate() }.toSet()
            .map { tag(n, it) }.filter { it.status == "finished" }
        return tage.sumOf { it.netto - it.soll } -
            ausgleiche.filter { it.nutzer == n.id && it.status == "approved" }.sumOf { stunden(n, it.tage) }
    }

    private fun stunden(n: Nutzer, tage: List<LocalDate>) = tage.sumOf { n.soll[it.dayOfWeek.value - 1] }

    private fun statusJson(n: Nutzer): JsonObject {
        val t = tag(n, heute)
        val s = schichtAm(n, heute)
        return obj("status" to t.status, "last_action" to t.buchungen.lastOrNull()?.aktion,
            "last_timestamp" to t.buchungen.lastOrNull()?.zeit?.let(::zeitText),
            "gross_work_minutes" to t.brutto + t.pause, "net_work_minutes" to t.netto, "break_minutes" to t.pause + t.auto,
            "target_minutes" to t.soll, "shift_start" to s?.von, "shift_end" to s?.bis,
            "entries" to t.buchungen.map(::buchungJson))
    }

    private fun stempeln(a: Anfrage, n: Nutzer): Antwort {
        val aktion = a.text("action")
        val status = tag(n, heute).status
        val erlaubt = when (aktion) {
            "clock_in" -> status == "not_started" || status == "finished"
            "break_start" -> status == "working"
            "break_end" -> status == "break"
            "clock_out" -> status == "working" || status == "break"
            else -> throw Fehler(422, "Unbekannte Buchung.")
        }
        if (!erlaubt) throw Fehler(400, "Diese Buchung passt nicht zum Stand ($status).")
        val b = Buchung(naechsteID++, n.id, aktion!!, uhr().withNano(0),
            a.json["latitude"]?.jsonPrimitive?.content?.toDoubleOrNull(), a.json["longitude"]?.jsonPrimitive?.content?.toDoubleOrNull())
        buchungen += b
        val abzug = tag(n, heute).auto
        val hinweis = when {
            aktion == "clock_in" && schichtAm(n, heute) == null -> "Für heute ist keine Schicht geplant."
            aktion == "clock_out" && abzug > 0 -> "Die gesetzliche Pause fehlte: $abzug min wurden abgezogen."
            else -> null
        }
        return json(obj("id" to b.id, "action" to b.aktion, "timestamp" to zeitText(b.zeit), "warning" to hinweis))
    }

    private fun buchungJson(b: Buchung) = obj("id" to b.id, "action" to b.aktion, "timestamp" to zeitText(b.zeit),
        "date" to b.zeit.toLocalDate().toString(), "latitude" to b.breite, "longitude" to b.laenge)

    private fun tagJson(n: Nutzer, d: LocalDate): JsonObject {
        val t = tag(n, d)
        return obj("date" to d.toString(), "clock_in" to t.buchungen.firstOrNull { it.aktion == "clock_in" }?.zeit?.let(::zeitText),
            "clock_out" to t.buchungen.lastOrNull()?.takeIf { it.aktion == "clock_out" }?.zeit?.let(::zeitText),
            "gross_work_minutes" to t.brutto, "auto_break_minutes" to t.auto, "net_work_minutes" to t.netto,
            "target_minutes" to t.soll, "overtime_minutes" to t.netto - t.soll)
    }

    // ── Anträge ──────────────────────────────────────────────────────────────

    private fun arbeitstage(von: LocalDate, bis: LocalDate) = generateSequence(von) { it.plusDays(1) }.takeWhile { !it.isAfter(bis) }
        .filter { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }.toList()

    private fun datum(text: String?): LocalDate = runCatching { LocalDate.parse(text) }.getOrElse { throw Fehler(422, "Ungültiges Datum.") }

    private fun beantrage(a: Anfrage, n: Nutzer): Abwesenheit {
        val art = a.text("type")?.takeIf { it in listOf("vacation", "sick", "child_sick") } ?: throw Fehler(422, "Unbekannte Art.")
        val von = datum(a.text("start_date"))
        val bis = datum(a.text("end_date"))
        if (bis.isBefore(von)) throw Fehler(400, "Das Ende liegt vor dem Beginn.")
        if (abwesenheiten.any { it.nutzer == n.id && it.status != "rejected" && !it.bis.isBefore(von) && !bis.isBefore(it.von) })
            throw Fehler(409, "Für diesen Zeitraum gibt es schon einen Antrag.")
        if (art == "vacation") {
            val rest = n.urlaubstage - urlaub(n, "approved") - urlaub(n, "pending")
            val tage = arbeitstage(von, bis).size
            if (tage > rest) throw Fehler(400, "Nicht genug Resturlaub: $tage Tage beantragt, $rest übrig.")
        }
        return Abwesenheit(naechsteID++, n.id, art, von, bis, "pending", a.text("notes")).also { abwesenheiten += it }
    }

    private fun abwesenheitJson(ab: Abwesenheit) = obj("id" to ab.id, "type" to ab.art, "start_date" to ab.von.toString(),
        "end_date" to ab.bis.toString(), "status" to ab.status, "notes" to ab.notiz, "days_count" to arbeitstage(ab.von, ab.bis).size)

    private fun gleicheAus(a: Anfrage, n: Nutzer): Ausgleich {
        val tage = (a.json["dates"] as? JsonArray)?.map { datum(it.jsonPrimitive.content) }.orEmpty()
        if (tage.isEmpty()) throw Fehler(422, "Bitte mindestens einen Tag angeben.")
        val noetig = stunden(n, tage)
        if (noetig == 0) throw Fehler(400, "An diesen Tagen ist keine Arbeitszeit geplant.")
        val frei = saldoMinuten(n) - ausgleiche.filter { it.nutzer == n.id && it.status == "pending" }.sumOf { stunden(n, it.tage) }
        if (noetig > frei) throw Fehler(400, "Nicht genug Überstunden: ${noetig / 60} h beantragt, ${max(0, frei) / 60} h frei.")
        return Ausgleich(naechsteID++, n.id, tage, a.text("reason"), "pending", uhr()).also { ausgleiche += it }
    }

    private fun ausgleichJson(au: Ausgleich) = obj("id" to au.id, "dates" to au.tage.map { it.toString() },
        "total_hours" to stunden(nutzer.first { it.id == au.nutzer }, au.tage) / 60.0, "reason" to au.grund,
        "status" to au.status, "created_at" to zeitText(au.erstellt))

    // ── Plan ─────────────────────────────────────────────────────────────────

    private fun zeitraum(a: Anfrage, n: Nutzer): Triple<LocalDate, LocalDate, Nutzer> {
        val fuer = a.query["user_id"]?.toIntOrNull()?.let { id -> nutzer.firstOrNull { it.id == id } } ?: nichtGefunden()
        if (fuer != n && n.rolle == "employee") throw Fehler(403, "Dafür fehlt die Berechtigung.")
        return Triple(datum(a.query["start_date"]), datum(a.query["end_date"]), fuer)
    }

    private fun schichtJson(s: Schicht) = obj("id" to s.id, "user_id" to s.nutzer, "date" to s.datum.toString(),
        "start_time" to s.von, "end_time" to s.bis, "group_name" to s.gruppe?.let { gruppen[it] }, "notes" to s.notiz,
        "status" to s.status)

    private fun tausche(a: Anfrage, n: Nutzer): Tausch {
        val s = schichten.firstOrNull { it.id.toString() == a.text("shift_id") && it.nutzer == n.id } ?: nichtGefunden()
        if (s.datum.isBefore(heute)) throw Fehler(400, "Vergangene Schichten lassen sich nicht tauschen.")
        val grund = a.text("reason")?.trim().orEmpty()
        if (grund.isEmpty()) throw Fehler(422, "Bitte einen Grund angeben.")
        val an = a.text("target_user_id")?.let { id ->
            nutzer.firstOrNull { it.id.toString() == id && it != n && it.gruppen.any { g -> g == s.gruppe } }
                ?: throw Fehler(400, "Diese Person ist nicht in der Gruppe der Schicht.")
        }
        if (tausche.any { it.schicht == s }) throw Fehler(409, "Für diese Schicht gibt es schon einen Antrag.")
        return Tausch(naechsteID++, s, n.id, an?.id, grund).also { tausche += it }
    }

    private fun tauschJson(t: Tausch) = obj("id" to t.id, "shift_id" to t.schicht.id,
        "requester_name" to nutzer.first { it.id == t.von }.name, "target_user_name" to t.an?.let { id -> nutzer.first { it.id == id }.name },
        "original_date" to t.schicht.datum.toString(), "original_time" to "${t.schicht.von}-${t.schicht.bis}",
        "group_name" to t.schicht.gruppe?.let { gruppen[it] }, "reason" to t.grund, "status" to "pending")

    private fun trageEin(a: Anfrage, n: Nutzer): Termin {
        if (a.text("user_id") != n.id.toString() && n.rolle == "employee") throw Fehler(403, "Dafür fehlt die Berechtigung.")
        val titel = a.text("title")?.trim().orEmpty()
        if (titel.isEmpty()) throw Fehler(422, "Bitte einen Titel angeben.")
        val (von, bis) = listOf("start_time", "end_time").map { f ->
            a.text(f)?.takeIf { Regex("\\d{2}:\\d{2}").matches(it) && runCatching { LocalTime.parse(it) }.isSuccess }
                ?: throw Fehler(422, "Uhrzeit bitte als HH:MM angeben.")
        }
        if (LocalTime.parse(bis) <= LocalTime.parse(von)) throw Fehler(400, "Das Ende muss nach dem Beginn liegen.")
        val art = a.text("appointment_type")?.takeIf { it in listOf("shift", "meeting", "training", "other") }
            ?: throw Fehler(422, "Unbekannte Termin-Art.")
        return Termin(naechsteID++, a.text("user_id")!!.toInt(), titel, a.text("description"), datum(a.text("date")),
            von, bis, art, if (n.rolle == "employee") "pending_admin" else "confirmed", n.id).also { termine += it }
    }

    private fun terminJson(t: Termin) = obj("id" to t.id, "user_id" to t.nutzer, "title" to t.titel,
        "description" to t.beschreibung, "date" to t.datum.toString(), "start_time" to t.von, "end_time" to t.bis,
        "appointment_type" to t.art, "status" to t.status, "created_by" to t.vonNutzer,
        "created_by_name" to nutzer.first { it.id == t.vonNutzer }.name)

    // ── Post ─────────────────────────────────────────────────────────────────

    private fun nachricht(id: String, n: Nutzer) =
        nachrichten.firstOrNull { it.id.toString() == id && (it.von == n.id || it.an == n.id) } ?: nichtGefunden()

    private fun sende(n: Nutzer, an: Int, betreff: String, a: Anfrage): Nachricht {
        val inhalt = a.text("content")?.trim().orEmpty()
        val anhaenge = (a.json["attachments"] as? JsonArray).orEmpty().map { it.jsonObject.text("filename").orEmpty() }
        if (anhaenge.any { dateien[it]?.von != n.id }) throw Fehler(400, "Unbekannter Anhang.")
        if (inhalt.isEmpty() && anhaenge.isEmpty()) throw Fehler(422, "Die Nachricht ist leer.")
        return Nachricht(naechsteID++, n.id, an, betreff, inhalt, false, uhr(), anhaenge).also { nachrichten += it }
    }

    private fun nachrichtJson(m: Nachricht) = obj("id" to m.id, "sender_id" to m.von,
        "sender_name" to nutzer.first { it.id == m.von }.name, "recipient_id" to m.an,
        "recipient_name" to nutzer.first { it.id == m.an }.name, "subject" to m.betreff, "content" to m.inhalt,
        "is_read" to m.gelesen, "created_at" to zeitText(m.zeit), "priority" to "normal",
        "attachments" to m.anhaenge.map { anhangJson(dateien.getValue(it)) })

    private fun ladeHoch(a: Anfrage, n: Nutzer): Datei {
        val grenze = a.typ?.toMediaTypeOrNull()?.parameter("boundary") ?: throw Fehler(422, "Kein Datei-Upload.")
        MultipartReader(Buffer().write(a.koerper), grenze).use { leser ->
            while (true) {
                val teil = leser.nextPart() ?: break
                val kopf = teil.headers["Content-Disposition"].orEmpty()
                if (!kopf.contains("name=\"file\"")) continue
                val original = Regex("filename=\"([^\"]*)\"").find(kopf)?.groupValues?.get(1) ?: "Datei"
                val bytes = teil.body.readByteArray()
                val endung = original.substringAfterLast('.', "").lowercase()
                if (endung !in listOf("pdf", "jpg", "jpeg", "png", "gif", "doc", "docx", "xls", "xlsx", "txt", "csv", "zip", "rar"))
                    throw Fehler(400, "Dieser Dateityp ist nicht erlaubt.")
                if (bytes.size > 10 * 1024 * 1024) throw Fehler(413, "Die Datei ist größer als 10 MB.")
                val d = Datei("${UUID.randomUUID()}.$endung", original, teil.headers["Content-Type"] ?: "application/octet-stream", bytes, n.id)
                dateien[d.name] = d
                return d
            }
        }
        throw Fehler(422, "Das Feld file fehlt.")
    }

    private fun anhangJson(d: Datei) = obj("filename" to d.name, "original_name" to d.original, "size" to d.bytes.size,
        "content_type" to d.typ)

    // ── Stundenzettel ────────────────────────────────────────────────────────

    /** Monate mit Buchungen, jeweils als erster Tag, neueste zuerst. */
    private fun monate(n: Nutzer) = buchungen.filter { it.nutzer == n.id }.map { it.zeit.toLocalDate().withDayOfMonth(1) }
        .toSortedSet().reversed()

    private fun tageIm(n: Nutzer, monat: LocalDate) =
        buchungen.filter { it.nutzer == n.id && it.zeit.toLocalDate().withDayOfMonth(1) == monat }
            .map { it.zeit.toLocalDate() }.toSortedSet().map { it to tag(n, it) }

    private fun zettelJson(n: Nutzer, monat: LocalDate): JsonObject {
        val tage = tageIm(n, monat).map { it.second }
        return obj("id" to monat.toString().take(7), "month" to monat.monthValue, "year" to monat.year,
            "month_name" to monat.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.GERMAN),
            "total_work_minutes" to tage.sumOf { it.netto }, "total_target_minutes" to tage.sumOf { it.soll },
            "overtime_minutes" to tage.sumOf { it.netto - it.soll },
            "status" to if (monat == heute.withDayOfMonth(1)) "open" else "final",
            "created_at" to zeitText(monat.plusMonths(1).atStartOfDay()))
    }

    private fun zettelPDF(n: Nutzer, monat: LocalDate): ByteArray {
        fun hm(m: Int) = "%d:%02d".format(m / 60, m % 60)
        val tage = tageIm(n, monat)
        val zeilen = listOf("Stundenzettel ${monat.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.GERMAN)} ${monat.year}",
            n.name, "") + tage.map { (d, t) ->
            val von = t.buchungen.first().zeit.toLocalTime().toString().take(5)
            val bis = t.buchungen.last().zeit.toLocalTime().toString().take(5)
            "${d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}   $von-$bis   Netto ${hm(t.netto)}   Soll ${hm(t.soll)}"
        } + listOf("", "Summe Netto ${hm(tage.sumOf { it.second.netto })}   Soll ${hm(tage.sumOf { it.second.soll })}")
        return pdf(zeilen)
    }

    // ── Helfer ───────────────────────────────────────────────────────────────

    private fun nichtGefunden(): Nothing = throw Fehler(404, "Nicht gefunden.")

    private fun ok() = json(obj("ok" to true))

    private fun json(e: JsonElement, code: Int = 200) = Antwort(code, e.toString().toByteArray(), "application/json; charset=utf-8")

    companion object {
        private const val PASSWORT = "ersatz"
        private val ZEIT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

        /** Startet den Server mit dem Startbestand aus [daten]. */
        fun starte(daten: File = File("stubs/daten.json")) =
            ErsatzServer(Json.parseToJsonElement(daten.readText()).jsonObject)

        private fun zeitText(t: LocalDateTime) = t.format(ZEIT)

        private fun JsonObject.text(feld: String) = (this[feld] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
        private fun JsonObject.int(feld: String) = getValue(feld).jsonPrimitive.int
        private fun JsonObject.liste(feld: String) = this[feld]?.jsonArray.orEmpty().map { it.jsonObject }

        private fun wert(v: Any?): JsonElement = when (v) {
            null -> JsonNull
            is JsonElement -> v
            is String -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            is List<*> -> JsonArray(v.map(::wert))
            else -> JsonPrimitive(v.toString())
        }

        private fun obj(vararg felder: Pair<String, Any?>) = JsonObject(felder.associate { (k, v) -> k to wert(v) })

        /** Schlüssel und Zertifikat für 127.0.0.1: einmal je JVM erzeugt und als Vertrauensspeicher
         *  eingetragen, damit Clients, die ihn schon gelesen haben, dem Server weiter vertrauen. */
        private fun tlsKontext(): SSLContext {
            val datei = File("target/ersatzserver.p12").absoluteFile
            val speicher = KeyStore.getInstance("PKCS12")
            if (System.getProperty("javax.net.ssl.trustStore") == datei.path && datei.exists()) {
                datei.inputStream().use { speicher.load(it, PASSWORT.toCharArray()) }
            } else {
                val zertifikat = HeldCertificate.Builder().commonName("Ersatzserver")
                    .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost")
                    .duration(2, java.util.concurrent.TimeUnit.DAYS).build()
                speicher.load(null, null)
                speicher.setKeyEntry("server", zertifikat.keyPair.private, PASSWORT.toCharArray(), arrayOf(zertifikat.certificate))
                speicher.setCertificateEntry("vertraut", zertifikat.certificate)
                datei.parentFile.mkdirs()
                datei.outputStream().use { speicher.store(it, PASSWORT.toCharArray()) }
                System.setProperty("javax.net.ssl.trustStore", datei.path)
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORT)
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            }
            val km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            km.init(speicher, PASSWORT.toCharArray())
            return SSLContext.getInstance("TLS").apply { init(km.keyManagers, null, null) }
        }

        /** Einseitiges PDF (Helvetica, WinAnsi) mit den [zeilen] als Text. */
        private fun pdf(zeilen: List<String>): ByteArray {
            fun esc(s: String) = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            val text = "BT /F1 11 Tf 50 790 Td 15 TL\n" + zeilen.joinToString("") { "(${esc(it)}) Tj T*\n" } + "ET"
            val strom = text.toByteArray(Charsets.ISO_8859_1)
            val objekte = listOf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length ${strom.size} >>\nstream\n" + String(strom, Charsets.ISO_8859_1) + "\nendstream",
            )
            val aus = StringBuilder("%PDF-1.4\n")
            val lagen = objekte.mapIndexed { i, o -> aus.length.also { aus.append("${i + 1} 0 obj\n$o\nendobj\n") } }
            val xref = aus.length
            aus.append("xref\n0 ${objekte.size + 1}\n0000000000 65535 f \n")
            lagen.forEach { aus.append("%010d 00000 n \n".format(it)) }
            aus.append("trailer\n<< /Size ${objekte.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return aus.toString().toByteArray(Charsets.ISO_8859_1)
        }
    }
}
