/*
 * Closes the attachment choice, then opens the system photo picker. The chosen URIs come back as a
 * list through the launcher's result callback.
 */
package de.bridato.zeit

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

internal class AnhangKnopfFotoWahl(
    private val fotos: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val wahl: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        anhangKnopfSetzeWahl(wahl, false)
        fotos.launch(
            PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageOnly,
            ),
        )
    }
}
