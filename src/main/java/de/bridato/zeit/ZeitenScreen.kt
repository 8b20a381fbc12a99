/*
 * Shows one year of a user's recorded work days as a scrollable list of collapsible month cards.
 * ZeitenScreen keeps the day list, a loading flag, error text, the selected year and the open
 * month in remembered state. Unless a preset list is passed, it loads the history once, filters it
 * by the selected year and groups it by month, newest first. Year switching, the year summary,
 * error and empty hints and the month entries are laid out as LazyColumn items. MonatsKarte totals
 * a month and, when open, lists each day with its span, pause, net time and signed difference.
 */
package de.bridato.zeit

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

// Meine Zeiten.
@Composable
fun ZeitenScreen(benutzer: Benutzer, vorgabe: List<ArbeitsTag>? = null) {
    // Starts from the preset list, or empty; with a preset it is never replaced, because the load
    // below is skipped.
    var tage by remember { mutableStateOf(vorgabe.orEmpty()) }
    // True only while a load is pending, so a preset list never shows the loading box.
    var laedt by remember { mutableStateOf(vorgabe == null) }
    var fehler by remember { mutableStateOf<String?>(null) }
    // Kept as a state object rather than only a delegate so the same holder can be handed to
    // LeerHinweis; it starts at the current year.
    val jahrZustand = remember { mutableIntStateOf(LocalDate.now().year) }
    var jahr by jahrZustand
    // Starts null and is shared with every MonatsEintrag, so the open month survives recomposition
    // and scrolling.
    val offenZustand = remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        if (vorgabe != null) return@LaunchedEffect
        try { tage = API.verlauf(400) }
        catch (e: APIFehler) { fehler = e.klartext } catch (_: Exception) { fehler = Texte.s(R.string.zeiten_fehler) }
        // Cleared after success and after either caught failure, so the loading box gives way to
        // the list or the empty hint.
        laedt = false
    }

    // Days whose tag is null fall out here, so they appear in no month and in no total.
    val imJahr = tage.filter { it.tag?.year == jahr }
    // Monatsgruppen absteigend.
    val monate = imJahr.mapNotNull { t -> t.tag?.let { it.withDayOfMonth(1) to t } }
        .groupBy({ it.first }, { it.second })
        .toList()
        .sortedByDescending { it.first }

    // Items run top to bottom: spacer, title, year switcher, year summary, optional error, month
    // header, then loading box, empty hint or month entries, and list end.
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)) {
        item { Spacer(Modifier.height(8.dp)) }
        item(content = ZeitenInhalte.titel)

        // Jahr zurück/wählen/vor
        item {
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween) {
                // The arrows are unbounded, so jahr can reach years with no days; monate is then
                // empty and the empty hint shows.
                IconButton({ jahr -= 1 }) {
                    Icon(Icons.Default.KeyboardArrowLeft, null, tint = SD.txt) }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Eyebrow(stringResource(R.string.zeiten_jahr))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("$jahr", color = SD.txt, style = sd(15.0, FontWeight.Bold, true))
                        // Built from all loaded days, not only the selected year; the sorted set
                        // drops duplicates, and with no dated days the menu still offers the
                        // current year.
                        val jahre = (tage.mapNotNull { it.tag?.year }.toSortedSet()).ifEmpty { sortedSetOf(LocalDate.now().year) }
                        var menue by remember { mutableStateOf(false) }
                        Box {
                            IconButton({ menue = true }) { Icon(Icons.Default.KeyboardArrowDown, null, tint = SD.txtDim) }
                            DropdownMenu(menue, { menue = false }, containerColor = SD.raised) {
                                // Reversed so the newest year is listed first.
                                jahre.reversed().forEach { j ->
                                    DropdownMenuItem(text = { Text("$j", color = SD.txt) },
                                        onClick = { jahr = j; menue = false })
                                }
                            }
                        }
                    }
                }
                IconButton({ jahr += 1 }) {
                    Icon(Icons.Default.KeyboardArrowRight, null, tint = SD.txt) }
            }
        }

        // Jahresübersicht — Glaskarte, 3 Spalten
        // Only days with a clock_in count toward the year's net time, target and balance. The
        // month card sums net time and balance over every day in the month.
        item { with(JahresSummenZeile(imJahr.filter { it.clock_in != null })) { Content() } }

        // Added only when a load failed, and placed above the month list rather than replacing it.
        fehler?.let { f -> item { with(FehlerEintrag(f)) { Content() } } }
        item(content = ZeitenInhalte.monateKopf)

        // Order matters: the loading box wins only while loading with nothing loaded, so a failed
        // load with no days falls through to the empty hint.
        when {
            laedt && tage.isEmpty() -> item(content = ZeitenInhalte.laedtKasten)
            monate.isEmpty() -> item { with(LeerHinweis(jahrZustand)) { Content() } }
            else -> items(monate.size) { idx -> with(MonatsEintrag(monate, offenZustand)) { Content(idx) } }
        }
        item(content = ZeitenInhalte.listenEnde)
    }
}

/**
 * Stacks a small label over a bold value, centred, with an optional value colour.
 */
@Composable
internal fun JahresSpalte(titel: String, wert: String, modifier: Modifier, farbe: Color = SD.txt) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Eyebrow(titel)
        Spacer(Modifier.height(3.dp))
        Text(wert, color = farbe, style = sd(15.0, FontWeight.Bold, true))
    }
}

/**
 * Draws a 1 dp by 26 dp vertical rule in the soft edge colour.
 */
@Composable internal fun SenkTrenner() {
    Box(Modifier.width(1.dp).height(26.dp).background(SD.edgeSoft))
}

/**
 * Shows dimmed text centred in a full-width glass box.
 */
@Composable internal fun LeerKasten(text: String) {
    Box(Modifier.fillMaxWidth().glas().padding(vertical = 26.dp), contentAlignment = Alignment.Center) {
        Text(text, color = SD.txtDim, style = sd(13.0))
    }
}

@Composable
internal fun MonatsKarte(monat: LocalDate, tage: List<ArbeitsTag>, offen: Boolean, beiKlick: () -> Unit) {
    // Net time and balance sum every day passed in, but the workday count includes only days with
    // a clock_in; for three days with two clocked in, the card shows 2 workdays and the net time
    // of all three.
    val netto = tage.sumOf { it.netto }
    val diff = tage.sumOf { it.differenz }
    val arbeitstage = tage.count { it.clock_in != null }
    // animateContentSize smooths the height change when the day rows appear or vanish.
    Column(Modifier.fillMaxWidth().glas().animateContentSize()) {
        // The whole header row takes the tap and only calls beiKlick; whether the card is open
        // comes solely from the offen argument.
        Row(Modifier.fillMaxWidth().clickable { beiKlick() }.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(if (offen) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                null, Modifier.size(20.dp), tint = SD.txtDim)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Month name in the device's default locale, in standalone form.
                Text(monat.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault()),
                    color = SD.txt, style = sd(16.0, FontWeight.Bold))
                Text(stringResource(R.string.zeiten_arbeitstage, arbeitstage),
                    color = SD.txtDim, style = sd(12.0, num = true))
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(SDZeit.stundenMinuten(netto) + " h", color = SD.txt, style = sd(15.0, FontWeight.Bold, true))
                // A zero month balance takes the live colour here, while a zero day balance below
                // is dimmed.
                Text(SDZeit.saldo(diff), color = if (diff < 0) SD.minus else SD.live,
                    style = sd(12.5, num = true))
            }
        }
        if (offen) {
            Column(Modifier.padding(horizontal = 14.dp).padding(bottom = 12.dp)) {
                // Days are listed in the order given, with a divider above each row.
                tage.forEach { t ->
                    LogTrenner()
                    Row(Modifier.fillMaxWidth().heightIn(min = 46.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.width(46.dp)) {
                            Text(t.tag?.let { SDZeit.wochentagKurz(it) } ?: "", color = SD.txt,
                                style = sd(13.5, FontWeight.Bold))
                            // Without a parsed tag the raw date string is shown and the weekday
                            // line stays blank.
                            Text(t.tag?.let { SDZeit.tagMonat(it) } ?: t.date, color = SD.txtFaint,
                                style = sd(11.0, num = true))
                        }
                        Column(Modifier.weight(1f)) {
                            Text(t.spanne, color = SD.txt, style = sd(13.5, num = true))
                            // Pausenangabe nur, wenn eine Pause erfasst ist.
                            val pause = if (t.pause > 0) stringResource(R.string.heute_pause_min, t.pause) + " · " else ""
                            Text(pause + SDZeit.stundenMinuten(t.netto) + " h",
                                color = SD.txtDim, style = sd(11.5, num = true))
                        }
                        Text(SDZeit.saldo(t.differenz), color = when {
                            t.differenz < 0 -> SD.minus; t.differenz > 0 -> SD.live; else -> SD.txtDim
                        }, style = sd(13.0, FontWeight.SemiBold, true))
                    }
                }
            }
        }
    }
}
