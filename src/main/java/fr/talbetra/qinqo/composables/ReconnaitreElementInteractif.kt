package fr.talbetra.qinqo.composables

import android.util.Log
import fr.talbetra.qinqo.data.IATexte
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.CaseReconnaissable
import fr.talbetra.qinqo.data.model.SpecialReconnu
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Similarité minimale (moyenne des phrases d'une case) pour qu'une case soit reconnue
private const val SEUIL_SIMILARITE_CASE = 0.7

/**
 * Confronte le texte lu par l'OCR aux phrases de Reconnaissables.casesReconnaissables. Chaque case
 * dont les phrases se retrouvent dans le texte donne ses clefs : lieux, personnages, documents,
 * succès, cases spéciales et symboles (nouveaux ou déjà possédés selon ownedChars).
 * Renvoie null si l'analyse échoue.
 */
internal suspend fun reconnaitreElementInteractifSafe(
    text: String,
    viewModel: QinqoViewModel,
    ownedChars: Set<Char>
): ReconnaissanceResult? = withContext(Dispatchers.Default) {
    try {
        val texteLinearise = IATexte.lineariserTexte(text)
        if (texteLinearise.isBlank()) return@withContext null

        // Score de chaque case : moyenne des similarités de ses phrases dans le texte lu
        val scores: List<Pair<CaseReconnaissable, Double>> = Reconnaissables.casesReconnaissables.map { case ->
            val similarites = case.phrases.map { phrase ->
                IATexte.extraireTexteCible(texteLinearise, IATexte.lineariserTexte(phrase)).second.coerceAtLeast(0.0)
            }
            case to (if (similarites.isEmpty()) 0.0 else similarites.average())
        }
        val meilleure = scores.maxByOrNull { it.second }
        val casesReconnues = scores.filter { it.second >= SEUIL_SIMILARITE_CASE }.sortedByDescending { it.second }.map { it.first }

        val elements = mutableListOf<Any>()
        val specials = mutableListOf<SpecialReconnu>()
        val symbolesParCase = mutableListOf<List<Symbole>>()
        casesReconnues.forEach { case ->
            val symbolesCase = mutableListOf<Symbole>()
            case.clefs.forEach { item ->
                when (val element = item.get()) {
                    is SpecialReconnu -> specials.add(element)
                    is Symbole -> if (element.caractere != '\n') symbolesCase.add(element)
                    null -> Log.w("IdentificationCase", "Clef inconnue : ${item.type} ${item.identifiant}")
                    else -> if (element !in elements) elements.add(element)
                }
            }
            symbolesParCase.add(symbolesCase)
        }
        val symbolesScannes = symbolesParCase.flatten().distinctBy { it.caractere }
        val nouveaux = symbolesScannes.filter { it.caractere !in ownedChars }

        ReconnaissanceResult(
            elementsReconusTous = elements,
            symbolesScannes = symbolesScannes,
            nouveauxSymboles = nouveaux,
            symbolesDejaPossedes = symbolesScannes.filter { it.caractere in ownedChars },
            symbolesParCase = symbolesParCase,
            nouveauxSymbolesPourAnim = nouveaux.map { it.caractere },
            meilleureSimilarite = meilleure?.second ?: 0.0,
            contexteCaseLaPlusProbable = meilleure?.first?.dimension,
            specialsReconus = specials.distinct(),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("IdentificationCase", "Reconnaissance de la case échouée", e)
        null
    }
}
