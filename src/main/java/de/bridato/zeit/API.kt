/*
 * Wraps the server's HTTP API for the app. Settings and the session token live in one private
 * SharedPreferences file. Most endpoint methods build a path, turn their arguments into a JSON or
 * multipart body and pass it to roh or rohBytes. These helpers build the request through bau and
 * url, run it on OkHttp inside Dispatchers.IO, and turn network errors and non-2xx codes into
 * APIFehler; lies then decodes the text into the requested type. start must run before any
 * property or endpoint is used, because p is set only there, and url needs a non-empty server.
 */
package de.bridato.zeit

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Zugang zum Server-API: gespeicherte Einstellungen, Anfragen und Endpunkte.
 */
object API {

    /**
     * Set only by start. Reading server, token or any stored key before start throws, because the
     * lateinit field is still uninitialized.
     */
    private lateinit var p: SharedPreferences

    fun start(ctx: Context) {
        // Private mode keeps the file readable only by this app, and server, token, merke, gemerkt
        // and loesche all read and write this one file.
        p = ctx.getSharedPreferences("bridato_zeit", Context.MODE_PRIVATE)
    }

    /** Server-Adresse, nackt ("zeit.example"). Kein Schema, kein Slash. */
    var server: String
        get() = p.getString("server", "") ?: ""
        set(v) { p.edit().putString("server", v).apply() }

    /** Bearer-Token, in den SharedPreferences abgelegt. */
    var token: String
        get() = p.getString("auth_token", "") ?: ""
        set(v) { p.edit().putString("auth_token", v).apply() }

    /**
     * Writes through the same preferences file and returns at once, since apply writes in the
     * background. Passing null as wert removes the key under SharedPreferences rules.
     */
    fun merke(schluessel: String, wert: String?) = p.edit().putString(schluessel, wert).apply()

    /**
     * Returns null when the key was never stored, unlike server and token, which fall back to an
     * empty string.
     */
    fun gemerkt(schluessel: String): String? = p.getString(schluessel, null)

    /**
     * All keys are removed in one editor and committed with a single apply, so several entries
     * disappear together rather than one write per key.
     */
    fun loesche(vararg schluessel: String) {
        val e = p.edit()
        schluessel.forEach { e.remove(it) }
        e.apply()
    }

    /**
     * Shared by lies, pruefeServer, detailAus and ungeleseneAnzahl. encodeDefaults makes objects
     * encoded with it include properties left at their default value.
     */
    val json = Json {
        ignoreUnknownKeys = true // der Server darf Felder nachrüsten
        encodeDefaults = true
    }

    private fun url(pfad: String): String {
        if (server.isEmpty()) throw APIFehler.ungueltigeAdresse()
        return "https://$server/api$pfad"
    }

    // ---- Anhänge-Regeln ----
    val anhangEndungen = setOf(
        "pdf", "jpg", "jpeg", "png", "gif",
        "doc", "docx", "xls", "xlsx", "txt", "csv", "zip", "rar"
    )
    /**
     * Compared in ladeAnhangHoch against the raw byte count, which is 10,485,760 bytes. A file of
     * exactly that size still passes.
     */
    const val anhangMaxBytes = 10 * 1024 * 1024 // 10 MB

    /**
     * One client serves every call, so connections are reused. The 120-second write timeout
     * applies to sending request bodies such as attachment uploads, while connecting and reading
     * each give up after 25 seconds.
     */
    private val klient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    /** Baut einen Request: Bearer nur bei [auth]; DELETE darf einen Koerper haben,
     *  andere Methoden ausser GET bekommen ohne [koerper] einen leeren. */
    internal fun bau(methode: String, pfad: String, koerper: RequestBody?, auth: Boolean): Request {
        // url runs first, so an empty server aborts with APIFehler before the method or headers
        // are set.
        val b = Request.Builder().url(url(pfad))
        // OkHttp rejects methods such as POST and PUT without a body. For them a zero-length body
        // without a media type is supplied, while GET never carries one.
        when (methode) {
            "GET" -> b.get()
            "DELETE" -> if (koerper != null) b.delete(koerper) else b.delete()
            else -> b.method(methode, koerper ?: ByteArray(0).toRequestBody(null))
        }
        // The token is read from preferences each time a request is built, so a newly stored token
        // applies to the very next call.
        if (auth) b.header("Authorization", "Bearer $token")
        return b.build()
    }

    /** `detail` aus einer Fehlerantwort ziehen: String oder
     *  Validierungsfehler als `[{msg, ...}, ...]`. */
    internal fun detailAus(rumpf: String): String? = runCatching {
        // A parse failure, a non-object body or a missing detail all yield null through
        // runCatching, so the caller falls back to its own message. For an array only the first
        // entry's msg is used, so a list with msg values A and B gives A.
        json.parseToJsonElement(rumpf).jsonObject["detail"].let { d ->
            when (d) {
                is JsonPrimitive -> d.content
                is JsonArray -> (d.firstOrNull() as? JsonObject)?.get("msg")?.jsonPrimitive?.content
                else -> null
            }
        }
    }.getOrNull()

    //  HTTP-Helfer

    /**
     * Der Blocking-Aufruf, im IO-Pool. [auth]=false für den Login.
     * Jeder Fehlerweg hebt ein APIFehler(status, text).
     */
    private suspend fun roh(methode: String, pfad: String, koerper: RequestBody? = null, auth: Boolean = true): String =
        withContext(Dispatchers.IO) {
            // Only IOException is mapped here. It gives status null, the general server message,
            // and the low-level message as the third argument.
            val antwort = try {
                klient.newCall(bau(methode, pfad, koerper, auth)).execute()
            } catch (e: IOException) {
                // kein Netz / kein Signal
                throw APIFehler(null, Texte.s(R.string.fehler_server), e.localizedMessage)
            }
            // use closes the response on every path, including the throws inside the when.
            antwort.use { a ->
                val rumpf = a.body?.string().orEmpty()
                when {
                    // A 401 on an authenticated call never uses the server's detail, so a rejected
                    // token always shows the same signed-out message; the login's 401 keeps its detail.
                    a.code == 401 && auth -> throw APIFehler(401, Texte.s(R.string.fehler_geraet_abgemeldet))
                    // For other failures the server's detail wins. Only when detail is missing is
                    // a message chosen by status: 429 gives the rate-limit text, 503 the server
                    // text, and 404 the generic text with the code filled in.
                    a.code !in 200..299 -> throw APIFehler(
                        a.code,
                        detailAus(rumpf) ?: when (a.code) {
                            429 -> Texte.s(R.string.fehler_ratelimit)
                            in 500..599 -> Texte.s(R.string.fehler_server)
                            else -> Texte.s(R.string.fehler_serverantwort, a.code)
                        }
                    )
                    else -> rumpf
                }
            }
        }

    /** Binäre Antwort (Downloads). Fehler wie bei [roh]. */
    private suspend fun rohBytes(pfad: String): ByteArray = withContext(Dispatchers.IO) {
        // Same network-error mapping as roh, but the body is returned as bytes and is never
        // searched for a detail message.
        val antwort = try {
            klient.newCall(bau("GET", pfad, null, true)).execute()
        } catch (e: IOException) {
            throw APIFehler(null, Texte.s(R.string.fehler_server), e.localizedMessage)
        }
        // A successful response without a body returns an empty array instead of throwing.
        antwort.use { a ->
            when {
                // Every 401 counts as signed out here, because downloads always send the token.
                a.code == 401 -> throw APIFehler(401, Texte.s(R.string.fehler_geraet_abgemeldet))
                a.code !in 200..299 -> throw APIFehler(
                    a.code,
                    when (a.code) {
                        429 -> Texte.s(R.string.fehler_ratelimit)
                        in 500..599 -> Texte.s(R.string.fehler_server)
                        else -> Texte.s(R.string.fehler_serverantwort, a.code)
                    }
                )
                else -> a.body?.bytes() ?: ByteArray(0)
            }
        }
    }

    /**
     * Serializes the map as one JSON object. For example, action mapped to a primitive "in" gives
     * {"action":"in"}.
     */
    private fun jsonKoerper(felder: Map<String, JsonElement>): RequestBody =
        JsonObject(felder).toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    /**
     * Reified, so each endpoint states only its return type, for example List<Abwesenheit>. A
     * blank body and any decode error both become APIFehler with status null, so callers handle a
     * single failure type.
     */
    private inline fun <reified T> lies(text: String): T {
        // leere Antwort gilt als unlesbar
        if (text.isBlank()) throw APIFehler(null, Texte.s(R.string.fehler_unlesbar))
        return try {
            json.decodeFromString<T>(text)
        } catch (e: Exception) {
            throw APIFehler(null, Texte.s(R.string.fehler_unlesbar), e.localizedMessage)
        }
    }

    // Endpunkte

    /** Prueft, ob unter der eingegebenen Adresse ein erreichbarer Server steht. */
    suspend fun pruefeServer(host: String): ServerPruefung = withContext(Dispatchers.IO) {
        // An input without a dot is reported as Zeitablauf, the same result as an unreachable
        // host.
        val h = normalisiere(host) ?: return@withContext ServerPruefung.Zeitablauf
        // Built directly instead of through bau, so the check works before server is stored and
        // sends no token.
        val anfrage = Request.Builder().url("https://$h/api/device/mandanten").get().build()
        try {
            klient.newCall(anfrage).execute().use { a ->
                when (a.code) {
                    200 -> {
                        // A 200 whose body fails to decode falls into the outer catch and counts
                        // as unreachable. The message names how many clients the server holds.
                        val n = json.decodeFromString<MandantenAntwort>(a.body?.string().orEmpty()).mandanten.size
                        ServerPruefung.Ok("$n")
                    }
                    // Token noetig = der Endpunkt existiert; die Mandanten bleiben unbekannt.
                    401 -> ServerPruefung.Ok("?")
                    else -> ServerPruefung.KeinBridato
                }
            }
        } catch (e: Exception) { ServerPruefung.Zeitablauf }
    }

    /** "https://zeit.example/login/" -> "zeit.example". Kein Punkt = kein Treffer. */
    fun normalisiere(eingabe: String): String? {
        val h = eingabe.trim().lowercase()
            .removePrefix("https://").removePrefix("http://")
            .substringBefore('/').trim().trimEnd('.')
        // A bare name such as localhost has no dot and is rejected with null.
        return if (h.isEmpty() || !h.contains('.')) null else h
    }

    suspend fun anmelden(email: String, passwort: String): AnmeldeAntwort {
        // auth = false keeps any stored token out of the login request, and lets a 401 from this
        // call keep the server's detail.
        val antwort = roh("POST", "/auth/login", jsonKoerper(mapOf(
            "email" to JsonPrimitive(email),
            "password" to JsonPrimitive(passwort)
        )), auth = false)
        return lies<AnmeldeAntwort>(antwort)
    }

    /** Den eigenen Datensatz live nachladen. */
    suspend fun ich(): Benutzer = lies(roh("GET", "/auth/me"))

    /**
     * Einwilligung an den Server melden (POST /api/auth/gps-consent).
     * Best effort: Fehler werden still ignoriert.
     */
    suspend fun meldeGPSEinwilligung(erlaubt: Boolean) {
        // Every failure is swallowed, including an unset server, so the caller never learns
        // whether the server received the consent.
        try {
            roh("POST", "/auth/gps-consent", jsonKoerper(mapOf("consent_given" to JsonPrimitive(erlaubt))))
        } catch (_: Exception) { /* still ignoriert */ }
    }

    suspend fun zeitStatus(): ZeitStatus = lies(roh("GET", "/time/status"))

    suspend fun stempeln(aktion: String, breite: Double? = null, laenge: Double? = null): BuchungsAntwort {
        val felder = mutableMapOf<String, JsonElement>("action" to JsonPrimitive(aktion))
        // The position is sent only when both coordinates are present. A single coordinate is
        // dropped, so the server sees both or neither.
        if (breite != null && laenge != null) {
            felder["latitude"] = JsonPrimitive(breite)
            felder["longitude"] = JsonPrimitive(laenge)
        }
        return lies(roh("POST", "/time/entry", jsonKoerper(felder)))
    }

    /**
     * tage goes straight into the query, so the default gives /time/history?days=30.
     */
    suspend fun verlauf(tage: Int = 30): List<ArbeitsTag> =
        lies(roh("GET", "/time/history?days=$tage"))

    suspend fun meineAbwesenheiten(): List<Abwesenheit> =
        lies(roh("GET", "/absence/my"))

    suspend fun beantrageAbwesenheit(art: String, von: String, bis: String, notiz: String?): Abwesenheit {
        val felder = mutableMapOf<String, JsonElement>(
            "type" to JsonPrimitive(art),
            "start_date" to JsonPrimitive(von),
            "end_date" to JsonPrimitive(bis)
        )
        // A null, empty or whitespace-only note is left out of the body rather than sent as an
        // empty field.
        if (!notiz.isNullOrBlank()) felder["notes"] = JsonPrimitive(notiz)
        return lies(roh("POST", "/absence", jsonKoerper(felder)))
    }

    /**
     * The response text is discarded, so only a failure, raised as APIFehler by roh, reaches the
     * caller.
     */
    suspend fun loescheAbwesenheit(id: String) { roh("DELETE", "/absence/$id") }

    suspend fun meinFreizeitausgleich(): List<Freizeitausgleich> =
        lies(roh("GET", "/compensatory-leave"))

    /**
     * Each date string becomes one array element, kept in the order given.
     */
    suspend fun beantrageFreizeitausgleich(tage: List<String>, grund: String?): Freizeitausgleich {
        val felder = mutableMapOf<String, JsonElement>(
            "dates" to JsonArray(tage.map { JsonPrimitive(it) })
        )
        if (!grund.isNullOrBlank()) felder["reason"] = JsonPrimitive(grund)
        return lies(roh("POST", "/compensatory-leave", jsonKoerper(felder)))
    }

    suspend fun loescheFreizeitausgleich(id: String) { roh("DELETE", "/compensatory-leave/$id") }

    suspend fun schichten(von: String, bis: String, fuer: String): List<Schicht> =
        lies(roh("GET", "/shifts?start_date=$von&end_date=$bis&user_id=$fuer"))

    /** Eigene Gruppen. Scheitert der Abruf, leere Liste: reine Komfortfunktion. */
    suspend fun gruppen(): List<Gruppe> = try {
        // Any error, including a signed-out 401, yields an empty list, so no groups and a failed
        // request look the same to callers.
        lies(roh("GET", "/groups"))
    } catch (_: Exception) { emptyList() }

    suspend fun tauschAntraege(): List<SchichtTausch> =
        lies(roh("GET", "/shifts/swap-requests"))

    suspend fun schichtTauschen(schicht: String, zielPerson: String?, grund: String): SchichtTausch {
        val felder = mutableMapOf<String, JsonElement>(
            "shift_id" to JsonPrimitive(schicht),
            "reason" to JsonPrimitive(grund)
        )
        // Without a target person the field is omitted entirely instead of being sent as null.
        if (zielPerson != null) felder["target_user_id"] = JsonPrimitive(zielPerson)
        return lies(roh("POST", "/shifts/swap-request", jsonKoerper(felder)))
    }

    suspend fun termine(von: String, bis: String, fuer: String): List<Termin> =
        lies(roh("GET", "/calendar/appointments?start_date=$von&end_date=$bis&user_id=$fuer"))

    suspend fun beantworteTermin(id: String, angenommen: Boolean) {
        // Antwort bewusst ignoriert: auch ein leerer Body gilt als Erfolg
        val status = if (angenommen) "confirmed" else "rejected"
        roh("PUT", "/calendar/appointments/$id/respond",
            jsonKoerper(mapOf("status" to JsonPrimitive(status))))
    }

    suspend fun neuerTermin(fuer: String, titel: String, beschreibung: String?,
                            datum: String, von: String, bis: String, art: String): Termin {
        val felder = mutableMapOf<String, JsonElement>(
            "user_id" to JsonPrimitive(fuer),
            "title" to JsonPrimitive(titel),
            "date" to JsonPrimitive(datum),
            "start_time" to JsonPrimitive(von),
            "end_time" to JsonPrimitive(bis),
            "appointment_type" to JsonPrimitive(art)
        )
        if (!beschreibung.isNullOrBlank()) felder["description"] = JsonPrimitive(beschreibung)
        return lies(roh("POST", "/calendar/appointments", jsonKoerper(felder)))
    }

    suspend fun loescheTermin(id: String) { roh("DELETE", "/calendar/appointments/$id") }

    suspend fun empfaenger(): List<Empfaenger> =
        lies(roh("GET", "/messages/admins"))

    suspend fun ungeleseneAnzahl(): Int {
        // robust: jeder Fehler liefert 0
        val antwort = try { roh("GET", "/messages/unread-count") } catch (e: Exception) { return 0 }
        // The count is parsed as a double first, so 3, 3.0 and 3.7 all give 3. A missing field,
        // non-numeric text or an unparsable body gives 0.
        return runCatching {
            json.parseToJsonElement(antwort).jsonObject["unread_count"]
                ?.jsonPrimitive?.content?.toDoubleOrNull()?.toInt()
        }.getOrNull() ?: 0
    }

    suspend fun nachrichten(): List<Nachricht> =
        lies(roh("GET", "/messages"))

    suspend fun sendeNachricht(an: String, betreff: String, text: String,
                               anhaenge: List<Anhang> = emptyList()) {
        val felder = mutableMapOf<String, JsonElement>(
            "recipient_id" to JsonPrimitive(an),
            "subject" to JsonPrimitive(betreff),
            "content" to JsonPrimitive(text)
        )
        // The key is added only for a non-empty list, so a message without attachments sends no
        // attachments field at all.
        if (anhaenge.isNotEmpty()) felder["attachments"] = anhangListe(anhaenge) // Sende-Schema
        roh("POST", "/messages", jsonKoerper(felder))
    }

    suspend fun antworte(auf: String, text: String, anhaenge: List<Anhang> = emptyList()) {
        val felder = mutableMapOf<String, JsonElement>("content" to JsonPrimitive(text))
        if (anhaenge.isNotEmpty()) felder["attachments"] = anhangListe(anhaenge)
        // auf is placed into the path as the id of the message being answered.
        roh("POST", "/messages/$auf/reply", jsonKoerper(felder))
    }

    /** Best effort: Fehler still ignoriert */
    suspend fun markiereGelesen(id: String) {
        // No body is passed, so bau supplies an empty one for the PUT.
        try { roh("PUT", "/messages/$id/read") } catch (e: Exception) { /* still ignoriert */ }
    }

    suspend fun loescheNachricht(id: String) { roh("DELETE", "/messages/$id") }

    /**
     * Anhang-Liste ins Sende-Schema (snake_case).
     */
    private fun anhangListe(a: List<Anhang>): JsonArray = JsonArray(a.map { anhang ->
        buildJsonObject {
            put("filename", JsonPrimitive(anhang.filename))
            // Optional fields are added only when set, so null never appears as a JSON value,
            // while filename is always included.
            anhang.original_name?.let { put("original_name", JsonPrimitive(it)) }
            anhang.size?.let { put("size", JsonPrimitive(it)) }
            anhang.content_type?.let { put("content_type", JsonPrimitive(it)) }
        }
    })

    suspend fun ladeAnhangHoch(daten: ByteArray, name: String, typ: String): Anhang {
        // The extension is the text after the last dot, lowercased, so Bericht.PDF gives pdf. A
        // name without a dot gives an empty extension, which is not in the set and triggers the
        // no-extension message.
        val endung = name.substringAfterLast('.', "").lowercase()
        if (endung !in anhangEndungen) {
            throw APIFehler(
                400,
                Texte.s(
                    R.string.anhang_typ_abgelehnt,
                    if (endung.isEmpty()) Texte.s(R.string.anhang_ohne_endung) else ".$endung"
                )
            )
        }
        // For example, 12,582,912 bytes fails and reports 12,0 MB, formatted with a German decimal
        // comma. Both checks run before any network traffic and use status 400.
        if (daten.size > anhangMaxBytes) {
            val groesse = String.format(Locale.GERMANY, "%.1f MB", daten.size / 1024.0 / 1024.0)
            throw APIFehler(400, Texte.s(R.string.anhang_zu_gross, groesse))
        }
        // Double quotes in the name become single quotes before it goes into the multipart header.
        // typ must be a valid media type, or toMediaType throws.
        val koerper = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", name.replace("\"", "'"),
                daten.toRequestBody(typ.toMediaType()))
            .build()
        return lies(roh("POST", "/messages/upload-attachment", koerper))
    }

    /**
     * The file name is appended to the path unchanged, and the bytes come back raw without JSON
     * decoding.
     */
    suspend fun anhangDaten(filename: String): ByteArray =
        rohBytes("/attachments/$filename")

    suspend fun meineDokumente(): List<Dokument> =
        lies(roh("GET", "/user/documents"))

    /**
     * Unlike the timesheet download, this content arrives as JSON and is decoded into
     * DokumentInhalt.
     */
    suspend fun dokumentInhalt(id: String): DokumentInhalt =
        lies(roh("GET", "/user/documents/$id/download"))

    suspend fun meineStundenzettel(): List<Stundenzettel> =
        lies(roh("GET", "/my-timesheets"))

    /**
     * Returns the raw response bytes through rohBytes, so a 401 here always reads as signed out.
     */
    suspend fun stundenzettelPDF(id: String): ByteArray =
        rohBytes("/my-timesheets/$id/download")
}
