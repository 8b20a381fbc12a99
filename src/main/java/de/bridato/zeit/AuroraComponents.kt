/*
 * Provides reusable Compose building blocks: modifier extensions that paint frosted surfaces, soft
 * radial glows and inner light edges, and composables for buttons, a status dot, a progress ring,
 * a door icon, log rows, a swipeable tab bar and a full-screen sheet. The modifiers are the base
 * layer; the buttons, pill, tab bar and sheet header chain glas, goldSchein, farbSchein and
 * lichtSaum in a fixed order, and whether a glow comes before or after the clip decides whether it
 * spills past the shape. KommenKnopf, ZeitRing and TuerIcon scale everything from base sizes of
 * 152, 222 and 24. LeuchtPunkt and ZeitRing animate only while SDAbzug.eingefrorenBei is null.
 */
package de.bridato.zeit

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.bridato.zeit.StempelModell.RingModus

/* Wiederverwendbare Aurora-Bausteine. */

/** Frostglas: Glas-Fläche + feiner 1dp-Rand, Radius einstellbar. */
fun Modifier.glas(
    radius: Dp = SD.rCard,
    kraeftig: Boolean = false,
    kante: Color = SD.edge,
): Modifier = this
    .clip(RoundedCornerShape(radius))
    .background(if (kraeftig) SD.glassHi else SD.glass)
    .border(BorderStroke(1.dp, kante), RoundedCornerShape(radius))

/** Glas-Pille; der Inhalt erbt [farbe] als Inhaltsfarbe. */
@Composable
fun GlasPille(
    farbe: Color = SD.txt,
    inhalt: @Composable RowScope.() -> Unit,
) {
    // Providing the colour as LocalContentColor means any Text or Icon in inhalt that relies on
    // the default content colour picks up farbe without passing it explicitly.
    CompositionLocalProvider(LocalContentColor provides farbe) {
        // Padding sits after glas, so the frosted surface and border enclose the padding and the
        // content sits 13dp by 7dp inside the pill.
        Row(
            modifier = Modifier
                .glas(100.dp)
                .padding(horizontal = 13.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) { inhalt() }
    }
}

/** Leuchtpunkt — `pulsiert` lässt ihn pulsieren, solange die Zeit nicht eingefroren ist. */
@Composable
fun LeuchtPunkt(farbe: Color, pulsiert: Boolean = false, groesse: Dp = 8.dp) {
    // The transition is created only inside this branch, so the animation exists only while
    // pulsiert is true and eingefrorenBei is null; if either changes, the branch switches and the
    // dot falls back to a constant alpha of 1.
    val deckung = if (pulsiert && SDAbzug.eingefrorenBei == null) {
        // Opacity swings from 1 down to 0.55 over 1100 ms and back again in reverse, so one full
        // pulse takes 2200 ms.
        val transition = rememberInfiniteTransition(label = "puls")
        transition.animateFloat(
            initialValue = 1f,
            targetValue = 0.55f,
            animationSpec = infiniteRepeatable(
                animation = tween(1100),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "deckung",
        ).value
    } else 1f
    // The alpha is applied through graphicsLayer before the circular background, so the whole dot
    // fades rather than only its fill.
    Box(
        modifier = Modifier
            .size(groesse)
            .graphicsLayer { alpha = deckung }
            .background(farbe, CircleShape),
    )
}

/** Eyebrow — Mini-Label in Versalien. */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier) {
    // Only the displayed string is upper-cased; the caller's text is passed in unchanged, so the
    // same source string can be used elsewhere in mixed case.
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = SD.txtFaint,
        style = sdEyebrow,
    )
}

/**
 * Weicher, runder Farbschein hinter dem Element: radialer Verlauf in [farbe], der um
 * [staerke] über die Fläche hinausstrahlt.
 */
fun Modifier.farbSchein(farbe: Color, staerke: Dp = 18.dp): Modifier = drawBehind {
    // The glow reaches r pixels beyond the larger half-side. For example, a 20dp icon at density 2
    // with staerke 10dp gives 40px sides and r = 20px, so hof = 40px and the glow circle is 80px
    // across, twice the icon.
    val r = staerke.toPx()
    val mitte = Offset(size.width / 2f, size.height / 2f)
    // Drawing happens in drawBehind, so the circle lies under the element's content and is not
    // limited to the element's bounds unless a clip is applied earlier in the chain.
    val hof = maxOf(size.width, size.height) / 2f + r
    drawCircle(
        brush = Brush.radialGradient(
            0f to farbe.copy(alpha = 0.30f),
            0.5f to farbe.copy(alpha = 0.14f),
            1f to farbe.copy(alpha = 0f),
            center = mitte,
            radius = hof,
        ),
        radius = hof,
        center = mitte,
    )
}

/**
 * Goldener Schein hinter dem Element: radialer Gold-Verlauf, leicht nach unten versetzt,
 * der um [staerke] über die Fläche hinausstrahlt.
 */
fun Modifier.goldSchein(
    radius: Dp,
    staerke: Dp = 22.dp,
    rund: Boolean = false,
): Modifier = drawBehind {
    // Unlike farbSchein, the centre is pushed down by 0.55 × r; with r = 22px the glow centre sits
    // 12.1px below the middle. The four stops fade from 40% to 0% alpha across hof.
    val r = staerke.toPx()
    val center = Offset(size.width / 2f, size.height / 2f + 0.55f * r)
    val hof = maxOf(size.width, size.height) / 2f + r
    drawCircle(
        brush = Brush.radialGradient(
            0f to SD.gold.copy(alpha = 0.40f),
            0.45f to SD.gold.copy(alpha = 0.26f),
            0.75f to SD.gold.copy(alpha = 0.09f),
            1f to SD.gold.copy(alpha = 0f),
            center = center,
            radius = hof,
        ),
        radius = hof,
        center = center,
    )
}

/** Goldener Hauptknopf; optionales [inhalt] (z. B. ein Symbol) steht vor dem Text.
 * Ausgegraut und nicht tippbar, solange [aktiv] false ist. */
@Composable
fun GoldKnopf(
    text: String,
    modifier: Modifier = Modifier,
    aktiv: Boolean = true,
    inhalt: (@Composable RowScope.() -> Unit)? = null,
    beiKlick: () -> Unit,
) {
    // The modifier order matters: the alpha layer wraps everything after it, so the glow fades
    // too; goldSchein comes before the clip, so it spreads outside the rounded shape; lichtSaum
    // follows the background, so it paints over it; clickable comes after the clip, so its ripple
    // stays inside the corners; padding comes last, so the whole button stays tappable.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SD.tap)
            .graphicsLayer { alpha = if (aktiv) 1f else 0.4f }
            .then(if (aktiv) Modifier.goldSchein(SD.rBtn) else Modifier)
            .clip(RoundedCornerShape(SD.rBtn))
            .background(Brush.verticalGradient(listOf(SD.goldHi, SD.gold)))
            .lichtSaum(SD.rBtn)
            .clickable(enabled = aktiv, onClick = beiKlick)
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With an inhalt, a fixed 9dp gap separates it from the text, and the group stays centred
        // as a whole.
        if (inhalt != null) {
            inhalt()
            Spacer(Modifier.width(9.dp))
        }
        Text(text, color = SD.onGold, style = sd(15.5, FontWeight.Bold))
    }
}

/** Glas-Knopf für Nebenwege, optional mit vorangestelltem [symbol]. */
@Composable
fun GlasKnopf(text: String, modifier: Modifier = Modifier, radius: Dp = SD.rBtn, aktiv: Boolean = true, symbol: ImageVector? = null, beiKlick: () -> Unit) {
    // This works like GoldKnopf but without a glow. glas is applied after the alpha layer, so a
    // disabled button dims its frosted surface and border to 40% along with the text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SD.tap)
            .graphicsLayer { alpha = if (aktiv) 1f else 0.4f }
            .glas(radius, kraeftig = true)
            .clickable(enabled = aktiv, onClick = beiKlick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon gets the same 9dp gap and 19dp size regardless of the text length. Its tint is
        // fixed here instead of taken from LocalContentColor.
        if (symbol != null) {
            Icon(symbol, contentDescription = null, modifier = Modifier.size(19.dp), tint = SD.txt)
            Spacer(Modifier.width(9.dp))
        }
        Text(text, color = SD.txt, style = sd(15.5, FontWeight.Bold))
    }
}

/** Dezenter Text-Knopf ohne eigene Fläche. */
@Composable
fun StillerKnopf(text: String, modifier: Modifier = Modifier, beiKlick: () -> Unit) {
    // There is no background or clip, so the click ripple fills the full-width box. The 44dp
    // minimum height keeps the tap area usable even for a single short line.
    Box(
        modifier = modifier.fillMaxWidth().heightIn(min = 44.dp).clickable(onClick = beiKlick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = SD.txtDim, style = sd(13.5, FontWeight.SemiBold))
    }
}

/** Die runde KOMMEN-Scheibe mit Tür-Symbol. Größe per [durchmesser]; ein optionaler
 * [untertitel] steht klein unter dem Schriftzug. */
@Composable
fun KommenKnopf(
    durchmesser: Dp,
    untertitel: String? = null,
    beiKlick: () -> Unit,
) {
    // Every inner size scales linearly with the diameter. At 152dp, f = 1, giving a 26dp door and
    // a 19sp label with 1.9sp letter spacing; at 114dp, f = 0.75, giving a 19.5dp door and a
    // 14.25sp label.
    val f = durchmesser.value / 152f // Grundmaß 152 → Icon/Label skalieren mit
    val tuer = 26f * f
    // goldSchein is applied before clip(CircleShape), so the glow extends 34dp past the disc;
    // lichtSaumRund comes after the background, so its edge and shading sit on top of the
    // gradient.
    Box(
        modifier = Modifier
            .size(durchmesser)
            .goldSchein(durchmesser / 2f, staerke = 34.dp, rund = true)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(SD.goldHi, SD.gold)))
            .lichtSaumRund()
            .clickable(onClick = beiKlick),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Hinein draws the frame on the right with the arrow pointing into it.
            TuerIcon(TuerRichtung.Hinein, groesse = tuer.dp, farbe = SD.onGold)
            Text(
                "KOMMEN",
                color = SD.onGold,
                style = sd((19 * f).toDouble(), FontWeight.Black).copy(letterSpacing = (1.9 * f).sp),
            )
            // The subtitle is upper-cased at draw time and uses numeric styling, scaled by the
            // same f as the label.
            if (untertitel != null) {
                Text(
                    untertitel.uppercase(),
                    color = SD.onGold.copy(alpha = 0.72f),
                    style = sd(10.5 * f, FontWeight.Bold, num = true).copy(letterSpacing = (0.6 * f).sp),
                )
            }
        }
    }
}

/** Lichtsaum innerhalb der Form: ein heller Saum oben und ein schwacher dunkler Ton unten,
 * beide mit [radius] gerundet, damit sie sich an die beschnittene Form anschmiegen. */
fun Modifier.lichtSaum(radius: Dp): Modifier = this.drawWithContent {
    // liegt ÜBER dem beschnittenen Inhalt → bleibt am Rand sichtbar
    drawContent()
    // The corner radius should match the clip applied before this modifier; otherwise the stroke
    // corners would not follow the clipped outline.
    val r = CornerRadius(radius.toPx())
    // A 2px stroke (pixels, not dp) with a vertical gradient: 55% white at the top, fading to
    // clear by 45% of the height, so only the upper edge shows a highlight.
    drawRoundRect(
        brush = Brush.verticalGradient(
            0f to Color.White.copy(alpha = 0.55f),
            0.45f to Color.White.copy(alpha = 0f),
        ),
        cornerRadius = r,
        style = Stroke(width = 2f),
    )
    // A filled rounded rectangle, clear down to 55% of the height and then darkening to the fixed
    // colour at 22% alpha at the bottom, which shades the lower part of the shape.
    drawRoundRect(
        brush = Brush.verticalGradient(
            0.55f to Color.Transparent,
            1f to (Color(0xFFB47800).copy(alpha = 0.22f)),
        ),
        cornerRadius = r,
    )
}

/** Wie [lichtSaum], aber auf voll gerundeter (Kreis) Form zugeschnitten. */
fun Modifier.lichtSaumRund(): Modifier = this.drawWithContent {
    // The content is drawn first, so both ovals lie on top of it; this mirrors lichtSaum step by
    // step.
    drawContent()
    // The oval fills the element's full bounds, so it matches a circle only when the element is
    // square, as with the size(durchmesser) disc in KommenKnopf.
    drawOval(
        brush = Brush.verticalGradient(
            0f to Color.White.copy(alpha = 0.55f),
            0.45f to Color.White.copy(alpha = 0f),
        ),
        style = Stroke(width = 2f),
    )
    // Same bottom shading as in lichtSaum, but filling the oval instead of a rounded rectangle.
    drawOval(
        brush = Brush.verticalGradient(
            0.55f to Color.Transparent,
            1f to (Color(0xFFB47800).copy(alpha = 0.22f)),
        ),
    )
}

/** Ring um [mitte]: bei [RingModus.Fortschritt] ein Gold-Bogen für den Anteil, bei
 * [RingModus.Wartet] ein langsam drehender gestrichelter Kreis. */
@Composable
fun ZeitRing(groesse: Dp, modus: RingModus, mitte: @Composable BoxScope.() -> Unit) {
    // All sizes scale from a 222dp base. At 222dp, s = 1, giving a 14dp stroke and a 192dp canvas;
    // at 111dp, s = 0.5, giving a 7dp stroke and a 96dp canvas. The canvas is therefore inset 15 ×
    // s dp on each side within the box.
    val s = groesse.value / 222f
    val strich = s * 14f
    val innen = (192f * s).dp
    // The rotation runs only for Wartet with eingefrorenBei null: one full turn every 40 000 ms
    // with linear easing, restarting at 0°.
    val drehung = if (modus is RingModus.Wartet && SDAbzug.eingefrorenBei == null) {
        val transition = rememberInfiniteTransition(label = "wart")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(40000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "winkel",
        ).value
    } else {
        // eingefrorene Zeit: Winkel aus der eingefrorenen Sekunde (eine Umdrehung je 40 s)
        SDAbzug.eingefrorenBei?.let { (it % 40 / 40 * 360).toFloat() } ?: 0f
    }
    // The Box centres both the canvas and the caller's mitte content, so mitte is drawn on top of
    // the ring.
    Box(modifier = Modifier.size(groesse), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(innen)) {
            val durchm = size.minDimension
            // strich is in dp, so it is multiplied by density to get the stroke width in pixels
            // for the Canvas.
            val breite = strich * density
            // Wartet replaces the solid track with a dashed one: 2 × s dp dashes, 11 × s dp gaps
            // and round caps, rotated around the centre by drehung.
            if (modus is RingModus.Wartet) {
                rotate(degrees = drehung, pivot = center) {
                    val punkt = 3f * s
                    // The radius subtracts one dot width, so the dashed stroke stays inside the
                    // canvas edge.
                    drawCircle(
                        color = Color.White.copy(alpha = 0.15f),
                        radius = (durchm - density * punkt) / 2,
                        style = Stroke(
                            width = punkt * density,
                            cap = StrokeCap.Round,
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(2f * s * density, s * 11f * density),
                            ),
                        ),
                    )
                }
            } else {
                // The solid track radius is (durchm − breite) / 2, so the stroke's outer edge
                // touches the canvas bounds.
                drawCircle(
                    color = Color.White.copy(alpha = 0.08f),
                    radius = (durchm - breite) / 2,
                    style = Stroke(width = breite),
                )
            }
            // This is a separate check from the track branch: a Fortschritt ring draws its arc on
            // top of the solid track.
            if (modus is RingModus.Fortschritt) {
                // The factor is clamped to 0.004..1.0. A factor of 0.25 sweeps 90°, 1.5 becomes a
                // full 360°, and 0 or a negative value becomes 0.004, which is 1.44°, so the round
                // cap still shows a small dot.
                val anteil = maxOf(0.004, minOf(1.0, modus.faktor)).toFloat()
                // The gradient runs diagonally from the canvas's top-left to its bottom-right
                // corner, so the arc's colour depends on its position, not on how far it has
                // swept.
                val brush = Brush.linearGradient(
                    0f to SD.goldHi,
                    0.5f to SD.gold,
                    1f to SD.teal,
                    start = Offset(0f, 0f),
                    end = Offset(durchm, durchm),
                )
                // The arc's bounding square is inset by half the stroke, so the arc lines up with
                // the track circle beneath it.
                val rand = breite / 2
                val seite = durchm - breite
                // The arc starts at −90°, the top, and sweeps clockwise by the clamped fraction.
                drawArc(
                    brush = brush,
                    startAngle = -90f,
                    sweepAngle = anteil * 360f,
                    useCenter = false,
                    topLeft = Offset(rand, rand),
                    size = Size(seite, seite),
                    style = Stroke(width = breite, cap = StrokeCap.Round),
                )
            }
        }
        // mitte is called after the Canvas in the Box, so it is laid out over the ring.
        mitte()
    }
}

/**
 * Tür-Symbol: Rahmen mit Pfeil. `Hinein` = Rahmen rechts, Pfeil hinein;
 * sonst Rahmen links, Pfeil hinaus.
 */
@Composable
fun TuerIcon(richtung: TuerRichtung, groesse: Dp = 18.dp, farbe: Color = SD.txt) {
    // The icon is drawn on a square of groesse; for a non-square canvas, minDimension makes the 24
    // grid fit the shorter side.
    Canvas(modifier = Modifier.size(groesse)) {
        // One grid unit equals s pixels. For example, 18dp at density 2 is 36px, so s = 1.5 and
        // the stroke is 3.3px.
        val s = size.minDimension / 24f
        // Koordinaten im 24er-Raster, auf die Zeichenfläche skaliert
        fun pt(x: Float, y: Float) = Offset(x * s, y * s)
        val pfad = Path()
        // Each branch draws three separate subpaths (frame, arrowhead and shaft) using moveTo, so
        // the pieces are not joined to each other.
        if (richtung == TuerRichtung.Hinein) {
            // Rahmen rechts
            pfad.moveTo(pt(15f, 4f).x, pt(15f, 4f).y)
            pfad.lineTo(pt(19f, 4f).x, pt(19f, 4f).y)
            // The quadratic curves round the two frame corners with a radius of one grid unit.
            pfad.quadraticBezierTo(pt(20f, 4f).x, pt(20f, 4f).y, pt(20f, 5f).x, pt(20f, 5f).y)
            pfad.lineTo(pt(20f, 19f).x, pt(20f, 19f).y)
            pfad.quadraticBezierTo(pt(20f, 20f).x, pt(20f, 20f).y, pt(19f, 20f).x, pt(19f, 20f).y)
            pfad.lineTo(pt(15f, 20f).x, pt(15f, 20f).y)
            // Pfeilspitze
            pfad.moveTo(pt(11f, 8f).x, pt(11f, 8f).y)
            pfad.lineTo(pt(15f, 12f).x, pt(15f, 12f).y)
            // The arrowhead is an open V with its tip at (15, 12), where the shaft also starts, so
            // tip and shaft meet at one point.
            pfad.lineTo(pt(11f, 16f).x, pt(11f, 16f).y)
            // Pfeilschaft
            pfad.moveTo(pt(15f, 12f).x, pt(15f, 12f).y)
            pfad.lineTo(pt(4f, 12f).x, pt(4f, 12f).y)
        } else {
            // Rahmen links
            pfad.moveTo(pt(9f, 4f).x, pt(9f, 4f).y)
            pfad.lineTo(pt(5f, 4f).x, pt(5f, 4f).y)
            pfad.quadraticBezierTo(pt(4f, 4f).x, pt(4f, 4f).y, pt(4f, 5f).x, pt(4f, 5f).y)
            pfad.lineTo(pt(4f, 19f).x, pt(4f, 19f).y)
            pfad.quadraticBezierTo(pt(4f, 20f).x, pt(4f, 20f).y, pt(5f, 20f).x, pt(5f, 20f).y)
            pfad.lineTo(pt(9f, 20f).x, pt(9f, 20f).y)
            // Pfeilspitze
            pfad.moveTo(pt(14f, 8f).x, pt(14f, 8f).y)
            pfad.lineTo(pt(18f, 12f).x, pt(18f, 12f).y)
            pfad.lineTo(pt(14f, 16f).x, pt(14f, 16f).y)
            // Pfeilschaft
            pfad.moveTo(pt(18f, 12f).x, pt(18f, 12f).y)
            pfad.lineTo(pt(8f, 12f).x, pt(8f, 12f).y)
        }
        // Strichbreite 2.2 im 24er-Raster
        drawPath(pfad, farbe, style = Stroke(width = 2.2f * s, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** Eine Log-Zeile: Punkt · Was · Wann. */
@Composable
fun LogZeile(punktFarbe: Color, was: String, wann: String) {
    // Layout is dot, 11dp gap, label, a flexible spacer, then time; the spacer's weight pushes the
    // time to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(8.dp).background(punktFarbe, CircleShape))
        Spacer(Modifier.width(11.dp))
        Text(was, color = SD.txt, style = sd(13.5, FontWeight.Medium))
        Spacer(Modifier.weight(1f))
        // Numeric styling applies to the time column only.
        Text(wann, color = SD.txtDim, style = sd(13.5, FontWeight.SemiBold, num = true))
    }
}

/**
 * Draws a full-width 1dp line in the soft edge colour, for separating rows such as LogZeile.
 */
@Composable
fun LogTrenner() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(SD.edgeSoft))
}

/** Reiterleiste mit allen [Reiter]n; das aktive Symbol leuchtet in Gold, [abzeichen] zeigt
 * Zähler am Symbol. Ein Horizontal-Wisch über die Leiste springt zum Nachbar-Reiter. */
@Composable
fun AuroraTabLeiste(
    aktiv: Reiter,
    abzeichen: Map<Reiter, Int> = emptyMap(),
    modifierAussen: Modifier = Modifier,
    beiWahl: (Reiter) -> Unit,
) {
    // Summe der horizontalen Wischstrecke der laufenden Geste
    var summe by remember { mutableFloatStateOf(0f) }
    // The pointerInput key is aktiv, so the gesture detector restarts whenever the active tab
    // changes, and onDragEnd always compares against the current aktiv rather than a stale one.
    Row(
        modifier = modifierAussen
            .fillMaxWidth()
            .glas(SD.rBtn)
            .padding(horizontal = 6.dp, vertical = 8.dp)
            .pointerInput(aktiv) {
                // Every horizontal drag delta is added to summe, and only the total at the end of
                // the drag decides the direction.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        val d = summe
                        summe = 0f
                        // Wischrichtung bestimmt den Nachbar-Reiter
                        val liste = Reiter.entries
                        val index = liste.indexOf(aktiv)
                        val ziel = when {
                            // A positive sum, meaning a rightward drag, selects the next entry in
                            // Reiter.entries. At the last entry getOrNull returns null, so nothing
                            // is selected; a sum of exactly 0 also selects nothing.
                            d > 0f -> liste.getOrNull(index + 1)
                            // A leftward drag selects the previous entry; on the first entry the
                            // index is −1 and getOrNull yields null.
                            d < 0f -> liste.getOrNull(index - 1)
                            else -> null
                        }
                        if (ziel != null) beiWahl(ziel)
                    },
                ) { _, deltaX -> summe += deltaX }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One column per Reiter entry, each with weight 1, so all tabs share the bar width
        // equally.
        for (reiter in Reiter.entries) {
            val istAktiv = reiter == aktiv
            // The click has no indication and uses its own remembered interaction source, so
            // tapping a tab shows no ripple. Selecting the already active tab still calls beiWahl.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { beiWahl(reiter) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The Box holds the icon and, when present, the badge aligned to its top-end
                // corner.
                Box {
                    Icon(
                        reiter.symbol,
                        contentDescription = stringResource(reiter.titelId),
                        modifier = if (istAktiv) Modifier.farbSchein(SD.gold, staerke = 10.dp).size(20.dp) else Modifier.size(20.dp),
                        tint = if (istAktiv) SD.gold else SD.txtDim,
                    )
                    // A missing map entry counts as 0, so only tabs with a positive count get a
                    // badge.
                    val anzahl = abzeichen[reiter] ?: 0
                    if (anzahl > 0) {
                        // Zähler-Abzeichen oben rechts am Symbol
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 11.dp, y = (-7).dp)
                                .clip(RoundedCornerShape(100.dp))
                                .background(Brush.verticalGradient(listOf(SD.goldHi, SD.gold)))
                                .padding(horizontal = 4.5.dp, vertical = 1.5.dp),
                        ) {
                            // Counts above 99 are capped in the display: 120 shows "99+", while 7
                            // shows "7".
                            Text(
                                if (anzahl > 99) "99+" else anzahl.toString(),
                                color = SD.onGold,
                                style = sd(9.5, FontWeight.Black, num = true),
                            )
                        }
                    }
                }
                // The title reuses the icon's string resource, and its colour switches between the
                // same two tints as the icon.
                Spacer(Modifier.height(3.5.dp))
                Text(
                    stringResource(reiter.titelId),
                    color = if (istAktiv) SD.gold else SD.txtDim,
                    style = sd(9.5, FontWeight.SemiBold),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** Blatt über dem ganzen Bildschirm: Aurora-Hintergrund, scrollbarer [inhalt];
 * Zurück oder [schliessen] schließt es. Der [inhalt] behält den Context des Aufrufers (die Activity). */
@Composable
fun SDBlatt(schliessen: () -> Unit, inhalt: @Composable ColumnScope.() -> Unit) {
    // The caller's context is read before opening the Dialog so it can be re-provided to the
    // dialog content below.
    val ctx = LocalContext.current
    // With usePlatformDefaultWidth set to false, the dialog is not held to the platform's default
    // dialog width, so the sheet can fill the screen. Both back and outside dismissal call
    // schliessen.
    Dialog(onDismissRequest = schliessen, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Inside the dialog, LocalContext is set back to the captured ctx, so inhalt reads the
        // caller's context through LocalContext.
        CompositionLocalProvider(LocalContext provides ctx) { AuroraFlaeche {
            // statusBarsPadding comes before verticalScroll, so the content scrolls beneath a
            // fixed inset instead of scrolling the inset away.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                content = inhalt,
            )
        } }
    }
}

/** Kopf eines Blatts: [titel] links, runder Schließen-Knopf rechts. */
@Composable
fun BlattKopf(titel: String, schliessen: () -> Unit) {
    // The title gets weight 1f and takes all the remaining width, so a long title cannot push the
    // 40dp close button off the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(titel, modifier = Modifier.weight(1f), color = SD.txt, style = sd(21.0, FontWeight.Bold))
        // The circular clip comes before glas, and glas also rounds with 100dp, so the surface and
        // border stay circular at 40dp.
        Box(
            modifier = Modifier.size(40.dp).clip(CircleShape).glas(100.dp).clickable(onClick = schliessen),
            contentAlignment = Alignment.Center,
        ) {
            // The close icon's accessibility label reuses the allg_abbrechen string.
            Icon(Icons.Filled.Close, stringResource(R.string.allg_abbrechen), Modifier.size(18.dp), tint = SD.txtDim)
        }
    }
}
