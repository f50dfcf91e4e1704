package fr.talbetra.qinqo.lieux

/**
 * Rangée de livres : haute ou basse.
 */
internal enum class RangeeLivre { HAUTE, BASSE }
