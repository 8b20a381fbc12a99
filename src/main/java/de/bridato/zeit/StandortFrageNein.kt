/*
 * Adapts a plain callback into a callable object that runs beiNein.
 */
package de.bridato.zeit

internal class StandortFrageNein(private val beiNein: () -> Unit) : () -> Unit {
    override fun invoke() = beiNein()
}
