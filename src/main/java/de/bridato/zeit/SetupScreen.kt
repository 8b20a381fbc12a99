package de.bridato.zeit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun SetupScreen(fertig: (String) -> Unit, qrScannen: (() -> Unit)? = null) {
    var eingabe by remember { mutableStateOf("") }
    var fehler by remember { mutableStateOf("") }
    var technisch by remember { mutableStateOf<String?>(null) }
    var prueft by remember { mutableStateOf(false) }
    var trotzdem by remember { mutableStateOf<String?>(null) }
    var erfolg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // This is resolved here because stringResource can only be called during composition, and
    // pruefen also runs from click and keyboard callbacks.
    val unvollstaendig = stringResource(R.string.setup_unvollstaendig)

    // Eingabe normalisieren und Server prüfen; bei Fehler lässt er sich trotzdem übernehmen
    fun pruefen() {
        val norm = API.normalisiere(eingabe)
        // An input that cannot be normalised starts no check and clears the fallback button, so an
        // earlier failed address cannot be accepted from here.
        if (norm == null) { fehler = unvollstaendig; technisch = null; trotzdem = null; return }
        // Stale messages and the fallback button are cleared before the request, and prueft
        // disables the connect button until the check finishes.
        prueft = true; fehler = ""; technisch = null; trotzdem = null; erfolg = null
        scope.launch {
            val r = API.pruefeServer(norm)
            if (r is ServerPruefung.Ok) {
                erfolg = r.meldung
                prueft = false
                // fertig receives the normalised value, never the raw input.
                fertig(norm)
            } else {
                fehler = r.meldung
                // The fallback keeps the normalised value rather than the raw field text, so
                // accepting anyway passes the same form that was checked.
                trotzdem = norm
                prueft = false
            }
        }
    }

    AuroraFlaeche {
        BoxWithConstraints(Modifier.fillMaxSize()) {
        // Below 380 dp the QR button moves above the title, the field may wrap, and the connect
        // button drops its arrow icon.
        val kompakt = maxWidth < 380.dp
        // Below 360 dp the padding is 16 dp, from 360 to 399 dp it is 20 dp, and from 400 dp up it
        // is 28 dp.
        val pad = when {
            maxWidth < 360.dp -> 16.dp
            maxWidth < 400.dp -> 20.dp
            else -> 28.dp
        }
        // The spacing scales with height and is clamped: 800 dp gives 20 dp, 200 dp gives 5 dp and
        // is raised to 6 dp, and 1200 dp gives 30 dp and is capped at 24 dp.
        val raum = (maxHeight / 40).coerceIn(6.dp, 24.dp)

        Column(
            Modifier.fillMaxSize().padding(horizontal = pad),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Spacer(Modifier.height(if (kompakt) 24.dp else 44.dp))

            // Logo
            Canvas(Modifier.size(60.dp)) {
                // The logo is drawn on a 32-unit grid scaled to the canvas width, and each bar is
                // 1.7 units wide.
                val unit = size.width / 32f; val dot = unit * 1.7f
                for (xi in floatArrayOf(2f, 8f, 14f)) drawRoundRect(SD.gold, Offset(xi * unit, 2f * unit), Size(dot, 11f * unit), cornerRadius = CornerRadius(dot * 0.36f))
                // These bars are anchored at y = 30 units, so their top is 30 minus the height,
                // and their alpha fades through 1, 0.75 and 0.55 in list order.
                listOf(Pair(2f, 22f), Pair(4f, 20f), Pair(3f, 18f)).forEachIndexed { i, (xi, hi) ->
                    drawRoundRect(SD.gold.copy(alpha = if (i == 0) 1f else if (i == 1) 0.75f else 0.55f),
                        Offset(xi * unit, 30f * unit - hi * unit), Size(dot, hi * unit), cornerRadius = CornerRadius(dot * 0.36f))
                }
                // With a height of 30 units the top lands at 0, so this bar spans the full grid
                // height.
                drawRoundRect(SD.gold.copy(alpha = 0.4f),
                    Offset(20f * unit, 30f * unit - 30f * unit), Size(dot, 30f * unit), cornerRadius = CornerRadius(dot * 0.36f))
                drawRoundRect(SD.gold, Offset(26f * unit, 2f * unit), Size(dot, 22f * unit), cornerRadius = CornerRadius(dot * 0.36f))
            }
            Spacer(Modifier.height(14.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                WortMarke()
                Text(stringResource(R.string.setup_slogan), style = sd(14.5), color = SD.txtDim)
            }
            // This spacer takes all leftover height, which pushes the card and footer towards the
            // bottom.
            Spacer(Modifier.weight(1f))

            // Karte
            Column(
                Modifier.widthIn(max = 430.dp).fillMaxWidth().glas(radius = SD.RCard * 1.4f).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                if (kompakt) {
                    // Breiter QR-Button zuerst, darunter Titel und Erklärung
                    AuroraPrimaerButton(stringResource(R.string.setup_qr), modifier = Modifier.fillMaxWidth(), icon = Icons.Filled.QrCodeScanner) { qrScannen?.invoke() }
                    Spacer(Modifier.height(2.dp))
                    Text(stringResource(R.string.setup_titel), style = sd(21.0, FontWeight.Bold), color = SD.txt)
                    Text(stringResource(R.string.setup_hinweis), style = sd(13.0), color = SD.txtDim)
                } else {
                    Row(verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f)) {
                            Text(stringResource(R.string.setup_titel), style = sd(21.0, FontWeight.Bold), color = SD.txt)
                            Text(stringResource(R.string.setup_hinweis), style = sd(13.0), color = SD.txtDim)
                        }
                        Spacer(Modifier.width(12.dp))
                        // QR-Code scannen
                        AuroraPrimaerButton(stringResource(R.string.setup_qr), icon = Icons.Filled.QrCodeScanner) { qrScannen?.invoke() }
                    }
                }
                SDTextfeld(
                    wert = eingabe,
                    beiAenderung = { eingabe = it; fehler = ""; technisch = null; trotzdem = null; erfolg = null },
                    platzhalter = stringResource(R.string.setup_platzhalter),
                    tastatur = KeyboardType.Uri,
                    mehrzeilig = kompakt,
                    beiFertig = { pruefen() }
                )
                if (fehler.isNotEmpty()) FehlerKasten(fehler, technisch)
                erfolg?.let { ErfolgKasten(it) }
                if (kompakt) {
                    AuroraPrimaerButton(if (prueft) "…" else stringResource(R.string.setup_verbinden), enabled = !prueft, modifier = Modifier.fillMaxWidth()) { pruefen() }
                } else {
                    AuroraPrimaerButton(if (prueft) "…" else stringResource(R.string.setup_verbinden), enabled = !prueft, modifier = Modifier.fillMaxWidth(), icon = Icons.AutoMirrored.Filled.ArrowForward) { pruefen() }
                }
                // This is only present after a failed check, and it calls fertig with the
                // unverified address.
                trotzdem?.let { code ->
                    OutlinedButton(
                        onClick = { fertig(code) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp),
                        shape = RoundedCornerShape(SD.R),
                        border = BorderStroke(1.dp, SD.line),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = SD.txt)
                    ) { Text(stringResource(R.string.setup_trotzdem)) }
                }
            }
            AuroraPillGhost(stringResource(R.string.setup_demo))
            Spacer(Modifier.height(5.dp))
            Spacer(Modifier.height(raum))
        }
        }
    }
}

// MARK: - Setup-Bausteine

@Composable
fun AuroraFlaeche(inhalt: @Composable BoxScope.() -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The background is drawn first so that the content paints over it.
        AuroraBackground()
        inhalt()
    }
}

@Composable
fun WortMarke() {
    Row(verticalAlignment = Alignment.Top) {
        Text("SHIFT", style = sd(13.0, FontWeight.Black).copy(letterSpacing = 2.4.sp), color = SD.txtDim)
        Text("DECK", style = sd(13.0, FontWeight.Black).copy(letterSpacing = 2.4.sp), color = SD.gold)
        // The leading space separates the third word, because the three texts sit directly next to
        // each other.
        Text(" ZEIT", style = sd(13.0, FontWeight.Black).copy(letterSpacing = 2.4.sp), color = SD.txtDim)
    }
}

@Composable
fun FehlerKasten(text: String, technisch: String? = null, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()
        .clip(RoundedCornerShape(SD.RCard)).background(SD.minus.copy(alpha = 0.10f)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
            Icon(Icons.Filled.Warning, null, Modifier.size(15.dp), tint = SD.minus)
            Text(text, style = sd(13.5, FontWeight.Medium), color = SD.txt)
        }
        // Null and empty detail text are both hidden. The 24 dp start padding equals the 15 dp
        // icon plus 9 dp spacing, so the detail lines up under the message.
        if (!technisch.isNullOrEmpty())
            Text(technisch, style = sd(11.0), color = SD.txtFaint,
                modifier = Modifier.padding(start = 24.dp))
    }
}

@Composable
fun ErfolgKasten(text: String, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth()
        .clip(RoundedCornerShape(SD.RCard)).background(SD.live.copy(alpha = 0.10f)).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
        Icon(Icons.Filled.CheckCircle, null, Modifier.size(15.dp), tint = SD.live)
        Text(text, style = sd(13.5, FontWeight.Medium), color = SD.txt)
    }
}

@Composable
fun SDTextfeld(
    wert: String, beiAenderung: (String) -> Unit, platzhalter: String,
    modifier: Modifier = Modifier,
    tastatur: KeyboardType = KeyboardType.Text,
    passwort: Boolean = false, mehrzeilig: Boolean = false,
    radius: androidx.compose.ui.unit.Dp = SD.RCard,
    beiFertig: (() -> Unit)? = null,
) {
    TextField(
        value = wert, onValueChange = beiAenderung,
        modifier = modifier.fillMaxWidth().heightIn(min = SD.tap).glas(radius = radius),
        textStyle = sd(15.0).copy(color = SD.txt),
        placeholder = { Text(platzhalter, style = sd(15.0), color = SD.txtFaint) },
        visualTransformation = if (passwort) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = tastatur,
            imeAction = if (beiFertig != null) ImeAction.Done else ImeAction.Default
        ),
        keyboardActions = KeyboardActions(onDone = { beiFertig?.invoke() }),
        singleLine = !mehrzeilig,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
            cursorColor = SD.gold,
        ),
    )
}
