/*
 * Builds display-ready API errors from three sources: an HTTP status with optional server detail,
 * a network exception, or an invalid address. Each factory picks a text through Texte.s, which
 * also becomes the exception message.
 */
package de.bridato.zeit

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Fehler eines API-Aufrufs mit optionalem HTTP-Code und einem Klartext für die Anzeige.
 */
class APIFehler(
    val code: Int?,
    /** Fehlertext für die Anzeige. */
    val klartext: String,
    /** Technische Detailmeldung. */
    val technisch: String? = null,
) : Exception(klartext) {

    companion object {
        /**
         * A non-empty detail always wins over the status text. For example, code 404 with detail
         * "" yields the 404 text, while code 404 with detail "Gone" yields "Gone".
         */
        fun vonCode(code: Int, detail: String?): APIFehler =
            APIFehler(
                code,
                if (!detail.isNullOrEmpty()) detail
                else when (code) {
                    401 -> Texte.s(R.string.fehler_401)
                    403 -> Texte.s(R.string.fehler_403)
                    404 -> Texte.s(R.string.fehler_404)
                    else -> Texte.s(R.string.fehler_code, code)
                }
            )

        fun vomNetz(e: Exception): APIFehler {
            val klartext = when (e) {
                is SSLException -> Texte.s(R.string.fehler_tls)
                is UnknownHostException -> Texte.s(R.string.fehler_host)
                is SocketTimeoutException -> Texte.s(R.string.fehler_zeitablauf)
                else -> Texte.s(R.string.fehler_verbindung)
            }
            // The code stays null because no HTTP response exists, and the exception's own message
            // is kept as the technical detail.
            return APIFehler(null, klartext, e.localizedMessage)
        }

        fun ungueltigeAdresse(): APIFehler =
            APIFehler(null, Texte.s(R.string.fehler_adresse))
    }
}
