package de.bridato.zeit

/** Einwilligung zur GPS-Ortung; unbekannte Werte gelten als „Ungefragt". */
enum class GPSEinwilligung(val roh: String) {
    Ungefragt("unknown"), Erlaubt("granted"), Abgelehnt("denied");

    companion object {
        /**
         * Null or unmatched raw values fall back to Ungefragt instead of failing.
         */
        fun aus(roh: String?) = entries.firstOrNull { it.roh == roh } ?: Ungefragt
    }
}
