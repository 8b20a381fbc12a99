/*
 * Defines one shared composable lambda with a RowScope receiver. It is kept as an object val, so
 * the same instance can be passed as row content wherever the plan screen needs it.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Gemeinsam genutzte Composable-Lambdas des Plan-Bildschirms. */
object PlanInhalte {
 /**
  * Draws the Add icon at 20 dp, tinted with SD.onGold. The content description is null, so
  * accessibility services treat the icon as decorative.
  */
 internal val neuSymbol: @Composable RowScope.() -> Unit =
    {
      Icon(
        Icons.Filled.Add,
        null,
        Modifier.size(20.dp),
        SD.onGold
      )
    }
}
