package de.bridato.zeit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Zentrierte Spalte mit Überschrift und Wert darunter. */
@Composable
private fun Spalte(
    titel: String,
    wert: String,
    modifier: Modifier = Modifier,
    farbe: Color = SD.txt,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Eyebrow(titel)
        Spacer(Modifier.height(3.dp))
        Text(text = wert, style = sd(15.0, FontWeight.Bold, mono = true), color = farbe)
    }
}

/** Schmaler vertikaler Trenner. */
@Composable
private fun Trenner() {
    Box(Modifier.width(1.dp).height(26.dp).background(SD.edgeSoft))
}

/** Heutiges Kommen/Gehen-Log. */
@Composable
private fun TagesLog(modell: StempelModell) {
    // The height cap sits before verticalScroll, so the log stops growing at 190dp and scrolls its
    // entries inside that box instead of pushing the rest of the screen down.
    Column(
        Modifier
            .fillMaxWidth()
            .glas()
            .padding(horizontal = 14.dp)
            .heightIn(max = 190.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // A separator is drawn only between entries, never before the first one; an empty booking
        // list leaves the card empty.
        modell.status.buchungen.forEachIndexed { i, b ->
            if (i > 0) LogTrenner()
            // Any action besides clock_in and clock_out falls back to gold.
            val farbe = when (b.action) {
                "clock_in" -> SD.live
                "clock_out" -> SD.minus
                else -> SD.gold
            }
            LogZeile(farbe, b.bezeichnung, b.uhrzeit)
        }
    }
}
