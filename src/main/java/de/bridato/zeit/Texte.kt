package de.bridato.zeit

import android.content.Context

/** Globale Textquelle in der jeweils umgeschalteten App-Sprache. */
object Texte {
    private var ctx: Context? = null

    fun start(anwendung: Context) { ctx = Sprachen.wende(anwendung) }

    /** Baut den statischen Kontext mit der aktuellen Sprache neu auf. */
    fun aktualisiere(anwendung: Context) { start(anwendung) }

    /**
     * Until start has run, every lookup returns an empty string instead of failing.
     */
    fun s(id: Int): String = ctx?.getString(id) ?: ""
    fun s(id: Int, vararg teile: Any): String = ctx?.getString(id, *teile) ?: ""
}
