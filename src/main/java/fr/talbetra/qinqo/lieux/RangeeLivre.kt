package fr.talbetra.qinqo.lieux

/**
 * Rangée de livres : haute ou basse.
 */
private enum class RangeeLivre { HAUTE, BASSE }
