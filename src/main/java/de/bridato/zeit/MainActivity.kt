package de.bridato.zeit

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

/**
 * Hosts the Compose UI with the app language applied to its base context.
 */
class MainActivity : ComponentActivity() {
    // Sprache schon auf den Basis-Context anwenden, bevor die Activity ihn benutzt.
    override fun attachBaseContext(newBase: Context) { super.attachBaseContext(Sprachen.wende(newBase)) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the application context, which outlives this activity; both start calls run
        // before setContent composes ZeitApp.
        API.start(applicationContext)
        Texte.start(applicationContext)
        // App zeichnet hinter Statusleiste und Gesten-Balken (Edge-to-Edge).
        enableEdgeToEdge()
        setContent { ZeitApp() }
    }
}
