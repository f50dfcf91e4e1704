/*
 * Reads and writes the game's scenario state, a map of string keys to string values inside the
 * player state held by QinqoViewModel. Every write goes through changerEtatScenario: it turns the
 * value into a string, drops writes equivalent to the old value, updates
 * ScenarioStateRuntimeCache, pushes the change to the view model and logs it. Reads come in two
 * kinds: @Composable getters that observe etatJoueur so the UI recomposes, and "Now" functions
 * that take the current value once and work outside composition. The player's location is stored
 * under "contexte" as an enum name. Other functions derive from flags the background, music,
 * unlocked comic panels and the next-step hint.
 */
package fr.talbetra.qinqo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.StatLogger

/**
 * Image de fond correspondant au contexte courant du joueur
 */
@Composable
fun getFondContexte(viewModel: QinqoViewModel): Int {
    // getContexte observes state, so the background recomposes whenever "contexte" changes.
    val contexte = getContexte(viewModel)
    return when (contexte) {
        ContexteQinqo.CHAMPS -> R.drawable.contexte_champs
        ContexteQinqo.BUREAUX -> R.drawable.contexte_bureaux
        ContexteQinqo.LABRECHE -> R.drawable.contexte_labreche
        ContexteQinqo.EGLISE -> R.drawable.contexte_eglise
        ContexteQinqo.OBSERVATOIRE -> R.drawable.contexte_observatoire
        ContexteQinqo.CITE_SANSLANGAGE -> R.drawable.contexte_cite_sanslangage
        // PLAGEEGOUT uses the same drawable as CITE_ENFANTS.
        ContexteQinqo.PLAGEEGOUT -> R.drawable.contexte_cite_enfants
        ContexteQinqo.CITE_ENFANTS -> R.drawable.contexte_cite_enfants
        ContexteQinqo.PRISON -> R.drawable.contexte_prison
        ContexteQinqo.VILLAGE_COPLI -> R.drawable.contexte_village_copli
        ContexteQinqo.VILLAGE_ALCHE -> R.drawable.contexte_village_alche
        ContexteQinqo.MINES -> R.drawable.contexte_mines
        ContexteQinqo.SOUS_EGLISE -> R.drawable.contexte_sous_eglise
        ContexteQinqo.GROTTE -> R.drawable.contexte_grotte
        ContexteQinqo.CACHE_JUSTIN -> R.drawable.contexte_cache_justin
        ContexteQinqo.CACHE_FELICIEN -> R.drawable.contexte_cache_felicien
        ContexteQinqo.AUTEL_SACRIFICIEL -> R.drawable.contexte_autels
        ContexteQinqo.TUNNELS_MINES -> R.drawable.contexte_tunnels_mines
        // AUCUN is also what getContexte returns when "contexte" is missing or cannot be parsed,
        // so those cases show the splash screen.
        ContexteQinqo.AUCUN -> R.drawable.splash_screen
    }
}


/**
 * Returns true only when the stored value actually changed; any value type other than the four
 * listed throws IllegalArgumentException.
 */
fun changerEtatScenario(
    cle: String,
    valeur: Any, // Accepte String, Int, Boolean, Float
    viewModel: QinqoViewModel
): Boolean{
    // On convertit la valeur en String
    val valeurString = when (valeur) {
        is String -> valeur
        is Int -> valeur.toString()
        is Boolean -> valeur.toString()
        is Float -> valeur.toString()
        else -> throw IllegalArgumentException("Type non supporté : ${valeur::class.simpleName}")
    }
    // The runtime cache is checked before the view model state, so a value written by an earlier
    // call here takes precedence over whatever etatJoueur holds.
    val ancienneValeur = ScenarioStateRuntimeCache.values[cle]
        ?: viewModel.etatJoueur.value?.etatsScenario?.get(cle)
    // For example, an old value "1" and a new value "true" count as equal, so nothing is written
    // or logged and the function returns false.
    if (valeursEtatScenarioEquivalentes(ancienneValeur, valeurString)) {
        return false
    }

    // The cache is updated before the view model so that later calls compare against this value.
    ScenarioStateRuntimeCache.values[cle] = valeurString
    viewModel.majEtatsScenario(mapOf(cle to valeurString))
    // The dedupe key combines the key and the new value, with a 60 000 ms window passed to
    // StatLogger.
    StatLogger.logDedup(
        classeMessage = "etat_scenario",
        contenuMessage = "$cle -> $valeurString",
        importance = 2,
        dedupeKey = "etat_scenario:$cle:$valeurString",
        windowMs = 60_000L
    )
    return true
}

/**
 * Sets the generic ending flag, then the ending-specific flag. The critical log is sent even when
 * both flags were already set, because the return values are ignored.
 */
fun marquerFinObtenue(cleFin: String, nomFin: String, viewModel: QinqoViewModel) {
    changerEtatScenario("is_une_fin", true, viewModel)
    changerEtatScenario(cleFin, true, viewModel)
    StatLogger.logCritical("fin/obtenue", nomFin, 5)
}

/**
 * Two values are equivalent if the strings are identical, or if both read as the same boolean
 * ("1"/"true" or "0"/"false", any case). For example, "TRUE" vs "1" gives true and "yes" vs "true"
 * gives false.
 */
private fun valeursEtatScenarioEquivalentes(ancienne: String?, nouvelle: String): Boolean {
    if (ancienne == nouvelle) return true

    fun normaliser(valeur: String?): Boolean? {
        return when (valeur?.lowercase()) {
            "1", "true" -> true
            "0", "false" -> false
            else -> null
        }
    }

    val ancienneNormalisee = normaliser(ancienne)
    val nouvelleNormalisee = normaliser(nouvelle)
    // The null check stops two different non-boolean strings, or a missing old value, from
    // matching through null == null.
    return ancienneNormalisee != null && ancienneNormalisee == nouvelleNormalisee
}

/*
* Obtient un état du scénario depuis l'état du joueur
 */
@Composable
fun getEtatScenarioString(cle: String, viewModel: QinqoViewModel): String? {
    // observeAsState subscribes this composition to etatJoueur and yields null until the LiveData
    // holds a value.
    val etatJoueur = viewModel.etatJoueur.observeAsState().value
    return etatJoueur?.etatsScenario?.get(cle)
}

@Composable
fun getEtatScenarioInteger(cle: String, viewModel: QinqoViewModel): Int? {
    val etatJoueur = viewModel.etatJoueur.observeAsState().value
    // Values that are not integers, such as "3.5" or "abc", give null instead of throwing.
    return etatJoueur?.etatsScenario?.get(cle)?.toIntOrNull()
}

@Composable
fun getEtatScenarioBoolean(cle: String, viewModel: QinqoViewModel): Boolean? {
    val etatJoueur = viewModel.etatJoueur.observeAsState().value
    // A missing player state or a missing key returns null before any parsing.
    val valeurBrute = etatJoueur?.etatsScenario?.get(cle) ?: return null
    return when (valeurBrute.lowercase()) {
        "1", "true" -> true
        "0", "false" -> false
        else -> null
    }
}

/**
 * One-shot read that accepts only the exact strings "1" and "true", so "TRUE" is false here but
 * true in getEtatScenarioBoolean.
 */
fun isEtatScenario(cle: String, viewModel: QinqoViewModel): Boolean {
    val valeur = viewModel.etatJoueur.value?.etatsScenario?.get(cle)
    return valeur == "1" || valeur == "true"
}

fun isTrueEtatScenario(etatJoueur: EtatJoueur, cle: String): Boolean{
    // Reads a given EtatJoueur instead of the view model. "true" is compared ignoring case, and a
    // missing key gives false.
    return etatJoueur.etatsScenario?.get(cle).equals("true", ignoreCase = true)
            || etatJoueur.etatsScenario?.get(cle) == "1"
}

/**
 * The "Now" variants read etatJoueur.value directly, without subscribing, so a caller does not
 * recompose when state changes.
 */
fun getEtatScenarioStringNow(cle: String, viewModel: QinqoViewModel): String? {
    return viewModel.etatJoueur.value?.etatsScenario?.get(cle)
}

fun getEtatScenarioIntNow(cle: String, viewModel: QinqoViewModel): Int? {
    return getEtatScenarioStringNow(cle, viewModel)?.toIntOrNull()
}

fun isEtatScenarioNow(cle: String, viewModel: QinqoViewModel): Boolean {
    val valeur = getEtatScenarioStringNow(cle, viewModel)
    // Same strict matching as isEtatScenario: only "1" or lowercase "true".
    return valeur == "1" || valeur == "true"
}

fun getEtatScenarioBooleanNow(cle: String, viewModel: QinqoViewModel): Boolean? {
    val valeurBrute = getEtatScenarioStringNow(cle, viewModel)?.lowercase() ?: return null
    return when (valeurBrute) {
        "1", "true" -> true
        "0", "false" -> false
        else -> null
    }
}

/**
 * While "isEnPrison" reads as true, only a move to PRISON or a call with forcePrison set gets past
 * this guard.
 */
fun changerContexte(contexte: ContexteQinqo, viewModel: QinqoViewModel, forcePrison: Boolean = false){

    val prisonVerrouillee = getEtatScenarioBooleanNow("isEnPrison", viewModel) == true
    if (prisonVerrouillee && !forcePrison && contexte != ContexteQinqo.PRISON) {
        return
    }

    // The enum name is stored. When it equals the current context, changerEtatScenario returns
    // false and the music and log steps are skipped.
    val contexte_change : Boolean = changerEtatScenario("contexte", contexte.name, viewModel)
    if (!contexte_change) return

    // The music is adapted only after the new context has been written to state.
    viewModel.jukebox.adapterMusiqueAuContexte(viewModel,contexte)
    StatLogger.log(classeMessage = "contexte", contenuMessage = contexte.name, importance = 1)
}

/*
* Obtient le contexte du joueur sous forme d'enum
 */
@Composable
fun getContexte(viewModel: QinqoViewModel): ContexteQinqo {
    val contexteString =
        getEtatScenarioString("contexte",viewModel)?: return ContexteQinqo.AUCUN

    // A numeric string is treated as an ordinal. "3" selects the entry at index 3, while "-1" or
    // an index past the end gives AUCUN.
    contexteString.toIntOrNull()?.let { index ->
        return ContexteQinqo.entries.getOrNull(index) ?: ContexteQinqo.AUCUN
    }

    // valueOf is case-sensitive, so any string that is not an exact enum name falls back to AUCUN.
    return try {
        ContexteQinqo.valueOf(contexteString)
    } catch (e: IllegalArgumentException) {
        ContexteQinqo.AUCUN
    }
}

/**
 * Same parsing as getContexte but without observing, so the two must stay in step.
 */
fun getContexteNow(viewModel: QinqoViewModel): ContexteQinqo {
    val contexteString = getEtatScenarioStringNow("contexte", viewModel)
        ?: return ContexteQinqo.AUCUN
    contexteString.toIntOrNull()?.let { index ->
        return ContexteQinqo.entries.getOrNull(index) ?: ContexteQinqo.AUCUN
    }
    return try {
        ContexteQinqo.valueOf(contexteString)
    } catch (e: IllegalArgumentException) {
        ContexteQinqo.AUCUN
    }
}

/**
 * Checks a flag whose key is "Memoire " plus the character's name plus " : ", trailing space
 * included.
 */
fun getComplementPromptMemoirePersonnage(personnage: Personnage, viewModel: QinqoViewModel): String {
    val lignes = mutableListOf<String>()

    val memoirePrefix = "Memoire ${personnage.nom} : "
    if (isEtatScenario(memoirePrefix, viewModel)) {
        lignes.add("")
    }

    // An empty result lets callers append the return value to a prompt without a check.
    if (lignes.isEmpty()) return ""
    return "\nÀ ce stade de l’histoire, le personnage a évolué comme ceci :\n" + lignes.joinToString("\n")
}

/**
 * Accepts "1" or "true" in any case, which is looser than isEtatScenario.
 */
internal fun isJoueurEnPrison(viewModel: QinqoViewModel): Boolean {
    val valeur = viewModel.etatJoueur.value?.etatsScenario?.get("isEnPrison")
    return valeur == "1" || valeur.equals("true", ignoreCase = true)
}

/**
 * Returns true when an examine action must be blocked in prison. The prison lock and the jailer
 * are exempt, and a null or unrelated context is never blocked.
 */
internal fun isExamenBloqueEnPrison(nomEntite: String?, contexte: String?): Boolean {
    if ((contexte == "EXAMINER_CASE_LIEU" && nomEntite == "Serrure de prison")
        || (contexte == "EXAMINER_CASE_PERSONNAGE" && nomEntite == "Rouillaude, la geôlière")
    ) {
        return false
    }
    return contexte == "EXAMINER_CASE_PERSONNAGE"
        || contexte == "EXAMINER_CASE_LIEU"
        || contexte == "EXAMINER_CASE_DOCUMENT"
}

/**
 * A null panel context counts as unlocked. Each context depends on one flag read with strict
 * matching: EGLISE and GROTTE share a flag, and so do PRISON and MINES.
 */
fun isContexteCaseDebloque(contexteCase: ContexteQinqo?, viewModel: QinqoViewModel): Boolean {
    if (contexteCase == null) return true

    return when (contexteCase) {
        ContexteQinqo.BUREAUX -> true
        ContexteQinqo.CHAMPS -> isEtatScenarioNow("sortie_la_breche_effectuee", viewModel)
        ContexteQinqo.LABRECHE -> isEtatScenarioNow("debut_bd", viewModel)
        ContexteQinqo.EGLISE -> isEtatScenarioNow("deja_entree_dans_grotte", viewModel)
        ContexteQinqo.OBSERVATOIRE -> isEtatScenarioNow("deja_passe_telepherique", viewModel)
        ContexteQinqo.CITE_SANSLANGAGE -> isEtatScenarioNow("lieu_constellations_solution_trouvee", viewModel)
        ContexteQinqo.CITE_ENFANTS,
        ContexteQinqo.PLAGEEGOUT -> isEtatScenarioNow("grille_code_ouverte", viewModel)
        ContexteQinqo.VILLAGE_COPLI -> isEtatScenarioNow("marree_basse_decouverte_ile_savoir", viewModel)
        ContexteQinqo.VILLAGE_ALCHE -> isEtatScenarioNow("tableau_doigts_ouvert", viewModel)
        ContexteQinqo.PRISON,
        ContexteQinqo.MINES -> isEtatScenarioNow("gargapence_parti", viewModel)
        ContexteQinqo.SOUS_EGLISE -> isEtatScenarioNow("dalle_rotative_resolue", viewModel)
        ContexteQinqo.GROTTE -> isEtatScenarioNow("deja_entree_dans_grotte", viewModel)
        ContexteQinqo.CACHE_JUSTIN -> isEtatScenarioNow("cache_justin_ouverte", viewModel)
        ContexteQinqo.CACHE_FELICIEN -> isEtatScenarioNow("pierre_tombale_ouverte", viewModel)
        ContexteQinqo.AUTEL_SACRIFICIEL -> isEtatScenarioNow("lieu_bibliotheque_solution_trouvee", viewModel)
        ContexteQinqo.TUNNELS_MINES -> isEtatScenarioNow("is_acces_mine_permis", viewModel)
        ContexteQinqo.AUCUN -> true
    }
}

/**
 * Sets the same flags that isContexteCaseDebloque reads, so both when-mappings must match for a
 * forced unlock to work. Returns false for null, BUREAUX and AUCUN, which are already unlocked.
 */
fun forcerDeblocageContexteCase(contexteCase: ContexteQinqo?, viewModel: QinqoViewModel): Boolean {
    if (contexteCase == null) return false

    val etatsANettoyer = when (contexteCase) {
        ContexteQinqo.BUREAUX -> emptyList()
        ContexteQinqo.CHAMPS -> listOf("sortie_la_breche_effectuee")
        ContexteQinqo.LABRECHE -> listOf("debut_bd")
        ContexteQinqo.EGLISE -> listOf("deja_entree_dans_grotte")
        ContexteQinqo.OBSERVATOIRE -> listOf("deja_passe_telepherique")
        ContexteQinqo.CITE_SANSLANGAGE -> listOf("lieu_constellations_solution_trouvee")
        ContexteQinqo.CITE_ENFANTS,
        ContexteQinqo.PLAGEEGOUT -> listOf("grille_code_ouverte")
        ContexteQinqo.VILLAGE_COPLI -> listOf("marree_basse_decouverte_ile_savoir")
        ContexteQinqo.VILLAGE_ALCHE -> listOf("tableau_doigts_ouvert")
        ContexteQinqo.PRISON,
        ContexteQinqo.MINES -> listOf("gargapence_parti")
        ContexteQinqo.SOUS_EGLISE -> listOf("dalle_rotative_resolue")
        ContexteQinqo.GROTTE -> listOf("deja_entree_dans_grotte")
        ContexteQinqo.CACHE_JUSTIN -> listOf("cache_justin_ouverte")
        ContexteQinqo.CACHE_FELICIEN -> listOf("pierre_tombale_ouverte")
        ContexteQinqo.AUTEL_SACRIFICIEL -> listOf("lieu_bibliotheque_solution_trouvee")
        ContexteQinqo.TUNNELS_MINES -> listOf("is_acces_mine_permis")
        ContexteQinqo.AUCUN -> emptyList()
    }

    if (etatsANettoyer.isEmpty()) return false
    etatsANettoyer.forEach { cle ->
        changerEtatScenario(cle, true, viewModel)
    }
    // For example, GROTTE records "passage_force_grotte".
    val zoneNettoyee = contexteCase.name.lowercase()
    changerEtatScenario("passage_force_$zoneNettoyee", true, viewModel)
    StatLogger.logCritical("triche/passage_force", contexteCase.name, 4)
    return true
}

fun messageContexteNonDebloque(viewModel: QinqoViewModel): String {
    val instruction = instructionContexteActuel(viewModel)
    // trim removes the trailing space of the second sentence when there is no instruction to
    // append.
    return buildString {
        append("Tu es allé trop vite ! Ce niveau n'a pas encore été débloqué. ")
        append("Déverrouille les pages avant de pouvoir les scanner.")
        if (instruction.isNotBlank()) {
            append("\n\n")
            append(instruction)
        }
    }.trim()
}

fun instructionContexteActuel(viewModel: QinqoViewModel): String {
    // Branches are tested in order and the first match wins. Each one pairs a step flag that is
    // set with the next one that is not, so the hint follows the first missing step. When every
    // step is done, the result is an empty string.
    return when {
        !isEtatScenarioNow("debut_bd", viewModel) ->
            "Rescanne la toute première case bloquée dans la page d'instruction initiale et trouve comment entrer dans le bureau de Félicien."

        isEtatScenarioNow("debut_bd", viewModel) &&
            !isEtatScenarioNow("entree_dans_la_breche_effectuee", viewModel) ->
            "Continue la lecture jusqu’à la case de la Brèche."

        isEtatScenarioNow("entree_dans_la_breche_effectuee", viewModel) &&
            !isEtatScenarioNow("sortie_la_breche_effectuee", viewModel) ->
            "Rescanne la case de la Brèche et trouve comment en sortir."

        isEtatScenarioNow("sortie_la_breche_effectuee", viewModel) &&
            !isEtatScenarioNow("deja_entree_dans_grotte", viewModel) ->
            "Retourne dans les champs : la grotte sombre t’attend encore."

        isEtatScenarioNow("deja_entree_dans_grotte", viewModel) &&
            !isEtatScenarioNow("dalle_rotative_resolue", viewModel) ->
            "Retourne dans l’église : les dalles rotatives n’ont pas encore livré leur secret."

        isEtatScenarioNow("dalle_rotative_resolue", viewModel) &&
            !isEtatScenarioNow("deja_passe_telepherique", viewModel) ->
            "Retourne sous l’église : le téléphérique doit encore être mis en marche."

        isEtatScenarioNow("deja_passe_telepherique", viewModel) &&
            !isEtatScenarioNow("lieu_constellations_solution_trouvee", viewModel) ->
            "Retourne à l’Observatoire : les constellations doivent encore s’aligner."

        isEtatScenarioNow("lieu_constellations_solution_trouvee", viewModel) &&
            !isEtatScenarioNow("grille_code_ouverte", viewModel) ->
            "Retourne au village des Sans-Langage : la grille bloque encore le passage."

        isEtatScenarioNow("grille_code_ouverte", viewModel) &&
            !isEtatScenarioNow("gargapence_parti", viewModel) ->
            "Retourne vers la Cité des enfants : la stèle brisée cachent encore quelque chose."

        isEtatScenarioNow("gargapence_parti", viewModel) &&
            !isEtatScenarioNow("is_acces_mine_permis", viewModel) ->
            "Retourne à l’évaporateur : règle les vannes pour remplir la la cuve avant de prendre le monte-charge."

        // The last step checks an achievement on the view model rather than a scenario flag.
        isEtatScenarioNow("is_acces_mine_permis", viewModel) &&
            !viewModel.hasSuccesByNom("Au fond de la mine") ->
            "Retourne dans les mines : la porte rouillée n’est pas encore ouverte."

        else -> ""
    }
}
