/*
 * Sums net, target and balance over the given work days and shows the three totals side by side in
 * one list row, separated by dividers.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** Jahres-Summenzeile. */
class JahresSummenZeile(private val imJahr: List<ArbeitsTag>) {
    @Composable
    fun LazyItemScope.Content() {
        // All three totals are recomputed from the whole list on each recomposition; an empty list
        // yields zero for each.
        val nettoJ = imJahr.sumOf { it.netto }
        val sollJ = imJahr.sumOf { it.soll }
        val saldoJ = imJahr.sumOf { it.differenz }
        Row(
            Modifier
                .fillMaxWidth()
                .glas()
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each column has weight 1f, so the row splits into three equal widths.
            JahresSpalte(
                stringResource(R.string.zeiten_gearbeitet),
                SDZeit.stundenMinuten(nettoJ) + " h", Modifier.weight(1f),
            )
            SenkTrenner()
            JahresSpalte(
                stringResource(R.string.zeiten_soll),
                SDZeit.stundenMinuten(sollJ) + " h", Modifier.weight(1f),
            )
            SenkTrenner()
            // A negative balance is drawn in SD.minus, zero or positive in SD.live; it is
            // formatted by SDZeit.saldo without the " h" suffix the other two columns append.
            JahresSpalte(
                stringResource(R.string.zeiten_saldo), SDZeit.saldo(saldoJ), Modifier.weight(1f),
                farbe = if (saldoJ < 0) SD.minus else SD.live,
            )
        }
        Spacer(Modifier.height(20.dp))
    }
}
