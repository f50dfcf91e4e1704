/*
 * Groups a numbered library section with the books it holds, in list order.
 */
package fr.talbetra.qinqo.lieux

internal data class SectionBibliotheque(
    val numeroSection: Int,
    val livres: List<LivreBibliotheque>
)
