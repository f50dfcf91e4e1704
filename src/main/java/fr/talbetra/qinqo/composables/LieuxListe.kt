/*
 * Builds the screen that lists the places a player can open. It filters the player's accessible
 * places by scenario flags, owned documents, achievements and translation progress, then sorts
 * them by a fixed ranking. ListeLieux observes the player state and passes it to
 * lieuxAffichablesPourEtat, which keeps only the prison lock while imprisoned and hides solved
 * places through doitCacherLieuDansListe. The kept places are wrapped as grid items, sorted by
 * trierItemsLieux and drawn over a background image. Translation checks take a place's symbol
 * texts, reduce them to a set of translatable characters and require every one to be correctly
 * translated.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.getEtatScenarioBoolean
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

// Ordre d'affichage des lieux.
// Les lieux absents de cette liste restent affichés après la liste explicite.
private val ordreAffichageLieux: Map<String, Int> =
    listOf(
        "Post-it",
        "La Brèche",
        "Plage de l'île",
        "Entrée de la grotte",
        "Plaque métallique",
        "Écran de l'église",
        "Disques rotatifs",
        "Peinture",
        "Alimentation du téléphérique",
        "Tableau de bord du téléphérique",
        "Compter sur ses doigts",
        "Constellations",
        "Écran de l'observatoire",
        "Bibliothèque de l'Observatoire",
        "Pierre tombale",
        "Jeu du Klipoc",
        "Gravure du gouffre",
        "Code de la grille",
        "Feuille dans les bois",
        "Statue",
        "Stèle brisée",
        "Bibliothèque de l'Île du Savoir",
        "Tiroir de la cache de Justin",
        "Coffre-fort",
        "Prison sacrificielle",
        "Prisonnier desséché",
        "Serrure de prison",
        "Canalisation du champ de Vile-Motte",
        "Canalisation du champ en jachère",
        "Canalisation sous l'église",
        "Canalisation sur la pente",
        "Canalisation vers la statue",
        "Cuve d'eau",
        "Monte-charge",
        "Porte rouillée",
        "Cercle d'incantation astral",
        "Pierres d'enchantement",
        "Dalle invocatoire",
        "Trou bleu",
    ).withIndex().associate { (index, nom) -> nom to index }

// Mapping explicite des textes traduisibles à considérer pour certains lieux.
// Par défaut, un lieu utilise son champ `texteTraduisible`.
private val symbolesTraduisiblesSpecifiquesParLieu: Map<String, List<String>> =
    mapOf(
        "Plaque métallique" to
            listOf(
                "BI\"0",
                "69EZ",
                "Pl15",
            ),
        "Écran de l'église" to
            listOf(
                "B<",
                "B0",
                "B8",
                "B9",
                "B6",
                "GB7",
                "B7",
                "SJG",
                "SJ",
                "B7\"B0",
                "B8cDB7",
                "B7jB<jB8cE",
                "o(",
                "Mh",
                "B6cDB7jB8",
                "B<SJvB0",
                "<I",
                "SX6",
                "6ASX<I",
                "ASX",
                "g<IevB6",
                "vB6",
                "B6AT^",
                "T^",
            ),
        "Écran de l'observatoire" to
            listOf(
                "{1",
                "C7",
                "C7|",
                "\"B0",
                "cG",
                "cE",
                "cEB6",
                "&J",
                "v2",
                "v2B6",
                "ym",
                "B9lm",
                "lm",
                "Kk",
                "B0*",
                "B7)",
                "\$m",
                "Ac",
            ),
        "Pierre tombale" to
            listOf(
                "RL",
                "]'",
                "]'l",
            ),
    )

@Composable
fun ListeLieux(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
) {
    // The default EtatJoueur() gives the first composition a state before the LiveData emits; each
    // later emission recomposes, so the list is recomputed from the new state.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    val isEnPrison = getEtatScenarioBoolean("isEnPrison", viewModel) == true
    // Filtering happens here on every recomposition, so a place disappears as soon as the observed
    // state satisfies its hiding rule.
    val lieux = lieuxAffichablesPourEtat(etatJoueur)

    // Places are wrapped as GridItemData first because the sort and the grid both work on grid
    // items, not on Lieu.
    val itemsAEmplacement =
        trierItemsLieux(lieux.map { lieu -> GridItemData.LieuItem(lieu) })

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws its children in order, so the background image sits under the grid that
        // follows.
        Image(
            painterResource(getFondContexte(viewModel)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
            // Only LieuItem clicks are handled; any other grid item type falls through the check
            // and does nothing.
            ItemGrid(
                items = itemsAEmplacement,
                viewModel = viewModel,
                navController = navController,
                scrollKey = "lieux",
                onItemClick = { item ->
                    if (item is GridItemData.LieuItem) {
                        val lieu = item.lieu
                        // Both document return fields are reset on the current UI state object
                        // before navigating to the place screen, which is addressed by the place
                        // name.
                        viewModel.uiState.value.documentRetourClasseur = null
                        viewModel.uiState.value.documentRetourLieu = null
                        navController.allerA(Screen.lieu(lieu.nom))
                    }
                }
            )
    }
}

/**
 * Sorts on two keys: the rank from ordreAffichageLieux, then the original position. Unlisted
 * places get Int.MAX_VALUE, so they come last in their incoming order. Example: [X (unlisted),
 * Statue (rank 19), Post-it (rank 0)] gives Post-it, Statue, X.
 */
private fun trierItemsLieux(items: List<GridItemData>): List<GridItemData> {
    fun rangAffichage(indexed: IndexedValue<GridItemData>): Int {
        // A non-place item yields a null name, which no map key matches, so it also gets
        // Int.MAX_VALUE.
        val nomLieu = (indexed.value as? GridItemData.LieuItem)?.lieu?.nom
        return ordreAffichageLieux[nomLieu] ?: Int.MAX_VALUE
    }

    return items.withIndex()
        .sortedWith(compareBy<IndexedValue<GridItemData>>({ rangAffichage(it) }, { it.index }))
        .map { it.value }
}

/**
 * A flag counts as true for "true" in any letter case or for "1"; a missing key or any other value
 * gives false.
 */
private fun EtatJoueur.etatScenarioEstVrai(cle: String): Boolean {
    return etatsScenario[cle]?.equals("true", ignoreCase = true) == true ||
        etatsScenario[cle] == "1"
}

private fun EtatJoueur.etatScenarioString(cle: String): String? = etatsScenario[cle]

/**
 * Matches on the exact document name, so a differing character such as another apostrophe form
 * fails the check.
 */
private fun EtatJoueur.possedeDocument(nomDocument: String): Boolean =
    documentsPossedes.any { it.nom == nomDocument }

/**
 * A per-place list always takes precedence over the place's own texteTraduisible, even when that
 * text is set.
 */
private fun texteTraduisiblePourLieu(lieu: Lieu): List<String> {
    val specifique = symbolesTraduisiblesSpecifiquesParLieu[lieu.nom]
    if (specifique != null) {
        return specifique
    }

    // A null or blank text yields an empty list, which later makes the translation check return
    // false.
    val base = lieu.texteTraduisible?.takeIf { it.isNotBlank() } ?: return emptyList()
    return listOf(base)
}

/**
 * Flattens all texts into characters, keeps those QinqoSymbolRules accepts and removes duplicates.
 * Example: ["ab", "ba"] gives at most {a, b}.
 */
private fun symbolesUniquesTraduisiblesDepuisTextes(textes: List<String>): Set<Char> {
    return textes
        .flatMap { it.toList() }
        .filter { QinqoSymbolRules.isTranslatable(it) }
        .toSet()
}

/**
 * An empty set returns false, so a place with no translatable symbols never counts as fully
 * translated.
 */
private fun EtatJoueur.tousLesSymbolesSontBienTraduits(chars: Set<Char>): Boolean {
    if (chars.isEmpty()) {
        return false
    }
    // Each character needs a known symbol with that caractere, taking the first match, that
    // reports isBienTraduit under the current validator setting; an unknown character fails the
    // whole check.
    return chars.all { caractere ->
        symboblesConnus.firstOrNull { symbole -> symbole.caractere == caractere }
            ?.isBienTraduit(activerValidateurTraduction) == true
    }
}

/**
 * Chains text lookup, symbol extraction and the translation check for one place against the given
 * player state.
 */
private fun lieuATousSesSymbolesTraduits(lieu: Lieu, etatJoueur: EtatJoueur): Boolean {
    val textes = texteTraduisiblePourLieu(lieu)
    val symboles = symbolesUniquesTraduisiblesDepuisTextes(textes)
    return etatJoueur.tousLesSymbolesSontBienTraduits(symboles)
}

// Un lieu est masqué de la liste une fois son énigme résolue.
private fun doitCacherLieuDansListe(lieu: Lieu, etatJoueur: EtatJoueur): Boolean {
    // Computed once for every place, including the cases that never read it.
    val lieuATousSesSymbolesTraduits = lieuATousSesSymbolesTraduits(lieu, etatJoueur)
    // Each case lists the conditions under which a place is hidden. Any place not named here falls
    // to else and stays visible, and "Feuille dans les bois" is never hidden. "Constellations" and
    // "Code de la grille" check literal character sets rather than the place's own texts.
    return when (lieu.nom) {
        "Constellations" ->
            etatJoueur.etatScenarioEstVrai("lieu_constellations_solution_trouvee") &&
                etatJoueur.tousLesSymbolesSontBienTraduits("B0KB<jB0{OgB:d=]y".toSet())
        "Entrée de la grotte" -> etatJoueur.etatScenarioEstVrai("deja_entree_dans_grotte")
        "La Brèche" -> etatJoueur.etatScenarioEstVrai("sortie_la_breche_effectuee")
        "Bibliothèque de l'Observatoire" ->
            etatJoueur.etatScenarioEstVrai("lieu_bibliotheque_solution_trouvee")
        "Pierre tombale" ->
            etatJoueur.etatScenarioEstVrai("pierre_tombale_ouverte") && lieuATousSesSymbolesTraduits
        "Compter sur ses doigts" -> etatJoueur.etatScenarioEstVrai("tableau_doigts_ouvert")
        "Disques rotatifs" -> etatJoueur.etatScenarioEstVrai("dalle_rotative_resolue")
        "Statue" ->
            etatJoueur.etatScenarioEstVrai("cache_justin_ouverte")
        "Tableau de bord du téléphérique" ->
            etatJoueur.etatScenarioEstVrai("deja_passe_telepherique") && lieuATousSesSymbolesTraduits
        "Gravure du gouffre" -> lieuATousSesSymbolesTraduits
        "Cuve d'eau" -> etatJoueur.etatScenarioEstVrai("is_acces_mine_permis")
        "Monte-charge" -> etatJoueur.etatScenarioEstVrai("is_acces_mine_permis")
        "Plaque métallique" ->
            lieuATousSesSymbolesTraduits && etatJoueur.etatScenarioEstVrai("marree_basse_decouverte_ile_savoir")
        "Tiroir de la cache de Justin" -> etatJoueur.possedeDocument("Topim et l'incident du Trou bleu")
        "Coffre-fort" -> etatJoueur.etatScenarioEstVrai("coffre_fort_ouvert")
        "Serrure de prison" -> etatJoueur.isSuccesObtenu("Enfin libre")
        "Porte rouillée" -> etatJoueur.isSuccesObtenu("Au fond de la mine")
        "Prisonnier desséché" -> etatJoueur.possedeDocument("La Chance équilibrée du prisonnier")
        "Canalisation du champ de Vile-Motte" -> etatJoueur.etatScenarioEstVrai("is_acces_mine_permis")
        "Canalisation du champ en jachère" -> etatJoueur.etatScenarioEstVrai("is_acces_mine_permis")
        "Canalisation sous l'église" -> etatJoueur.etatScenarioEstVrai("is_acces_mine_permis")
        "Canalisation sur la pente" -> etatJoueur.etatScenarioEstVrai("is_acces_mine_permis")
        "Canalisation vers la statue" -> etatJoueur.etatScenarioEstVrai("is_acces_mine_permis")
        "Plage de l'île" -> etatJoueur.etatScenarioEstVrai("marree_basse_decouverte_ile_savoir")
        "Prison sacrificielle" ->
            etatJoueur.possedeDocument("Le testament d’Os à Chien")
        "Alimentation du téléphérique" ->
            lieuATousSesSymbolesTraduits &&
                etatJoueur.etatScenarioEstVrai("deja_passe_telepherique") &&
                etatJoueur.etatScenarioEstVrai("gargapence_parti")
        "Stèle brisée" ->
            etatJoueur.etatScenarioEstVrai("gargapence_parti")
        "Code de la grille" ->
            etatJoueur.etatScenarioEstVrai("grille_code_ouverte") &&
                etatJoueur.tousLesSymbolesSontBienTraduits(
                    "u)gN+5y2EZ".toSet()
                )
        "Peinture" ->
            etatJoueur.etatScenarioEstVrai("tableau_doigts_ouvert") && lieuATousSesSymbolesTraduits
        "Feuille dans les bois" ->
            false
        "Post-it" ->
            etatJoueur.etatScenarioEstVrai("debut_bd")


        else -> false
    }
}

/**
 * Keeps the order of lieuxAccessibles; ordering for display is applied later by trierItemsLieux.
 */
fun lieuxAffichablesPourEtat(etatJoueur: EtatJoueur): List<Lieu> {
    // Reads the prison flag with the same "true"/"1" rule used for every other scenario flag.
    val isEnPrison = etatJoueur.etatScenarioEstVrai("isEnPrison")

    // While imprisoned, only "Serrure de prison" is kept, and it still goes through the hiding
    // rule. Once the "Enfin libre" achievement is obtained, the prison list is therefore empty.
    if (isEnPrison) {
        return etatJoueur.lieuxAccessibles.filter { lieu ->
            lieu.nom == "Serrure de prison"
            }.filterNot { lieu -> doitCacherLieuDansListe(lieu, etatJoueur) }
    }

    // Outside prison, every accessible place is shown unless its hiding rule holds.
    return etatJoueur.lieuxAccessibles
        .filterNot { lieu -> doitCacherLieuDansListe(lieu, etatJoueur) }
}
