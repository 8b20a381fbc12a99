/*
 * Draws one section header with its name, entry count and open flag; the tap callback passes the
 * shared set of collapsed names and this name to klappUm.
 */
package de.bridato.zeit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class DokumenteBereichItem(
    private val name: String,
    private val liste: List<Ablage>,
    private val offen: Boolean,
    private val zugeklappt: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        BereichsKopf(
            name,
            liste.size,
            offen,
            remember(name) { { klappUm(zugeklappt, name) } }
        )
    }
}
