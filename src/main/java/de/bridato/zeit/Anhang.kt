/*
 * Describes a serializable attachment and derives display values from it: a shown name, a
 * lowercase extension, an image flag and a readable size.
 */
package de.bridato.zeit

import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Anhang(
    val filename: String,
    val original_name: String? = null,
    val size: Long? = null,
    val content_type: String? = null
) {
    val name: String get() = original_name ?: filename
    /**
     * Without a dot the extension is empty; for example "Scan.PDF" gives "pdf".
     */
    val endung: String get() = name.substringAfterLast('.', "").lowercase()
    val istBild: Boolean
        get() = (content_type?.startsWith("image/") == true) || endung in listOf("jpg", "jpeg", "png", "gif")
    val groesse: String?
        get() {
            val b = size ?: return null
            if (b <= 0) return null
            return when {
                b < 1024 -> "$b B"
                // Integer division truncates, so 1536 bytes show as "1 KB"; from 1048576 bytes on,
                // MB is shown with one decimal in the default locale.
                b < 1024 * 1024 -> "${b / 1024} KB"
                else -> String.format(Locale.getDefault(), "%.1f MB", b / 1024.0 / 1024.0)
            }
        }
}
