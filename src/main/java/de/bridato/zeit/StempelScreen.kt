/*
 * Renders the clock-in screen from one StempelModell kept across recompositions: a header, a shift
 * card before the day starts, a size-clamped ring, error boxes, buttons that depend on the state,
 * a shift bar and the day's booking log. Each stamping action goes through loesAus. While location
 * consent is still unasked, loesAus parks the action in offeneAktion and opens a dialog. The
 * permission result or the refusal path later resumes that action. Otherwise fuehreAus fetches the
 * location and calls stempeln at once. When a model is supplied through vorgabe, both effects
 * return early, so that model is never loaded or ticked.
 */
package de.bridato.zeit

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Das Stempeln selbst. */
@Composable
fun StempelScreen(benutzer: Benutzer, beiAbmeldung: (() -> Unit)? = null,
                  serverWechseln: (() -> Unit)? = null,
                  vorgabe: StempelModell? = null) {
    // remember keeps the same model across recompositions, so state such as aktionLaeuft and the
    // loaded status lasts as long as this composable stays in the composition.
    val modell = remember { vorgabe ?: StempelModell() }
    val context = LocalContext.current
    // The launches in this file run in this scope, so a stamp in flight is cancelled once the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()
    var zeigeProfil by remember { mutableStateOf(false) }
    var zeigeUrlaub by remember { mutableStateOf(false) }
    // Die Aktion, die nach der Antwort auf die Standortfrage ausgeführt wird.
    val offeneAktion = remember { mutableStateOf<String?>(null) }
    // While true, the location dialog at the bottom of this function is shown; loesAus sets it,
    // and both dialog answers clear it before doing anything else.
    val standortFrage = remember { mutableStateOf(false) }
    // The launcher must be created during composition, so it lives here and not in rechteAnfragen,
    // which only receives it.
    val rechteHolen = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { ergebnisse ->
        val eingewilligt = ergebnisse.values.any { it }
        // A single granted permission in the result map counts as consent; only a result with no
        // grant at all is stored as refused.
        Standort.einwilligung =
            if (eingewilligt) GPSEinwilligung.Erlaubt else GPSEinwilligung.Abgelehnt
        // Wurde eine Aktion geparkt, sie jetzt ausfuehren.
        offeneAktion.value?.let { fuehreAus(scope, context, modell, it) }
        // The parked action runs whether or not consent was granted, and is cleared right after
        // fuehreAus is called, so the same action cannot run twice from this callback.
        offeneAktion.value = null
    }
    // Ring, Knöpfe und Aktionsliste lösen alle über loesAus aus.
    val aktionGewaehlt = AktionGewaehlt(offeneAktion, standortFrage, scope, context, modell)

    LaunchedEffect(Unit) {
        // A model passed in from outside is used as it is, with no loading and no logout callback
        // wired.
        if (vorgabe != null) return@LaunchedEffect
        // The callback is stored on the model before lade runs, so it is already set if loading
        // needs it.
        modell.beiAbmeldung = beiAbmeldung
        modell.lade()
    }

    // Stundenzähler laufen: jede Sekunde der Tick, jede Minute ein
    // Nachziehen vom Server.
    LaunchedEffect(modell.status.zustand) {
        // The effect restarts each time zustand changes, but it also returns here at once for a
        // supplied model, so that model's clock never ticks.
        if (vorgabe != null) return@LaunchedEffect
        while (modell.status.zustand == StempelStatus.Arbeitet ||
            modell.status.zustand == StempelStatus.Pause) {
            // The loop condition is checked after each one-second wait, so it ends within a second
            // of the state leaving working or break.
            delay(1000)
            // Updating jetzt on each tick lets derived values such as nettoMinuten move forward
            // between server loads.
            modell.jetzt = LocalDateTime.now()
            // Called on every tick with 60; the model decides from the age of its last load
            // whether a new request is made.
            modell.ladeFallsAelterAls(60)
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The ring takes the smallest of 66.5 % of the width, 34 % of the height and 280dp, but
        // never less than 180dp. At 400×800dp the candidates are 266, 272 and 280, so the ring is
        // 266dp. At 300×500dp the smallest is 170, which is raised to 180dp.
        val ringGroesse = maxOf(180.dp, minOf(maxWidth * 0.665f, maxHeight * 0.34f, 280.dp))
        Column(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)) {
            Kopfzeile(benutzer, modell, { zeigeProfil = true }, { zeigeUrlaub = true })

            // The shift card only appears before the first clock-in, and only when the status
            // carries a shift text.
            if (modell.status.zustand == StempelStatus.NichtBegonnen) {
                modell.status.schichtText?.let { station ->
                    Spacer(Modifier.height(14.dp))
                    SchichtKarte(station, modell.status.sollMinuten, modell.sollText)
                }
            }

            // Mitte: Ring.
            Spacer(Modifier.weight(1f))
            // The two weighted spacers around this box share the free height equally, so the ring
            // stays vertically centred between the header and the controls below.
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    ZeitRing(groesse = ringGroesse, modus = modell.ringModus) {
                        // RingInhalt receives the same parked-action and dialog state as the
                        // buttons, so an action started from the ring also passes through the
                        // consent check.
                        with(RingInhalt(modell, ringGroesse, offeneAktion, standortFrage, scope, context)) { Inhalt() }
                    }
                    // The location pill appears only before the day starts, and only once location
                    // access has been granted.
                    if (modell.status.zustand == StempelStatus.NichtBegonnen &&
                        Standort.einwilligung == GPSEinwilligung.Erlaubt) {
                        Spacer(Modifier.height(18.dp))
                        GlasPille(SD.live, StempelPillen.standortPille)
                    }
                }
            }
            Spacer(Modifier.weight(1f))

            // Fehler + Knöpfe.
            modell.serverHinweis?.let {
                FehlerKasten(it)
                Spacer(Modifier.height(10.dp))
            }
            modell.fehler?.let {
                FehlerKasten(it, modell.technisch)
                Spacer(Modifier.height(10.dp))
            }
            // Ohne Standort-Erlaubnis wird erst nachgefragt und die Aktion vorgemerkt.
            Knoepfe(modell, aktionGewaehlt)

            // The shift bar is hidden before clock-in, when the shift card above shows the same
            // information.
            if (modell.status.zustand != StempelStatus.NichtBegonnen) {
                Spacer(Modifier.height(10.dp))
                SchichtLeiste(modell)
            }
            // The log is left out entirely when there are no bookings, so no empty glass panel is
            // drawn.
            if (modell.status.buchungen.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                TagesLog(modell)
            }
            Spacer(Modifier.height(10.dp))
        }
    }

    // The dialog is closed before its coroutine starts, so a recomposition while the permission
    // request or refusal is running does not show it again.
    if (standortFrage.value) {
        StandortFrage(
            beiJa = {
                standortFrage.value = false
                scope.launch { rechteAnfragen(rechteHolen) }
            },
            beiNein = {
                standortFrage.value = false
                scope.launch { standortAblehnen(offeneAktion, scope, context, modell) }
            },
        )
    }
    // Both sheets are drawn over the screen and close by resetting their own flag through the
    // callbacks passed in.
    if (zeigeProfil) ProfilBlatt(benutzer, { zeigeProfil = false }, beiAbmeldung, serverWechseln)
    if (zeigeUrlaub) AbwesenheitBlatt(benutzer) { zeigeUrlaub = false }
}

// Holt den Standort und stempelt danach die Aktion.
internal fun fuehreAus(scope: CoroutineScope, ctx: Context, m: StempelModell, aktion: String) {
    // The location fetch and the stamp run in order within one coroutine, so stempeln always gets
    // the result of hole, whatever that result is.
    scope.launch {
        val ort = Standort.hole(ctx)
        m.stempeln(aktion, ort)
    }
}

// Ist die GPS-Einwilligung noch nicht erfragt, wird die Aktion gemerkt und der Dialog gezeigt.
internal fun loesAus(
    ausstehendeAktion: MutableState<String?>,
    zeigeEinwilligung: MutableState<Boolean>,
    scope: CoroutineScope,
    ctx: Context,
    m: StempelModell,
    aktion: String,
) {
    // Only the unasked state parks the action. Both the granted and the refused states go straight
    // to fuehreAus. Only one action can be parked, so a second trigger before the answer replaces
    // the first.
    if (Standort.einwilligung == GPSEinwilligung.Ungefragt) {
        ausstehendeAktion.value = aktion
        zeigeEinwilligung.value = true
    } else {
        fuehreAus(scope, ctx, m, aktion)
    }
}

@Composable
private fun Kopfzeile(
    benutzer: Benutzer,
    m: StempelModell,
    beiProfil: () -> Unit,
    beiUrlaub: () -> Unit,
) {
    // Profil, Begrüßung bzw. Name mit Schichttext, rechts Zustand und Urlaub.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The date and greeting, or name and shift text, take the remaining width between the
        // profile button on the left and the status column on the right.
        ProfilKnopf(benutzer, beiProfil)
        Column(modifier = Modifier.weight(1f).padding(top = 8.dp)) {
            // Before clock-in the header shows the date and a greeting. After that it shows the
            // short name and the shift text, falling back to the date when no shift text is set.
            if (m.status.zustand == StempelStatus.NichtBegonnen) {
                Eyebrow(SDZeit.langesDatum(LocalDate.now()))
                Spacer(Modifier.height(5.dp))
                Text(
                    begruessung(benutzer),
                    color = SD.txt,
                    style = sd(size = 21.0, weight = FontWeight.Bold),
                )
            } else {
                Text(
                    benutzer.kurzName,
                    color = SD.txt,
                    style = sd(size = 21.0, weight = FontWeight.Bold),
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    // Schichttext, sonst Datum
                    text = m.status.schichtText?.let { Texte.s(R.string.heute_schicht, it) }
                        ?: SDZeit.langesDatum(LocalDate.now()),
                    color = SD.txtDim,
                    style = sd(size = 12.5, num = true),
                )
            }
        }
        // The status pill and the vacation button are stacked and right-aligned.
        Column(
            modifier = Modifier.padding(top = 4.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.End,
        ) {
            ZustandsPille(m.status.zustand)
            UrlaubsKnopf(benutzer.resturlaub, beiUrlaub)
        }
    }
}

/**
 * The outer box gives the full tap size and the click area, while the gold circle inside stays at
 * 42dp.
 */
@Composable
private fun ProfilKnopf(benutzer: Benutzer, beiKlick: () -> Unit) = Box(Modifier.size(SD.tap).clip(CircleShape).clickable(onClick = beiKlick), contentAlignment = Alignment.Center) {
    Box(Modifier.size(42.dp).clip(CircleShape).background(Brush.verticalGradient(listOf(SD.goldHi, SD.gold))), contentAlignment = Alignment.Center) {
        Text(initialen(benutzer), color = SD.onGold, style = sd(15.0, FontWeight.Black))
    }
}

/**
 * Takes the first character of first and last name, skipping any that are null or empty, then
 * uppercases. For example, "anna" and "berg" give "AB"; with neither name present the result is
 * "?".
 */
private fun initialen(b: Benutzer): String = buildString {
    append(b.first_name?.firstOrNull()?.toString().orEmpty())
    append(b.last_name?.firstOrNull()?.toString().orEmpty())
}.uppercase().ifEmpty { "?" }

private fun begruessung(b: Benutzer): String {
    // Hours 0–10 give the morning greeting, 11–17 the neutral one, and 18–23 the evening one. So
    // 10:59 is still morning and 11:00 is already neutral.
    val tageszeit = when (LocalTime.now().hour) {
        in 0..10 -> Texte.s(R.string.heute_guten_morgen)
        in 11..17 -> Texte.s(R.string.heute_hallo)
        else -> Texte.s(R.string.heute_guten_abend)
    }
    // Vornamen-Anrede nur, wenn bekannt — sonst neutral.
    return b.vorname.takeIf { it.isNotEmpty() }?.let { Texte.s(R.string.heute_gruss, tageszeit, it) } ?: tageszeit
}

/** Schichtbezeichnung + Soll; die Soll-Zeile erscheint nur bei gesetztem Soll. */
@Composable
private fun SchichtKarte(schicht: String, sollMinuten: Int, sollText: String) {
    Row(modifier = Modifier.fillMaxWidth().glas().padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically) {
        LeuchtPunkt(SD.gold)
        Column {
            Text(stringResource(R.string.heute_schicht, schicht), color = SD.txt,
                style = sd(13.5, FontWeight.Bold, true))
            // A target of zero or less hides the target line.
            if (sollMinuten > 0) Text(
                stringResource(R.string.heute_soll, sollText),
                color = SD.txtDim, style = sd(11.5, num = true)
            )
        }
    }
}

// Mitte des Stempel-Rings in einem von drei Zuständen (erster Abruf, nicht begonnen, laufend).
@Composable
internal fun RingMitte(modell: StempelModell, rf: Float, onKommen: () -> Unit) {
    // Skalierung relativ zur Referenzgröße des Rings
    val s = rf / 222f
    // ersterAbruf is checked first, so the loading indicator replaces the Kommen button even if
    // the status already reads not started.
    if (modell.ersterAbruf) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = SD.txtDim, strokeWidth = 2.dp)
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.heute_tagesstand_laedt), color = SD.txtDim, style = sd(12.5))
        }
    } else if (modell.status.zustand == StempelStatus.NichtBegonnen) {
        // Noch nicht begonnen: nur der Kommen-Knopf
        Box(modifier = Modifier.alpha(if (modell.aktionLaeuft) 0.6f else 1f)) {
            // The button scales with the ring. At the reference size of 222 it is 152dp. At the
            // 180dp minimum, s is about 0.81 and the button is about 123dp. While an action runs,
            // the button is dimmed to 60 % and clicks are ignored.
            KommenKnopf(
                durchmesser = (152 * s).dp,
                untertitel = modell.status.shift_start?.let { Texte.s(R.string.heute_schicht, it) },
                beiKlick = { if (!modell.aktionLaeuft) onKommen() },
            )
        }
    } else {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Netto-Arbeitszeit des Tages
            Text(
                buildAnnotatedString {
                    // The hours use a monospace font so the digits keep their width as the counter
                    // ticks each second; fonts and spacing scale with s like the button.
                    withStyle(SpanStyle(color = SD.txt, fontSize = (44 * s).sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)) {
                        append(SDZeit.stundenMinuten(modell.nettoMinuten))
                    }
                    withStyle(SpanStyle(color = SD.txtDim, fontSize = (19 * s).sp, fontWeight = FontWeight.SemiBold)) {
                        append(" h")
                    }
                },
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height((7 * s).dp))
            // Tabular digits are only requested when a target exists, because otherwise the line
            // is plain text.
            Text(
                if (modell.status.sollMinuten > 0) stringResource(R.string.heute_von_soll, modell.sollText) else stringResource(R.string.heute_kein_soll),
                color = SD.txtDim,
                style = sd(s * 12.5, num = modell.status.sollMinuten > 0),
            )
            // The "since" line is optional and is only drawn when the model provides one.
            modell.seitZeile?.let {
                Spacer(Modifier.height((3 * s).dp))
                Text(it, color = SD.txtFaint, style = sd(s * 11.5, num = true))
            }
        }
    }
}

// ─── Bedienung ──────────────────────────────────────────────

/**
 * Die Stempel-Knöpfe passend zum aktuellen Zustand. Solange eine
 * Aktion läuft, sind die Knöpfe gesperrt; gewählte Aktionen gehen
 * als Schlüssel an [loesAus].
 */
@Composable
private fun Knoepfe(modell: StempelModell, loesAus: (String) -> Unit) {
    // Read once so that the dimming and each button's aktiv flag come from the same value in this
    // composition.
    val aktionLaeuft = modell.aktionLaeuft
    when (modell.status.zustand) {
        // While working, the gold main button is clock-out and pause is secondary. During a break,
        // the gold button becomes "continue" and clock-out moves to the glass button.
        StempelStatus.Arbeitet -> Row(
            modifier = Modifier.fillMaxWidth().alpha(if (aktionLaeuft) 0.6f else 1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GlasKnopf(
                    text = stringResource(R.string.heute_pause),
                    aktiv = !aktionLaeuft, symbol = Icons.Filled.Pause,
                ) { loesAus("break_start") }
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GoldKnopf(
                    text = stringResource(R.string.heute_gehen),
                    aktiv = !aktionLaeuft,
                    inhalt = StempelInhalte.gehenSymbol,
                ) { loesAus("clock_out") }
            }
        }

        StempelStatus.Pause -> Row(
            modifier = Modifier.fillMaxWidth().alpha(if (aktionLaeuft) 0.6f else 1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GlasKnopf(
                    text = stringResource(R.string.heute_gehen),
                    aktiv = !aktionLaeuft,
                ) { loesAus("clock_out") }
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GoldKnopf(
                    text = stringResource(R.string.heute_weiter),
                    aktiv = !aktionLaeuft,
                    inhalt = StempelInhalte.weiterSymbol,
                ) { loesAus("break_end") }
            }
        }

        // After clocking out, the day summary replaces the pair of buttons, and a single button
        // starts the day again with another clock-in.
        StempelStatus.Feierabend -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TagesAbschluss(modell = modell)
            GlasKnopf(
                text = stringResource(R.string.heute_erneut_kommen),
                aktiv = !aktionLaeuft,
            ) { loesAus("clock_in") }
        }

        else -> Unit
    }
}

/** Tagesabschluss: erster Ein- bis letzter Ausstempel, Nettozeit und Pause in einer Zeile. */
@Composable
private fun TagesAbschluss(modell: StempelModell) {
    // Uses the first clock-in and the last clock-out of the day, so a day with several
    // clock-in/out pairs shows one overall time span.
    val ein = modell.status.buchungen
        .firstOrNull { it.action == "clock_in" }?.uhrzeit
    val aus = modell.status.buchungen
        .lastOrNull { it.action == "clock_out" }?.uhrzeit
    // The time span is only shown when both ends exist; otherwise the line starts directly with
    // the net hours.
    val bereich = if (ein != null && aus != null) "$ein–$aus · " else ""
    // The break suffix is left out when no break minutes were recorded.
    val pause = if (modell.status.pausenMinuten > 0)
        " · " + stringResource(R.string.heute_pause_min,
            modell.status.pausenMinuten) else ""
    Row(
        Modifier.fillMaxWidth().heightIn(min = SD.tap).glas()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.CheckCircle, contentDescription = null,
            Modifier.size(20.dp), tint = SD.live)
        Column {
            Text(stringResource(R.string.heute_feierabend), color = SD.txt,
                style = sd(15.0, FontWeight.Bold))
            Text("$bereich${SDZeit.stundenMinuten(modell.nettoMinuten)} h$pause",
                color = SD.txtDim, style = sd(12.0, num = true))
        }
    }
}

/** Schicht-Snapshot: Start · Ende · Rest. Rest in Live-Farbe, sobald erfüllt. */
@Composable
private fun SchichtLeiste(modell: StempelModell) {
    Row(
        Modifier.fillMaxWidth().glas().padding(vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A missing shift start or end is shown as a dash, not an empty cell.
        Spalte(stringResource(R.string.heute_start), modell.status.shift_start ?: "—",
            Modifier.weight(1f))
        Trenner()
        Spalte(stringResource(R.string.heute_ende), modell.status.shift_end ?: "—",
            Modifier.weight(1f))
        if (modell.status.sollMinuten > 0) {
            Trenner()
            // A positive remainder is shown as time left in normal colour. With a target of 480
            // and net 450, it shows 30 minutes left. With net 480 or more, the remainder is zero
            // or negative, and the column switches to the fulfilled label in the live colour.
            val rest = modell.status.sollMinuten - modell.nettoMinuten
            Spalte(
                if (rest > 0) stringResource(R.string.heute_noch)
                else stringResource(R.string.heute_soll_kurz),
                if (rest > 0) SDZeit.stundenMinuten(rest) + " h"
                else stringResource(R.string.heute_erfuellt),
                Modifier.weight(1f),
                if (rest > 0) SD.txt else SD.live
            )
        }
    }
}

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
        Text(text = wert, style = sd(15.0, FontWeight.Bold, num = true), color = farbe)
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
    // The log grows up to 190dp and then scrolls inside the glass panel instead of pushing the
    // controls off screen.
    Column(
        Modifier
            .fillMaxWidth()
            .glas()
            .padding(horizontal = 14.dp)
            .heightIn(max = 190.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // Rows keep the order of the booking list, and a divider goes between rows but never
        // before the first one.
        modell.status.buchungen.forEachIndexed { i, b ->
            if (i > 0) LogTrenner()
            // Clock-in is coloured live, clock-out minus, and any other action, such as break
            // start or end, gold.
            val farbe = when (b.action) {
                "clock_in" -> SD.live
                "clock_out" -> SD.minus
                else -> SD.gold
            }
            LogZeile(farbe, b.bezeichnung, b.uhrzeit)
        }
    }
}

// Location question dialog with its yes and no buttons; dismissing it counts as "no".

@Composable
private fun StandortFrage(beiJa: () -> Unit, beiNein: () -> Unit) {
    Dialog(onDismissRequest = beiNein) {
        // The same rounded shape is used to clip, fill and border the dialog, so the edge follows
        // the corners; padding comes last so the content sits inside the border.
        Column(Modifier.clip(RoundedCornerShape(SD.rCard)).background(SD.ink)
            .border(BorderStroke(1.dp, SD.edge), RoundedCornerShape(SD.rCard)).padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.LocationOn, null, tint = SD.gold, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(10.dp))
                Text(stringResource(R.string.gps_frage_titel), color = SD.txt, style = sd(17.0, FontWeight.Bold))
            }
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.gps_frage_text), color = SD.txtDim, style = sd(13.5))
            Spacer(Modifier.height(18.dp))
            // The gold button is the yes answer and the glass button the no answer, matching the
            // emphasis used elsewhere on the screen.
            GoldKnopf(stringResource(R.string.gps_ja), beiKlick = beiJa)
            Spacer(Modifier.height(10.dp))
            GlasKnopf(stringResource(R.string.gps_nein), beiKlick = beiNein)
        }
    }
}

/**
 * Der Urlaubs-Knopf — Einstieg in den Urlaub, mit dem Resturlaub
 * direkt neben dem Auslöser sichtbar.
 */
@Composable
internal fun UrlaubsKnopf(resturlaub: Int, beiKlick: () -> Unit) {
  // The row is clipped before the background and the click are applied, so both the fill and the
  // touch area follow the rounded tile.
  Row(
    modifier = Modifier
      .clip(RoundedCornerShape(SD.rTile))
      .background(SD.gold.copy(alpha = 0.13f))
      .border(BorderStroke(1.dp, SD.gold.copy(alpha = 0.35f)), RoundedCornerShape(SD.rTile))
      .clickable { beiKlick() }
      .padding(horizontal = 12.dp, vertical = 7.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
      Icons.Filled.WbSunny,
      contentDescription = null,
      tint = SD.gold,
      modifier = Modifier.size(15.dp),
    )
    Column {
      Text(
        stringResource(R.string.heute_urlaub),
        style = sd(10.0, FontWeight.Bold).copy(letterSpacing = 0.6.sp),
        color = SD.gold.copy(alpha = 0.75f),
      )
      Text(
        "$resturlaub ${stringResource(R.string.allg_tage)}",
        style = sd(13.0, FontWeight.Black, true),
        color = SD.gold,
      )
    }
  }
}

@Composable
internal fun ZustandsPille(zustand: StempelStatus) {
  // Working, break and end of day each map to a pill with its own colour: live, gold and dim.
  when (zustand) {
    StempelStatus.Arbeitet -> GlasPille(SD.live, StempelPillen.liveMarke)
    StempelStatus.Pause -> GlasPille(SD.gold, StempelPillen.pausenMarke)
    StempelStatus.Feierabend -> GlasPille(SD.txtDim, StempelInhalte.feierabendMarke)
    // Alle anderen Zustände zeigen keine Pille.
    else -> Unit
  }
}
