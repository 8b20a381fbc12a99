/*
 * Adapts a plain callback into a callable object that runs beiJa.
 */
package de.bridato.zeit

internal class StandortFrageJa(private val beiJa: () -> Unit) : () -> Unit {
    override fun invoke() = beiJa()
}
