/*
 * Describes a spell: its name, icon, spoken formula, invocation cost, optional success sound, and
 * the failure and success callbacks that receive the QinqoViewModel and QinqoNavController. The
 * companion matches input text either against the formulas in Reconnaissables.sortileges or
 * against a fixed instruction phrase. It linearises both sides with IATexte and requires both the
 * global score and the word-count score to reach a threshold.
 */
package fr.talbetra.qinqo.data.model

import android.util.Log
import fr.talbetra.qinqo.data.IATexte
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

data class Sortilege(
    val nom: String,
    val icone: Int,
    val usageUnique: Boolean = false,
    val formule: String,
    val description: String,
    val coutInvocatoire: CoutInvocatoire = CoutInvocatoire.Leger,
    val sonReussite:Int? = null,
    val payerCoutInvocatoireSiEchec:Boolean = false,
    val actionSiEchec: (String,String?,QinqoViewModel, QinqoNavController) -> Unit = {_,_,_,_ ->},
    val actionSiSucces: (QinqoViewModel, QinqoNavController) -> Unit = {_,_ ->})
{
    companion object {

        private const val INSTRUCTION_PRONONCIATION_SORTILEGE = "Parlez, mais sachez en payer le prix."

        /**
         * Returns the spell whose formula best matches the input, or null for null, blank or
         * unmatched input.
         */
        fun trouverSortilegeProche(formuleEntree: String?): Sortilege? {
            if (formuleEntree.isNullOrBlank()) return null
            val formuleEntreeLinearisee = IATexte.lineariserTexte(formuleEntree)
            // Folds over every spell, keeping the best pair of spell and global score seen so far.
            // A candidate counts only when both scores reach 0.6. It replaces the current best
            // only with a strictly higher global score, so on a tie the earlier spell in the list
            // wins.
            val sortilegeProcheGlobal = Reconnaissables.sortileges.fold(
                null as Pair<Sortilege, Double>?
            ) { meilleur, sortilege ->
                val formuleReferenceLinearisee = IATexte.lineariserTexte(sortilege.formule)
                // The global score takes the reference first and the input second, whereas the
                // word-count score below takes them the other way round.
                val scoreGlobal = IATexte.pourcentageSimilariteGlobale(
                    formuleReferenceLinearisee,
                    formuleEntreeLinearisee
                )

                val scoreNbMots =
                    IATexte.pourcentageSimilariteNbDeMots(
                        formuleEntreeLinearisee,
                        formuleReferenceLinearisee
                    )

                when {
                    // Example: a global score of 0.9 with a word-count score of 0.5 is rejected
                    // outright, while 0.65 and 0.7 is kept if nothing better was seen.
                    scoreGlobal < 0.6 || scoreNbMots < 0.6 -> meilleur
                    meilleur == null -> sortilege to scoreGlobal
                    scoreGlobal > meilleur.second -> sortilege to scoreGlobal
                    else -> meilleur
                }
            }

            return sortilegeProcheGlobal?.first
        }

        /**
         * True when the input is close enough to the instruction phrase, using the same 0.6
         * thresholds on both scores as trouverSortilegeProche; null or blank input gives false.
         */
        fun isInstructionPrononciationProche(formuleEntree: String?): Boolean {
            if (formuleEntree.isNullOrBlank()) return false
            val formuleEntreeLinearisee = IATexte.lineariserTexte(formuleEntree)
            val instructionPrononciationLinearisee =
                IATexte.lineariserTexte(INSTRUCTION_PRONONCIATION_SORTILEGE)
            val scoreGlobal = IATexte.pourcentageSimilariteGlobale(
                instructionPrononciationLinearisee,
                formuleEntreeLinearisee
            )

            val scoreNbMots =
                IATexte.pourcentageSimilariteNbDeMots(
                    formuleEntreeLinearisee,
                    instructionPrononciationLinearisee
                )
            Log.d(
                "SORTILEGE",
                "Instruction prononciation ? Entrée: $formuleEntree - Similarité Globale: $scoreGlobal - Similarité Nb Mots: $scoreNbMots"
            )

            return scoreGlobal >= 0.6 && scoreNbMots >= 0.6
        }

        /**
         * Variant of the match that uses stricter 0.7 thresholds and logs every comparison, then
         * returns the winning formula followed by its two scores as text instead of the Sortilege.
         */
        fun trouverSortilegeProcheTest(formuleEntree: String?): String? {
            if (formuleEntree.isNullOrBlank()) return null
            var sortilegeTrouve: Sortilege? = null
            // These starting values are only placeholders, since any candidate passing the 0.7
            // threshold has a higher global score than them.
            var meilleurScoreGlobal = Double.MIN_VALUE
            var meilleurScoreNbMots = Double.MIN_VALUE
            Reconnaissables.sortileges.forEach { sortilege ->
                val formuleEntreeLinearisee = IATexte.lineariserTexte(formuleEntree)
                val formuleReferenceLinearisee = IATexte.lineariserTexte(sortilege.formule)
                val scoreGlobal = IATexte.pourcentageSimilariteGlobale(
                    formuleEntreeLinearisee,
                    formuleReferenceLinearisee
                )

                val scoreNbMots =
                    IATexte.pourcentageSimilariteNbDeMots(
                        formuleEntreeLinearisee,
                        formuleReferenceLinearisee
                    )

                Log.d(
                    "SORTILEGE",
                    "Entrée Reconnaissance vocale: $formuleEntree - Référence: ${sortilege.formule} - Similarité Globale: $scoreGlobal - Similarité Nb Mots: $scoreNbMots"
                )

                if (scoreGlobal >= 0.7 && scoreNbMots >= 0.7 && scoreGlobal > meilleurScoreGlobal) {
                    meilleurScoreGlobal = scoreGlobal
                    meilleurScoreNbMots = scoreNbMots
                    sortilegeTrouve = sortilege
                }
            }

            sortilegeTrouve?.let { sortilege ->
                Log.d(
                    "SORTILEGE",
                    "---- GAGNANT --- Entrée: $formuleEntree - Formule trouvée: ${sortilege.formule} - Similarité Globale: ${meilleurScoreGlobal} - Similarité Nb Mots ${meilleurScoreNbMots}"
                )
                // Example: a global score of 0.85 and a word-count score of 0.9 give the formula
                // followed by "(0.85, 0.9)".
                return "${sortilege.formule} (${meilleurScoreGlobal}, ${meilleurScoreNbMots})"
            }
            return null
        }
    }
}
