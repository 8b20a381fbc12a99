/*
 * Models a server probe's outcome as a closed set of cases, each carrying a ready-made message.
 */
package de.bridato.zeit

/** Ergebnis der Server-Probe. */
sealed class ServerPruefung(val meldung: String) {
    /** Erfolgsfall mit der gemeldeten Version. */
    class Ok(val version: String) : ServerPruefung(Texte.s(R.string.server_gefunden, version))
    /**
     * Unlike the other cases, its message comes from the caller, not from the string resources.
     */
    class KeinHTTPS(text: String) : ServerPruefung(text)
    /**
     * As an object, its message is resolved once, when the object is first initialized.
     */
    data object KeinBridato : ServerPruefung(Texte.s(R.string.server_kein_bridato))
    data object Zeitablauf : ServerPruefung(Texte.s(R.string.server_antwortet_nicht))
}
