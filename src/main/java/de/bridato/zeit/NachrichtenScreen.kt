/*
 * Shows the signed-in user's conversations as one lazy list fed by a remembered NachrichtenModell.
 * The list holds a header with the compose button, an optional error box, and then either a
 * loading box, an empty box or one row per conversation. Three local states drive the overlays
 * drawn after the list: the partner whose conversation sheet is open, whether the compose sheet is
 * open, and the conversation waiting for delete confirmation. Loading starts once, on first
 * composition, and the unread count is passed to the caller after each finished load.
 */
package de.bridato.zeit

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Post: Unterhaltungen nach Gegenüber, neueste zuerst. Antippen öffnet die Unterhaltung, lange
 *  drücken fragt, ob sie gelöscht werden soll; der Knopf oben verfasst eine neue Nachricht.
 *  Nach jedem Laden geht die Zahl der ungelesenen an [ungelesenGeaendert]. */
@Composable
fun NachrichtenScreen(benutzer: Benutzer, ungelesenGeaendert: (Int) -> Unit) {
    // Created once for this composition, and ichID is set only at creation. If a different
    // benutzer is passed in later, the model keeps the first id.
    val modell = remember { NachrichtenModell().apply { ichID = benutzer.id.wert } }
    val scope = rememberCoroutineScope()
    // Partner id of the open conversation. Null means no conversation sheet is shown.
    var offenMit by remember { mutableStateOf<String?>(null) }
    var verfassen by remember { mutableStateOf(false) }
    // Conversation waiting for delete confirmation. A non-null value shows the dialog below.
    var loeschen by remember { mutableStateOf<Unterhaltung?>(null) }

    // Keyed on Unit, so the load runs once per entry into the composition and not on
    // recomposition.
    LaunchedEffect(Unit) { modell.lade() }
    // Null while a load runs, so an intermediate count is never reported.
    val ungelesen = if (modell.laedt) null else modell.ungelesen
    // The effect restarts on every key change. A reload moves the key from, say, 3 to null and
    // back to 3, so the callback receives 3 again after each finished load. ?.let skips the null
    // key.
    LaunchedEffect(ungelesen) { ungelesen?.let(ungelesenGeaendert) }

    val unterhaltungen = modell.unterhaltungen
    LazyColumn(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)) {
        item {
            Row(Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.post_titel), Modifier.weight(1f), color = SD.txt, style = sd(21.0, FontWeight.Bold))
                GoldKnopf(stringResource(R.string.post_neu), Modifier.width(200.dp),
                    inhalt = NachrichtenInhalte.neuSymbol) { verfassen = true }
            }
            Text(stringResource(R.string.post_loesch_hinweis), Modifier.padding(bottom = 14.dp), color = SD.txtFaint, style = sd(11.5))
        }
        // The error box sits above the list content and does not replace it, so conversations
        // loaded earlier stay visible next to the error.
        modell.fehler?.let { f -> item { FehlerKasten(f, modell.technisch); Spacer(Modifier.height(14.dp)) } }
        when {
            // The loading box only replaces an empty list. During a reload, the conversations
            // already shown stay on screen.
            modell.laedt && unterhaltungen.isEmpty() -> item { LeerKasten(stringResource(R.string.post_laedt)) }
            // Reached only after loading has finished with no conversations. Otherwise the rows
            // below are keyed by partnerID, which must be unique across conversations because
            // LazyColumn rejects duplicate keys.
            unterhaltungen.isEmpty() -> item { LeerKasten(stringResource(R.string.post_leer)) }
            else -> items(unterhaltungen, key = { it.partnerID }) { u ->
                UnterhaltungsZeile(u, modell.ungelesenIn(u), beiKlick = { offenMit = u.partnerID }, beiLangemDruck = { loeschen = u })
                // The gap belongs to each item, so it also follows the last row.
                Spacer(Modifier.height(9.dp))
            }
        }
        // The shared lambda from NachrichtenInhalte adds the closing gap after the last item.
        item(content = NachrichtenInhalte.listenEnde)
    }

    // Overlays are composed after the list, so they draw above it. The sheet gets the same modell
    // and clears offenMit when it closes.
    offenMit?.let { UnterhaltungsBlatt(modell, it) { offenMit = null } }
    // The compose sheet receives the model's recipients and its sende function directly. Closing
    // only resets verfassen.
    if (verfassen) VerfassenBlatt(modell.empfaenger, { verfassen = false }, modell::sende)
    // Confirming first clears loeschen, so the dialog closes at once, and then runs loesche in the
    // screen's scope, which outlives the dialog. Dismissing or cancelling only clears the state.
    loeschen?.let { u ->
        AlertDialog(
            onDismissRequest = { loeschen = null },
            containerColor = SD.raised,
            title = NachrichtenInhalte.loeschenTitel,
            text = { Text(stringResource(R.string.post_loeschen_text), color = SD.txtDim) },
            confirmButton = {
                TextButton({ loeschen = null; scope.launch { modell.loesche(u) } },
                    content = NachrichtenInhalte.loeschenText)
            },
            dismissButton = { TextButton({ loeschen = null }, content = NachrichtenInhalte.abbrechenText) },
        )
    }
}

/** Eine Unterhaltung: Gegenüber, letzte Nachricht, Zeit, Anzahl und ungelesene. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun UnterhaltungsZeile(u: Unterhaltung, ungelesen: Int, beiKlick: () -> Unit, beiLangemDruck: () -> Unit) {
    // letzte can be null. In that case the preview and the time below fall back to empty text.
    val letzte = u.letzte
    Row(
        Modifier.fillMaxWidth().glas().combinedClickable(onLongClick = beiLangemDruck, onClick = beiKlick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(40.dp).clip(CircleShape).background(Brush.verticalGradient(listOf(SD.goldHi, SD.gold))),
            contentAlignment = Alignment.Center) {
            // Avatar initials are built by splitting the name at single spaces. Empty parts from
            // double spaces give no letter, and at most two letters are kept. For example, "ab cd
            // ef" gives "AC", and an empty name gives an empty circle.
            Text(u.partnerName.split(" ").mapNotNull { it.firstOrNull()?.uppercase() }.take(2).joinToString(""),
                color = SD.onGold, style = sd(14.0, FontWeight.Black))
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Unread messages make the name bolder.
            Text(u.partnerName, color = SD.txt, style = sd(14.5, if (ungelesen > 0) FontWeight.Black else FontWeight.SemiBold))
            // The preview prefers the content. It falls back to the subject when the content is
            // null or blank, and to empty text when there is no last message.
            Text(letzte?.content?.takeIf { it.isNotBlank() } ?: letzte?.subject.orEmpty(), color = SD.txtDim,
                style = sd(12.5), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A count of exactly one uses the singular string. Every other count, zero included,
            // uses the formatted plural.
            Text(
                if (u.nachrichten.size == 1) stringResource(R.string.post_anzahl_eine)
                else stringResource(R.string.post_anzahl, u.nachrichten.size),
                color = SD.txtFaint, style = sd(11.0),
            )
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(letzte?.wann.orEmpty(), color = SD.txtFaint, style = sd(11.0, num = true))
            // The badge appears only for a positive unread count, the same condition that makes
            // the name bold.
            if (ungelesen > 0) Text(
                stringResource(R.string.post_x_neu, ungelesen),
                Modifier.clip(RoundedCornerShape(100.dp)).background(SD.gold).padding(horizontal = 7.dp, vertical = 2.dp),
                color = SD.onGold, style = sd(10.5, FontWeight.Black),
            )
        }
    }
}
