package fr.talbetra.qinqo.data

import android.util.Log
import java.text.Normalizer
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import org.apache.commons.text.similarity.LevenshteinDistance

/**
 * Stateless text helpers kept in the companion, so callers use IATexte.lineariserTexte(...) and
 * the rest without an instance.
 */
class IATexte {
    companion object {
        /**
         * Nettoie et normalise un texte :
         * - Met en minuscules
         * - Supprime ponctuation et caractères spéciaux
         * - Remplace les doubles espaces par un seul
         */

        private val PUNCT_OR_SYMBOL_REGEX = Regex("[\\p{P}\\p{S}]")
        /**
         * Any run of whitespace, including newlines and the spaces left where punctuation was
         * removed, collapses to one space.
         */
        private val MULTISPACES_REGEX = Regex("\\s+")

        /**
         * NFC runs first so composed letters reach the accent table. Punctuation becomes a space
         * so neighbouring words stay apart, then spaces are collapsed and trimmed. Example: "Qui
         * leur révèle, un amour !" gives "qui leur revele un amour".
         */
        fun lineariserTexte(texte: String): String {
            // 1. Normalisation Unicode (NFC) puis suppression des accents
            var result = Normalizer.normalize(texte, Normalizer.Form.NFC)
            result = supprimerAccents(result)

            // 2. Suppression ponctuation/symboles → remplacement par espace
            result = PUNCT_OR_SYMBOL_REGEX.replace(result, " ")

            // 3. Compression espaces multiples + trim
            result = MULTISPACES_REGEX.replace(result, " ").trim()

            // 4. Conversion minuscule
            return result.lowercase()
        }

        // Supprime les accents via table de caractères
        fun supprimerAccents(input: String): String {
            val sb = StringBuilder()
            for (c in input) {
                // A character found here is replaced by the character at the same index in the
                // replacement string. Any other character passes through unchanged.
                val base =
                    "ÀÁÂÃÄÅàáâãäåÈÉÊËèéêëÌÍÎÏìíîïÒÓÔÕÖØòóôõöøÙÚÛÜùúûüýÝÑñÇç"
                val baseIndex = base.indexOf(c)
                if (baseIndex >= 0) {
                    val replacement = "AAAAAAaaaaaaEEEEeeeeIIIIiiiiOOOOOOooooooUUUUuuuuyYNnCc"
                    sb.append(replacement[baseIndex])
                } else {
                    sb.append(c)
                }
            }
            return sb.toString()
        }

        // Fonction pour extraire le morceau de texte le plus similaire à une cible
        // Retourne aussi le pourcentage de similarité (%)
        fun extraireTexteCible(texteSale: String, texteCible: String): Pair<String, Double> {
            // Delegates to the bigram-then-Levenshtein search, so the other extraction variants
            // are not used through this entry point.
            return extraireTexteCibleBigramPuisLevenstein(texteSale, texteCible)
        }

        // Fonction pour extraire le morceau de texte le plus similaire à une cible
        // Retourne aussi le pourcentage de similarité (%)
        // Utilise une méthode par gradient afin de limiter le nombre d'appels à levenstein
        fun extraireTexteCibleGradient(texteSale: String, texteCible: String): Pair<String, Double> {

            val n = texteCible.length
            val m = texteSale.length

            //texte sale plus court ou de même taille que la cible
            if (m <= n) {
                val distance = levenshteinNonPondere(texteSale, texteCible)
                val similarite = 1.0 - distance.toDouble() / n.toDouble()
                return texteSale to similarite
            }

            // Windows have the target's length. Probing starts at the first, middle and last
            // possible offsets, and the step halves around the best one each round.
            var pas = m / 2
            // espace possible pour les débuts de texte retourné
            val espaceDecalage = m - n
            var indiceDuDebutDeTexteCible = mutableListOf<Int>(
                0,
                espaceDecalage / 2,
                espaceDecalage
            )

            var meilleurMatch = ""
            var meilleurScore = Double.NEGATIVE_INFINITY;
            // Offsets already scored. A repeated offset is skipped, so Levenshtein runs at most
            // once per position.
            var essais = mutableSetOf<Int>()
            var iteration = 0;
            // Runs at least three rounds, even after the step has reached zero.
            while (pas > 0 || iteration < 3) {
                var indiceMeilleurTests = mutableListOf<Int>()
                iteration++

                //pour chaque début de texte testé
                for (i in indiceDuDebutDeTexteCible) {
                    if (i < 0 || i + n > m) continue
                    if (!essais.add(i)) continue

                    //récupére le sous texte
                    val texte = texteSale.substring(i, i + n)
                    val distance = levenshteinNonPondere(texteCible, texte)
                    // Score is normalised by the target length; for equal-length windows it lies
                    // between 0 and 1.
                    val score = 1.0 - (distance.toDouble() / n.toDouble())

                    if (score > meilleurScore) {
                        //No need to process more if the score is so high
                        if (score > 0.98) {
                            return texte to score;
                        }

                        indiceMeilleurTests.clear()
                        indiceMeilleurTests.add(i)
                        meilleurScore = score
                        meilleurMatch = texte
                    }
                }


                // debug
                Log.d(
                    "Gradient_Levenshtein",
                    "Itération: $iteration - pas: $pas - meilleur score: $meilleurScore - meilleur match: $meilleurMatch"
                )

                // pas suivant
                pas /= 2
                // Only the offset that last improved the best score this round is kept. Its
                // neighbours at the new half step are tried next.
                if (indiceMeilleurTests.isNotEmpty()) {
                    // Le meilleur score se trouve dans un des indices utilisé, on va donc tester un nouvel offset de cet inde.
                    indiceDuDebutDeTexteCible.clear()

                    val ancresDedoubles = mutableListOf<Int>()
                    for (idx in indiceMeilleurTests) {
                        val left = idx - pas
                        if (left >= 0) ancresDedoubles.add(left)
                        val right = idx + pas
                        if (right + n <= m) ancresDedoubles.add(right)
                    }
                    indiceDuDebutDeTexteCible.addAll(ancresDedoubles)

                    //on a pas trouvé de meilleur score de se côté. Il faut peut être s'éloigner 
                } else if (iteration >= 3) {
                    // After three rounds, a round with no improvement triggers one final scan of
                    // ±5 around the first pending offset, then the loop ends.
                    val base = indiceDuDebutDeTexteCible.firstOrNull() ?: 0;
                    for (startIndex in base - 5..base + 5) {
                        if (startIndex >= 0 && startIndex + n <= m && essais.add(startIndex)) {
                            val texteCandidat = texteSale.substring(startIndex, startIndex + n)
                            val dCand = levenshteinNonPondere(texteCible, texteCandidat)
                            val sCand = 1.0 - dCand.toDouble() / n.toDouble()
                            if (sCand > meilleurScore) {
                                meilleurScore = sCand
                                meilleurMatch = texteCandidat
                            }
                        }
                    }
                    break;
                } else {
                    indiceDuDebutDeTexteCible.clear()

                    //Aucune amélioration : on teste 3 positions aléatoires (jusqu'à 4 tirages pour éviter une position déjà testée)
                    for (k in 0 until 3) {
                        var tentatives = 0
                        var random: Int
                        do {
                            // After four draws a random offset may still be one already in essais.
                            // The essais check skips it in the next round.
                            random = Random.nextInt(0, espaceDecalage)
                            tentatives++
                        } while (random in essais && tentatives < 4)

                        indiceDuDebutDeTexteCible.add(random)
                    }
                }
            }

            return meilleurMatch to meilleurScore
        }


        // Fonction pour extraire le morceau de texte le plus similaire à une cible
        // Retourne aussi le pourcentage de similarité (%)
        // S'arrête si le meilleur score dépasse meilleurScoreSatisfaisant (Par défaut 0.98), et renvoie une Paire <"",-Infini> si aucun texte ne respecte levenstheinMinAccepté
        fun extraireTexteCibleNaifLimite(
            texteSale: String,
            texteCible: String,
            meilleurScoreSatisfaisant: Double = 0.98,
            minScoreUtile: Double = 0.7,
        ): Pair<String, Double> {
            val n = texteCible.length

            // A source no longer than the target is compared whole, with similarity measured
            // against the target length.
            if (texteSale.length <= n) {
                val distance = levenshteinNonPondere(texteSale, texteCible)
                val similarite = 1.0 - distance.toDouble() / n.toDouble()
                return texteSale to similarite
            }

            // Largest distance that still reaches minScoreUtile. Example: n = 20 and minScoreUtile
            // = 0.7 give floor(0.3 × 20) = 6.
            val levenstheinLimiteTemp: Int = floor((1 - minScoreUtile) * n).toInt()
            var levenstheinMinAccepté: Int = levenstheinLimiteTemp;
            if (levenstheinLimiteTemp < 0) {
                levenstheinMinAccepté = 0;
            }

            var meilleurMatch = ""
            var meilleurScore = Double.NEGATIVE_INFINITY
            var meilleurScoreLevenstein = Int.MAX_VALUE;
            // On compare la cible à chaque sous-texte possible
            for (i in 0..texteSale.length - n) {

                val texte = texteSale.substring(i, i + n)

                val distance: Int
                // Once a match exists, the bound drops to one less than its distance. The library
                // then returns -1 for any window that could not beat it.
                if (meilleurScoreLevenstein < Int.MAX_VALUE) {
                    // On limite le lavenstein au meilleurScoreLevenstein. On ne peut pas faire mieux.
                    // On peut faire moins bien aussi tant qu'on est au dessus des paramètre minimum.
                    // On ne dépasse donc pas : (1 - (dis(i)-1 / n)) > minScoreUtile
                    //                                 dis(i)-1 / n < 1- minScoreUtile
                    //                       dis(i) < (1 - minScoreUtile) * n
                    val lavensthein = min(levenstheinMinAccepté, meilleurScoreLevenstein - 1)
                    if (lavensthein < 0)
                        break // On peut plus continuer, c'est parfait ou on peut pas mieux
                    distance = levenshteinNonPondereLimite(texteCible, texte, lavensthein)
                } else {
                    distance = levenshteinNonPondereLimite(
                        texteCible,
                        texte,
                        levenstheinMinAccepté
                    )
                }

                // -1 means the window went past the bound and is ignored.
                if (distance != -1) {
                    // similarité en %
                    val maxLength = max(texteCible.length, texte.length)
                    // Windows have the target's length here, so maxLength equals n.
                    val score = 1.0 - (distance.toDouble() / maxLength)


                    if (score > meilleurScore) {
                        meilleurScoreLevenstein = distance
                        meilleurScore = score
                        meilleurMatch = texte

                        //No need to process more if the score is so high
                        if (score > meilleurScoreSatisfaisant) {
                            break
                        }
                    }
                }
            }

            // Returns "" with negative infinity when no window stayed within the bound.
            return meilleurMatch to meilleurScore
        }


        // Fonction pour extraire le morceau de texte le plus similaire à une cible
        // Retourne aussi le pourcentage de similarité (%)
        // S'arrête si le meilleur score dépasse meilleurScoreSatisfaisant (Par défaut 0.98)
        fun extraireTexteCibleNaif(
            texteSale: String,
            texteCible: String,
            meilleurScoreSatisfaisant: Double = 0.98
        ): Pair<String, Double> {
            val n = texteCible.length

            if (texteSale.length <= n) {
                val distance = levenshteinNonPondere(texteSale, texteCible)
                val similarite = 1.0 - distance.toDouble() / n.toDouble()
                return texteSale to similarite
            }

            var meilleurMatch = ""
            var meilleurScore = Double.NEGATIVE_INFINITY

            // On compare la cible à chaque sous-texte possible
            for (i in 0..texteSale.length - n) {

                val texte = texteSale.substring(i, i + n)

                // Every window is scored in full, one complete Levenshtein per offset, until the
                // satisfactory score stops the loop.
                val distance = levenshteinNonPondere(texteCible, texte)

                // similarité en %
                val maxLength = max(texteCible.length, texte.length)
                val score = 1.0 - (distance.toDouble() / maxLength)

                if (score > meilleurScore) {
                    meilleurScore = score
                    meilleurMatch = texte

                    //No need to process more if the score is so high
                    if (score > meilleurScoreSatisfaisant) {
                        break
                    }
                }
            }

            return meilleurMatch to meilleurScore
        }

        //On donne deux mots et on regarde s'ils sont similaires ou non.
        //Ne doit être utilisé que pour des textes court (<2 mots).
        fun isMemeMot(motRef: String, motTest: String, threshold: Double = 0.8): Boolean {
            // Similarity is taken against the reference length only, so a much longer motTest can
            // give a negative value.
            val maxLength =  motRef.length

            // An empty reference never matches.
            if (maxLength == 0) return false

            val distance = levenshteinNonPondere(motRef, motTest)
            val similarity = 1.0 - distance.toDouble() / maxLength

            return similarity >= threshold
        }


        //Compare les mots d'une phrase  de référence, avec une autre phrase. Indique le pourcentage de mot de la phrase de référence retrouvé dans l'autre phrase
        fun pourcentageSimilariteNbDeMots(texteReference: String, texteTest: String, seuilSimilariteDuMot: Double = 0.7): Double {
            val motsReference = texteReference.trim().split(" ");
            // Mutable so a matched test word is removed and cannot count for two reference words.
            val motsTests = texteTest.trim().split(" ").toMutableList();


            if (motsReference.isEmpty()) return 0.0;

            var nbMotsSimilaires = 0;
            for (motRef in motsReference) {
                val index = motsTests.indexOfFirst { isMemeMot(motRef, it, seuilSimilariteDuMot) }

                if (index != -1) {
                    nbMotsSimilaires++;
                    motsTests.removeAt(index);  //Supprime le mot trouvé
                }
            }

            // Fraction of reference words found, between 0 and 1. Example: 8 of 10 reference words
            // matched gives 0.8.
            return (nbMotsSimilaires / motsReference.size.toDouble());
        }


        //Similitude entre texteRef et texteTest (1 = identiques)
        fun pourcentageSimilariteGlobale(texteRef: String, texteTest: String) : Double{
            // Divides by the reference length; a longer or very different test text can push the
            // result below zero.
            return 1.0 - levenshteinNonPondere(texteRef, texteTest).toDouble() / texteRef.length;
        }


        fun levenshteinNonPondere(texte1: String, texte2: String): Int {
            return org.apache.commons.text.similarity.LevenshteinDistance().apply(texte1, texte2);
        }

        fun levenshteinNonPondereLimite(texte1: String, texte2: String, distanceLimite: Int) : Int{
            return org.apache.commons.text.similarity.LevenshteinDistance(distanceLimite).apply(texte1, texte2);
        }

        // Distance limitée à limit, -1 si aucun résultat
        private fun levenshteinNonPondereLimite(a: CharSequence, b: CharSequence, limit: Int): Int {
            // Calls with two Strings resolve to the public String overload above, since String is
            // the more specific type.
            return LevenshteinDistance(limit).apply(a, b) ?: -1
        }

        // Returns a 256x256 bit vector, as an IntArray of size 65536 (indexed by (b0 shl 8) | b1),
        // built from UTF-16 char pairs copy.
        private fun bigramFingerprint(s: CharSequence): IntArray {
            val bits = IntArray(256 * 256)

            for (i in 0 until s.length) {
                // Only the low 8 bits of each char are kept, so chars sharing those bits map to
                // the same cell. Index is (previous shl 8) or current, 0..65535. Example: "ab"
                // sets cell 0x6162.
                val b = s[i].toInt() and 0xFF
                if (i == 0) {
                    // The first char has no predecessor, so a string of length n sets at most n −
                    // 1 cells.
                    continue
                }
                val a = s[i-1].toInt() and 0xFF
                bits[(a shl 8) or b] = 1
            }
            return bits
        }

        // Counts how many bigrams in hay's window overlap with the pattern fingerprint.
        // Works directly on original strings.
        private fun bigramOverlapScore(hay: CharSequence, off: Int, m: Int, patBits: IntArray): Int {
            var score = 0
            for (i in 0 until m) {
                val b = hay[off + i].toInt() and 0xFF
                if (i == 0) {
                    continue
                }
                val a = hay[off + i - 1].toInt() and 0xFF
                // A bigram repeated in the window counts each time, so the score can reach m − 1
                // even when the pattern has fewer distinct bigrams.
                if (patBits[(a shl 8) or b] == 1) {
                    score++
                }
            }
            return score
        }

        // Slides a window of size m over ocr and returns both the best start index and its score.
        // If no valid position exist, returns Pair(-1, -1).
        private fun bestBigramPosition(ocr: CharSequence, pat: CharSequence): Pair<Int, Int> {
            val m = pat.length
            val patBits = bigramFingerprint(pat)

            val lastStart = ocr.length - m
            if (lastStart < 0) {
                return Pair(-1, -1)
            }

            var bestScore = -1
            var bestPos = -1

            for (start in 0..lastStart) {
                val s = bigramOverlapScore(ocr, start, m, patBits)
                // Strict comparison keeps the earliest offset when scores tie.
                if (s > bestScore) {
                    bestScore = s
                    bestPos = start
                }
            }
            return Pair(bestPos, bestScore)
        }

        // Generates a list of offsets to explore around the primary bigram start:
        private fun expandingOffsets(radius: Int): IntArray {
            // Nearer offsets come first, so an early close match tightens the bound for later
            // ones. Example: radius 2 gives [0, 1, -1, 2, -2].
            val out = ArrayList<Int>(radius * 2 + 1)
            out.add(0)
            var k = 1
            while (k <= radius) { out.add(k); out.add(-k); k++ }
            return out.toIntArray()
        }

        // Tries to find the most similar substring in texteSale to texteCible,
        // but only checks a small number of strong candidate positions to keep it fast.
        // The search is performed around the position with highest bigram overlap
        // instead of testing every possible window.
        fun extraireTexteCibleBigramPuisLevenstein(
            texteSale: String,
            texteCible: String,
            meilleurScoreSatisfaisant: Double = 0.98,
            minScoreUtile: Double = 0.7,
            minOverlapFrac: Double = 1.0 / 3.0,
            radius: Int = 5
        ): Pair<String, Double> {

            val n = texteCible.length

            if (texteSale.length <= n) {
                val distance = levenshteinNonPondere(texteSale, texteCible);
                val similarite = 1.0 - distance.toDouble() / n.toDouble()
                return texteSale to similarite
            }

            // Maximum Levenshtein distance allowed to reach minScoreUtile
            // signifies the texte is useless if dépassé
            val levenstheinLimiteTemp: Int = floor((1 - minScoreUtile) * n).toInt()
            var levenstheinMinAccepté: Int = levenstheinLimiteTemp;
            if (levenstheinLimiteTemp < 0) {
                levenstheinMinAccepté = 0;
            }

            // find the position candidate with highest bigram overlap.
            val (baseStart, baseScore) = bestBigramPosition(texteSale, texteCible)
            if (baseStart < 0) return "" to 0.0

            // We will not be further searching if our best bigram similarity score is too low
            val minOverlap = max(1, floor((n-1) * minOverlapFrac).toInt()) // n-1 bigrams
            // A weak bigram match returns "" with 0.0 without running any Levenshtein.
            if (baseScore < minOverlap) return "" to 0.0

            // try this candidates positions
            val cand = expandingOffsets(radius)

            var meilleurScore = Double.NEGATIVE_INFINITY
            var meilleurMatch = ""
            var meilleurScoreLevenstein = Int.MAX_VALUE;

            val lastStart = texteSale.length - n
            for (dStart in cand) {
                val start = baseStart + dStart
                if (start < 0 || start > lastStart) continue

                val texte = texteSale.substring(start, start + n)

                val distance: Int;
                if (meilleurScoreLevenstein < Int.MAX_VALUE){
                    // On limite le lavenstein au meilleurScoreLevenstein. On ne peut pas faire mieux.
                    // On peut faire moins bien aussi tant qu'on est au dessus des paramètre minimum.
                    // On ne dépasse donc pas : (1 - (dis(i)-1 / n)) > minScoreUtile
                    //                                 dis(i)-1 / n < 1- minScoreUtile
                    //                       dis(i) < (1 - minScoreUtile) * n
                    val lavensthein = min(levenstheinMinAccepté, meilleurScoreLevenstein-1)
                    // The bound turns negative once a window reached distance 0, or when the
                    // acceptance limit is 0 and a match exists. No later window can then score
                    // better.
                    if (lavensthein < 0)
                        break; // On peut plus continuer, c'est parfait ou on peut pas mieux

                    distance = levenshteinNonPondereLimite(texteCible, texte, lavensthein)
                } else {
                    distance = levenshteinNonPondereLimite(texteCible, texte, levenstheinMinAccepté)
                }

                if (distance != -1) {
                    // similarité en %
                    val score = 1.0 - (distance.toDouble() / n.toDouble())

                    if (score > meilleurScore) {
                        meilleurScoreLevenstein = distance
                        meilleurScore = score
                        meilleurMatch = texte


                        if (score >= meilleurScoreSatisfaisant) {
                            return texte to score
                        }

                        //perfect score indicated, can't get better
                        if (distance == 0)
                            return texte to 1.0
                    }
                }
            }

            // If no window stayed within the bound, this returns "" with negative infinity, unlike
            // the 0.0 returned by the bigram gates.
            return meilleurMatch to meilleurScore
        }





        // Fonction principale pour tester la présence d'un sortilège dans un texte (tolérante à la ponctuation)
        fun contientSortilegeAmourPersonnage(input: String): Boolean {

            if (input.isBlank()) return false // si l'input est vide je pense pas que ça détecte le sortilège d'amour des personnages.

            //nettoie le txte
            val texteNettoye = lineariserTexte(input)

            // On pourrait faire une bibliothèque de couple phrase-personnage si a dupliquer
            val reference =
                "Dans leurs tourments jaillit une lueur,\nQui leur r\u00e9v\u00e8le un amour vainqueur"
            // The reference goes through the same linearisation as the input, so its newline and
            // comma become single spaces and accents are removed on both sides.
            val reference_linearisee = lineariserTexte(reference)

            // Extraire le sous-texte le plus proche à un niveau caractère
            val (extraitDetecte, scoreTemp) = extraireTexteCible(
                texteNettoye,
                reference_linearisee
            )
            // An empty extract means every window was refused by a bigram or distance gate. It is
            // rejected along with any character similarity below 0.8, before the word check.
            val scoreLevenshtein = scoreTemp

            // Vérification minimale du score de Levenshtein
            if (extraitDetecte.isEmpty() || scoreLevenshtein < 0.8) return false

            // Comparaison mot à mot pour confirmer la similarité globale
            val score_mots = pourcentageSimilariteNbDeMots(reference_linearisee, extraitDetecte)

            // Si tout correspond au dessus de 80%, on considère que le texte contient le sort
            return score_mots >= 0.80
        }


        // Vues internes (allocation-free)
        class CharSlice(
            private val s: CharSequence,
            private val start: Int,
            private val end: Int
        ) : CharSequence {
            /**
             * Indices are relative to start, and the underlying text is read in place without
             * copying.
             */
            override val length: Int get() = end - start
            override fun get(index: Int): Char = s[start + index]
            override fun subSequence(startIndex: Int, endIndex: Int): CharSlice =
                CharSlice(s, start + startIndex, start + endIndex)

            /**
             * Only toString copies the range into a new String.
             */
            override fun toString(): String = s.subSequence(start, end).toString()
        }
    }
}
