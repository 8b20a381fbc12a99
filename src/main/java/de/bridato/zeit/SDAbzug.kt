package de.bridato.zeit

// Gemeinsamer Zustand des Stempel-Abzugs.
object SDAbzug {
    /** Eingefrorener Zeitpunkt, null = nicht eingefroren. */
    var eingefrorenBei: Double? = null
}
