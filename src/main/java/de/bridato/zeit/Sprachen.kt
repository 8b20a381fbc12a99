package de.bridato.zeit

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object Sprachen {
    private const val SCHLUESSEL = "sprache"

    /** Alle wählbaren Sprachen  */
    val liste: List<Sprache> = listOf(
        Sprache("de", "Deutsch"),
        Sprache("en", "English"),
        Sprache("tr", "Türkçe"),
        Sprache("pl", "Polski"),
        Sprache("ro", "Română"),
    )

    /** Gespeicherte Sprach-Kennung, sonst die des Geräts   */
    var kennung: String
        get() = API.gemerkt(SCHLUESSEL) ?: vomGeraet()
        set(wert) {
            API.merke(SCHLUESSEL, wert)
        }

    /** Hat der Benutzer noch keine Sprache gewählt?  */
    val ungefragt: Boolean
        get() = API.gemerkt(SCHLUESSEL) == null

    /** Die aktuell gewählte Sprache, sonst die erste der Liste  */
    val aktuelle: Sprache
        get() = liste.firstOrNull { it.kennung == kennung } ?: liste.first()

    private fun vomGeraet(): String {
        val lang = Locale.getDefault().language
        // Unlisted device languages fall back to "de", e.g. "fr" yields "de".
        return if (liste.any { it.kennung == lang }) lang else "de"
    }

    /**
     * Liefert einen Context, dessen App-Strings in der gewählten Sprache
     * gezogen werden.
     */
    fun wende(basis: Context): Context {
        val prefs = basis.getSharedPreferences("bridato_zeit", Context.MODE_PRIVATE)
        // Same fallback as vomGeraet: the device language if it is listed, otherwise "de".
        val kennung = prefs.getString(SCHLUESSEL, null)
            ?: Locale.getDefault().language.let { if (liste.any { l -> l.kennung == it }) it else "de" }
        val locale = Locale.forLanguageTag(kennung)
        // Changes the process-wide default, so vomGeraet afterwards sees the chosen language
        // rather than the device's.
        Locale.setDefault(locale)
        val cfg = Configuration(basis.resources.configuration)
        cfg.setLocale(locale)
        cfg.setLayoutDirection(locale)
        // The basis context keeps its configuration; only the returned context uses the locale.
        return basis.createConfigurationContext(cfg)
    }
}
