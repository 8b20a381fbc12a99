/*
 * Wraps sending as a plain () -> Unit. Each call forwards the captured conversation, which may be
 * null, along with the basket, scope, state holders and model to unterhaltungsBlattAbsenden.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class UnterhaltungsBlattAbsendeAktion(
    private val u: Unterhaltung?,
    private val korb: AnhangKorb,
    private val bereich: CoroutineScope,
    private val antwort: MutableState<String>,
    private val laeuft: MutableState<Boolean>,
    private val fehler: MutableState<String?>,
    private val modell: NachrichtenModell,
) : () -> Unit {
    override fun invoke() {
        unterhaltungsBlattAbsenden(
            u,
            korb,
            bereich,
            antwort,
            laeuft,
            fehler,
            modell,
        )
    }
}
