/*
 * Holds the design tokens in one singleton: opaque brand and status colours, translucent white and
 * text tints for layering on the dark ink background, and corner radii plus a tap size in dp.
 */
package de.bridato.zeit

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Design-Farben und Maße. */
object SD {
    /**
     * Literals are 0xAARRGGBB; the leading FF makes these opaque.
     */
    val ink = Color(0xFF0B0D1C)
    val gold = Color(0xFFF5B82E)
    val goldHi = Color(0xFFFFD166)
    val teal = Color(0xFF0F9B8E)
    val violet = Color(0xFF7B5CFF)
    val live = Color(0xFF39E6A3)
    val minus = Color(0xFFFF7A6B)
    val txt = Color(0xFFF2F4FA)
    /**
     * copy(alpha) replaces only the alpha, so txtDim and txtFaint share one hue at 58% and 38%
     * opacity.
     */
    val txtDim = Color(0xFFEBEEFA).copy(alpha = 0.58f)
    val txtFaint = Color(0xFFEBEEFA).copy(alpha = 0.38f)
    /**
     * White at 7 to 15% alpha only tints what lies beneath, so the shown colour depends on the
     * background.
     */
    val glass = Color.White.copy(alpha = 0.07f)
    val glassHi = Color.White.copy(alpha = 0.10f)
    val edge = Color.White.copy(alpha = 0.15f)
    val edgeSoft = Color.White.copy(alpha = 0.09f)
    val onGold = Color(0xFF231803)
    /** Erhabene Fläche (Menüs, Dialoge) über dem Tinten-Hintergrund. */
    val raised = Color(0xFF1B1E33)
    /** Text und Symbol auf der Warnfarbe [minus]. */
    val onDanger = Color(0xFF2B0A05)
    val rCard = 18.dp
    /**
     * 26 dp is half of tap, so a button exactly 52 dp high gets fully round ends.
     */
    val rBtn = 26.dp
    val rTile = 15.dp
    val tap = 52.dp
}
