/*
 * Fills a lazy column with one Blase per Nachricht, in list order. Attachment taps go to
 * unterhaltungsBlattOeffne, which gets the shared scope, context, holt and fehler states.
 */
package de.bridato.zeit

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class UnterhaltungsBlattNachrichten(
    private val nachrichten: List<Nachricht>,
    private val modell: NachrichtenModell,
    private val u: Unterhaltung?,
    private val holt: MutableState<String?>,
    private val bereich: CoroutineScope,
    private val fehler: MutableState<String?>,
    private val ctx: Context,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(nachrichten.size) { index ->
            val nachricht = nachrichten[index]
            Blase(
                nachricht = nachricht,
                meins = !modell.eingehend(nachricht),
                partnerName = u?.partnerName ?: "Unbekannt",
                holt = holt.value,
                beiAnhang = { anhang ->
                    unterhaltungsBlattOeffne(
                        bereich,
                        holt,
                        fehler,
                        ctx,
                        anhang,
                    )
                },
            )
        }
    }
}
