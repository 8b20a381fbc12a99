/*
 * Shows the user's own absence and time-off requests in a sheet with leave and overtime balances,
 * plus a second sheet for filing a new request. AbwesenheitBlatt holds four MutableState objects:
 * loading flag, absence list, error text and time-off list. It hands these same objects to lade
 * and to the load and withdraw actions, so any of them can rewrite what the sheet renders. Filing
 * runs the other way: AntragsBlatt keeps the form in its own states, and on success its fertig
 * callback closes it and starts lade again to refresh the list. DatumsFeld wraps the platform date
 * picker for both date fields.
 */
package de.bridato.zeit

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EscalatorWarning
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.WbSunny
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Symbol je Abwesenheitsart. */
private fun AbwesenheitsArt.symbol(): ImageVector = when (this) {
    AbwesenheitsArt.Urlaub -> Icons.Filled.WbSunny
    AbwesenheitsArt.Krank -> Icons.Filled.MedicalServices
    AbwesenheitsArt.KindKrank -> Icons.Filled.EscalatorWarning
    AbwesenheitsArt.Sonstige -> Icons.Filled.CalendarMonth
}

/** Symbol je Antragsart. */
private fun AntragsTyp.symbol(): ImageVector = when (this) {
    AntragsTyp.Urlaub -> Icons.Filled.WbSunny
    AntragsTyp.Krank -> Icons.Filled.MedicalServices
    AntragsTyp.KindKrank -> Icons.Filled.EscalatorWarning
    // Freizeit uses the same Autorenew icon as the time-off rows listed in the absence sheet, so a
    // request type and its listed entries look alike.
    AntragsTyp.Freizeit -> Icons.Filled.Autorenew
}

/** Meine Abwesenheiten + Antrag stellen – ein Blatt. */
@Composable fun AbwesenheitBlatt(benutzer: Benutzer, schliessen: () -> Unit) {
    // The states are created as MutableState objects rather than plain delegates because these
    // same objects are passed to lade and the action builders, which write into them from outside
    // this composable.
    val antraegeZustand = remember { mutableStateOf(emptyList<Abwesenheit>()) }
    val antraege by antraegeZustand
    // Freizeitausgleich kommt über einen eigenen API-Aufruf.
    val freizeitZustand = remember { mutableStateOf<List<Freizeitausgleich>?>(emptyList()) }
    // Nullable so a time-off result can be absent; every read below goes through isNullOrEmpty or
    // orEmpty, which treat null like an empty list.
    val freizeit by freizeitZustand
    val laedtZustand = remember { mutableStateOf(true) }
    val laedt by laedtZustand
    val fehlerZustand = remember { mutableStateOf<String?>(null) }
    val fehler by fehlerZustand
    var antragOffen by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the load block runs once when the sheet enters composition and is not
    // restarted on recomposition; later reloads come from the fertig callback at the end of this
    // composable.
    LaunchedEffect(Unit, AbwesenheitLaden(laedtZustand, antraegeZustand, fehlerZustand, freizeitZustand))

    SDBlatt(schliessen) {
        BlattKopf(stringResource(R.string.abw_titel), schliessen)
        KontoZeile(benutzer)

        Spacer(Modifier.height(18.dp))
        GoldKnopf(
            stringResource(R.string.abw_antrag_stellen),
            inhalt = { Icon(Icons.Filled.Add, contentDescription = null) },
            beiKlick = { antragOffen = true },
        )

        // Shown whenever fehlerZustand holds text, independent of the list below, so an error and
        // previously loaded entries can appear together.
        fehler?.let { f -> Spacer(Modifier.height(14.dp)); FehlerKasten(f) }

        Spacer(Modifier.height(22.dp))
        Eyebrow(stringResource(R.string.abw_meine), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))

        // Branch order matters: while loading with no absences yet, the loading hint wins even if
        // time-off entries exist, and once loaded the empty hint needs both lists empty. A reload
        // with absences already present falls through to else, so the old rows stay visible
        // instead of being replaced by the loading hint.
        when {
            laedt && antraege.isEmpty() -> Hinweis(stringResource(R.string.abw_laedt))
            antraege.isEmpty() && freizeit.isNullOrEmpty() -> Hinweis(stringResource(R.string.abw_leer_lang))
            else -> {
                // Example for zusatz: tage 1 picks the singular string, tage 3 the plural string
                // with 3 inserted, and 0 or a negative count shows no extra line.
                antraege.forEach { a ->
                    AntragsZeile(
                        symbol = a.art.symbol(),
                        titel = a.art.bezeichnung,
                        zeitraum = a.zeitraum,
                        zusatz = if (a.tage > 0) stringResource(if (a.tage == 1) R.string.abw_ein_tag else R.string.abw_mehrere_tage, a.tage) else null,
                        notiz = a.notes,
                        zustand = a.zustand,
                        // Nur offene Anträge lassen sich zurückziehen.
                        zuruecknehmen = if (a.zustand == AntragsStatus.Offen)
                            AbwesenheitLoeschen(scope, a, laedtZustand, antraegeZustand, fehlerZustand, freizeitZustand) else null,
                    )
                    Spacer(Modifier.height(9.dp))
                }
                // Time-off entries always follow all absences and are not sorted here, so they
                // keep the order meinFreizeitausgleich returned, while absences were sorted in
                // lade. Hours appear only when above zero, rendered with toString().
                freizeit.orEmpty().forEach { f ->
                    AntragsZeile(
                        symbol = Icons.Filled.Autorenew,
                        titel = stringResource(R.string.art_freizeitausgleich),
                        zeitraum = f.zeitraum,
                        zusatz = if (f.stunden > 0) stringResource(R.string.abw_stunden, f.stunden.toString()) else null,
                        notiz = f.reason,
                        zustand = f.zustand,
                        zuruecknehmen = if (f.zustand == AntragsStatus.Offen)
                            FreizeitausgleichLoeschen(scope, f, laedtZustand, antraegeZustand, fehlerZustand, freizeitZustand) else null,
                    )
                    Spacer(Modifier.height(9.dp))
                }
            }
        }
        Spacer(Modifier.height(30.dp))
    }

    // The request sheet is drawn only while antragOffen is true; both callbacks reset the flag,
    // and fertig also launches lade in this sheet's scope so the new request shows up in the list.
    if (antragOffen) {
        AntragsBlatt(
            schliessen = { antragOffen = false },
            fertig = { antragOffen = false; scope.launch { lade(laedtZustand, antraegeZustand, fehlerZustand, freizeitZustand) } },
        )
    }
}

/** Lädt Abwesenheiten und Freizeitausgleich des Benutzers in die Zustände des Blatts. */
internal suspend fun lade(
    laedtZustand: MutableState<Boolean>,
    antraegeZustand: MutableState<List<Abwesenheit>>,
    fehlerZustand: MutableState<String?>,
    freizeitZustand: MutableState<List<Freizeitausgleich>?>,
) {
    // The delegates read and write the caller's states directly, so each assignment below updates
    // what the sheet renders.
    var laedt by laedtZustand
    var antraege by antraegeZustand
    var fehler by fehlerZustand
    var freizeit by freizeitZustand
    laedt = true
    try {
        // Newest start_date first. On failure the previous list is kept; the APIFehler handler
        // comes before the generic one so its readable text is shown instead of the fallback
        // string.
        antraege = API.meineAbwesenheiten().sortedByDescending { it.start_date }
    } catch (e: APIFehler) { fehler = e.klartext }
    catch (e: Exception) { fehler = Texte.s(R.string.abw_fehler_laden) }
    // Runs after the absence request whatever its outcome; any failure here becomes an empty list
    // and never sets an error.
    freizeit = try { API.meinFreizeitausgleich() } catch (e: Exception) { emptyList() }
    // Cleared only after both requests have finished, so the loading state covers the whole
    // refresh.
    laedt = false
}

/** Zeitkonto-Kacheln: Resturlaub und Überstunden aus dem Datensatz des Benutzers. */
@Composable internal fun KontoZeile(benutzer: Benutzer) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
        // Missing used or total counts fall back to 0 in the subtitle, so the text still formats
        // when the record lacks them.
        KontoKachel(
            titel = stringResource(R.string.profil_resturlaub),
            wert = benutzer.resturlaub.toString(),
            einheit = stringResource(R.string.allg_tage),
            unten = stringResource(R.string.abw_genommen, benutzer.vacation_days_used?.minuten ?: 0, benutzer.vacation_days?.minuten ?: 0),
            farbe = SD.gold,
            modifier = Modifier.weight(1f),
        )
        // The overtime balance is read as a decimal hour value and defaults to 0.0 when absent.
        val ueberstunden = benutzer.overtime_balance?.wert ?: 0.0
        // Converted to whole minutes for SDZeit.saldo: 2.5 h becomes 150, and toInt truncates
        // toward zero, so -1.51 h gives -90.6 and then -90. Zero counts as non-negative and gets
        // the live colour.
        KontoKachel(
            titel = stringResource(R.string.profil_ueberstunden),
            wert = SDZeit.saldo((ueberstunden * 60).toInt()),
            einheit = "h",
            unten = stringResource(R.string.abw_fuer_freizeit),
            farbe = if (ueberstunden < 0) SD.minus else SD.live,
            modifier = Modifier.weight(1f),
        )
    }
}

/** Kontokachel: Titel, großer Wert + Einheit, Untertitel. */
@Composable private fun KontoKachel(
    titel: String, wert: String, einheit: String, unten: String, farbe: Color, modifier: Modifier = Modifier,
) {
    // glas() comes before padding, so the glass background also covers the padded area around the
    // content.
    Column(
        horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top,
        modifier = modifier.glas().padding(horizontal = 14.dp, vertical = 13.dp),
    ) {
        Eyebrow(titel)
        Spacer(Modifier.height(3.dp))
        // Bottom alignment plus the unit's 3 dp bottom padding lifts the small unit slightly off
        // the shared bottom edge of the large value.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(wert, style = sd(26.0, FontWeight.Black, num = true), color = farbe, maxLines = 1)
            Spacer(Modifier.width(4.dp))
            Text(einheit, style = sd(12.0, FontWeight.SemiBold), color = SD.txtDim, modifier = Modifier.padding(bottom = 3.dp))
        }
        Text(unten, style = sd(10.5), color = SD.txtFaint)
    }
}

/**
 * Full-width glass box with a centred, dimmed message, used for the loading and empty states of
 * the list.
 */
@Composable private fun Hinweis(text: String) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.fillMaxWidth().glas().padding(vertical = 26.dp),
    ) {
        Text(text, style = sd(13.0), color = SD.txtDim)
    }
}

/** Eine Antragszeile mit Symbol, Titel, Zeitraum und rechts dem Status. */
@Composable private fun AntragsZeile(
    symbol: ImageVector, titel: String, zeitraum: String,
    zusatz: String?, notiz: String?, zustand: AntragsStatus,
    zuruecknehmen: (() -> Unit)?,
) {
    Row(
        verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth().glas().padding(horizontal = 14.dp, vertical = 13.dp),
    ) {
        Icon(symbol, contentDescription = null, tint = SD.gold, modifier = Modifier.padding(top = 2.dp).size(18.dp))
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top, modifier = Modifier.weight(1f)) {
            Text(titel, style = sd(14.5, FontWeight.Bold), color = SD.txt)
            Text(zeitraum, style = sd(12.5, num = true), color = SD.txtDim)
            zusatz?.let { Text(it, style = sd(11.5, num = true), color = SD.txtFaint) }
            // Blank notes are skipped as well as null ones, so a whitespace-only note leaves no
            // empty line.
            if (!notiz.isNullOrBlank()) Text(notiz, style = sd(11.5), color = SD.txtFaint)
            // Knopf zum Zurückziehen nur, wenn eine Aktion übergeben wurde.
            zuruecknehmen?.let {
                // The list passes a withdraw action only for open requests, so closed entries
                // never show this pill.
                Spacer(Modifier.height(6.dp))
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.clip(RoundedCornerShape(100.dp)).background(SD.glassHi)
                        .border(1.dp, SD.edgeSoft, RoundedCornerShape(100.dp))
                        .clickable(onClick = it)
                        .padding(horizontal = 11.dp, vertical = 7.dp),
                ) {
                    Text(stringResource(R.string.abw_zurueckziehen), style = sd(11.5, FontWeight.SemiBold), color = SD.txtDim)
                }
            }
        }
        // The badge sits outside the weighted column, so it keeps its own width while the text
        // column takes the rest of the row.
        StatusMarke(zustand)
    }
}

/** Status-Marke in der Statusfarbe (live/gold/minus). */
@Composable fun StatusMarke(zustand: AntragsStatus) {
    // Exhaustive when over the three statuses; a new status would stop this from compiling until
    // it is given a colour.
    val farbe = when (zustand) {
        AntragsStatus.Genehmigt -> SD.live
        AntragsStatus.Abgelehnt -> SD.minus
        AntragsStatus.Offen -> SD.gold
    }
    // The status colour is reused at 14 % alpha for the fill and 35 % for the outline, so the
    // badge tints toward its text colour.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .clip(RoundedCornerShape(100.dp))
            .background(farbe.copy(.14f))
            .border(1.dp, farbe.copy(.35f), RoundedCornerShape(100.dp))
            .padding(horizontal = 9.dp, vertical = 5.dp),
    ) {
        Text(zustand.bezeichnung.uppercase(), style = sd(10.5, FontWeight.Black).copy(letterSpacing = 0.6.sp), color = farbe)
    }
}

/** Antrag stellen: Art wählen, Zeitraum, Bemerkung, senden. */
@Composable fun AntragsBlatt(schliessen: () -> Unit, fertig: () -> Unit) {
    // The form starts at Urlaub with today as both dates. The MutableState objects themselves, not
    // their current values, are later handed to AntragAbsenden.
    val typZustand = remember { mutableStateOf(AntragsTyp.Urlaub) }
    var typ by typZustand
    val vonZustand = remember { mutableStateOf(LocalDate.now()) }
    var von by vonZustand
    val bisZustand = remember { mutableStateOf(LocalDate.now()) }
    var bis by bisZustand
    val notizZustand = remember { mutableStateOf("") }
    var notiz by notizZustand
    val laeuftZustand = remember { mutableStateOf(false) }
    val laeuft by laeuftZustand
    val fehlerZustand = remember { mutableStateOf<String?>(null) }
    val fehler by fehlerZustand
    val scope = rememberCoroutineScope()

    SDBlatt(schliessen) {
        BlattKopf(stringResource(R.string.abw_antrag_stellen), schliessen)

        Eyebrow(stringResource(R.string.abw_art), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            // One equal-width tile per AntragsTyp entry; tapping sets typ, and the active tile
            // gets gold fill, border and text.
            AntragsTyp.entries.forEach { art ->
                val aktiv = art == typ
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(SD.rTile))
                        .background(if (aktiv) SD.gold.copy(.18f) else SD.glass)
                        .border(1.dp, if (aktiv) SD.gold.copy(.5f) else SD.edgeSoft, RoundedCornerShape(SD.rTile))
                        .clickable { typ = art }
                        .padding(vertical = 12.dp),
                ) {
                    Text(art.bezeichnung, style = sd(11.5, FontWeight.SemiBold), color = if (aktiv) SD.gold else SD.txtDim)
                }
            }
        }

        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.abw_zeitraum), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            // Each picker keeps von no later than bis by dragging the other date along: with von
            // 10 and bis 12, choosing von 15 sets bis to 15, and then choosing bis 8 sets von to
            // 8.
            DatumsFeld(stringResource(R.string.abw_von), von, Modifier.weight(1f)) { von = it; if (bis < von) bis = von }
            DatumsFeld(stringResource(R.string.abw_bis), bis, Modifier.weight(1f)) { bis = it; if (von > bis) von = bis }
        }

        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.abw_bemerkung), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        SDTextfeld(notiz, { notiz = it }, stringResource(R.string.allg_optional), mehrzeilig = true)

        fehler?.let { f -> Spacer(Modifier.height(16.dp)); FehlerKasten(f) }

        Spacer(Modifier.height(20.dp))
        // While a send runs, the button shows the sending text and is disabled through aktiv =
        // !laeuft.
        GoldKnopf(if (laeuft) stringResource(R.string.abw_wird_gesendet) else stringResource(R.string.abw_senden), aktiv = !laeuft,
            beiKlick = AntragAbsenden(scope, laeuftZustand, fehlerZustand, fertig, typZustand, vonZustand, bisZustand, notizZustand))
        Spacer(Modifier.height(30.dp))
    }
}

/** Sendet den ausgefüllten Antrag mit den Werten, die das Blatt gerade hält. */
internal fun senden(
    scope: CoroutineScope,
    laeuftZustand: MutableState<Boolean>,
    fehlerZustand: MutableState<String?>,
    fertig: () -> Unit,
    typZustand: MutableState<AntragsTyp>,
    vonZustand: MutableState<LocalDate>,
    bisZustand: MutableState<LocalDate>,
    notizZustand: MutableState<String>,
) {
    // The delegates read the states lazily, so typ, von, bis and notiz take their values when the
    // coroutine builds the request, not when senden is called.
    var laeuft by laeuftZustand
    var fehler by fehlerZustand
    val typ by typZustand
    val von by vonZustand
    val bis by bisZustand
    val notiz by notizZustand
    // Rejects a second send while one is in flight; laeuft is set before launching, so a quick
    // second tap returns here.
    if (laeuft) return
    laeuft = true
    // Clears the previous error so only the outcome of this attempt is shown.
    fehler = null
    scope.launch {
        try {
            // Typed requests send both dates as LocalDate.toString output, the ISO yyyy-MM-dd
            // form, plus the note as entered.
            val serverArt = typ.serverArt
            if (serverArt != null) {
                API.beantrageAbwesenheit(serverArt, von.toString(), bis.toString(), notiz)
            } else {
                // Ohne Server-Art: Freizeitausgleich, beantragt als Liste der einzelnen Tage.
                API.beantrageFreizeitausgleich(SDZeit.tageZwischen(von, bis), notiz)
            }
            // Called only after a successful request; on any error the sheet stays open and shows
            // the message instead.
            fertig()
        } catch (e: APIFehler) { fehler = e.klartext }
        catch (e: Exception) { fehler = Texte.s(R.string.abw_fehler_senden) }
        // Reset after success and failure alike so the send button becomes usable again.
        laeuft = false
    }
}

/** Ein Datumsfeld, das beim Tippen den Android-Datumswähler öffnet. */
@Composable fun DatumsFeld(
    beschriftung: String, wert: LocalDate, modifier: Modifier = Modifier, beiWahl: (LocalDate) -> Unit,
) {
    // Captured during composition because the click lambda runs outside it, and
    // LocalContext.current can only be read in a composable.
    val kontext = LocalContext.current
    Column(
        horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top,
        modifier = modifier.glas(SD.rCard).clickable {
            // DatePickerDialog counts months from zero, hence the -1 when opening and the +1 in
            // the callback: a March date opens on month 2, and picking month 2 returns March.
            DatePickerDialog(
                kontext,
                { _, jahr, monat, tag -> beiWahl(LocalDate.of(jahr, monat + 1, tag)) },
                wert.year, wert.monthValue - 1, wert.dayOfMonth,
            ).show()
        }.padding(14.dp),
    ) {
        Text(beschriftung, style = sd(11.0), color = SD.txtFaint)
        Spacer(Modifier.height(3.dp))
        // The date is passed to SDZeit.kurzesDatum as its ISO string for the short display form.
        Text(SDZeit.kurzesDatum(wert.toString()), style = sd(15.0, FontWeight.SemiBold, num = true), color = SD.txt)
    }
}
