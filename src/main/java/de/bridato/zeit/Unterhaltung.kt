package de.bridato.zeit

/** Eine Unterhaltung mit einem Partner und deren Nachrichten. */
data class Unterhaltung(val partnerID: String, val partnerName: String, val nachrichten: List<Nachricht>) {
    /**
     * Null for a conversation without messages, otherwise the list's last entry.
     */
    val letzte: Nachricht? get() = nachrichten.lastOrNull()
}
