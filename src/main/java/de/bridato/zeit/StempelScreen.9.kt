package de.bridato.zeit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

// Location question dialog with its yes and no buttons; dismissing it counts as "no".

@Composable
private fun StandortFrage(beiJa: () -> Unit, beiNein: () -> Unit) {
    // The dialog stays on screen while this is composed, so the caller must stop showing it in
    // both beiJa and beiNein.
    Dialog(onDismissRequest = beiNein) {
        // Clip comes before background so the fill stays inside the rounded corners, and the
        // border uses the same shape so its outline follows the clipped edge.
        Column(Modifier.clip(RoundedCornerShape(SD.rCard)).background(SD.ink)
            .border(BorderStroke(1.dp, SD.edge), RoundedCornerShape(SD.rCard)).padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // No content description, because the title text beside the icon already carries
                // the meaning.
                Icon(Icons.Outlined.LocationOn, null, tint = SD.gold, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(10.dp))
                Text(stringResource(R.string.gps_frage_titel), color = SD.txt, style = sd(17.0, FontWeight.Bold))
            }
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.gps_frage_text), color = SD.txtDim, style = sd(13.5))
            Spacer(Modifier.height(18.dp))
            GoldKnopf(stringResource(R.string.gps_ja), onClick = beiJa)
            Spacer(Modifier.height(10.dp))
            GlasKnopf(stringResource(R.string.gps_nein), onClick = beiNein)
        }
    }
}
