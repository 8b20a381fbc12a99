/*
 * Builds the Compose sheets for messaging: a conversation view with a reply bar, a sheet for
 * composing a new message, and the attachment controls both share. Each sheet keeps its text,
 * sending, error and download flags in MutableState holders and passes them to top-level helper
 * functions, which run the send and open steps in coroutines and write the results back into the
 * same holders. Attachments are collected in an AnhangKorb through the photo and document pickers
 * of AnhangKnopf and shown by AnhangListe. Sending hands the basket's list on, and a successful
 * reply empties the basket. Tapping an attachment in a message bubble downloads its bytes, writes
 * them to the cache folder and opens them in an outside app through a FileProvider URI.
 */
package de.bridato.zeit

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Send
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Round attach button with a chooser dialog. Picked images or a picked document are passed to
 * loader objects started in this composable's coroutine scope. While the basket reports laeuft,
 * the button is disabled and shows a spinner instead of the clip icon.
 */
@Composable
fun AnhangKnopf(korb: AnhangKorb) {
    val kontext = LocalContext.current
    val bereich = rememberCoroutineScope()
    // wahlOffen controls only the chooser dialog. It is remembered across recompositions and
    // starts false again if the button leaves composition.
    var wahlOffen by remember { mutableStateOf(false) }

    // The photo picker allows up to five images. Its callback list is empty when the picker is
    // cancelled, and it is passed to the loader even then.
    val fotos = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 5),
    ) { uris ->
        bereich.launch { AnhangKnopfFotoLadung(uris, korb, kontext)() }
    }
    // OpenDocument returns null on cancel, so only a real URI starts a load.
    val dateien = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) bereich.launch { AnhangKnopfDateiLadung(korb, kontext, uri)() }
    }

    // Disabling the click while a load runs stops a second picker from being opened on top of an
    // unfinished load.
    Box(
        modifier = Modifier
            .size(SD.tap)
            .clip(CircleShape)
            .glas(100.dp)
            .clickable(enabled = !korb.laeuft) { wahlOffen = true },
        contentAlignment = Alignment.Center,
    ) {
        if (korb.laeuft) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp), color = SD.txtDim, strokeWidth = 2.dp,
            )
        } else {
            // A gold tint shows that the basket already holds something, and a dim tint shows that
            // it is empty.
            Icon(
                Icons.Filled.AttachFile,
                contentDescription = stringResource(R.string.anhang),
                modifier = Modifier.size(19.dp),
                tint = if (korb.leer) SD.txtDim else SD.gold,
            )
        }
    }

    if (wahlOffen) {
        // Dismissing the dialog, for example by tapping outside it, only closes the chooser and
        // launches nothing.
        Dialog(onDismissRequest = { wahlOffen = false }) {
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(SD.rCard))
                    .background(SD.ink)
                    .border(1.dp,
                        SD.edge, RoundedCornerShape(SD.rCard))
                    .padding(18.dp),
            ) {
                Text(
                    stringResource(R.string.anhang),
                    style = sd(17.0, FontWeight.Bold),
                    color = SD.txt,
                )
                Spacer(Modifier.height(14.dp))
                // The dialog flag is cleared before launching, so the chooser is gone when the
                // system picker returns. The ImageOnly request limits the picker to images,
                // although the contract also accepts other visual media.
                GlasKnopf(stringResource(R.string.anhang_foto)) {
                    wahlOffen = false
                    fotos.launch(PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.ImageOnly,
                    ))
                }
                Spacer(Modifier.height(9.dp))
                GlasKnopf(stringResource(R.string.anhang_datei)) {
                    wahlOffen = false
                    dateien.launch(arrayOf("*/*"))
                }
            }
        }
    }
}

/**
 * Sets the chooser flag held in a MutableState from code outside a composable.
 */
internal fun anhangKnopfSetzeWahl(wahl: MutableState<Boolean>, offen: Boolean) { wahl.value = offen }

/** Die Reihe der angefügten Dateien, mit Entfernen-Knopf je Chip. */
@Composable
fun AnhangListe(korb: AnhangKorb) {
    // Returning early on an empty basket adds no row, padding or scroll state, so the list takes
    // no space.
    if (korb.anhaenge.isEmpty()) return
    // The row scrolls sideways, so many chips never wrap and are never squeezed.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (anhang in korb.anhaenge) {
            Row(
                modifier = Modifier
                    .glas(SD.rBtn)
                    .padding(horizontal = 11.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon follows istBild: an image icon for pictures and a document icon
                // otherwise. It is decorative, so it has no content description.
                Icon(
                    if (anhang.istBild) Icons.Filled.Image else Icons.Filled.Description,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = SD.txtDim,
                )
                Spacer(Modifier.width(7.dp))
                Column {
                    Text(
                        anhang.name,
                        style = sd(
                            12.0,
                            FontWeight.SemiBold,
                        ),
                        color = SD.txt, maxLines = 1,
                    )
                    // The size line appears only when groesse is present.
                    anhang.groesse?.let {
                        Text(it,
                            style = sd(10.0, num = true),
                            color = SD.txtFaint)
                    }
                }
                Spacer(Modifier.width(8.dp))
                // The cancel icon removes exactly this entry from the basket, and the row then
                // recomposes without its chip.
                Icon(
                    Icons.Filled.Cancel,
                    contentDescription = stringResource(R.string.allg_entfernen),
                    modifier = Modifier
                        .size(15.dp)
                        .clickable { korb.entferne(anhang) },
                    tint = SD.txtFaint,
                )
            }
        }
    }
}

/**
 * Full-screen conversation with one partner. On every recomposition the conversation is looked up
 * in the model by partnerID; its messages are shown as bubbles and answered through the reply bar.
 * The state holders are created here and passed to the send and open helpers, which update them
 * from coroutines.
 */
@Composable
fun UnterhaltungsBlatt(
    modell: NachrichtenModell,
    partnerID: String,
    schliessen: () -> Unit,
) {
    val kontext = LocalContext.current
    val bereich = rememberCoroutineScope()
    // The basket is remembered per sheet, so attachments chosen here are kept apart from those in
    // VerfassenBlatt.
    val korb = remember { AnhangKorb() }
    // Each value is kept as a MutableState plus a delegated read, because the helpers need the
    // holder itself to write back after their coroutines finish.
    val antwortZustand = remember { mutableStateOf("") }
    val antwort by antwortZustand
    val sendetZustand = remember { mutableStateOf(false) }
    val sendet by sendetZustand
    val fehlerZustand = remember { mutableStateOf<String?>(null) }
    val fehler by fehlerZustand
    // holtZustand holds the filename being downloaded, or null when nothing is. It also acts as a
    // lock, so only one download runs at a time.
    val holtZustand = remember { mutableStateOf<String?>(null) }   // Dateiname
    val holtAnhang by holtZustand

    // If no conversation matches partnerID, unterhaltung is null and the message list is empty.
    // The title then falls back to "Nachrichten", and unterhaltungsBlattAbsenden refuses to send.
    val unterhaltung = modell.unterhaltungen.firstOrNull { it.partnerID == partnerID }
    val nachrichten = unterhaltung?.nachrichten.orEmpty()
    val liste = rememberLazyListState()

    // Beim Öffnen als gelesen markieren.
    LaunchedEffect(unterhaltung?.partnerID) {
        // The effect is keyed on the partner ID. It runs once when the sheet opens and again only
        // if a different conversation is found, not on every new message.
        unterhaltung?.let { modell.markiereGelesen(it) }
    }
    // Jede neue Nachricht (auch nach dem eigenen Absenden) an den Rand.
    LaunchedEffect(nachrichten.size) {
        // The effect is keyed on the message count, so a new message scrolls to the last index;
        // for example, 12 messages scroll to index 11. Edits that keep the same count do not
        // scroll.
        if (nachrichten.isNotEmpty()) liste.animateScrollToItem(nachrichten.size - 1)
    }

    Dialog(
        onDismissRequest = schliessen,
        // volle Breite statt der Standard-Dialogbreite
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        AuroraFlaeche {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp),
            ) {
                BlattKopf(unterhaltung?.partnerName ?: "Nachrichten", schliessen)

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) {
                    LazyColumn(
                        state = liste,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Keys taken from the message id keep each bubble's item state with its
                        // message when the list shifts. A message counts as mine when the model
                        // does not report it as incoming.
                        items(nachrichten, key = { it.id.wert }) { nachricht ->
                            val istMein = !modell.eingehend(nachricht)
                            // Tapping an attachment calls unterhaltungsBlattOeffne with this
                            // sheet's scope and state holders. holt tells each bubble which
                            // attachment is currently loading.
                            Blase(nachricht, istMein, unterhaltung?.partnerName ?: "",
                                holt = holtAnhang, beiAnhang = { unterhaltungsBlattOeffne(bereich, holtZustand, fehlerZustand, kontext, it) })
                        }
                    }
                }

                // Errors from sending or opening appear above the attachment row; basket errors
                // get their own box below it.
                fehler?.let { FehlerKasten(it) }

                AnhangListe(korb)
                korb.fehler?.let { FehlerKasten(it) }

                Row(
                    modifier = Modifier
                        .padding(bottom = 24.dp)
                        .fillMaxWidth()
                        .glas(SD.rBtn)
                        .padding(7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The text field grows with its content up to 110 dp and takes the width left
                    // beside the buttons.
                    Box(Modifier.weight(1f).heightIn(max = 110.dp)) {
                        SDTextfeld(antwort, UnterhaltungsBlattAntwortText(antwortZustand),
                            stringResource(R.string.post_nachricht_platzhalter),
                            mehrzeilig = true)
                    }
                    AnhangKnopf(korb)
                    Spacer(Modifier.width(6.dp))
                    // Send is enabled only when nothing is being sent, no attachment is loading,
                    // and there is either non-blank text or at least one attachment. An attachment
                    // alone is enough here.
                    Box(
                        modifier = Modifier
                            .size(SD.tap)
                            .clip(CircleShape)
                            .background(SD.gold)
                            .clickable(
                                enabled = !sendet && !korb.laeuft &&
                                    (antwort.isNotBlank() || !korb.leer),
                                onClick = UnterhaltungsBlattAbsendeAktion(unterhaltung, korb, bereich,
                                    antwortZustand, sendetZustand, fehlerZustand, modell),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // While a send is pending, the send icon is replaced by a spinner.
                        if (sendet) {
                            CircularProgressIndicator(
                                Modifier.size(18.dp), color = SD.onGold, strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.Filled.Send, "Senden", tint = SD.onGold,
                                modifier = Modifier.size(18.dp))
                        }
                    }
                }
            }
        }
    }
}

/** Antwort-Text des Unterhaltungsblatts übernehmen. */
internal fun unterhaltungsBlattSetzeAntwort(antwort: MutableState<String>, text: String) { antwort.value = text }

/** Sendet die Antwort samt Anhängen in die Unterhaltung [unterhaltung]. */
internal fun unterhaltungsBlattAbsenden(
    unterhaltung: Unterhaltung?,
    korb: AnhangKorb,
    bereich: CoroutineScope,
    antwortZustand: MutableState<String>,
    sendetZustand: MutableState<Boolean>,
    fehlerZustand: MutableState<String?>,
    modell: NachrichtenModell,
) {
    // These delegates read and write the caller's state holders directly, so the sheet recomposes
    // when they change.
    var antwort by antwortZustand
    var sendet by sendetZustand
    var fehler by fehlerZustand
    // The text is trimmed before the check and before sending. For example, "  hi " goes out as
    // "hi", and "   " with an empty basket sends nothing.
    val text = antwort.trim()
    // Stops a second send while one is pending, a send without a conversation, and a send with no
    // text and no attachments.
    if (sendet || unterhaltung == null || (text.isEmpty() && korb.leer)) return
    sendet = true
    fehler = null
    // The attachment list is read before the coroutine starts, so the model gets the list as it
    // stood at the tap.
    val mitgesendet = korb.anhaenge
    bereich.launch {
        // antworte is treated as returning null on success and an error text on failure.
        val fehlertext = modell.antworte(unterhaltung, text, mitgesendet)
        // sendet is cleared in both outcomes, so the button works again.
        sendet = false
        // On failure the text and attachments stay in place for a retry. Only success clears the
        // field and empties the basket.
        if (fehlertext != null) fehler = fehlertext
        else {
            antwort = ""
            korb.leeren()
        }
    }
}

/**
 * Downloads one attachment and opens it in a viewer, reporting progress through holtZustand and
 * errors through fehlerZustand.
 */
internal fun unterhaltungsBlattOeffne(
    bereich: CoroutineScope,
    holtZustand: MutableState<String?>,
    fehlerZustand: MutableState<String?>,
    kontext: Context,
    anhang: Anhang,
) {
    var holtAnhang by holtZustand
    var fehler by fehlerZustand
    // Any download in progress blocks new taps, whichever attachment they target.
    if (holtAnhang != null) return
    // Storing the filename lets Blase show a spinner on exactly that attachment row.
    holtAnhang = anhang.filename
    fehler = null
    bereich.launch {
        // An APIFehler shows its own klartext. Any other exception, including one raised while
        // writing or opening the file, shows a generic message.
        try {
            val daten = API.anhangDaten(anhang.filename)
            // Slashes in the display name become dashes, so the name stays a single file inside
            // the cache folder; for example, "a/b.pdf" becomes "a-b.pdf".
            oeffneDatei(kontext, daten,
                anhang.name.replace("/", "-"), anhang.content_type)
        } catch (e: APIFehler) { fehler = e.klartext
        } catch (_: Exception) { fehler = Texte.s(R.string.anhang_oeffnen_fehler)
        }
        // Reset after success or after a caught failure, which releases the lock taken above.
        holtAnhang = null
    }
}

/**
 * Draws one message bubble. Own messages sit on the right with a gold gradient; others sit on the
 * left on glass with a border. A 40 dp spacer on the opposite side keeps every bubble from
 * spanning the full width.
 */
@Composable
internal fun Blase(nachricht: Nachricht, meins: Boolean, partnerName: String,
          holt: String?, beiAnhang: (Anhang) -> Unit) {
    Row(Modifier.fillMaxWidth()) {
        if (meins) Spacer(Modifier.width(40.dp))
        Column(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(SD.rCard))
                .run {
                    if (meins) background(Brush.verticalGradient(listOf(SD.goldHi, SD.gold)))
                    else background(SD.glass)
                            .border(1.dp, SD.edge, RoundedCornerShape(SD.rCard))
                }
                .padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalAlignment = if (meins) Alignment.End else Alignment.Start,
            ) {
            // The sender label is the "du" string for own messages. For others it is the sender
            // name if that is not blank, and the partner name passed in otherwise.
            Text(
                if (meins) {
                    stringResource(R.string.post_du)
                } else nachricht.sender_name?.takeIf { it.isNotBlank() } ?: partnerName,
                style = sd(11.0, FontWeight.Black),
                color = if (meins) SD.onGold.copy(alpha = 0.75f) else SD.gold,
            )
            // Empty subjects and subjects starting with "Re:" are hidden, so replies show only
            // their content.
            nachricht.subject?.takeIf { it.isNotEmpty() && !it.startsWith("Re:") }?.let {
                Text(it, style = sd(
                    12.0, FontWeight.Bold),
                    color = if (meins) SD.onGold.copy(alpha = 0.8f) else SD.txtDim)
            }
            // Null or empty content draws nothing.
            nachricht.content?.takeIf { it.isNotEmpty() }?.let {
                Text(it, style = sd(14.5),
                    color = if (meins) SD.onGold else SD.txt)
            }
            // Angehängte Dateien: antippen öffnet sie zur Ansicht.
            for (anhang in nachricht.anhaenge) {
                // Each attachment row is clickable and only hands the attachment to beiAnhang; the
                // bubble itself starts no download.
                Spacer(Modifier.height(5.dp))
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (meins) Color.Black.copy(alpha = 0.15f) else SD.glassHi)
                        .clickable { beiAnhang(anhang) }
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        if (anhang.istBild) Icons.Filled.Image else Icons.Filled.Description,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (meins) SD.onGold else SD.txt,
                    )
                    Spacer(Modifier.width(7.dp))
                    Column {
                        Text(
                            anhang.name,
                            style = sd(
                                12.5, FontWeight.SemiBold),
                            color = if (meins) SD.onGold else SD.txt, maxLines = 1,
                        )
                        anhang.groesse?.let {
                            Text(it,
                                style = sd(10.0, num = true),
                                color = if (meins) SD.onGold.copy(alpha = 0.7f)
                                    else SD.txtFaint)
                        }
                    }
                    Spacer(Modifier.width(7.dp))
                    // Compares the row with the filename currently being fetched, and only a
                    // matching row swaps its download icon for a spinner.
                    if (holt == anhang.filename) {
                        CircularProgressIndicator(
                            Modifier.size(13.dp),
                            color = if (meins) SD.onGold else SD.txtDim,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(
                            Icons.Filled.Download, contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = if (meins) SD.onGold else SD.txt,
                        )
                    }
                }
            }
            // The timestamp string is shown as given, without formatting.
            Text(nachricht.wann,
                style = sd(10.0, num = true),
                color = if (meins) SD.onGold.copy(alpha = 0.65f) else SD.txtFaint)
        }
        if (!meins) Spacer(Modifier.width(40.dp))
    }
}

// Neue Nachricht verfassen

@Composable
fun VerfassenBlatt(
    empfaenger: List<Empfaenger>,
    schliessen: () -> Unit,
    senden: suspend (empfaengerID: String, betreff: String, text: String,
                     anhang: List<Anhang>) -> String?,
) {
    // Sheet for composing a new message. It returns through senden, which is treated as giving
    // null on success and an error text on failure.
    val korb = remember { AnhangKorb() }
    // The first recipient is preselected; with an empty list ziel stays null and sending stays
    // disabled. Because remember has no key, this choice stays even if empfaenger changes later.
    val zielZustand = remember { mutableStateOf(empfaenger.firstOrNull()) }
    val ziel by zielZustand
    val betreffZustand = remember { mutableStateOf("") }
    val betreff by betreffZustand
    val textZustand = remember { mutableStateOf("") }
    val text by textZustand
    var sendet by remember { mutableStateOf(false) }
    var fehler by remember { mutableStateOf<String?>(null) }
    val bereich = rememberCoroutineScope()

    SDBlatt(schliessen) {
        BlattKopf(stringResource(R.string.post_neu), schliessen)

        Eyebrow(stringResource(R.string.post_an), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        // With no recipients, an error box is shown in place of the list.
        if (empfaenger.isEmpty()) {
            FehlerKasten(stringResource(R.string.post_keine_empfaenger))
        } else {
            // Auswahl des Empfängers, Trenner zwischen den Zeilen
            Column(
                modifier = Modifier.fillMaxWidth().glas().padding(horizontal = 14.dp),
            ) {
                // LogTrenner draws a divider before every row except the first.
                empfaenger.forEachIndexed { index, empf ->
                    if (index > 0) LogTrenner()
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = SD.tap)
                            .clickable(onClick = VerfassenBlattEmpfaengerWahl(empf, zielZustand)),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The ring turns gold on the row whose id equals the chosen recipient's
                        // id, so the rows work like radio buttons.
                        Box(
                            Modifier.size(17.dp).clip(CircleShape)
                                .border(2.dp,
                                    if (ziel?.id == empf.id) SD.gold else SD.txtFaint,
                                    CircleShape),
                        )
                        Spacer(Modifier.width(11.dp))
                        Column {
                            Text(empf.name, style = sd(
                                14.0, FontWeight.SemiBold),
                                color = SD.txt)
                            Text(empf.rolle,
                                style = sd(11.5), color = SD.txtDim)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(18.dp))

        Eyebrow(stringResource(R.string.post_betreff), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        SDTextfeld(betreff,
            VerfassenBlattBetreff(betreffZustand), stringResource(R.string.post_betreff_platzhalter))
        Spacer(Modifier.height(18.dp))

        Eyebrow(stringResource(R.string.post_nachricht), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        SDTextfeld(text, VerfassenBlattText(textZustand),
            stringResource(R.string.post_nachricht_platzhalter), mehrzeilig = true)
        Spacer(Modifier.height(14.dp))

        // Anhänge
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Eyebrow(stringResource(R.string.anhang_mehrzahl), Modifier.weight(1f))
            AnhangKnopf(korb)
        }
        AnhangListe(korb)
        korb.fehler?.let {
            Spacer(Modifier.height(8.dp))
            FehlerKasten(it)
        }

        fehler?.let {
            Spacer(Modifier.height(14.dp))
            FehlerKasten(it)
        }
        Spacer(Modifier.height(18.dp))
        // Unlike a reply, a new message needs a chosen recipient plus a non-blank subject and
        // text. Attachments alone do not enable sending.
        GoldKnopf(
            stringResource(
                if (sendet) R.string.post_wird_gesendet else R.string.allg_senden),
            aktiv = !sendet && !korb.laeuft && ziel != null && betreff.isNotBlank() &&
                text.isNotBlank(),
        ) {
            // ziel is read again at the tap. The elvis return covers a null that the enabled check
            // already excludes.
            val gewaehltes = ziel ?: return@GoldKnopf
            sendet = true
            fehler = null
            // The attachment list is read before the coroutine starts, so the list as it stood at
            // the tap is sent.
            val gesendeteAnhaenge = korb.anhaenge
            bereich.launch {
                // Subject and text are sent untrimmed. A null result closes the sheet; any text is
                // shown as an error and leaves the form filled.
                val fehlertext = senden(gewaehltes.id.wert, betreff, text, gesendeteAnhaenge)
                sendet = false
                if (fehlertext != null) fehler = fehlertext else schliessen()
            }
        }
        Spacer(Modifier.height(30.dp))
    }
}

/**
 * Sets a compose-sheet field held in a MutableState from code outside the composable.
 */
internal fun verfassenBlattSetzeZiel(ziel: MutableState<Empfaenger?>, e: Empfaenger) { ziel.value = e }

internal fun verfassenBlattSetzeBetreff(betreff: MutableState<String>, wert: String) { betreff.value = wert }

internal fun verfassenBlattSetzeText(text: MutableState<String>, wert: String) { text.value = wert }

/** Öffnet eine heruntergeladene Datei über den FileProvider mit einer
 *  passenden App (Auswahldialog). */
fun oeffneDatei(
    ctx: Context, daten: ByteArray, name: String, typ: String?,
) {
    // Files go to an "anhaenge" folder in the app cache. mkdirs creates it on first use and does
    // nothing if it already exists.
    val ordner = File(ctx.cacheDir, "anhaenge").apply { mkdirs() }
    // A blank name falls back to the generic attachment string. writeBytes overwrites any earlier
    // file with the same name.
    val datei = File(ordner, name.ifBlank { Texte.s(R.string.anhang) })
    datei.writeBytes(daten)
    // The authority, packageName plus ".dateien", must match a FileProvider declared for the app
    // with a path covering this cache folder; otherwise getUriForFile throws.
    val uri = FileProvider.getUriForFile(
        ctx, "${ctx.packageName}.dateien", datei,
    )
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, typ ?: ctx.contentResolver.getType(uri) ?: "*/*")
        // NEW_TASK allows starting from a context that is not an Activity, and the read grant lets
        // the chosen viewer open the content URI.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser, titled with the file name, asks which app to use and needs its own NEW_TASK
    // flag.
    ctx.startActivity(
        Intent.createChooser(intent, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
