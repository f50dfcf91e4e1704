package fr.talbetra.qinqo.lieux

import fr.talbetra.qinqo.R

/** Les tuiles de l'inventaire du lieu Pierre Tombale. [raw] est l'identifiant texte de la
 *  tuile ; [glyph] le caractère de police qui la représente ; [res] son icône d'inventaire. */
internal enum class TuileId(val raw: String, val glyph: Char, val res: Int) {
    JE("je", 'R', R.drawable.lieu_pierre_tombale_tuile_je),
    VOULOIR("vouloir", 'L', R.drawable.lieu_pierre_tombale_tuile_vouloir),
    TOMBALE("tombale", '\'', R.drawable.lieu_pierre_tombale_tuile_defunt),
    PIERRE("pierre", ']', R.drawable.lieu_pierre_tombale_tuile_pierre),
    ABAISSER("abaisser", 'l', R.drawable.lieu_pierre_tombale_tuile_abaisser);
    /**
     * Returns null for an unknown or differently cased identifier; raw values are unique, so at
     * most one entry matches.
     */
    companion object { fun fromRaw(s: String): TuileId? = entries.firstOrNull { it.raw == s } }
}
