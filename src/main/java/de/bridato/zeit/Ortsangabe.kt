package de.bridato.zeit

/** Ein Standort-Fix in Grad, wie er beim Stempeln mitgeht. */
data class Ortsangabe(val breite: Double, val laenge: Double)
