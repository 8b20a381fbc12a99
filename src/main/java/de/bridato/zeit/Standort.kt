/*
 * Gets a one-off location for clock-in only when the stored consent is Erlaubt and a coarse or
 * fine location permission is granted. Consent is kept under one key through API and, when set
 * through setzeEinwilligung, is also reported to the server. hole wraps the fused provider's
 * callback task in a coroutine with a six-second limit and turns every failure into null.
 */
package de.bridato.zeit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * GPS-Standort beim Stempeln. Einwilligungsgesteuert:
 * ohne ausdrückliche Zustimmung wird KEIN Standort ermittelt.
 */
object Standort {
    private const val SCHLUESSEL = "bridato_gps_consent"

    /** Aktuelle Einwilligung.  */
    var einwilligung: GPSEinwilligung
        get() = GPSEinwilligung.aus(API.gemerkt(SCHLUESSEL))
        set(wert) {
            API.merke(SCHLUESSEL, wert.roh)
        }

    /** Registriert die Einwilligung lokal **und** meldet sie dem Server. */
    suspend fun setzeEinwilligung(erlaubt: Boolean) {
        // The consent is stored locally before the server call, so the local choice stays in place
        // even if the report throws.
        einwilligung = if (erlaubt) GPSEinwilligung.Erlaubt else GPSEinwilligung.Abgelehnt
        API.meldeGPSEinwilligung(erlaubt)
    }

    fun berechtigungDa(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** Transiente GPS-Probe – liefert null wenn keine Einwilligung, keine
     *  Berechtigung oder kein Fix innerhalb des Timeouts.  */
    suspend fun hole(ctx: Context): Ortsangabe? {
        if (einwilligung != GPSEinwilligung.Erlaubt) return null
        if (!berechtigungDa(ctx)) return null
        // If the time runs out, the whole block gives null, and the suspended wait is cancelled
        // with it.
        return withTimeoutOrNull(6_000) {
            try {
                // Fused Location Provider: Balanced-Power, einmaliger Fix.
                val client = LocationServices.getFusedLocationProviderClient(ctx)
                // The provider may return a cached location up to 60 seconds old instead of taking
                // a fresh fix.
                val req = CurrentLocationRequest.Builder()
                    .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setMaxUpdateAgeMillis(60_000)
                    .build()
                // A success that carries no location and any task failure both resume with null.
                suspendCancellableCoroutine<Ortsangabe?> { cont ->
                    client.getCurrentLocation(req, null)
                        .addOnSuccessListener { loc ->
                            cont.resume(loc?.let { Ortsangabe(it.latitude, it.longitude) })
                        }
                        .addOnFailureListener { cont.resume(null) }
                }
            } catch (_: Exception) {
                null
            }
        }
    }
}
