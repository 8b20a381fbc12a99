package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Feierabend-Marke: Haken und Hinweistext in gedämpfter Textfarbe
internal object ComposableSingletonsStempelScreenKt4 {
    /**
     * Muted marker. Icon and text both use txtDim and SemiBold rather than Bold. The icon stays
     * unlabelled because the text carries the meaning.
     */
    val content: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(11.dp),
            tint = SD.txtDim,
        )
        Text(
            text = stringResource(R.string.heute_feierabend_marke),
            color = SD.txtDim,
            style = sd(12.0, FontWeight.SemiBold),
        )
    }
}
