// Stand-in für das Android-Gerät, auf dem die App sonst läuft: Robolectric ist der Host. Startet den
// Ersatzserver, öffnet MainActivity wie der Launcher, lässt sie zeichnen, druckt die Texte des
// Bildschirms und legt ein Bild unter target/start.png ab. Aufruf: siehe README.
package de.bridato.zeit.stubs

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.bridato.zeit.MainActivity
import de.bridato.zeit.SDAbzug
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val regel = createEmptyComposeRule()

    @Test fun start() {
        ErsatzServer.starte().use { server ->
            println("Ersatzserver läuft. Adresse zum Eintippen: ${server.adresse}")
            // Standbild: der Hintergrund treibt nicht, sonst wird Compose nie still.
            SDAbzug.eingefrorenBei = 0.0
            // Unlike a home-screen launcher, which finds the activity through the manifest's
            // MAIN/LAUNCHER filter, setClass names MainActivity directly, so that filter is never
            // checked here.
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            ActivityScenario.launch<MainActivity>(launcher).use {
                regel.waitForIdle()
                val wurzel = regel.onAllNodes(isRoot(), useUnmergedTree = true)
                wurzel.fetchSemanticsNodes().flatMap(::texte).forEach { println("  | $it") }
                val bild = File("target/start.png")
                bild.outputStream().use { wurzel[0].captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Bild: ${bild.absolutePath}")
            }
        }
    }

    private fun texte(knoten: SemanticsNode): List<String> =
        knoten.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(knoten.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }) +
            knoten.children.flatMap(::texte)
}
