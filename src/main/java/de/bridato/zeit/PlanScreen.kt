/*
 * Shows one month of the user's released shifts and appointments. The screen has a header with a
 * button for a new appointment, month selection, a calendar grid with dots on busy days, a count
 * of open appointments, and the entries grouped by day. The month lives in a MutableState shared
 * by the arrows, the swipe release handler and the reload, and any change to it restarts the load
 * effect. lade fills the shift and appointment states for the whole month, and the per-day list is
 * derived from them on every recomposition. Saving a new appointment through TerminBlatt ends in a
 * reload of the month.
 */
package de.bridato.zeit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.launch

/** Plan: der Monat mit den eigenen Schichten und Terminen. Monat per Pfeil oder Wisch wechseln,
 *  offene Termine zu- oder absagen, eigene Termine eintragen und löschen. */
@Composable
fun PlanScreen(benutzer: Benutzer) {
    // Screen-level scope. The reload after saving an appointment is launched here, so it keeps
    // running after the sheet leaves the composition.
    val scope = rememberCoroutineScope()
    // Always the first day of a month. The arrows move it by whole months, which keeps the day at
    // 1.
    val monat = remember { mutableStateOf(LocalDate.now().withDayOfMonth(1)) }
    // Held as MutableState objects rather than delegated vars, so the same holders can be handed
    // to helpers such as lade, which writes them.
    val schichten = remember { mutableStateOf(emptyList<Schicht>()) }
    val termine = remember { mutableStateOf(emptyList<Termin>()) }
    // Starts true, so the first frame shows the loading box instead of the empty-month panel.
    val laedt = remember { mutableStateOf(true) }
    val fehler = remember { mutableStateOf<String?>(null) }
    // Running horizontal drag distance, shared by the drag handler and the release handler.
    val wischSumme = remember { mutableFloatStateOf(0f) }
    var blattOffen by remember { mutableStateOf(false) }
    // These handler values are not wrapped in remember, so they are created anew on each
    // recomposition.
    val neuLaden = PlanReloader(benutzer, laedt, fehler, monat, schichten, termine)
    val wischen = PlanSwipeDrag(wischSumme)
    val losgelassen = PlanSwipeRelease(wischSumme, monat)

    // Jeder Monatswechsel (Pfeil oder Wisch) lädt den Monat neu.
    LaunchedEffect(monat.value) { neuLaden() }

    // Entwürfe sind noch nicht freigegeben und erscheinen nicht im Plan.
    val tage = (schichten.value.filter { it.freigegeben }.mapNotNull { s -> s.tag?.let { it to s } } +
        termine.value.mapNotNull { t -> t.tag?.let { it to t } })
        .groupBy({ it.first }, { it.second }).toSortedMap()
    // tage pairs each dated shift and appointment with its day and drops undated ones. It groups
    // them per day, with shifts first and then appointments, each in list order, and sorts the
    // days ascending. offen, by contrast, counts over all loaded appointments, including undated
    // ones.
    val offen = termine.value.count { it.zustand == TerminStatus.Offen }

    // The drag detector sits on the whole list, so a horizontal swipe anywhere can change the
    // month.
    LazyColumn(
        Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)
            .pointerInput(Unit) {
                // The restart key is Unit, so the detector is installed once and kept across
                // recompositions.
                detectHorizontalDragGestures(onDragEnd = losgelassen, onHorizontalDrag = wischen)
            },
    ) {
        item {
            Row(Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.tab_plan), Modifier.weight(1f), color = SD.txt, style = sd(21.0, FontWeight.Bold))
                GoldKnopf(stringResource(R.string.plan_termin_eintragen), Modifier.width(210.dp),
                    inhalt = PlanInhalte.neuSymbol) { blattOffen = true }
            }
        }
        // The arrows write monat directly, which restarts the load effect.
        item { MonatsWahl(monat) }
        // Only the day keys are passed, so the grid marks every day that has a released shift or a
        // dated appointment.
        item { MonatsRaster(monat.value, tage.keys) }
        // Exactly one open appointment uses the singular text. Two or more use the formatted
        // count.
        if (offen > 0) item {
            Text(
                if (offen == 1) stringResource(R.string.plan_termin_zu_bestaetigen)
                else stringResource(R.string.plan_termine_zu_bestaetigen, offen),
                Modifier.fillMaxWidth().padding(vertical = 10.dp), color = SD.gold, style = sd(13.5, FontWeight.SemiBold),
            )
        }
        // Errors appear above the entries without hiding them.
        fehler.value?.let { f -> item { FehlerKasten(f); Spacer(Modifier.height(12.dp)) } }
        when {
            // During a reload, the days already loaded stay visible. The loading box only replaces
            // an empty result.
            laedt.value && tage.isEmpty() -> item { LeerKasten(stringResource(R.string.allg_wird_geladen)) }
            // Loading has finished and the month has no released shifts or dated appointments.
            tage.isEmpty() -> item { PlanLeer() }
            else -> tage.forEach { (tag, eintraege) ->
                item(key = tag.toString()) {
                    // Each day is one list item, keyed by its ISO date string. That key is unique
                    // because groupBy yields one key per day.
                    Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Eyebrow(SDZeit.langesDatum(tag))
                        // Each appointment row gets accept and decline handlers built for that
                        // entry. It also gets a delete lambda that reloads the month on success
                        // and shows the APIFehler text on failure. eigener is true when the
                        // appointment's creator id equals the user's id.
                        eintraege.forEach { e ->
                            when (e) {
                                is Schicht -> SchichtZeile(e)
                                is Termin -> TerminZeile(e, e.created_by?.wert == benutzer.id.wert,
                                    annehmen = TerminAcceptHandler(e, benutzer, laedt, fehler, monat, schichten, termine),
                                    ablehnen = TerminDeclineHandler(e, benutzer, laedt, fehler, monat, schichten, termine),
                                    loeschen = {
                                        try { API.loescheTermin(e.id.wert); neuLaden() } catch (f: APIFehler) { fehler.value = f.klartext }
                                    })
                            }
                        }
                    }
                }
            }
        }
        // Bottom padding after the last item.
        item { Spacer(Modifier.height(24.dp)) }
    }

    // fertig closes the sheet and then reloads in the screen scope, so the new appointment
    // appears. schliessen only closes the sheet.
    if (blattOffen) TerminBlatt(benutzer, schliessen = { blattOffen = false }, fertig = { blattOffen = false; scope.launch { neuLaden() } })
}

/** Monatsname mit Pfeilen zum vorigen und nächsten Monat. */
@Composable
private fun MonatsWahl(monat: MutableState<LocalDate>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Month arithmetic keeps day 1, since every month has a first day.
        Pfeil(Icons.AutoMirrored.Filled.KeyboardArrowLeft) { monat.value = monat.value.minusMonths(1) }
        // The month name uses the device locale's standalone form and is followed by the year.
        Text(
            "${monat.value.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())} ${monat.value.year}",
            Modifier.weight(1f), color = SD.txt, style = sd(16.0, FontWeight.Bold), textAlign = TextAlign.Center,
        )
        Pfeil(Icons.AutoMirrored.Filled.KeyboardArrowRight) { monat.value = monat.value.plusMonths(1) }
    }
}

/**
 * Icon button without a content description, tinted in the normal text colour.
 */
@Composable
private fun Pfeil(symbol: ImageVector, beiKlick: () -> Unit) {
    IconButton(beiKlick) { Icon(symbol, null, tint = SD.txt) }
}

/** Kalenderraster des Monats: Wochentage aus plan_wochentage, ein Punkt an Tagen mit Einträgen. */
@Composable
private fun MonatsRaster(monat: LocalDate, belegt: Set<LocalDate>) {
    // heute is read at composition, so the highlight moves only when the grid recomposes.
    val heute = LocalDate.now()
    // ISO weekdays run from Monday = 1 to Sunday = 7, so versatz is the number of blank cells
    // before day 1 in a Monday-first week. For example, a month starting on a Wednesday gives
    // versatz 2.
    val versatz = monat.dayOfWeek.value - 1
    // Total cells in use: the leading blanks plus the days of the month.
    val zellen = versatz + monat.lengthOfMonth()
    Column(Modifier.fillMaxWidth().glas().padding(10.dp)) {
        Row(Modifier.fillMaxWidth()) {
            // The weekday headers come from one comma-separated string resource, trimmed per
            // entry. Each header takes an equal share of the width, like the day columns below.
            stringResource(R.string.plan_wochentage).split(",").forEach { w ->
                Text(w.trim(), Modifier.weight(1f), color = SD.txtFaint, style = sdEyebrow, textAlign = TextAlign.Center)
            }
        }
        // Rounds up to whole weeks. With versatz 2 and 31 days, zellen is 33, and (33 + 6) / 7
        // gives 5 rows.
        for (woche in 0 until (zellen + 6) / 7) {
            Row(Modifier.fillMaxWidth()) {
                for (spalte in 0 until 7) {
                    // Day number for this cell. In the first row with versatz 2, spalte 0 and 1
                    // give -1 and 0 and stay blank, while spalte 2 gives day 1. Numbers beyond the
                    // month length are also blank.
                    val nummer = woche * 7 + spalte - versatz + 1
                    val tag = if (nummer in 1..monat.lengthOfMonth()) monat.withDayOfMonth(nummer) else null
                    // Blank cells still take their weight and minimum height, so the columns stay
                    // aligned.
                    Column(Modifier.weight(1f).heightIn(min = 38.dp), horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center) {
                        if (tag != null) {
                            Text("$nummer", color = if (tag == heute) SD.gold else SD.txt,
                                style = sd(13.0, if (tag == heute) FontWeight.Black else FontWeight.Medium, num = true))
                            // Every day gets a dot: gold when the day has entries, the glass
                            // colour otherwise. This keeps all day cells the same height.
                            Box(Modifier.size(5.dp).clip(CircleShape).background(if (tag in belegt) SD.gold else SD.glass))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Panel for a month without entries: a bold headline over a longer centred explanation.
 */
@Composable
private fun PlanLeer() {
    Column(Modifier.fillMaxWidth().padding(top = 12.dp).glas().padding(vertical = 22.dp, horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.plan_nichts), color = SD.txt, style = sd(14.5, FontWeight.Bold))
        Spacer(Modifier.height(4.dp))
        Text(stringResource(R.string.plan_nichts_lang), color = SD.txtDim, style = sd(12.5), textAlign = TextAlign.Center)
    }
}

@Composable
private fun SchichtZeile(s: Schicht) {
    Row(Modifier.fillMaxWidth().glas().padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(11.dp)) {
        LeuchtPunkt(SD.gold)
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.heute_schicht, s.zeitraum), color = SD.txt, style = sd(14.0, FontWeight.Bold, num = true))
            // Group name and notes are joined with a middle dot, and nulls are skipped. The line
            // is left out when both are null.
            listOfNotNull(s.group_name, s.notes).takeIf { it.isNotEmpty() }?.let {
                Text(it.joinToString(" · "), color = SD.txtDim, style = sd(12.0))
            }
        }
        // The duration is formatted by SDZeit.stundenMinuten and followed by an hour suffix.
        Text(SDZeit.stundenMinuten(s.dauerMinuten) + " h", color = SD.txtDim, style = sd(12.5, FontWeight.SemiBold, num = true))
    }
}

/**
 * The three actions are suspend functions launched in the row's own scope. That scope is cancelled
 * when the row leaves the composition, for example when it scrolls out of the lazy list.
 */
@Composable
private fun TerminZeile(t: Termin, eigener: Boolean, annehmen: suspend () -> Unit, ablehnen: suspend () -> Unit,
                        loeschen: suspend () -> Unit) {
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().glas().padding(horizontal = 14.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(11.dp)) {
            LeuchtPunkt(SD.teal)
            Column(Modifier.weight(1f)) {
                Text(t.title, color = SD.txt, style = sd(14.0, FontWeight.Bold))
                // Time range and appointment type on one line.
                Text("${t.zeitraum} · ${t.art.bezeichnung}", color = SD.txtDim, style = sd(12.0, num = true))
                // The description is shown only when it is non-blank.
                t.description?.takeIf { it.isNotBlank() }?.let { Text(it, color = SD.txtFaint, style = sd(11.5)) }
                // The creator's name is shown only for appointments flagged vonAnderen, and only
                // when a name is present.
                if (t.vonAnderen) t.created_by_name?.let { Text(it, color = SD.txtFaint, style = sd(11.5)) }
            }
            // A declined status is shown in the minus colour, every other status in gold.
            Text(t.zustand.bezeichnung.uppercase(), color = if (t.zustand == TerminStatus.Abgelehnt) SD.minus else SD.gold,
                style = sd(10.0, FontWeight.Black))
        }
        // The decline and accept buttons appear only while the status is Offen.
        if (t.zustand == TerminStatus.Offen) {
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                GlasKnopf(stringResource(R.string.plan_absagen), Modifier.weight(1f)) { scope.launch { ablehnen() } }
                GoldKnopf(stringResource(R.string.plan_zusagen), Modifier.weight(1f)) { scope.launch { annehmen() } }
            }
        }
        // The delete chip appears only on the user's own appointments.
        if (eigener) {
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.allg_loeschen), Modifier.clip(RoundedCornerShape(100.dp))
                .border(1.dp, SD.edgeSoft, RoundedCornerShape(100.dp)).clickable { scope.launch { loeschen() } }
                .padding(horizontal = 11.dp, vertical = 6.dp), color = SD.minus, style = sd(11.5, FontWeight.SemiBold))
        }
    }
}

/** Neuer Termin: Titel, Bemerkung, Datum, von, bis, Art; gespeichert über TerminBlattSpeichern. */
@Composable
private fun TerminBlatt(benutzer: Benutzer, schliessen: () -> Unit, fertig: () -> Unit) {
    // All field state is remembered inside the sheet, which is composed only while blattOffen is
    // true. Closing the sheet drops the entries, and reopening starts again from the defaults
    // below.
    val scope = rememberCoroutineScope()
    val titel = remember { mutableStateOf("") }
    val beschreibung = remember { mutableStateOf("") }
    val datum = remember { mutableStateOf(LocalDate.now()) }
    // The times are kept as plain text. The placeholder shows the expected HH:MM form.
    val von = remember { mutableStateOf("09:00") }
    val bis = remember { mutableStateOf("10:00") }
    val art = remember { mutableStateOf(TerminArt.Besprechung) }
    val laeuft = remember { mutableStateOf(false) }
    val fehler = remember { mutableStateOf<String?>(null) }

    SDBlatt(schliessen) {
        BlattKopf(stringResource(R.string.plan_termin_eintragen), schliessen)
        Eyebrow(stringResource(R.string.plan_titel), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        SDTextfeld(titel.value, TitelChangeHandler(titel), stringResource(R.string.plan_titel_platzhalter))
        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.plan_wann), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        DatumsFeld(stringResource(R.string.plan_datum), datum.value, Modifier.fillMaxWidth(), DatumChangeHandler(datum))
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.plan_von), color = SD.txtFaint, style = sd(11.0))
                SDTextfeld(von.value, VonChangeHandler(von), "HH:MM")
            }
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.plan_bis), color = SD.txtFaint, style = sd(11.0))
                SDTextfeld(bis.value, BisChangeHandler(bis), "HH:MM")
            }
        }
        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.plan_art), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per TerminArt entry, highlighted when it equals the selected type. Tapping
            // a chip hands that entry and the type state to ArtSelectHandler.
            TerminArt.entries.forEach { a ->
                val aktiv = a == art.value
                Text(a.bezeichnung, Modifier.weight(1f).clip(RoundedCornerShape(SD.rTile))
                    .background(if (aktiv) SD.gold.copy(.18f) else SD.glass)
                    .border(1.dp, if (aktiv) SD.gold.copy(.5f) else SD.edgeSoft, RoundedCornerShape(SD.rTile))
                    .clickable(onClick = ArtSelectHandler(a, art)).padding(vertical = 12.dp),
                    color = if (aktiv) SD.gold else SD.txtDim, style = sd(11.5, FontWeight.SemiBold), textAlign = TextAlign.Center)
            }
        }
        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.plan_bemerkung), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        SDTextfeld(beschreibung.value, BeschreibungChangeHandler(beschreibung), stringResource(R.string.allg_optional), mehrzeilig = true)
        // The error from a failed save appears above the button.
        fehler.value?.let { Spacer(Modifier.height(16.dp)); FehlerKasten(it) }
        Spacer(Modifier.height(20.dp))
        // The button is disabled while a save runs and while the title is blank. While laeuft is
        // true, the label switches to the in-progress text.
        GoldKnopf(
            stringResource(if (laeuft.value) R.string.plan_wird_eingetragen else R.string.plan_eintragen),
            aktiv = !laeuft.value && titel.value.isNotBlank(),
            beiKlick = TerminBlattSpeichern(scope, laeuft, fehler, benutzer, fertig, titel, beschreibung, datum, von, bis, art),
        )
        Spacer(Modifier.height(30.dp))
    }
}

/** Lädt Schichten und Termine des Benutzers vom ersten bis zum letzten Tag des Monats [monat]. */
internal suspend fun lade(
    benutzer: Benutzer,
    laedt: MutableState<Boolean>,
    fehler: MutableState<String?>,
    monat: MutableState<LocalDate>,
    schichten: MutableState<List<Schicht>>,
    termine: MutableState<List<Termin>>,
) {
    // monat is first normalised to day 1, so any day within the month works. For a 30-day month,
    // letzter falls on day 30.
    val erster = monat.value.withDayOfMonth(1)
    val letzter = erster.withDayOfMonth(erster.lengthOfMonth())
    // laedt is set and the old error cleared before the calls, so the screen shows the loading
    // state and no stale error in the meantime.
    laedt.value = true
    fehler.value = null
    try {
        // Dates are sent as ISO yyyy-MM-dd strings from LocalDate.toString. schichten is assigned
        // before termine is requested, so each list is replaced only when its own call succeeds.
        schichten.value = API.schichten(erster.toString(), letzter.toString(), benutzer.id.wert)
        termine.value = API.termine(erster.toString(), letzter.toString(), benutzer.id.wert)
    } catch (e: APIFehler) {
        // APIFehler carries readable text. Any other exception falls back to the generic
        // plan_fehler string.
        fehler.value = e.klartext
    } catch (e: Exception) {
        fehler.value = Texte.s(R.string.plan_fehler)
    }
    // Reached both after success and after a caught failure.
    laedt.value = false
}
