/*
 * Adds each picked photo URI to the basket in list order, one suspending nimm call at a time.
 */
package de.bridato.zeit

import android.content.Context
import android.net.Uri

internal class AnhangKnopfFotoLadung(
    private val liste: List<Uri>,
    private val korb: AnhangKorb,
    private val ctx: Context,
) {
    suspend operator fun invoke() {
        liste.forEach { korb.nimm(ctx, it) }
    }
}
