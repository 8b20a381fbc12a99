/*
 * Suspends while it hands the stored context and the one file URI to the basket's nimm.
 */
package de.bridato.zeit

import android.content.Context
import android.net.Uri

internal class AnhangKnopfDateiLadung(
    private val korb: AnhangKorb,
    private val ctx: Context,
    private val uri: Uri,
) {
    suspend operator fun invoke() {
        korb.nimm(ctx, uri)
    }
}
