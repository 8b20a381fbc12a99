package de.bridato.zeit

// Das Ergebnis der Rechteanfrage wird nicht ausgewertet.
internal object RechteErgebnisEmpfaenger : (Map<String, Boolean>) -> Unit {
    override fun invoke(it: Map<String, Boolean>) {}
}
