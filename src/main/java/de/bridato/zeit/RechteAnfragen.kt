package de.bridato.zeit

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

internal suspend fun rechteAnfragen(
    rechteHolen: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    // Consent is stored before the system dialog opens and does not depend on what the user grants
    // there.
    Standort.setzeEinwilligung(true)
    // launch returns without waiting for the answer; the parked action stays parked until the
    // launcher's callback in StempelScreen has the answer.
    rechteHolen.launch(
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ),
    )
}
