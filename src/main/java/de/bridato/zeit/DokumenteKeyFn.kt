/*
 * Builds list keys from section name and document id, e.g. "Akten-7".
 */
package de.bridato.zeit

class DokumenteKeyFn(
    private val name: String,
    private val liste: List<Ablage>
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return name + "-" + liste[i].id
    }
}
