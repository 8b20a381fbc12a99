/*
 * Renders the month card at index i of the grouped list, plus spacing; all cards share one open-id
 * state, so only one month is expanded.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** Monatskarte samt Abstand. */
class MonatsEintrag(
    private val monate: List<Pair<LocalDate, List<ArbeitsTag>>>,
    private val offen: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val (monat, tage) = monate[i]
        // The string form of the month date is the id kept in offen.
        val id = monat.toString()
        // Clicking the open card stores null; clicking another replaces the id and so closes the
        // previous card.
        MonatsKarte(
            monat = monat,
            tage = tage.sortedByDescending { it.date },
            offen = offen.value == id,
            beiKlick = remember(id) { { offen.value = if (offen.value == id) null else id } },
        )
        Spacer(Modifier.height(9.dp))
    }
}
