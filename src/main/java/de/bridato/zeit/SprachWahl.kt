/*
 * Builds a Compose language picker with two entry points: a rounded pill and a full-width settings
 * row. Each entry point keeps its own open flag and shows the same private dialog, which lists
 * Sprachen.liste. Tapping a dialog row closes the dialog through the caller's callback and then
 * runs the function from sprachWechsler. That function writes Sprachen.kennung, refreshes Texte
 * and recreates the hosting Activity. Sprachen.kennung is the shared state: the dialog reads it to
 * place the check mark, and the switcher writes it.
 */
package de.bridato.zeit

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

// Sprachauswahl: zwei Einstiege (Pille und Einstellungs-Zeile), die beide
// dieselbe Sprachliste als Dialog öffnen – voller Name, Haken bei der
// aktuellen Sprache. Ein Tap wechselt die Sprache (Texte.aktualisiere
// + Activity-Recreate).

/** Liefert eine Funktion, die die Sprache wechselt und die Activity neu aufbaut. */
@Composable
fun sprachWechsler(): (String) -> Unit {
    // The context is read during composition and captured, because the returned lambda runs later
    // from a click handler, where LocalContext cannot be read.
    val ctx = LocalContext.current
    return { kennung ->
        if (kennung != Sprachen.kennung) {
            Sprachen.kennung = kennung
            // The identifier is stored before Texte.aktualisiere runs, which receives the
            // application context. The as? cast on the next line yields null when the composition
            // context is not an Activity itself, and then no recreate happens.
            Texte.aktualisiere(ctx.applicationContext)
            (ctx as? Activity)?.recreate()
        }
    }
}

/** Pille (Sprach-Icon + aktuelle Sprache); ein Tap öffnet die Sprachliste. */
@Composable
fun SprachZeile(modifier: Modifier = Modifier) {
    // This flag is local to each pill, so two pills open their dialogs independently. Plain
    // remember does not survive the Activity recreation, so the flag starts false again after a
    // language switch.
    var offen by remember { mutableStateOf(false) }
    // Tap/Ripple am Glas der Pille.
    val sprachPille =
        modifier
            .clip(RoundedCornerShape(100.dp))
            .glas(100.dp)
    // The modifier order is clip, then glas, then clickable, then padding. The ripple is therefore
    // bounded by the 100.dp rounding, and the padded area still counts as part of the tap target.
    Row(
        modifier = sprachPille
            .clickable { offen = true }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(Icons.Outlined.Language, null, modifier = Modifier.size(16.dp), tint = SD.txtDim)
        Text(Sprachen.aktuelle.name, style = sd(13.0, FontWeight.SemiBold), color = SD.txt)
        Icon(Icons.Filled.KeyboardArrowDown, null, modifier = Modifier.size(16.dp), tint = SD.txtFaint)
    }
    // The dialog exists in the composition only while offen is true. Both a dismiss and a row tap
    // reset the flag through schliessen.
    if (offen) SprachBlatt(schliessen = { offen = false })
}

/** Label-Zeile (Globus + aktuelle Sprache) in den Einstellungen.
 *  Das GESAMTE Feld ist antippbar. */
@Composable
fun SprachAbschnitt() {
    var offen by remember { mutableStateOf(false) }
    // clickable sits after glas and before padding, so the whole field, including its 14.dp inset,
    // responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glas()
            .clickable { offen = true }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Language, null, modifier = Modifier.size(19.dp), tint = SD.txtDim)
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the remaining width, which pushes the arrow icon to the far right.
        Text(
            Sprachen.aktuelle.name,
            modifier = Modifier.weight(1f),
            style = sd(15.0, FontWeight.SemiBold),
            color = SD.txt,
        )
        Icon(Icons.Filled.KeyboardArrowRight, null, modifier = Modifier.size(20.dp), tint = SD.txtFaint)
    }
    if (offen) SprachBlatt(schliessen = { offen = false })
}

/** Choice-Liste mit vollem Namen + Haken bei der aktuellen Sprache. */
@Composable
private fun SprachBlatt(schliessen: () -> Unit) {
    // sprachWechsler is itself @Composable, so it is called here in composable scope rather than
    // inside the click lambda.
    val wechsle = sprachWechsler()
    Dialog(onDismissRequest = schliessen) {
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(SD.rCard))
                .background(SD.ink)
                .border(BorderStroke(1.dp, SD.edge), RoundedCornerShape(SD.rCard))
                .padding(vertical = 8.dp),
        ) {
            // A divider is drawn before every entry except the first, so n languages get n−1
            // lines. Because padding comes before background, each line is inset 16.dp on both
            // sides.
            Sprachen.liste.forEachIndexed { i, s ->
                if (i > 0) Box(
                    Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .padding(horizontal = 16.dp)
                        .background(SD.edgeSoft)
                )
                // An entry is active when its kennung equals Sprachen.kennung. The row click calls
                // schliessen before wechsle, so the open flag is cleared before any recreate.
                val aktiv = s.kennung == Sprachen.kennung
                // clickable VOR padding: der Ripple füllt die volle Zeilenfläche,
                // das Padding ist nur der Text-Einzug.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = SD.tap)
                        .clickable { schliessen(); wechsle(s.kennung) }
                        .padding(horizontal = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        s.name,
                        modifier = Modifier.weight(1f),
                        style = sd(15.5, if (aktiv) FontWeight.Bold else FontWeight.Normal),
                        color = if (aktiv) SD.gold else SD.txt,
                    )
                    // The check icon appears only on the active entry, whose name is also bold and
                    // gold.
                    if (aktiv) Icon(Icons.Filled.Check, null, modifier = Modifier.size(18.dp), tint = SD.gold)
                }
            }
        }
    }
}
