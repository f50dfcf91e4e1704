/*
 * Bundles a LivreBibliotheque with its DispositionLivre and EditeurBibliotheque.
 */
package fr.talbetra.qinqo.lieux

internal data class LivreAffichable(
    val livre: LivreBibliotheque,
    val disposition: DispositionLivre,
    val editeur: EditeurBibliotheque,
)
