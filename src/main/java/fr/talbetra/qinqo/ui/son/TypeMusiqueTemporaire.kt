/*
 * Per-track setting stored in Musique.typeTemporaire; the second value is its default.
 */
package fr.talbetra.qinqo.ui.son

enum class TypeMusiqueTemporaire {
    SUSPENDRE_ET_REPRENDRE,
    REMPLACER_ET_REPRENDRE_AMBIANCE,
}
