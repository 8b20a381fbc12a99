/*
 * Holds composable lambdas for the messages screen as single values on one object, so every caller
 * passes the same lambda instance. Each draws one fixed element with SD colours: the compose
 * button's icon, the gap at the end of the list, the two labels of the delete dialog's buttons,
 * and that dialog's title.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** Gemeinsam genutzte Composable-Lambdas des Nachrichten-Bildschirms. */
object NachrichtenInhalte {
 /**
  * The null content description leaves this icon unlabelled for screen readers. Its 19 dp size and
  * tint apply to every caller.
  */
 internal val neuSymbol: @Composable RowScope.() -> Unit =
    {
      Icon(
        Icons.Filled.EditNote,
        null,
        Modifier.size(19.dp),
        SD.onGold
      )
    }
 /**
  * The receiver is LazyItemScope, so this 16 dp gap can be emitted as a list item.
  */
 internal val listenEnde: @Composable LazyItemScope.() -> Unit =
    {
      Spacer(Modifier.height(16.dp))
    }
 /**
  * The delete and cancel labels take different colours so the two actions stay distinguishable.
  */
 internal val loeschenText: @Composable RowScope.() -> Unit =
    {
      Text(
        stringResource(
          R.string.allg_loeschen
        ),
        Modifier,
        SD.minus
      )
    }
 /**
  * Cancel label in the dimmed text colour. NachrichtenScreen uses it as the content of the delete
  * dialog's dismiss button.
  */
 internal val abbrechenText: @Composable RowScope.() -> Unit =
    {
      Text(
        stringResource(
          R.string.allg_abbrechen
        ),
        Modifier,
        SD.txtDim
      )
    }
 /**
  * Has no receiver scope because AlertDialog's title slot takes a plain composable lambda. The
  * text comes from post_loeschen_titel.
  */
 internal val loeschenTitel: @Composable () -> Unit =
    {
      Text(
        stringResource(
          R.string.post_loeschen_titel
        ),
        Modifier,
        SD.txt
      )
    }
}
