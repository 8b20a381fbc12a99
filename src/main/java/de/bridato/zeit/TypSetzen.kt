/*
 * Each instance is bound to one fixed AntragsTyp and writes it into the shared type state when
 * invoked.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class TypSetzen(
    private val neuerTyp: AntragsTyp,
    private val typ: MutableState<AntragsTyp>,
) : () -> Unit {
    override fun invoke() {
        typ.value = neuerTyp
    }
}
