package de.bridato.zeit

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun rechteAnfragen(
    rechteHolen: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    offeneAktion: MutableState<String?>,
    bereich: CoroutineScope,
    ctx: Context,
    modell: StempelModell,
) {
    // Consent is stored before the system dialog opens and does not depend on what the user grants
    // there.
    Standort.setzeEinwilligung(true)
    // launch returns without waiting for the answer, so the parked action runs before permissions
    // are known.
    rechteHolen.launch(
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ),
    )
    // Wurde eine Aktion geparkt, sie jetzt ausfuehren.
    offeneAktion.value?.let { fuehreAus(bereich, ctx, modell, it) }
    // Cleared after running so the same parked action cannot run twice.
    offeneAktion.value = null
}
