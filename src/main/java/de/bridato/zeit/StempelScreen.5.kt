package de.bridato.zeit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Mitte des Stempel-Rings in einem von drei Zuständen (erster Abruf, nicht begonnen, laufend).
@Composable
private fun RingMitte(modell: StempelModell, rf: Float, onKommen: () -> Unit) {
    // Skalierung relativ zur Referenzgröße des Rings
    val s = rf / 222f
    // First fetch is checked before the status, so the spinner shows whatever the status says
    // until the first day state arrives.
    if (modell.ersterAbruf) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = SD.txtDim, strokeWidth = 2.dp)
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.heute_tagesstand_laedt), color = SD.txtDim, style = sd(12.5))
        }
    } else if (modell.status.zustand == StempelStatus.NichtBegonnen) {
        // Noch nicht begonnen: nur der Kommen-Knopf
        Box(modifier = Modifier.alpha(if (modell.aktionLaeuft) 0.6f else 1f)) {
            // Taps are dropped while an action runs, so a second Kommen cannot start. The dimming
            // shows this. At rf = 111, s = 0.5 and the button is 76 dp.
            KommenKnopf(
                tag = (152 * s).dp,
                schichtText = modell.status.shift_start?.let { Texte.s(R.string.heute_schicht, it) },
                onClick = { if (!modell.aktionLaeuft) onKommen() },
            )
        }
    } else {
        // Reached for every state except NichtBegonnen once the first fetch is done.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Netto-Arbeitszeit des Tages
            Text(
                buildAnnotatedString {
                    // Sizes scale with s. At rf = 333, s = 1.5 and the digits are 66 sp.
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
            // A target of zero or less switches to the no-target text in a proportional font.
            Text(
                if (modell.status.sollMinuten > 0) stringResource(R.string.heute_von_soll, modell.sollText) else stringResource(R.string.heute_kein_soll),
                color = SD.txtDim,
                style = sd(s * 12.5, mono = modell.status.sollMinuten > 0),
            )
            // Spacer and line appear together, so no gap is left when seitZeile is null.
            modell.seitZeile?.let {
                Spacer(Modifier.height((3 * s).dp))
                Text(it, color = SD.txtFaint, style = sd(s * 11.5, mono = true))
            }
        }
    }
}
