/*
 * Defines four fixed list items as lambdas with a LazyItemScope receiver, so a lazy list can show
 * each one as a single item: the heading, the months header, the loading box and the end spacing.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Feste Listeneinträge des Zeiten-Screens
object ZeitenInhalte {
    /**
     * The heading reuses the tab's label string and has 20 dp of padding above it and 18 dp below.
     */
    internal val titel: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.tab_zeiten),
            modifier = Modifier.padding(top = 20.dp, bottom = 18.dp),
            color = SD.txt,
            style = sd(21.0, FontWeight.Bold),
        )
    }

    /**
     * The 9 dp spacer keeps a gap between this header and whatever item the list places next.
     */
    internal val monateKopf: @Composable LazyItemScope.() -> Unit = {
        Eyebrow(stringResource(R.string.zeiten_monate))
        Spacer(Modifier.height(9.dp))
    }

    /**
     * Passes the loading string to LeerKasten.
     */
    internal val laedtKasten: @Composable LazyItemScope.() -> Unit = {
        LeerKasten(stringResource(R.string.zeiten_laedt))
    }

    /**
     * Holds no content, only 24 dp of empty height.
     */
    internal val listenEnde: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }
}
