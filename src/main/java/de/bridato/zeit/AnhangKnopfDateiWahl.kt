/*
 * Closes the attachment choice by setting wahl to false. It then starts the document picker with a
 * MIME filter for PDF, images, plain text, CSV, Word, Excel and ZIP.
 */
package de.bridato.zeit

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class AnhangKnopfDateiWahl(
    private val dateien: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val wahl: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        anhangKnopfSetzeWahl(wahl, false)
        // The array only sets the filter, and the chosen Uri, which may be null, comes back
        // through the launcher's own result callback rather than here.
        dateien.launch(
            arrayOf(
                "application/pdf",
                "image/*",
                "text/plain",
                "text/csv",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/zip",
            ),
        )
    }
}
