/*
 * Provides shared text styles and an animated backdrop. AuroraBackground fills the area with
 * SD.ink and draws three radial-gradient blobs on a Canvas. phase() turns a time in seconds into a
 * 0..1 drift value for each blob, and nebelKreis moves and scales its blob by that value. Time
 * comes from a frame-clock loop. If frozenAt or SDAbzug.eingefrorenBei gives a fixed time, no loop
 * starts and the picture stays still.
 */
package de.bridato.zeit

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos

// ── Typografie ───────────────────────────────────────────────────────────────

val sdEyebrow = TextStyle(color = SD.txtFaint, fontSize = 11.sp, letterSpacing = 1.5.sp, fontWeight = FontWeight.Bold)

/**
 * With num set, the OpenType feature "tnum" gives every digit the same width; otherwise no feature
 * settings are passed.
 */
fun sd(size: Double, weight: FontWeight = FontWeight.Normal, num: Boolean = false) =
    TextStyle(fontSize = size.sp, fontWeight = weight, fontFamily = FontFamily.Default,
        fontFeatureSettings = if (num) "tnum" else null)

// ── Hintergrund als Canvas ───────────────────────────────────────────────────
// Drei weiche Wolken treiben langsam über den Hintergrund.

@Composable
fun AuroraBackground(modifier: Modifier = Modifier, frozenAt: Double? = null) {
    var t by remember { mutableFloatStateOf(0f) }
    // frozenAt takes precedence over SDAbzug.eingefrorenBei; a non-null result means the frame
    // loop below is never launched.
    val eingefrorenBei = frozenAt ?: SDAbzug.eingefrorenBei
    if (eingefrorenBei == null) {
        // Keyed on Unit, so the loop starts once and is cancelled when this branch leaves
        // composition.
        LaunchedEffect(Unit) {
            var letzte = 0L
            // Gedrosselt auf ~15 fps: die Zeit wird höchstens alle 66 ms neu gesetzt.
            while (true) withFrameMillis { m ->
                if (m - letzte >= 66) { letzte = m; t = m / 1000f }
            }
        }
    }
    BoxWithConstraints(modifier.fillMaxSize().background(SD.ink)) {
        // t holds frame time in milliseconds divided by 1000, so time is in seconds, as phase()
        // expects.
        val time = eingefrorenBei ?: t.toDouble()
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // violett oben links, teal unten rechts, gold am rechten Rand
            nebelKreis(SD.violet, 0.42f, 340.dp.toPx(), 60.dp.toPx(), 50.dp.toPx(), 52.dp.toPx(), 38.dp.toPx(), 1.00f, 1.14f, phase(time, 0.0))
            // Anchored to w and h, so this blob follows the bottom-right corner; the negative
            // drift moves it up and left.
            nebelKreis(SD.teal, 0.38f, 340.dp.toPx(), w - 40.dp.toPx(), h - 80.dp.toPx(), -46.dp.toPx(), -40.dp.toPx(), 1.10f, 0.96f, phase(time, 5.0))
            // The centre sits at x = w, so part of this blob always lies beyond the right edge.
            nebelKreis(SD.gold, 0.20f, 300.dp.toPx(), w, h * 0.32f + 150.dp.toPx(), -60.dp.toPx(), 26.dp.toPx(), 0.95f, 1.12f, phase(time, 9.0))
        }
    }
}

// Drift-Phase pendelt zwischen 0 und 1, ein voller Zyklus dauert 28 Sekunden
private fun phase(zeit: Double, versatz: Double): Float {
    // 14 * 2 gives a 28-second cycle.
    val cycle = 14.0 * 2
    // At zeit + versatz = 0, cos gives 1 and the result is 0; at 14 it gives -1 and the result is
    // 1. The offsets 5 and 9 keep the three blobs out of step.
    return (0.5 - cos((zeit + versatz) % cycle / cycle * 2 * PI) * 0.5).toFloat()
}

// Radialer Verlauf mit weichem Auslauf, um die Ruhelage verschoben und skaliert
private fun DrawScope.nebelKreis(farbe: Color, deckung: Float, groesse: Float,
                                 ruheX: Float, ruheY: Float, wegX: Float, wegY: Float,
                                 skalaVon: Float, skalaBis: Float, phase: Float) {
    val x = ruheX + wegX * phase
    val y = ruheY + wegY * phase
    // Example: groesse 340 px, phase 0, skalaVon 1.00 gives 0.5 * 340 * 1.00 * 1.85 = 314.5 px.
    val r = 0.5f * groesse * (skalaVon + (skalaBis - skalaVon) * phase) * 1.85f
    // The gradient and the circle share one centre and radius, so alpha reaches 0 exactly at the
    // rim and no hard edge shows.
    drawCircle(
        brush = Brush.radialGradient(
            0.00f to farbe.copy(alpha = deckung),
            0.22f to farbe.copy(alpha = 0.78f * deckung),   // deckender Bereich
            0.45f to farbe.copy(alpha = 0.42f * deckung),
            0.70f to farbe.copy(alpha = 0.15f * deckung),
            0.88f to farbe.copy(alpha = 0.04f * deckung),
            1.00f to farbe.copy(alpha = 0f),
            center = Offset(x, y), radius = r,
        ),
        radius = r, center = Offset(x, y), style = Fill,
    )
}
