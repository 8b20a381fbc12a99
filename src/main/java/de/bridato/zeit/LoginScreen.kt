/*
 * Renders a sign-in screen whose email and password fields feed a local anmelden function, which
 * calls API.anmelden in a coroutine. On success it stores the returned token on API and passes the
 * answer to the angemeldet callback. On failure it fills an error box instead. The remembered
 * laeuft flag blocks overlapping attempts and drives the main button's label and enabled state.
 * The gold button and the password field's done action both start the same attempt.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Anmelden-Schirm: Sprachwahl, Wortmarke, E-Mail und Passwort,
 * goldener Knopf "Anmelden".
 */
@Composable
fun LoginScreen(
    server: String,
    angemeldet: (AnmeldeAntwort) -> Unit,
    serverWechseln: () -> Unit,
) {
    val email = remember { mutableStateOf("") }
    val passwort = remember { mutableStateOf("") }
    val laeuft = remember { mutableStateOf(false) }
    val fehler = remember { mutableStateOf<String?>(null) }
    // Only an APIFehler fills this detail text; FehlerKasten receives it next to the readable
    // message.
    val technisch = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // stringResource can only be called during composition, so the fallback text is read here and
    // captured for the coroutine's catch block.
    val textFehler = stringResource(R.string.login_fehlgeschlagen)
    fun anmelden() {
        // Returns early while a request runs or while either field is blank, so the keyboard done
        // action cannot start a second request. This is the same condition as the button's aktiv
        // flag.
        if (laeuft.value || email.value.isBlank() || passwort.value.isBlank()) return
        laeuft.value = true
        // Clearing both error texts hides the previous error box while the new attempt runs.
        fehler.value = null
        technisch.value = null
        scope.launch {
            try {
                // Only the email is trimmed; the password is sent exactly as typed, surrounding
                // spaces included.
                val antwort = API.anmelden(email.value.trim(), passwort.value)
                // The token is set before the callback runs, so anything the callback starts
                // already sees it on API.
                API.token = antwort.token
                angemeldet(antwort)
            } catch (e: APIFehler) {
                fehler.value = e.klartext
                technisch.value = e.technisch
            } catch (e: Exception) {
                // Any other exception shows the generic text, and technisch stays null.
                fehler.value = textFehler
            }
            // Reached after success and after both caught failure kinds, so the button becomes
            // usable again.
            laeuft.value = false
        }
    }

    AuroraFlaeche {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(40.dp))
            SprachZeile()

            Spacer(Modifier.height(24.dp))
            WortMarke()
            Spacer(Modifier.height(22.dp))
            Text(stringResource(R.string.login_anmelden), color = SD.txt, style = sd(26.0, FontWeight.Bold))
            Spacer(Modifier.height(8.dp))
            Text(
                text = server,
                color = SD.txtDim,
                textAlign = TextAlign.Center,
                style = sd(13.0, num = true),
            )

            Spacer(Modifier.height(28.dp))
            Eyebrow(stringResource(R.string.login_email), modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(9.dp))
            SDTextfeld(
                wert = email.value,
                beiAenderung = { email.value = it },
                platzhalter = stringResource(R.string.login_email_platzhalter),
                tastatur = KeyboardType.Email,
            )

            Spacer(Modifier.height(18.dp))
            Eyebrow(stringResource(R.string.login_passwort), modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(9.dp))
            SDTextfeld(
                wert = passwort.value,
                beiAenderung = { passwort.value = it },
                platzhalter = "••••••••",
                passwort = true,
                tastatur = KeyboardType.Password,
                beiFertig = { anmelden() },
            )

            // The box appears only after a failed attempt, and technisch may still be null there.
            if (fehler.value != null) {
                Spacer(Modifier.height(16.dp))
                FehlerKasten(fehler.value!!, technisch.value)
            }

            Spacer(Modifier.height(20.dp))
            GoldKnopf(
                text = stringResource(if (laeuft.value) R.string.login_wird_angemeldet else R.string.login_anmelden),
                aktiv = !laeuft.value && email.value.isNotBlank() && passwort.value.isNotBlank(),
                beiKlick = ::anmelden,
            )
            Spacer(Modifier.height(10.dp))
            // Only calls serverWechseln and leaves this screen's field and error state untouched.
            GlasKnopf(
                text = stringResource(R.string.login_anderer_server),
                beiKlick = { serverWechseln() },
            )
            Spacer(Modifier.height(40.dp))
        }
    }
}
