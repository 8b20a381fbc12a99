package de.bridato.zeit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/// Nachrichten-Verwaltung: lädt Nachrichten + Empfängerliste, berechnet Unterhaltungen
/// (gruppiert nach Gegenüber), Ungelesen, senden/antworten, als gelesen, löschen.
class NachrichtenModell {
    var nachrichten by mutableStateOf<List<Nachricht>>(emptyList())
    var empfaenger by mutableStateOf<List<Empfaenger>>(emptyList())
    var laedt by mutableStateOf(true)
    var fehler by mutableStateOf<String?>(null)
    var technisch by mutableStateOf<String?>(null)
    var ichID: String = ""  // eigene Zeit-ID → entscheidet eingehend/ausgehend (vom Aufrufer gesetzt)

    /// Eingehend, wenn der Absender nicht man selbst ist.
    fun eingehend(n: Nachricht): Boolean = n.sender_id?.wert != ichID

    suspend fun lade() {
        laedt = true; var f: String? = null
        try { nachrichten = API.nachrichten() } catch (e: APIFehler) { f = e.klartext; technisch = e.technisch } catch (e: Exception) { f = Texte.s(R.string.post_fehler_laden) }
        // A failed recipient load is ignored and keeps the previous list.
        try { empfaenger = API.empfaenger() } catch (e: Exception) { }
        fehler = f; laedt = false
    }

    /// Unterhaltungen gruppiert nach Gegenüber-ID.
    val unterhaltungen: List<Unterhaltung>
        get() {
            // Missing partner IDs all fall into the one "?" group; ties in the final sort keep
            // first-seen order.
            val gruppen = LinkedHashMap<String, MutableList<Nachricht>>()
            val namen = HashMap<String, String>()
            nachrichten.forEach { n ->
                val (pid, pname) = if (eingehend(n)) {
                    (n.sender_id?.wert ?: "?") to (n.sender_name ?: Texte.s(R.string.allg_unbekannt))
                } else {
                    (n.recipient_id?.wert ?: "?") to (n.recipient_name ?: Texte.s(R.string.allg_unbekannt))
                }
                // The name from the latest message in list order wins for each partner.
                namen[pid] = pname
                gruppen.getOrPut(pid) { mutableListOf() }.add(n)
            }
            // Timestamps compare as text; a missing time counts as "" and sorts as oldest.
            return gruppen.map { (pid, liste) -> Unterhaltung(pid, namen[pid] ?: Texte.s(R.string.allg_unbekannt), liste.sortedBy { it.created_at ?: "" }) }
                .sortedByDescending { it.letzte?.created_at ?: "" }
        }

    val ungelesen: Int get() = nachrichten.count { !it.gelesen && eingehend(it) }
    fun ungelesenIn(u: Unterhaltung): Int = u.nachrichten.count { !it.gelesen && eingehend(it) }

    suspend fun sende(an: String, betreff: String, text: String, anhaenge: List<Anhang>): String? {
        // Returns null on success, otherwise a display text; lade() catches its own errors.
        return try { API.sendeNachricht(an, betreff, text, anhaenge); lade(); null }
        catch (e: APIFehler) { e.klartext } catch (e: Exception) { Texte.s(R.string.post_fehler_senden) }
    }

    suspend fun antworte(u: Unterhaltung, text: String, anhaenge: List<Anhang>): String? {
        // Replies refer to the newest message; an empty conversation returns an error without
        // calling the API.
        val letzte = u.letzte ?: return Texte.s(R.string.post_kein_bezug)
        return try { API.antworte(letzte.id.wert, text, anhaenge); lade(); null }
        catch (e: APIFehler) { e.klartext } catch (e: Exception) { Texte.s(R.string.post_fehler_antwort) }
    }

    suspend fun markiereGelesen(u: Unterhaltung) {
        val offene = u.nachrichten.filter { !it.gelesen && eingehend(it) }
        if (offene.isEmpty()) return
        // If one call throws, later ones are skipped and no reload happens.
        offene.forEach { API.markiereGelesen(it.id.wert) }
        lade()
    }

    suspend fun loesche(u: Unterhaltung) {
        // Each failed deletion is ignored, so the rest continue and the reload always runs.
        u.nachrichten.forEach { n -> runCatching { API.loescheNachricht(n.id.wert) } }
        lade()
    }
}
