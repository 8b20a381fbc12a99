package de.bridato.zeit

import androidx.compose.ui.graphics.vector.ImageVector

/** Eine Ablage mit Titel, Zusatz, Symbol und Ladefunktion. */
data class Ablage(
    val id: String,
    val titel: String,
    val zusatz: String,
    val symbol: ImageVector,
    val holen: suspend () -> Unit,
)
