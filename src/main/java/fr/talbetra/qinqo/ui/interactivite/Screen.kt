/*
 * Defines each navigation destination as a sealed class whose `itineraire` is its route string.
 * Simple screens are singleton objects with a fixed route. Screens with a parameter are data
 * classes that build their route as a prefix, a slash and the raw value, so two instances are
 * equal when their values match. `fromItineraire` reverses this mapping: it tries exact names
 * first, then the prefixes, and returns `accueil` for anything else.
 */
package fr.talbetra.qinqo.ui.interactivite

// --- Routes type-safe (sealed class)
sealed class Screen(val itineraire: String) {
        // Écrans simples
        object accueil : Screen("accueil")
        object sortileges : Screen("sortileges")
        object personnages : Screen("personnages")
        object lieux : Screen("lieux")
        object documents : Screen("documents")
        object memos : Screen("memos")
        object symboles : Screen("symboles")
        object examiner : Screen("examiner")
        object sortileges_invoquer : Screen("sortileges_invoquer")
        object succes : Screen("succes")
        object sequence_bd : Screen("sequence_bd")
        object video_bd : Screen("video_bd")
        object parametres : Screen("parametres")
        object credits : Screen("credits")
        object demo : Screen("demo")
        object version_qinqo : Screen("version_qinqo")
        object fins : Screen("fins")

        // Écrans avec paramètres
        data class personnage_chat(val personnageNom: String) : Screen("personnage_chat/$personnageNom")
        /**
         * The value is inserted into the route without any encoding, so a slash inside it stays
         * part of the route string.
         */
        data class personnage_historique(val personnageNom: String) : Screen("personnage_historique/$personnageNom")
        data class lieu(val lieuNom: String) : Screen("lieu/$lieuNom")
        data class document(val documentNom: String) : Screen("document/$documentNom")
        data class classeur(val classeurNom: String) : Screen("classeur/$classeurNom")
        data class note(val noteId: String) : Screen("note/$noteId")

        /**
         * `fromItineraire` must list the same strings that the constructors above use. A renamed
         * route with no matching branch here comes back as `accueil`.
         */
        companion object {
                /**
                 * Convertit une route String en Screen sealed class
                 */
                fun fromItineraire(itineraire: String): Screen = when {
                        // Exact names are compared before prefixes. "lieux" matches here and never
                        // reaches the "lieu/" check, because it does not start with "lieu/".
                        itineraire == "accueil" -> accueil
                        itineraire == "sortileges" -> sortileges
                        itineraire == "personnages" -> personnages
                        itineraire == "lieux" -> lieux
                        itineraire == "documents" -> documents
                        itineraire == "memos" -> memos
                        itineraire == "symboles" -> symboles
                        itineraire == "examiner" -> examiner
                        itineraire == "sortileges_invoquer" -> sortileges_invoquer
                        itineraire == "succes" -> succes
                        itineraire == "sequence_bd" -> sequence_bd
                        itineraire == "video_bd" -> video_bd
                        itineraire == "parametres" -> parametres
                        itineraire == "credits" -> credits
                        itineraire == "demo" -> demo
                        itineraire == "version_qinqo" -> version_qinqo
                        itineraire == "fins" -> fins
                        // `removePrefix` keeps everything after the prefix. For example,
                        // "personnage_chat/abc/d" gives the name "abc/d", and "personnage_chat/"
                        // alone gives an empty name.
                        itineraire.startsWith("personnage_chat/") -> personnage_chat(itineraire.removePrefix("personnage_chat/"))
                        itineraire.startsWith("personnage_historique/") -> personnage_historique(itineraire.removePrefix("personnage_historique/"))
                        itineraire.startsWith("lieu/") -> lieu(itineraire.removePrefix("lieu/"))
                        itineraire.startsWith("document/") -> document(itineraire.removePrefix("document/"))
                        itineraire.startsWith("classeur/") -> classeur(itineraire.removePrefix("classeur/"))
                        // The note id stays a string and is not parsed. Input matching no branch,
                        // such as "Lieu/x" with a capital letter, falls through to `accueil`.
                        itineraire.startsWith("note/") -> note(itineraire.removePrefix("note/"))
                        else -> accueil // Fallback
                }
        }
}
