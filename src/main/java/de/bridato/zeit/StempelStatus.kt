package de.bridato.zeit

/**
 * Stempel-Status mit seinem Roh-Token; unbekannte Tokens ergeben [Unbekannt].
 */
enum class StempelStatus(val roh: String) {
    NichtBegonnen("not_started"),
    Arbeitet("working"),
    Pause("break"),
    Feierabend("finished"),
    Unbekannt("unknown");

    companion object {
        /**
         * Matching is exact, so null or "Working" yields Unbekannt, the same as "unknown".
         */
        fun aus(token: String?): StempelStatus =
            entries.firstOrNull { it.roh == token } ?: Unbekannt
    }
}
