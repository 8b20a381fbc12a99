/*
 * Builds the documents screen: it loads the user's timesheets and other documents once, groups
 * them into titled sections of Ablage entries, and shows them in a lazy list with collapsible
 * section headers. Each Ablage carries an action that fetches its file and hands the bytes to
 * oeffneDatei. The set of toggled sections is read from API.gemerkt when the state is first
 * remembered, and klappUm writes it back, so toggles persist. The error state is shown at the top
 * of the list and is also passed to every entry item.
 */
package de.bridato.zeit

import android.util.Base64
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun DokumenteScreen(benutzer: Benutzer) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var zettel by remember { mutableStateOf<List<Stundenzettel>>(emptyList()) }
    var unterlagen by remember { mutableStateOf<List<Dokument>>(emptyList()) }
    var laedt by remember { mutableStateOf(true) }
    // The error is kept both as a MutableState object and as a delegated var, so the same state
    // can be passed to the list items while this function assigns it directly.
    val fehlerZustand = remember { mutableStateOf<String?>(null) }
    var fehler by fehlerZustand
    // Passed unchanged to every entry item, together with scope and the error state.
    val holt = remember { mutableStateOf<String?>(null) }
    // Vom Nutzer umgeschaltete Abschnitte.
    val zugeklapptZustand = remember {
        // The stored value is a comma-joined list of section titles. A missing value becomes "",
        // which split turns into [""]; the filter drops that entry, giving an empty set. "A,B"
        // gives {A, B}.
        mutableStateOf(
            (API.gemerkt("dokumente_zugeklappt") ?: "")
                .split(",").filter { it.isNotEmpty() }.toSet()
        )
    }
    val zugeklappt by zugeklapptZustand

    // Runs once, because the key is Unit. A failure while loading timesheets is silently turned
    // into an empty list. A failure while loading documents sets the error: APIFehler shows its
    // own klartext, and any other exception shows a generic resource text. The loading flag clears
    // only after both calls have finished.
    LaunchedEffect(Unit) {
        zettel = try { API.meineStundenzettel() } catch (e: Exception) { emptyList() }
        try { unterlagen = API.meineDokumente() }
        catch (e: APIFehler) { fehler = e.klartext; unterlagen = emptyList() }
        catch (e: Exception) { fehler = Texte.s(R.string.dok_fehler); unterlagen = emptyList() }
        laedt = false
    }

    val zettelName = stringResource(R.string.dok_stundenzettel)
    // Rebuilt on every recomposition. The timesheet section is always first and is present even
    // when it has no entries.
    val bereiche = mutableListOf<Pair<String, List<Ablage>>>()
    bereiche.add(zettelName to zettel.map { z ->
        Ablage(z.id, z.titel, z.overtime_minutes?.let { SDZeit.saldo(it.minuten) } ?: "",
            Icons.Filled.Schedule) {
                val b = API.stundenzettelPDF(z.id)
                oeffneDatei(context, b, z.dateiName, "application/pdf") }
    })
    // LinkedHashMap keeps sections in the order each bereich first appears. Documents in areas X,
    // Y, X give section X with 2 entries, then section Y with 1.
    val gruppiert = LinkedHashMap<String, MutableList<Dokument>>()
    unterlagen.forEach { gruppiert.getOrPut(it.bereich) { mutableListOf() }.add(it) }
    gruppiert.forEach { (b, docs) ->
        bereiche.add(b to docs.map { d ->
            Ablage(d.id, d.titel,
                listOfNotNull(d.created_at?.let { SDZeit.kurzesDatum(it) },
                    d.file_size?.let { "${(it.wert / 1024).toInt()} KB" }).joinToString(" \u00b7 "),
                symbolFuer(b)) {
                    val inhalt = API.dokumentInhalt(d.id)
                    val data = inhalt.file_data
                    // Missing or empty file data raises APIFehler with a localized message instead
                    // of opening an empty file.
                    if (data.isNullOrEmpty()) throw APIFehler(null, Texte.s(R.string.dok_keine_datei))
                    // substringAfter returns the whole string when "base64," is absent, so
                    // data-URL style input and bare Base64 both decode. Flag 0 is Base64.DEFAULT.
                    val b = Base64.decode(data.substringAfter("base64,", data), 0)
                    // Falls back to the document title when no file name is given.
                    oeffneDatei(context, b, inhalt.file_name ?: d.titel, inhalt.file_type) }
        })
    }

    LazyColumn(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)) {
        item { DokumenteKopf() }
        // The error card stays above the sections even after loading ends.
        fehler?.let { f -> item { DokumenteFehlerItem(f)(this) } }
        if (laedt) item { LadeAnzeige() } else {
            bereiche.forEach { (titel, liste) ->
                // Große Abschnitte starten zugeklappt, kleine offen; der Satz hält die umgeschalteten.
                val offen = if (liste.size > 4) titel in zugeklappt else titel !in zugeklappt
                // Keys carry a prefix and the title, so header, placeholder and spacer keys stay
                // distinct across sections.
                item(key = "kopf-$titel") { DokumenteBereichItem(titel, liste, offen, zugeklapptZustand)(this) }
                if (offen) {
                    // An open section with no entries shows a placeholder, which is given
                    // zettelName alongside the title.
                    if (liste.isEmpty()) item(key = "leer-$titel") { DokumenteLeerText(titel, zettelName)(this) }
                    items(liste.size, key = DokumenteKeyFn(titel, liste)) { i ->
                        DokumenteAblageItem(liste, holt, scope, fehlerZustand)(this, i)
                    }
                }
                item(key = "abstand-$titel") { Spacer(Modifier.height(8.dp)) }
            }
            // The overall hint appears only when every section is empty. The timesheet section
            // always exists, so its header is shown as well.
            if (bereiche.all { it.second.isEmpty() }) item { Text(Texte.s(R.string.dok_keine), color = SD.txtFaint) }
        }
        item { Spacer(Modifier.height(8.dp)) }
    }
}

/** Klappt den Abschnitt [titel] um und merkt sich die umgeschalteten Abschnitte. */
internal fun klappUm(zugeklapptZustand: MutableState<Set<String>>, titel: String) {
    var zugeklappt by zugeklapptZustand
    // A present title is removed and an absent one is added. Assigning a new set triggers
    // recomposition, and the result is then persisted comma-joined under the same key that the
    // screen reads.
    zugeklappt = if (titel in zugeklappt) zugeklappt - titel else zugeklappt + titel
    API.merke("dokumente_zugeklappt", zugeklappt.joinToString(","))
}

/** Kopf der Liste: Titel und Hinweis zu den Dokumenten. */
@Composable
private fun DokumenteKopf() {
    Column(Modifier.padding(top = 20.dp, bottom = 18.dp)) {
        Text(stringResource(R.string.dok_titel), color = SD.txt, style = sd(21.0, FontWeight.Bold))
        Spacer(Modifier.height(4.dp))
        Text(stringResource(R.string.dok_hinweis), color = SD.txtDim, style = sd(12.5))
    }
}

/** Glaskarte mit Drehkreis, solange die Dokumente laden. */
@Composable
private fun LadeAnzeige() {
    Row(
        Modifier.fillMaxWidth().glas().padding(vertical = 26.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(Modifier.size(18.dp), color = SD.txtDim, strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
        Text(stringResource(R.string.dok_laedt), color = SD.txtDim, style = sd(13.0))
    }
}

/**
 * Compares against localized strings at call time, so a bereich must match the current language's
 * text exactly; otherwise the paperclip icon is used. Two areas share the Description icon.
 */
private fun symbolFuer(bereich: String) = when (bereich) {
    Texte.s(R.string.dok_lohnabrechnung) -> Icons.Filled.ReceiptLong
    Texte.s(R.string.dok_arbeitsvertrag) -> Icons.Filled.Description
    Texte.s(R.string.dok_nachweis) -> Icons.Filled.School
    Texte.s(R.string.dok_krankmeldung) -> Icons.Filled.Description
    else -> Icons.Filled.AttachFile
}

@Composable
internal fun BereichsKopf(titel: String, anzahl: Int, offen: Boolean, beiKlick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 46.dp).clickable { beiKlick() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Eyebrow(titel)
        Spacer(Modifier.width(8.dp))
        Box(
            Modifier.clip(RoundedCornerShape(100.dp)).background(SD.glassHi)
                .padding(horizontal = 7.dp, vertical = 2.dp),
        ) { Text("$anzahl", color = SD.txtDim, style = sd(10.5, FontWeight.Bold, true)) }
        Spacer(Modifier.weight(1f))
        Icon(
            if (offen) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowRight,
            null, Modifier.size(20.dp), tint = SD.txtFaint,
        )
    }
}

@Composable
internal fun AblageKarte(ablage: Ablage, laeuft: Boolean, beiKlick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().glas().clickable { beiKlick() }.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(42.dp).clip(RoundedCornerShape(12.dp)).background(SD.glassHi),
            contentAlignment = Alignment.Center,
        ) { Icon(ablage.symbol, null, Modifier.size(20.dp), tint = SD.gold) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(ablage.titel, color = SD.txt, maxLines = 2, style = sd(14.5, FontWeight.SemiBold))
            if (ablage.zusatz.isNotEmpty())
                Text(ablage.zusatz, color = SD.txtFaint, style = sd(11.5, num = true))
        }
        Spacer(Modifier.width(10.dp))
        if (laeuft) CircularProgressIndicator(Modifier.size(18.dp), color = SD.txtDim, strokeWidth = 2.dp)
        else Icon(Icons.Filled.IosShare, stringResource(R.string.allg_oeffnen), Modifier.size(19.dp), tint = SD.txtDim)
    }
}
