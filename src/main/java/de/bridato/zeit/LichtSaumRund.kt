package de.bridato.zeit

import kotlin.jvm.functions.Function1

/**
 * Haarfeine Lichtkante oben + warmer Schimmer in der unteren Hälfte eines runden Elements.
 */
private object LichtSaumRund : Function1<androidx.compose.ui.graphics.drawscope.ContentDrawScope, Unit> {
    override fun invoke(inhalt: androidx.compose.ui.graphics.drawscope.ContentDrawScope) {
        // Content is drawn first so both overlays land on top of it.
        inhalt.drawContent()
        // The stroke is centred on the radius, so with a half-width of 1.25 it reaches 0.25 past
        // the edge. Example for a 48 px element: radius 23, ring from 21.75 to 24.25.
        inhalt.drawCircle(
            brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                0f to androidx.compose.ui.graphics.Color.White.copy(alpha = 0.60f),
                0.45f to androidx.compose.ui.graphics.Color.White.copy(alpha = 0f),
            ),
            radius = inhalt.size.minDimension / 2f - 1f,
            style = androidx.compose.ui.graphics.drawscope.Stroke(width = 2.5f),
        )
        // Gefüllter Kreis: warmer Schimmer, der ab der Mitte nach unten hin zunimmt.
        inhalt.drawCircle(
            brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                0.5f to androidx.compose.ui.graphics.Color.Transparent,
                1f to androidx.compose.ui.graphics.Color(0xFFB47800L).copy(alpha = 0.22f),
            ),
            radius = inhalt.size.minDimension / 2f,
        )
    }
}
