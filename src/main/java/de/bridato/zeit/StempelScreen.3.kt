package de.bridato.zeit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalTime

@Composable
private fun ProfilKnopf(benutzer: Benutzer, beiKlick: () -> Unit) = Box(Modifier.size(52.dp).clip(CircleShape).clickable(onClick = beiKlick), contentAlignment = Alignment.Center) {
    Box(Modifier.size(42.dp).clip(CircleShape).background(Brush.verticalGradient(listOf(SD.goldHi, SD.gold))), contentAlignment = Alignment.Center) {
        Text(initialen(benutzer), color = SD.onGold, style = sd(15.0, FontWeight.Black))
    }
}

/**
 * First letter of each name, uppercased. A null or empty name adds nothing, so having neither name
 * gives "?".
 */
private fun initialen(b: Benutzer): String = buildString {
    append(b.first_name?.firstOrNull()?.toString().orEmpty())
    append(b.last_name?.firstOrNull()?.toString().orEmpty())
}.uppercase().ifEmpty { "?" }

private fun begruessung(b: Benutzer): String {
    // Hours 0–10 get the morning greeting, 11–17 a plain hello and 18–23 the evening one, by the
    // device clock.
    val tageszeit = when (LocalTime.now().hour) {
        in 0..10 -> Texte.s(R.string.heute_guten_morgen)
        in 11..17 -> Texte.s(R.string.heute_hallo)
        else -> Texte.s(R.string.heute_guten_abend)
    }
    // Vornamen-Anrede nur, wenn bekannt — sonst neutral.
    return b.voristname.takeIf { it.isNotEmpty() }?.let { Texte.s(R.string.heute_gruss, tageszeit, it) } ?: tageszeit
}
