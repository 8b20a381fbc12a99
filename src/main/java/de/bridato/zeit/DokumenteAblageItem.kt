/*
 * Draws one stored document as a card in a lazy list, marks it busy while its fetch runs, and
 * reports failures through error state that the caller owns.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DokumenteAblageItem(
    private val liste: List<Ablage>,
    private val holt: MutableState<String?>,
    private val bereich: CoroutineScope,
    private val fehler: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val ablage = liste[i]
        AblageKarte(
            ablage,
            holt.value == ablage.id
        ) {
            // holt holds one id, so tapping another card moves the busy mark there; the reset to
            // null runs after success and after both catch branches, even if another card has
            // taken the mark.
            holt.value = ablage.id
            bereich.launch {
                try {
                    ablage.holen()
                } catch (f: APIFehler) {
                    fehler.value = f.klartext
                } catch (_: Exception) {
                    fehler.value = Texte.s(R.string.dok_oeffnen_fehler)
                }
                holt.value = null
            }
        }
        Spacer(Modifier.height(9.dp))
    }
}
