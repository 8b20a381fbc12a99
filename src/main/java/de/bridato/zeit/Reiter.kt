/*
 * Defines five tabs, each pairing a string resource id for its title with an outlined Material
 * icon picked by an exhaustive when in symbol.
 */
package de.bridato.zeit

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * titelId holds an R.string resource id, not text, so it must be resolved through resources before
 * display.
 */
enum class Reiter(val titelId: Int) {
    Heute(R.string.tab_heute),
    Plan(R.string.tab_plan),
    Zeiten(R.string.tab_zeiten),
    Post(R.string.tab_post),
    Dokumente(R.string.tab_dokumente),
    ;

    /**
     * The when has no else branch, so a new entry without an icon fails to compile.
     */
    val symbol: ImageVector
        get() = when (this) {
            Heute -> Icons.Outlined.Home
            Plan -> Icons.Outlined.CalendarMonth
            Zeiten -> Icons.Outlined.Schedule
            Post -> Icons.Outlined.MailOutline
            Dokumente -> Icons.Outlined.Folder
        }
}
