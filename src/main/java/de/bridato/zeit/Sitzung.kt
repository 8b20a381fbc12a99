/*
 * Saves a user's id, first name, last name and email under four keys through API.merke and
 * rebuilds a Benutzer from them on read. vergiss deletes those keys and empties the token.
 */
package de.bridato.zeit

/** Speicher für den gemerkten Benutzer  */
object Sitzung {
    fun merke(b: Benutzer) {
        API.merke("user_id", b.id.wert)
        API.merke("user_first_name", b.first_name ?: "")
        API.merke("user_last_name", b.last_name ?: "")
        API.merke("user_email", b.email ?: "")
    }

    val gemerkt: Benutzer?
        get() {
            val id = API.gemerkt("user_id")
            // If no id is stored, no user counts as remembered, and the other keys are not read.
            if (id.isNullOrEmpty()) return null
            return Benutzer(
                id = FlexID(id),
                email = API.gemerkt("user_email"),
                first_name = API.gemerkt("user_first_name"),
                last_name = API.gemerkt("user_last_name"),
            )
        }

    fun vergiss() {
        API.loesche("user_id", "user_first_name", "user_last_name", "user_email")
        API.token = ""
    }
}
