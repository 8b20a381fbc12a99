// Stand-in für die Play-Dienste (Fused Location Provider), die Robolectric als Host nicht hat: dort
// würden ihre Aufgaben nie fertig. Als Robolectric-Shadow von LocationServices (eingetragen in
// src/test/resources/robolectric.properties) liefert er einen Client, der getCurrentLocation mit dem
// letzten Fix beantwortet, den der Lauf Androids LocationManager gegeben hat (GPS, sonst Netz).
package de.bridato.zeit.stubs

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ErsatzStandort {
    companion object {
        /**
         * Unlike the real client, getCurrentLocation here ignores its arguments and returns an
         * already finished task holding the last known fix, or null, instead of requesting a fresh
         * fix; every other client method throws.
         */
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(kontext: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java),
            ) { selbst, methode, argumente ->
                when (methode.name) {
                    "getCurrentLocation" -> Tasks.forResult(letzterFix(kontext))
                    "hashCode" -> System.identityHashCode(selbst)
                    "equals" -> selbst === argumente?.get(0)
                    "toString" -> "ErsatzStandort"
                    else -> throw UnsupportedOperationException("Nur getCurrentLocation ist nachgebildet: ${methode.name}")
                }
            } as FusedLocationProviderClient

        private fun letzterFix(kontext: Context): Location? {
            val lm = kontext.applicationContext.getSystemService(LocationManager::class.java) ?: return null
            return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }
    }
}
