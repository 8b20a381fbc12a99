package de.bridato.zeit

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Haarfeine Lichtkante oben + warmer Schimmer in der unteren Hälfte eines runden Elements.
 */
private object LichtSaumRund : (ContentDrawScope) -> Unit {
    override fun invoke(inhalt: ContentDrawScope) {
        // Content is drawn first so both overlays land on top of it.
        inhalt.drawContent()
        // The stroke is centred on the radius, so with a half-width of 1.25 it reaches 0.25 past
        // the edge. Example for a 48 px element: radius 23, ring from 21.75 to 24.25.
        inhalt.drawCircle(
            brush = Brush.verticalGradient(
                0f to Color.White.copy(alpha = 0.60f),
                0.45f to Color.White.copy(alpha = 0f),
            ),
            radius = inhalt.size.minDimension / 2f - 1f,
            style = Stroke(width = 2.5f),
        )
        // Gefüllter Kreis: warmer Schimmer, der ab der Mitte nach unten hin zunimmt.
        inhalt.drawCircle(
            brush = Brush.verticalGradient(
                0.5f to Color.Transparent,
                1f to Color(0xFFB47800L).copy(alpha = 0.22f),
            ),
            radius = inhalt.size.minDimension / 2f,
        )
    }
}
