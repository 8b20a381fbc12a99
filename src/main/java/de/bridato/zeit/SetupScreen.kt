/*
 * Collects an input, normalizes it, checks it as a server and hands the normalized value to the
 * caller. SetupScreen remembers every piece of form state as a MutableState holder and passes the
 * holders to SetupScreenContent. pruefen resets the messages and launches the server check in the
 * remembered coroutine scope, then writes the outcome back into those same holders. On success it
 * calls fertig, and on failure it keeps the normalized value in trotzdem so it can still be
 * accepted. The other composables are shared setup building blocks: backdrop, wordmark, error and
 * success boxes, and a styled text field.
 */
package de.bridato.zeit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun SetupScreen(fertig: (String) -> Unit, qrScannen: (() -> Unit)? = null) {
    // The state is kept as raw MutableState objects, not delegated values, so the same holders can
    // be passed to pruefen and written from its coroutine.
    val eingabe = remember { mutableStateOf("") }
    val fehler = remember { mutableStateOf("") }
    val technisch = remember { mutableStateOf<String?>(null) }
    val prueft = remember { mutableStateOf(false) }
    // Holds the normalized value after a failed check so it can be accepted anyway; otherwise
    // null.
    val trotzdem = remember { mutableStateOf<String?>(null) }
    val erfolg = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Resolved here because stringResource only works inside a composable, and pruefen is a plain
    // function.
    val unvollstaendig = stringResource(R.string.setup_unvollstaendig)

    AuroraFlaeche {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            SetupScreenContent(qrScannen, fertig, eingabe, unvollstaendig, scope,
                fehler, technisch, trotzdem, prueft, erfolg)
        }
    }
}

// Eingabe normalisieren und Server prüfen; bei Fehler lässt er sich trotzdem übernehmen
internal fun pruefen(
    unvollstaendig: String,
    scope: CoroutineScope,
    eingabeZustand: MutableState<String>,
    fehlerZustand: MutableState<String>,
    technischZustand: MutableState<String?>,
    trotzdemZustand: MutableState<String?>,
    prueftZustand: MutableState<Boolean>,
    erfolgZustand: MutableState<String?>,
    fertig: (String) -> Unit,
) {
    // Delegating to the caller's holders means each assignment below updates SetupScreen's state
    // directly and triggers recomposition.
    val eingabe by eingabeZustand
    var fehler by fehlerZustand
    var technisch by technischZustand
    var trotzdem by trotzdemZustand
    var prueft by prueftZustand
    var erfolg by erfolgZustand
    val norm = API.normalisiere(eingabe)
    // An input that does not normalize shows the incomplete message and returns without launching
    // a check; prueft and erfolg keep their old values.
    if (norm == null) { fehler = unvollstaendig; technisch = null; trotzdem = null; return }
    // prueft is set before the launch, and old messages are cleared so a previous attempt's error
    // or success does not linger during the new check.
    prueft = true; fehler = ""; technisch = null; trotzdem = null; erfolg = null
    // The scope comes from rememberCoroutineScope, so the check is cancelled if SetupScreen leaves
    // the composition, and then no result is written.
    scope.launch {
        val r = API.pruefeServer(norm)
        if (r is ServerPruefung.Ok) {
            erfolg = r.meldung
            prueft = false
            // fertig receives the normalized value, not the raw input, and is called only after
            // prueft has been reset.
            fertig(norm)
        } else {
            // Any non-Ok result lands here: its message becomes the error, technisch stays null,
            // and norm is offered for acceptance anyway.
            fehler = r.meldung
            trotzdem = norm
            prueft = false
        }
    }
}

// Setup-Bausteine

@Composable
fun AuroraFlaeche(inhalt: @Composable BoxScope.() -> Unit) {
    // The background is drawn first, so the content is stacked on top of it and starts at the
    // top-left.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AuroraBackground()
        inhalt()
    }
}

@Composable
fun WortMarke() {
    Row(verticalAlignment = Alignment.Top) {
        // The three parts share one style, and only the middle part is gold.
        Text("SHIFT", style = sd(13.0, FontWeight.Black).copy(letterSpacing = 2.4.sp), color = SD.txtDim)
        Text("DECK", style = sd(13.0, FontWeight.Black).copy(letterSpacing = 2.4.sp), color = SD.gold)
        Text(" ZEIT", style = sd(13.0, FontWeight.Black).copy(letterSpacing = 2.4.sp), color = SD.txtDim)
    }
}

@Composable
fun FehlerKasten(text: String, technisch: String? = null, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()
        .clip(RoundedCornerShape(SD.rCard)).background(SD.minus.copy(alpha = 0.10f)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
            Icon(Icons.Filled.Warning, null, Modifier.size(15.dp), tint = SD.minus)
            Text(text, style = sd(13.5, FontWeight.Medium), color = SD.txt)
        }
        // Shown only when the detail is non-null and non-empty. The 24 dp indent equals the 15 dp
        // icon plus the 9 dp spacing, so it lines up with the message text.
        if (!technisch.isNullOrEmpty())
            Text(technisch, style = sd(11.0), color = SD.txtFaint,
                modifier = Modifier.padding(start = 24.dp))
    }
}

@Composable
fun ErfolgKasten(text: String, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth()
        .clip(RoundedCornerShape(SD.rCard)).background(SD.live.copy(alpha = 0.10f)).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
        // Same box as FehlerKasten, but with a single row, a success tint and no detail line.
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
    radius: Dp = SD.rCard,
    beiFertig: (() -> Unit)? = null,
) {
    // The Done key appears only when beiFertig is given, and onDone invokes it. The field is
    // single-line unless mehrzeilig is set. Its height is at least SD.tap. Transparent container
    // and indicator colours stop the TextField painting its own background and underline over the
    // glas modifier.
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
