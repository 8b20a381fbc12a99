package de.bridato.zeit

/** Eine Anzeigesprache / Chip  */
data class Sprache(val kennung: String, val name: String)
