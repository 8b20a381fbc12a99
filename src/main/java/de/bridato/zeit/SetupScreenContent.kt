/*
 * Builds the setup screen as one centered, scrollable column: welcome texts, an input field,
 * status boxes and buttons. All state lives in MutableState holders owned by the caller. The
 * screen writes eingabe directly and hands every holder, together with fertig, to pruefen. The
 * text field's trailing lambda and GoldKnopf both call pruefen with identical arguments. The
 * screen then shows whatever erfolg, fehler, technisch, trotzdem and prueft hold after the call.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * When qrScannen is null, the scan button is left out entirely. unvollstaendig and bereich are not
 * read here; they are only passed through to pruefen.
 */
@Composable
internal fun BoxWithConstraintsScope.SetupScreenContent(
    qrScannen: (() -> Unit)?,
    fertig: (String) -> Unit,
    eingabe: MutableState<String>,
    unvollstaendig: String,
    bereich: CoroutineScope,
    fehler: MutableState<String>,
    technisch: MutableState<String?>,
    trotzdem: MutableState<String?>,
    prueft: MutableState<Boolean>,
    erfolg: MutableState<String?>
) {
    // heightIn(min = maxHeight) makes the column at least as tall as the surrounding box, so
    // Arrangement.Center can center short content vertically. verticalScroll still lets content
    // taller than the box scroll.
    Column(
        Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .heightIn(min = maxHeight)
            .systemBarsPadding()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        SprachZeile()
        Spacer(Modifier.height(24.dp))
        WortMarke()
        Spacer(Modifier.height(22.dp))
        Text(
            stringResource(R.string.setup_willkommen),
            color = SD.txt,
            style = sd(26.0, FontWeight.Bold)
        )
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.setup_erklaerung),
            modifier = Modifier.padding(horizontal = 8.dp),
            color = SD.txtDim,
            textAlign = TextAlign.Center,
            style = sd(14.0)
        )
        Spacer(Modifier.height(26.dp))
        // The trailing lambda runs the same pruefen call as GoldKnopf below, so both entry points
        // share one check and one set of state.
        SDTextfeld(
            eingabe.value, { eingabe.value = it }, stringResource(R.string.setup_platzhalter),
            tastatur = KeyboardType.Uri, radius = SD.rBtn
        ) { pruefen(unvollstaendig, bereich, eingabe, fehler, technisch, trotzdem, prueft, erfolg, fertig) }
        // The success box appears only while erfolg holds a non-null message.
        erfolg.value?.let {
            Spacer(Modifier.height(14.dp))
            ErfolgKasten(it)
        }
        // The error box appears for any non-empty fehler, and technisch is passed along even when
        // it is null.
        if (fehler.value.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            FehlerKasten(fehler.value, technisch.value)
        }
        Spacer(Modifier.height(16.dp))
        // The label switches to the checking text while prueft is true. The button is disabled
        // during a check or when the input is blank or whitespace-only, e.g. "  ".
        GoldKnopf(
            stringResource(if (prueft.value) R.string.setup_wird_geprueft else R.string.setup_verbinden),
            aktiv = !prueft.value && eingabe.value.isNotBlank()
        ) { pruefen(unvollstaendig, bereich, eingabe, fehler, technisch, trotzdem, prueft, erfolg, fertig) }
        if (qrScannen != null) {
            Spacer(Modifier.height(12.dp))
            GlasKnopf(stringResource(R.string.setup_qr_scannen),
                symbol = Icons.Filled.QrCodeScanner, beiKlick = { qrScannen() })
        }
        // Once trotzdem holds a value, this button finishes setup with that stored value rather
        // than the current input text.
        if (trotzdem.value != null) {
            Spacer(Modifier.height(6.dp))
            StillerKnopf(stringResource(R.string.setup_trotzdem)) { fertig(trotzdem.value!!) }
        }
        Spacer(Modifier.height(40.dp))
        Text(
            stringResource(R.string.setup_fusszeile),
            color = SD.txtFaint, style = sd(11.0, FontWeight.Bold)
        )
        Spacer(Modifier.height(18.dp))
    }
}
