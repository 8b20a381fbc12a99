package de.bridato.zeit

/** Richtung eines Durchgangs durch eine Tür. */
enum class TuerRichtung { Hinein, Hinaus }
