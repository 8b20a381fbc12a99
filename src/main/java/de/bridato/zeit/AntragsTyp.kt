package de.bridato.zeit

/** Art eines Antrags; `serverArt` ist null, wenn es keinen Server-Wert gibt. */
enum class AntragsTyp(private val text: Int, val serverArt: String?) {
    Urlaub(R.string.art_urlaub, "vacation"),
    Krank(R.string.art_krank, "sick"),
    KindKrank(R.string.art_kind_krank, "child_sick"),
    /**
     * Freizeit has no server value, so serverArt is null here.
     */
    Freizeit(R.string.art_freizeit, null);

    val bezeichnung: String get() = Texte.s(text)
}
