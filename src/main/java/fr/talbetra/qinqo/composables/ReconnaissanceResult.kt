/*
 * Holds the outcome of one recognition pass: all recognized elements, scanned, new and
 * already-owned symbols, symbols per cell, characters for animation, the best similarity, the
 * likeliest cell context and recognized specials.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ContexteQinqo
import fr.talbetra.qinqo.data.model.SpecialReconnu
import fr.talbetra.qinqo.data.model.Symbole

data class ReconnaissanceResult(
    val elementsReconusTous: List<Any>,
    val symbolesScannes: List<Symbole>,
    val nouveauxSymboles: List<Symbole>,
    val symbolesDejaPossedes: List<Symbole>,
    val symbolesParCase: List<List<Symbole>>,
    val nouveauxSymbolesPourAnim: List<Char>,
    val meilleureSimilarite: Double,
    val contexteCaseLaPlusProbable: ContexteQinqo?,
    val specialsReconus: List<SpecialReconnu>,
)
