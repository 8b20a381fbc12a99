package de.bridato.zeit

import androidx.compose.runtime.MutableState

/** Übernimmt eine geänderte Eingabe in die Notiz des Antrags. */
internal class NotizGeaendert(
    private val notiz: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        // No trimming or length limit; each call replaces the whole note.
        notiz.value = it
    }
}
