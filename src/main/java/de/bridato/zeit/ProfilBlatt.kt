/*
 * Builds the profile sheet. It shows the name and email, account balances, language, a
 * location-consent switch and the current server, plus buttons to change server or log out. The
 * consent switch is local state, seeded once from Standort and written back through
 * Standort.setzeEinwilligung in a coroutine. The two buttons only raise flags. Each flag shows a
 * Rueckfrage dialog composed after the sheet, and confirming closes the sheet before calling the
 * optional callback.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Profil: wer angemeldet ist, Urlaub und Überstunden, Sprache, Standort-Einwilligung,
 *  Server wechseln und Abmelden (beides erst nach einer Rückfrage). */
@Composable
fun ProfilBlatt(
    benutzer: Benutzer,
    schliessen: () -> Unit,
    beiAbmeldung: (() -> Unit)?,
    serverWechseln: (() -> Unit)?,
) {
    // Scope for writing the consent, tied to this composable's time in the composition.
    val scope = rememberCoroutineScope()
    // Seeded only on first composition. The switch does not follow later changes to
    // Standort.einwilligung while the sheet stays open.
    var standort by remember { mutableStateOf(Standort.einwilligung == GPSEinwilligung.Erlaubt) }
    var frageServer by remember { mutableStateOf(false) }
    var frageAbmelden by remember { mutableStateOf(false) }

    SDBlatt(schliessen) {
        BlattKopf(stringResource(R.string.profil_titel), schliessen)

        Eyebrow(stringResource(R.string.profil_angemeldet_als), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        Column(Modifier.fillMaxWidth().glas().padding(14.dp)) {
            // First and last name are joined with a space, and nulls are skipped. If the result
            // trims to empty, for example when both are null, the unknown text is shown.
            Text(
                listOfNotNull(benutzer.first_name, benutzer.last_name).joinToString(" ").trim()
                    .ifEmpty { stringResource(R.string.allg_unbekannt) },
                color = SD.txt, style = sd(16.0, FontWeight.Bold),
            )
            // The email line appears only when the email is present and non-blank.
            benutzer.email?.takeIf { it.isNotBlank() }?.let { Text(it, color = SD.txtDim, style = sd(12.5)) }
        }

        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.profil_urlaub_ueberstunden), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        KontoZeile(benutzer)

        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.allg_sprache), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        SprachAbschnitt()

        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.profil_standort), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        // Toggling sets standort first, so the switch moves at once, and then launches
        // setzeEinwilligung with the new value.
        Row(Modifier.fillMaxWidth().glas().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.profil_standort_schalter), color = SD.txt, style = sd(14.5, FontWeight.SemiBold))
                Text(stringResource(R.string.profil_standort_erklaerung), color = SD.txtFaint, style = sd(11.5))
            }
            Spacer(Modifier.width(12.dp))
            // Lokal gespeichert und dem Server gemeldet, wie bei der Frage beim ersten Stempeln.
            Switch(
                checked = standort,
                onCheckedChange = { an -> standort = an; scope.launch { Standort.setzeEinwilligung(an) } },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = SD.onGold, checkedTrackColor = SD.gold,
                    uncheckedThumbColor = SD.txtDim, uncheckedTrackColor = SD.glassHi, uncheckedBorderColor = SD.edge,
                ),
            )
        }

        Spacer(Modifier.height(18.dp))
        Eyebrow(stringResource(R.string.profil_server), Modifier.fillMaxWidth())
        Spacer(Modifier.height(9.dp))
        // An empty API.server shows the placeholder string instead.
        Text(
            API.server.ifEmpty { stringResource(R.string.profil_server_leer) },
            modifier = Modifier.fillMaxWidth().glas().padding(14.dp),
            color = SD.txt, style = sd(14.0, num = true),
        )
        Spacer(Modifier.height(10.dp))
        // Both buttons only set a flag. The action itself waits for confirmation in the dialogs
        // below.
        GlasKnopf(stringResource(R.string.login_anderer_server), symbol = Icons.Filled.Dns) { frageServer = true }
        Spacer(Modifier.height(10.dp))
        GlasKnopf(stringResource(R.string.profil_abmelden), symbol = Icons.AutoMirrored.Filled.Logout) { frageAbmelden = true }
        Spacer(Modifier.height(30.dp))
    }

    // Confirming clears the flag, closes the sheet, and then calls serverWechseln if one was
    // given. With a null callback, only the sheet closes.
    if (frageServer) Rueckfrage(
        R.string.profil_server_frage, R.string.profil_server_text, R.string.login_anderer_server,
        nein = { frageServer = false },
        ja = { frageServer = false; schliessen(); serverWechseln?.invoke() },
    )
    // Logout follows the same order: the flag is cleared, the sheet closes, then beiAbmeldung runs
    // if it is non-null.
    if (frageAbmelden) Rueckfrage(
        R.string.profil_abmelden_frage, R.string.profil_abmelden_text, R.string.profil_abmelden,
        nein = { frageAbmelden = false },
        ja = { frageAbmelden = false; schliessen(); beiAbmeldung?.invoke() },
    )
}

/** Rückfrage vor einem folgenreichen Schritt: [ja] bestätigt, [nein] bricht ab. */
@Composable
private fun Rueckfrage(titel: Int, text: Int, bestaetigen: Int, nein: () -> Unit, ja: () -> Unit) {
    // titel, text and bestaetigen are string resource ids. Tapping outside the dialog counts as
    // nein, and the confirm label uses the minus colour.
    AlertDialog(
        onDismissRequest = nein,
        containerColor = SD.raised,
        title = { Text(stringResource(titel), color = SD.txt) },
        text = { Text(stringResource(text), color = SD.txtDim) },
        confirmButton = { TextButton(onClick = ja) { Text(stringResource(bestaetigen), color = SD.minus) } },
        dismissButton = { TextButton(onClick = nein) { Text(stringResource(R.string.allg_abbrechen), color = SD.txtDim) } },
    )
}
