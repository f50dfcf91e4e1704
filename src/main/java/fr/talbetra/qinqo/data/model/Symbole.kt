package fr.talbetra.qinqo.data.model

import androidx.compose.ui.graphics.Color

import fr.talbetra.qinqo.data.IATexte
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur

data class Symbole(
    val caractere: Char,
    var traductionJoueur: String = "?",
    val traductionCorrectePrincipale: String,
    val significationsVeritables: List<String>,
    val ordreDansDico: Double,
    var couleur: Int = 1,          //1 = blanc   0 = vert   2 = orange   3 = rouge
    val texteVisionTraducteur: String = ""
    ) {
    // Forme courte des listes de Reconnaissables : caractère, sens principal, synonymes, place dans le dictionnaire
    constructor(c: Char, nom: String, synonymes: List<String>, indexDico: Double) :
            this(caractere = c, traductionCorrectePrincipale = nom, significationsVeritables = synonymes, ordreDansDico = indexDico)

    val QINQO_UNKNOWN_CHAR = '-'

    fun Char.isQinqoUnknownChar(): Boolean {
        return this == QINQO_UNKNOWN_CHAR
    }

    fun isBienTraduit(
        activerValidationSymbole: Boolean? = true
    ): Boolean {
        // CAS SPÉCIAL : Le symbole B accepte des alternatives courtes comme "les", "des" ou "ces"
        if (this.caractere == 'B') {
            // Checked before lineariserTraduction, whose determiner pass would strip "les" and
            // "des" away entirely.
            val reponse = IATexte.lineariserTexte(traductionJoueur.trim())
            if (reponse == "les" || reponse == "des" || reponse == "ces") return true
        }

        val traductionJoueurPropre = lineariserTraduction(traductionJoueur.trim())

        // 1. Vérification de la traduction principale (géré comme une condition directe)
        if (isTraductionProche(lineariserTraduction(this.traductionCorrectePrincipale), traductionJoueurPropre))
            return true

        // 2. Vérification des significations secondaires (activée par défaut, bypassée UNIQUEMENT si activerValidationSymbole est explicitement false)
        if (activerValidationSymbole != false) {
            if (significationsVeritables.any { isTraductionProche(lineariserTraduction(it), traductionJoueurPropre) }) {
                return true
            }
        }

        // 3. Aucun critère n'est valide, le joueur a faux
        return false
    }

    fun isTraductionProche(origialLinearise: String, comparantLinearise: String): Boolean{
        val score = IATexte.pourcentageSimilariteGlobale(origialLinearise, comparantLinearise)
        // Strictly above 0.75, so a score of exactly 0.75 is rejected.
        return score > 0.75
    }

    /**
     * Determiners go first, then elided articles: "l'hérésie" becomes "hérésie" after the trim. A
     * lone "l'" with no following letter is kept.
     */
    fun lineariserTraduction(texte: String): String {
        // 1. On enlève d'abord les déterminants libres (ex: "le vrai chemin" -> " vrai chemin")
        val traductionSansDet = DET_REGEX.replace(texte, " ")

        // 2. On enlève les articles élidés (ex: "l'hérésie" -> " hérésie")
        val traductionSansL = L_APO_REGEX.replace(traductionSansDet, " ")

        // 3. On linéarise le reste
        return IATexte.lineariserTexte(traductionSansL.trim())
    }

    companion object{
        //fonctions pour obtenir les bonnes couleurs d'un symbole :
        fun getCouleur(symbole: Symbole, isBienTraduit: Boolean): Color {
            return if (isBienTraduit) {
                vertBienTraduit
            } else {
                // A correct translation always shows green whatever the stored code; codes outside
                // 0..3 fall back to black.
                when (symbole.couleur) {
                    1 -> Color.White
                    2 -> Color(0xFFD57D28) //orange
                    3 -> Color(0xFFD32F2F)  //rouge
                    0 -> vertBienTraduit
                    else -> Color.Black
                }
            }
        }

        fun getSymboleByChar(caractere: Char): Symbole? {
            // Returns the first match in Reconnaissables order, or null when no symbol uses this
            // character.
            return Reconnaissables.symboles.filter { it.caractere == caractere }.getOrNull(0)
        }

        // REGEX GLOBALE ET COMPILÉES
        private val DET_REGEX = Regex("""(?i)(?<!\p{L})(?:le|la|les|un|une|des|du|de\s+la)(?!\p{L})""")

        // exige une vraie lettre après l'apostrophe
        private val L_APO_REGEX = Regex("""(?i)(?<!\p{L})l['’](?=\p{L})""")
    }

    // FONCTION D'INFÉRENCE : voit si le joueur possède le symbole ou non dans son grimoire
    fun estPossedePar(joueur: EtatJoueur): Boolean {
        // Only the character is compared, so a copy with another translation or colour still
        // counts as owned.
        return joueur.symboblesConnus.any { it.caractere == this.caractere }
    }
}
