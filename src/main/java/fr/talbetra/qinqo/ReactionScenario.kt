/*
 * Routes game events (examined cards, added elements, cast spells and recognised special elements)
 * to their story consequences. reagirEvenement applies the prison rules and may ask to confirm
 * Chance Équilibrée. It then works out whether the element is new, records it, may open its
 * screen, and hands off to reactionContextuelle, where only the first matching else-if branch
 * runs. Spell branches report success through setSortilegeEffect, and a final check treats any
 * unmarked spell as failed. Progress is kept as named scenario flags and contexts, and longer
 * effects run as coroutines in viewModelScope.
 */
package fr.talbetra.qinqo

import android.app.Application
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.data.model.CaseBDSequence
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.data.model.SpecialReconnu
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.son.ambianceFinFin
import fr.talbetra.qinqo.ui.son.ambianceFinJardinSecret
import fr.talbetra.qinqo.ui.son.ambianceTunnelsMines
import fr.talbetra.qinqo.ui.son.musiqueSortiePrison
import fr.talbetra.qinqo.ui.son.mortJustin
import kotlinx.coroutines.launch

/**
 * Ce fichier contient la logique réactive de l'interactivité de l'appli.
 * Ici sont gérées les conséquences, par exemple quand il est nécessaire d'ajouter un élément ou d'actionner une autre logique.
 */
class ReactionScenario {

    /**
     * Being in the companion object, this value is shared by every ReactionScenario instance,
     * including the fresh one built for the Chance Équilibrée confirmation. reagirSpecialReconnu
     * writes it at its end, and its voice branches return early when the incoming identifier
     * equals it.
     */
    companion object {
        // Identifiant du dernier élément spécial traité, pour ne pas rejouer deux fois de suite la même voix
        internal var dernierSpecialExecute: String? = null
    }

    /**
     * Per instance, and this class only ever sets it to true, when a spell is cast in
     * reagirEvenement. Once it is set, afficherElementDecouvert is skipped for every later call on
     * the same instance.
     */
    var nePasAfficherElementDecouvert = false

    /**
     * Réagit à un événement : ajoute l'élément aux éléments connus, affiche éventuellement l'élément découvert
     * puis déclenche la réaction contextuelle.
     * Si isNouvellementAcquis n'est pas fourni, il est calculé à partir de l'état du joueur.
     */
    fun reagirEvenement(
        nomEntite: String,
        objetAssocie: Any?=null,
        isNouvellementAcquis: Boolean?=null,
        contexte: String,
        viewModel: QinqoViewModel,
        navController: QinqoNavController,
        ignorerConfirmationChanceEquilibree: Boolean = false) {

        // Si le joueur fait appel à un sortilège, on ignore l'affichage de l'élément découvert
        if (contexte == "SORTILEGE_INVOQUE") {
            // Set before the prison checks, so a call that returns early still leaves the flag set
            // on this instance.
            nePasAfficherElementDecouvert = true
        }

        // Runs before the jailer check. While the player is in prison, an examination that
        // isExamenBloqueEnPrison rejects sends the player to the home screen with an alert.
        // Nothing else follows: no recording, no display and no reaction.
        if (isJoueurEnPrison(viewModel) && isExamenBloqueEnPrison(nomEntite, contexte)) {
            navController.allerA(Screen.accueil)
            viewModel.triggerScenario("ALERTE", "Impossible d’accéder à ça depuis la prison.")
            return
        }

        // Envoi en prison lors de l'examen de la geôlière ou de la serrure, une seule fois dans la partie
        val isAllerEnPrison = contexte == "EXAMINER_CASE_PERSONNAGE" && nomEntite == "Rouillaude, la geôlière" || contexte == "EXAMINER_CASE_LIEU" && nomEntite == "Serrure de prison"
        val isMoitiePerdu = getEtatScenarioBooleanNow("is_moitiee_jeu", viewModel) == true
        val isEnfinLibre = viewModel.hasSuccesByNom("Enfin libre")

        // Fires once per game, because is_moitiee_jeu is set just below. A second examination of
        // the jailer then has isMoitiePerdu true and takes the normal flow, and holding Enfin
        // libre also disables this branch. The early return means the examined element is not
        // recorded.
        if (isAllerEnPrison && !isMoitiePerdu && !isEnfinLibre) {
            changerEtatScenario("isEnPrison", true, viewModel)
            changerEtatScenario("is_moitiee_jeu", true, viewModel)
            changerContexte(ContexteQinqo.PRISON, viewModel)
            navController.allerA(Screen.accueil)
            viewModel.triggerScenario("TOAST", "Tu viens de perdre l'accès à la plupart des documents, personnages et lieux")
            return
        }

        // Confirmation avant d'utiliser la Chance Équilibrée ailleurs que dans le cercle d'incantation astral
        if (contexte == "SORTILEGE_INVOQUE" && nomEntite == "Chance Équilibrée" && viewModel.uiState.value.nomLieuCourant != "Cercle d'incantation astral" && !ignorerConfirmationChanceEquilibree) {
            // The call stops here and resumes only through the dialog. Oui replays the whole event
            // on a new instance with ignorerConfirmationChanceEquilibree true, so the prison
            // checks run again but this block is skipped. Non marks the spell as ineffective and
            // does nothing else. No dialog appears in the Cercle d'incantation astral.
            viewModel.triggerScenarioConfirmation(
                message = "Ce sortilège est vraiment très précieux. Est-ce que je suis certain de vouloir l’appliquer ici ? Je le perdrai si je fais le mauvais choix !",
                onOui = {
                    ReactionScenario().reagirEvenement(
                        nomEntite = nomEntite,
                        objetAssocie = objetAssocie,
                        isNouvellementAcquis = isNouvellementAcquis,
                        contexte = contexte,
                        viewModel = viewModel,
                        navController = navController,
                        ignorerConfirmationChanceEquilibree = true
                    )
                },
                onNon = {
                    // Si le joueur annule, le sortilège n'a pas d'effet
                    viewModel.setSortilegeEffect(false)//UPDATE SORTILEGE EFFECT
                })
            return
        }

        // Si le paramètre n'a pas été explicitement fourni, on le détermine
        val isNouvellementAcquis = isNouvellementAcquis ?: computeIsNouvellementAcquis(nomEntite, objetAssocie, contexte, viewModel)

        // Gestion dans la librairie, type de trucs connus
        ajouterAuxElementsConnus(nomEntite, objetAssocie, isNouvellementAcquis, contexte, viewModel, navController)
        adapterMusique(nomEntite, contexte, viewModel)
        //Afficher élément découvert si c'est le cas
        if (!nePasAfficherElementDecouvert) {
            // Never reached for a spell cast on this instance. Even when reached, the method
            // navigates only for AJOUTER_* contexts.
            afficherElementDecouvert(objetAssocie, contexte, viewModel, navController)
        }
        // gestion de la réactivité
        reactionContextuelle(nomEntite,objetAssocie,isNouvellementAcquis,contexte,viewModel,navController)
    }

    /**
     * La réaction entre des éléments
     * */
    fun reactionContextuelle(nomEntite: String,
                             objetAssocie: Any? = null,
                             isNouvellementAcquis: Boolean?=null,
                             contexte: String,
                             viewModel: QinqoViewModel,
                             navController: QinqoNavController){
        // uiState is kept as the state holder, so each branch reads the current nomLieuCourant.
        // joueur is a snapshot that may be null, and the two Brèche branches require it to be
        // non-null.
        val uiState = viewModel.uiState
        val joueur = viewModel.etatJoueur.value

        // Only the first matching branch runs, so order matters. Either office spell works only
        // while debut_bd is unset; entreeBureauFelicien sets it, so a second cast matches nothing
        // and reaches the failure check. The access variant is passed on as isVersionPapier.
        if (contexte == "SORTILEGE_INVOQUE" && (nomEntite == "Sort d'ouverture du bureau" || nomEntite == "Sort d'accès au bureau")
            && !isEtatScenario("debut_bd", viewModel)) {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            entreeBureauFelicien(viewModel, navController, nomEntite == "Sort d'accès au bureau", isNouvellementAcquis==true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && nomEntite == "La Cicatrice de la Brèche" && (uiState.value.nomLieuCourant == "La Brèche" || getContexteNow(viewModel) == ContexteQinqo.LABRECHE) && joueur != null) {
            // Matches when the place is La Brèche or the context is LABRECHE, whatever the place.
            // Because it comes before the Dalle invocatoire branch for the same spell, casting La
            // Cicatrice at the Dalle while the context is still LABRECHE runs sortieDeLaBreche and
            // not retourU.
            sortieDeLaBreche(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "EXAMINER_CASE_LIEU" && nomEntite == "La Brèche" && joueur != null  && getEtatScenarioBooleanNow("entree_dans_la_breche_effectuee", viewModel)!=true) {
            // entreeDansLaBreche sets entree_dans_la_breche_effectuee, so this branch runs once.
            // Later examinations of La Brèche match no branch, and since this is not a spell
            // context, nothing further happens.
            entreeDansLaBreche(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Entrée de la grotte" && nomEntite == "Flamme ardente") {
            // Flamme ardente has four branches that differ only by nomLieuCourant: the cave
            // entrance, the church screen, the observatory screen and Prison sacrificielle. At any
            // other place the spell reaches the failure check.
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            entreeDansLaGrotte(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Peinture" && nomEntite == "Étreinte Collante") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            // reactionContextuelleRecolle is launched in viewModelScope, so this method returns
            // before it finishes.
            viewModel.viewModelScope.launch { reactionContextuelleRecolle(viewModel) }
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Écran de l'église" && nomEntite == "Flamme ardente") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            // The church candle and the observatory candle below are plain view-model flags. Each
            // branch then triggers FERMER_SORTILEGE, with no context change and no scenario flag.
            viewModel.bougeoirEgliseAllumee.value = true
            viewModel.triggerScenario("FERMER_SORTILEGE")
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Écran de l'observatoire" && nomEntite == "Flamme ardente") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            viewModel.bougeoirObservatoireAllumee.value = true
            viewModel.triggerScenario("FERMER_SORTILEGE")
        }
        else if (contexte == "SORTILEGE_INVOQUE" && nomEntite == "Ouverture du repère de Félicien" && uiState.value.nomLieuCourant == "Pierre tombale") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            ouverturePierreTombale(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Code de la grille" && nomEntite == "Prière du Forgeron") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            // Prière du Forgeron also has two places: at Code de la grille it sets
            // isRouilleEnlevee, and at Porte rouillée it opens the door.
            viewModel.isRouilleEnlevee.value = true
            viewModel.triggerScenario("FERMER_SORTILEGE")
        }
        //On détruit la plaque de bois de la prison
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Prison sacrificielle" && nomEntite == "Flamme ardente") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            brulerPlaqueBois(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "SORTILEGE_INVOQUE"  && nomEntite == "Rappel du carnet") {
            // Rappel du carnet, like Vision du Traducteur further down, matches at any place. A
            // later branch for the same spell name would therefore never run.
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            rappelDuCarnetPrison(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Serrure de prison" && nomEntite == "Passe-Partout") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            // Only at the Serrure de prison place. ouvrirCellulePrison lifts the prison flag.
            ouvrirCellulePrison(viewModel, navController, isNouvellementAcquis == true)
        }
        //Porte rouillée !
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Porte rouillée" && nomEntite == "Prière du Forgeron") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            ouvrirPorteRouillee(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && nomEntite == "Vision du Traducteur") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            // Passes the joueur snapshot, which may be null, to decide whether the spell is
            // already owned.
            sortilegeVisionDuTraducteur(viewModel, navController, joueur)
        }
        // Trou Bleu
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Trou bleu" && nomEntite == "Souffle du Trou Bleu") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            trouBleuExplose(viewModel, navController, isNouvellementAcquis == true)
        }
        // Dalle Justin
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Dalle invocatoire" && nomEntite == "L’Étreinte du Néant" ) {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            meurtreJustin(viewModel, navController, isNouvellementAcquis == true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" &&  nomEntite == "Sortilège de Bertrand Copli") {
            // Only marks the spell as effective, which keeps the failure check from firing; there
            // is no other effect.
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Dalle invocatoire" && nomEntite == "La Cicatrice de la Brèche") {
            // Unlike its neighbours, this branch does not set sortilegeEffect. retourU sets it to
            // true or false itself, depending on which ending applies.
            retourU(viewModel, navController, isNouvellementAcquis==true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Pierres d'enchantement" && nomEntite == "Pacte des Savoirs Jumeaux") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            pacteSavoirJumeauPierresInvocation(viewModel, navController, isNouvellementAcquis==true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Cercle d'incantation astral" && nomEntite == "Déviation astrale de Ket-Lolo") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            cercleIncantationLuneDeviee(viewModel, navController, isNouvellementAcquis==true)
        }
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Cercle d'incantation astral" && nomEntite == "Chance Équilibrée") {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            cercleIncantationChanceEquilibree(viewModel, navController, isNouvellementAcquis==true)
        }
        // Sortilège des Passions lancé sur Rouillaude ou Pis-Poche
        else if (contexte == "SORTILEGE_INVOQUE" && (uiState.value.personnageCourant?.nom == "Rouillaude, la geôlière" || uiState.value.personnageCourant?.nom == "Pis-Poche, l'enfant") && nomEntite == "Sortilège des Passions") {
            // Keyed on the character currently shown, not the place. Cast on any other character,
            // the spell falls through to the failure check.
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            sortilegeAmourPersonnage(uiState.value.personnageCourant?.nom ?: "", viewModel, navController, isNouvellementAcquis == true)
        }
        //impossible de le faire devant la serrure de la prison
        else if (contexte == "SORTILEGE_INVOQUE" && uiState.value.nomLieuCourant == "Serrure de prison" && nomEntite == "Chance Équilibrée") {
            // Must stay above the generic Chance Équilibrée branch. The effect is forced to false
            // here, so after this refusal alert the failure check also runs and plays the
            // impossible sound.
            viewModel.setSortilegeEffect(false)//UPDATE SORTILEGE EFFECT
            viewModel.triggerScenario(
                "ALERTE",
                "L’idée n’est pas bête. Mais dans la situation où je me trouve, je vais avoir la malchance en premier à tous les coups. Dans une position aussi défavorable, en prison, cela pourrait me coûter la vie. Non, je ne lancerai pas ce sort !"
            )
        }
        else if (contexte == "SORTILEGE_INVOQUE" && nomEntite == "Chance Équilibrée") {
            // Any other place, including no place at all; isNullOrBlank picks which of the two
            // alerts is shown.
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            if (!uiState.value.nomLieuCourant.isNullOrBlank()) {
                viewModel.triggerScenario(
                    "ALERTE",
                    "Voilà, j’aurai de la chance ici. Je ne sais pas si ça va m'être bien utile..."
                )
            }
            else {
                viewModel.triggerScenario(
                    "ALERTE",
                    "Voilà, j’aurai de la chance, mais je ne sais pas trop pour quoi..."
                )
            }
            // The key is built from the spell name, e.g. interdire_sortilege_usageunique_Chance
            // Équilibrée. reinitialiserChoixMine later calls rendreDisponibleSortilegeUsageUnique
            // for this spell.
            changerEtatScenario("interdire_sortilege_usageunique_$nomEntite", true, viewModel)
            //Jouer l'effet du sort
            viewModel.jukebox.jouerBruit(R.raw.sortilege_effet1)

        }

        // --- Fail-safe Sortilèges ---
        // Si c'est un sortilège invoqué mais qu'aucune des branches ci-dessus n'a produit d'effet,
        // alors cela signifie que le sort a échoué
        if (contexte == "SORTILEGE_INVOQUE" && viewModel.sortilegeEffect.value != true)//UPDATE SORTILEGE EFFECT
        {
            // Failure means no branch set sortilegeEffect to true. An unknown spell gives null
            // here, which leads to the default message and no cost.
            val sortilegeExecute = viewModel.etatJoueur.value?.getSortilegeConnu(nomEntite)
            val actionSiEchec = sortilegeExecute?.actionSiEchec

            // The message is chosen inside the callback passed to jouerBruit, reading
            // nomLieuCourant at that moment. La Brèche has its own text and takes precedence over
            // the spell's actionSiEchec.
            viewModel.jukebox.jouerBruit(R.raw.sortilege_impossible) {
                // 1. D'abord, le cas particulier de la Brèche
                if (uiState.value.nomLieuCourant == "La Brèche") {
                    viewModel.triggerScenario(
                        "ALERTE",
                        "Il me faudrait un sortilège pour rouvrir la Brèche et sortir de là. Eh ! mais si je suis ici, c'est qu'il a déjà été prononcé juste avant !"
                    )
                } else if (actionSiEchec != null) {
                    // Le sortilège a une action d'échec spécifique
                    actionSiEchec.invoke(contexte, uiState.value.nomLieuCourant, viewModel, navController)
                }
                // 2. Si le sort n'a pas d'action d'échec spécifique, on donne un message par défaut
                else {
                    viewModel.triggerScenario(
                        "ALERTE",
                        "Le sortilège ne prend pas. Ça n’est pas adapté, je pense."
                    )
                }
            }


            // Payer le coût invocatoire même en cas d'échec si le sortilège l'exige
            if (sortilegeExecute?.payerCoutInvocatoireSiEchec == true) {
                // Launched right away, independently of the sound callback, so the cost runs
                // alongside the failure message.
                viewModel.viewModelScope.launch {
                    reactionContextuelleJukebox(viewModel)
                }
            }
        }
    }

    /**
     * Permet d'afficher directement la fenêtre d'un élément acquis
     * EX : si l'on découvre un personnage, on se retrouvera sur sa fiche
     */
    fun afficherElementDecouvert(objetAssocie: Any?, contexte: String, viewModel: QinqoViewModel, navController: QinqoNavController?){

        // Does nothing without both an object and a controller. Each type first returns if it is
        // already on screen: characters and documents compare the whole object with the current
        // one, and places compare by name.
        if (objetAssocie != null && navController != null) {
            val uiState = viewModel.uiState

            if (objetAssocie is Personnage) {
                //Si on est déjà sur la page, il ne se passe rien
                if (uiState.value.personnageCourant != null && uiState.value.personnageCourant == objetAssocie) return
                //si l'on vient de le découvrir suite à l'ajout d'un personnage
                if (contexte=="AJOUTER_PERSONNAGE") {
                    // Navigates only for the matching AJOUTER_* context, so an EXAMINER_CASE_*
                    // event for the same object opens nothing.
                    navController.allerA(Screen.personnage_chat(objetAssocie.nom))
                }
            } else if (objetAssocie is Lieu) {
                if (uiState.value.nomLieuCourant!=null && uiState.value.nomLieuCourant==objetAssocie.nom) return
                //si l'on vient de le découvrir (et que c'est suite à l'ajout d'un lieu)
                if (contexte=="AJOUTER_LIEU") {
                    navController.allerA(Screen.lieu(objetAssocie.nom))
                }
            } else if (objetAssocie is Document) {
                if (uiState.value.documentCourant!=null && uiState.value.documentCourant==objetAssocie) return
                //si l'on vient de le découvrir (et que c'est suite à l'ajout d'un nouveau document)
                if (contexte=="AJOUTER_DOCUMENT") {
                    // The document screen opens from the jouerBruit callback of the paper sound.
                    viewModel.jukebox.jouerBruit(R.raw.prendre_petit_papier) {
                        navController.allerA(Screen.document(objetAssocie.nom))
                    }

                }
            }
        }
    }

    /**
     * Ajoute l'élément examiné aux éléments connus (qu'il soit déjà connu ou pas) et enregistre l'état correspondant.
     * Un sortilège invoqué est marqué comme connu.
     */
    fun ajouterAuxElementsConnus(nomEntite: String,
                                 objetAssocie: Any?,
                                 isNouvellementAcquis: Boolean?=null,
                                 contexte: String,
                                 viewModel: QinqoViewModel?,
                                 navController: QinqoNavController){
        // Both the object and the view model must be non-null, even for a spell. A spell with no
        // object is therefore never marked as known, and computeIsNouvellementAcquis keeps
        // returning true for it. AJOUTER_* and any other context return here, so only card
        // examinations add elements.
        if (objetAssocie != null && viewModel != null) {
            when (contexte) {
                "SORTILEGE_INVOQUE" -> {
                    // Same key as the one computeIsNouvellementAcquis reads, e.g. Sortilège connu
                    // : Flamme ardente.
                    changerEtatScenario("Sortilège connu : $nomEntite", true, viewModel)
                    return
                }
                "EXAMINER_CASE_DOCUMENT", "EXAMINER_CASE_LIEU", "EXAMINER_CASE_PERSONNAGE", "EXAMINER_CASE_SYMBOLE" -> {}
                else -> return
            }

            // Adds through the view model whether or not the element was already known, and sets a
            // per-card flag such as Personnage examiner case : <nom>. An object of any other type
            // gets nothing.
            when (objetAssocie) {
                is Personnage -> {
                    viewModel.ajouterPersonnage(objetAssocie, navController)
                    changerEtatScenario("Personnage examiner case : $nomEntite", true, viewModel)
                }
                is Lieu -> {
                    //Le "Message sur la feuille" n'est pas ajouté aux lieux
                    if (nomEntite != "Message sur la feuille") {
                        viewModel.ajouterLieu(objetAssocie, navController)
                    }
                    changerEtatScenario("Lieu examiner case : $nomEntite", true, viewModel)
                }
                is Document -> {
                    viewModel.ajouterDocument(objetAssocie, navController)
                    changerEtatScenario("Document examiner case : $nomEntite", true, viewModel)
                }
                is Succes -> viewModel.ajouterSucces(objetAssocie, navController)
            }
        }
    }

    /** Détermine si l'élément est nouvellement acquis d'après l'état du joueur */
    private fun computeIsNouvellementAcquis(nomEntite: String, objetAssocie: Any?, contexte: String, viewModel: QinqoViewModel): Boolean {
        // With no player state, nothing counts as new. Membership uses contains, so it depends on
        // the equality of the model classes. A mismatched pair, such as a Lieu with
        // AJOUTER_DOCUMENT, gives false.
        val etatJoueur = viewModel.etatJoueur.value ?: return false
        // Message sur la feuille is never new when examined as a place, consistent with
        // ajouterAuxElementsConnus not adding it. Through AJOUTER_LIEU this exception does not
        // apply.
        return when (contexte) {
            "EXAMINER_CASE_DOCUMENT" -> objetAssocie is Document && !etatJoueur.documentsPossedes.contains(objetAssocie)
            "AJOUTER_DOCUMENT" -> objetAssocie is Document && !etatJoueur.documentsPossedes.contains(objetAssocie)
            "EXAMINER_CASE_PERSONNAGE", "AJOUTER_PERSONNAGE" -> objetAssocie is Personnage && !etatJoueur.personnagesRencontres.contains(objetAssocie)
            "EXAMINER_CASE_LIEU" -> objetAssocie is Lieu && !etatJoueur.lieuxAccessibles.contains(objetAssocie) && nomEntite!="Message sur la feuille"
            "AJOUTER_LIEU" -> objetAssocie is Lieu && !etatJoueur.lieuxAccessibles.contains(objetAssocie)
            "AJOUTER_SUCCES" -> objetAssocie is Succes && !etatJoueur.succesObtenus.contains(objetAssocie)
            "SORTILEGE_INVOQUE" -> getEtatScenarioBooleanNow("Sortilège connu : $nomEntite", viewModel) != true
            "AJOUTER_SORTILEGE", "EXAMINER_CASE_SYMBOLE" -> false
            else -> false
        }
    }

    /**
     * Réaction à un élément spécial reconnu (voix incompréhensibles, changement de version, prison...)
     */
    fun reagirSpecialReconnu(special: SpecialReconnu, viewModel: QinqoViewModel, navController: QinqoNavController) {
        // Prison blocks every identifier, including the version switches, and leaves
        // dernierSpecialExecute unchanged.
        if (isJoueurEnPrison(viewModel)) {
            navController.allerA(Screen.accueil)
            viewModel.triggerScenario("ALERTE", "Impossible de faire ça depuis la prison.")
            return
        }

        when (special.identifiant) {
            "réinitialiser fins" -> {
                // Resets the mine choices and shows the thanks message with its credits redirect,
                // then asks the view model for its end-of-game check and plays the final ambience.
                reinitialiserChoixMine(viewModel, navController)
                viewModel.demanderVerificationPlayGamesALaFin()
                viewModel.jukebox.musiqueTemporaire(ambianceFinFin, viewModel, true)
            }
            "Prison" -> {
                // Same outcome as the jailer examination in reagirEvenement, but with no once-only
                // guard and no switch to the PRISON context.
                changerEtatScenario("isEnPrison", true, viewModel)
                navController.allerA(Screen.accueil)
                viewModel.triggerScenario("TOAST", "Tu viens de perdre l'accès à la plupart des documents, personnages et lieux")
                changerEtatScenario("is_moitiee_jeu", true, viewModel)
            }
            "Gardes incomprehensible" -> {
                // Returns when the previous special was this same one, so scanning the guards
                // twice in a row plays nothing. The clip is picked at random among three, and the
                // alert is launched from the sound callback.
                if (dernierSpecialExecute == special.identifiant) return
                val voix = listOf(R.raw.voix_gardes_incomprehensibles1, R.raw.voix_gardes_incomprehensibles2, R.raw.voix_gardes_incomprehensibles3)
                viewModel.jukebox.jouerBruit(voix.random()) {
                    viewModel.viewModelScope.launch { alerteGardesMenacants(viewModel) }
                }
            }
            "Pretre incomprehensible" -> {
                if (dernierSpecialExecute == special.identifiant) return
                val voix = listOf(R.raw.voix_incomprehensible_pretre_1, R.raw.voix_incomprehensible_pretre_2, R.raw.voix_incomprehensible_pretre_3)
                // Demo is detected by comparing version_qinqo to demo, ignoring case, and the
                // result is passed to the follow-up alert.
                val isVersionDemo = viewModel.etatJoueur.value?.etatsScenario?.get("version_qinqo")?.equals("demo", ignoreCase = true) == true
                viewModel.jukebox.jouerBruit(voix.random()) {
                    viewModel.viewModelScope.launch { reagirSpecialReconnuAlerte(isVersionDemo, viewModel) }
                }
                // Launched at once, alongside the voice rather than after it.
                viewModel.viewModelScope.launch { reinitialiserSpecialPretreApres10s() }
            }
            "Pretresse incomprehensible" -> {
                if (dernierSpecialExecute == special.identifiant) return
                val voix = listOf(R.raw.voix_pretresse_incomprehensible_1, R.raw.voix_pretresse_incomprehensible_2, R.raw.voix_pretresse_incomprehensible_3)
                viewModel.jukebox.jouerBruit(voix.random()) {
                    viewModel.viewModelScope.launch { alertePretresseAutreLangue(viewModel) }
                }
                viewModel.viewModelScope.launch { reinitialiserSpecialPretresseApres10s() }
            }
            "Debut version complète papier" -> {
                // For both complete-version starts, the unlock tutorial appears only when coming
                // from demo. The version, the demo notification and is_bd_papier are written every
                // time: papier sets is_bd_papier to true, numérique sets it to false.
                if (viewModel.etatJoueur.value?.etatsScenario?.get("version_qinqo")?.equals("demo", ignoreCase = true) == true) {
                    viewModel.triggerScenario("TUTO", "Tu as débloqué l'aventure complète. Tu peux maintenant continuer là où tu t'étais arrêté dans la démo.", "œuvre complète débloquée")
                }
                changerEtatScenario("version_qinqo", "complete", viewModel)
                viewModel.envoyerEtatDemoFournisseurCleApi(false)
                changerEtatScenario("is_bd_papier", true, viewModel)
                StatLogger.log("cycle_vie", "Version version complète papier détectée", 3)
            }
            "Debut version complète numérique" -> {
                if (viewModel.etatJoueur.value?.etatsScenario?.get("version_qinqo")?.equals("demo", ignoreCase = true) == true) {
                    viewModel.triggerScenario("TUTO", "Tu as débloqué l'aventure complète. Tu peux maintenant continuer là où tu t'étais arrêté dans la démo.", "œuvre complète débloquée")
                }
                changerEtatScenario("version_qinqo", "complete", viewModel)
                viewModel.envoyerEtatDemoFournisseurCleApi(false)
                changerEtatScenario("is_bd_papier", false, viewModel)
                StatLogger.log("cycle_vie", "Version version complète numérique détectée", 3)
            }
            "Astrologue incomprehensible" -> {
                if (dernierSpecialExecute == special.identifiant) return
                val voix = listOf(R.raw.voix_astrologue_incomprehensible_1, R.raw.voix_astrologue_incomprehensible_2, R.raw.voix_astrologue_incomprehensible_3)
                viewModel.jukebox.jouerBruit(voix.random()) {
                    viewModel.viewModelScope.launch { alerteAstrologueOccupe(viewModel) }
                }
                viewModel.viewModelScope.launch { reinitialiserSpecialApres10s() }
            }
            "Marchand incompréhensible" -> {
                if (dernierSpecialExecute == special.identifiant) return
                val voix = listOf(R.raw.voix_marchand_incomprehensible_1, R.raw.voix_marchand_incomprehensible_2, R.raw.voix_marchand_incomprehensible_3)
                viewModel.jukebox.jouerBruit(voix.random()) {
                    viewModel.viewModelScope.launch { alerteMarchandFruits(viewModel) }
                }
            }
            "Passage version complète" -> {
                // Unlike the two Debut branches, nothing changes here unless the current version
                // is demo, and is_bd_papier is left as it is.
                if (viewModel.etatJoueur.value?.etatsScenario?.get("version_qinqo")?.equals("demo", ignoreCase = true) == true) {
                    viewModel.triggerScenario("TUTO", "Tu as débloqué l'aventure complète. Tu peux maintenant continuer là où tu t'étais arrêté dans la démo.", "œuvre complète débloquée")
                    changerEtatScenario("version_qinqo", "complete", viewModel)
                    viewModel.envoyerEtatDemoFournisseurCleApi(false)
                    StatLogger.log("cycle_vie", "Version version complète activée", 3)
                }
            }
            "Copli incompréhensible" -> {
                if (dernierSpecialExecute == special.identifiant) return
                val voix = listOf(R.raw.voix_copli_incomprehensible_1, R.raw.voix_copli_incomprehensible_2, R.raw.voix_copli_incomprehensible_3)
                viewModel.jukebox.jouerBruit(voix.random()) {
                    viewModel.viewModelScope.launch { alerteCopliMeprisant(viewModel) }
                }
                viewModel.viewModelScope.launch { reinitialiserSpecialCopliApres10s() }
            }
            "Debut version démo numérique" -> {
                // The tutorial shows only when not already in demo, so rescanning while in demo
                // just rewrites the same values.
                if (viewModel.etatJoueur.value?.etatsScenario?.get("version_qinqo")?.equals("demo", ignoreCase = true) != true) {
                    viewModel.triggerScenario("TUTO", "Tu es dans la version de démo de Qinqo. Découvre les premiers secrets de l'aventure.", "Version démo activée")
                }
                changerEtatScenario("version_qinqo", "demo", viewModel)
                viewModel.envoyerEtatDemoFournisseurCleApi(true)
                changerEtatScenario("is_bd_papier", false, viewModel)
                StatLogger.log("cycle_vie", "Version version démo numérique détectée", 3)
            }
            else -> {}
        }
        // Reached by every branch that did not return early, including unknown identifiers. Any
        // other special handled in between therefore lets a voice play again.
        dernierSpecialExecute = special.identifiant
    }

    /**Dans le bureau, entrer sur le bureau de Félicien*/
    fun entreeBureauFelicien(viewModel: QinqoViewModel, navController: QinqoNavController, isVersionPapier: Boolean = false, isPremiereFois: Boolean = false) {
        // Sets debut_bd, which closes the office-spell branch of reactionContextuelle. ALERTE_PAGE
        // carries the unlocked-pages text as its third argument.
        changerContexte(ContexteQinqo.BUREAUX, viewModel)
        viewModel.ajouterSuccesByNom("Bon début", navController)
        changerEtatScenario("debut_bd", true, viewModel)
        navController.allerA(Screen.accueil)
        viewModel.triggerScenario("ALERTE_PAGE", "Je vais aller voir ce que me veut cet homme.", "Pages 1 à 7 débloquées !")
    }

    /**Entrer dans la brèche*/
    fun entreeDansLaBreche(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        changerContexte(ContexteQinqo.LABRECHE, viewModel)
        changerEtatScenario("entree_dans_la_breche_effectuee", true, viewModel)
        // The notebook tutorial and alert appear only if carnet_acquis was not already set, for
        // example by rappelDuCarnetPrison.
        val isCarnetAcquis = getEtatScenarioBooleanNow("carnet_acquis", viewModel) == true
        if (!isCarnetAcquis) {
            changerEtatScenario("carnet_acquis", true, viewModel)
            viewModel.triggerScenario(
                "TUTO",
                "Tu disposes à présent du Carnet de l’Explorateur. Sa lecture complète n’est pas indispensable pour progresser et atteindre la fin de l’aventure.\n\nEn revanche, il permet d’approfondir l’univers de Qinqo. Certaines énigmes et plusieurs branches optionnelles ne pourront être débloquées qu’après en avoir pris connaissance. Lis-le à ton rythme si tu le souhaites.",
                "Carnet de l’Explorateur acquis"
            )
            viewModel.triggerScenario("ALERTE", "Eh mais… c’est censé être le carnet de Félicien, ça ? Qu’est-ce que c’est que ce bouquin ? Il manque plein de pages… et il n’y a presque aucun sort là-dedans !")
        }
    }

    /**Sortie de la Brèche.*/
    fun sortieDeLaBreche(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // The context becomes CHAMPS on every call, before the check.
        changerContexte(ContexteQinqo.CHAMPS, viewModel)
        // On the first exit, the spell is marked effective and the exit video starts. Later casts
        // only show an alert and leave sortilegeEffect as it was, so the failure check in
        // reactionContextuelle may run as well.
        if (getEtatScenarioBooleanNow("sortie_la_breche_effectuee", viewModel)!=true) {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
            viewModel.viewModelScope.launch { jouerVideoSortieDeLaBreche(viewModel, navController) }
        }
        else {
            viewModel.triggerScenario("ALERTE", "Je ne suis plus dans la Brèche, ça ne me sert plus à rien de faire ça.")
        }
    }

    /**Marée basse plage*/
    fun marreeBassePlage(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // The context switch runs on every call. Only the success is guarded, and its flag is
        // written before the success is added.
        changerContexte(ContexteQinqo.VILLAGE_COPLI, viewModel)
        // Le succès n'est accordé qu'une fois
        val isMareDecouverte = getEtatScenarioBooleanNow("marree_basse_decouverte_ile_savoir", viewModel) == true
        if (isMareDecouverte) return
        changerEtatScenario("marree_basse_decouverte_ile_savoir", true, viewModel)
        viewModel.ajouterSuccesByNom("Ouverture marine", navController)
    }

    /** Entrée dans la grotte, allumée par la Flamme ardente */
    fun entreeDansLaGrotte(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // The cave flag and FERMER_SORTILEGE come before the context change and the coroutine that
        // plays the entry video.
        viewModel.grotteAllumee.value = true
        viewModel.triggerScenario("FERMER_SORTILEGE")
        changerContexte(ContexteQinqo.GROTTE, viewModel)
        viewModel.viewModelScope.launch { jouerVideoEntreeDansLaGrotte(viewModel, navController) }
    }

    /**
     * Succès des dalles rotatives
     */
    fun dallesRotativesSucces(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        changerContexte(ContexteQinqo.SOUS_EGLISE, viewModel)
        viewModel.viewModelScope.launch{
            dallesRotativesSuccesReaction(viewModel, navController)
        }
    }

    /** Doigts de la peinture */
    fun peintureDoigtsSucces(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // The qualified name selects the package-level function; an unqualified call here would
        // resolve to this member. The same pattern appears in the other wrappers below.
        viewModel.viewModelScope.launch {fr.talbetra.qinqo.peintureDoigtsSucces(viewModel, navController)}
    }

    /**
     * Démarrage du téléphérique
     */
    fun telepheriqueDemarre(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        viewModel.viewModelScope.launch {jouerVideoTelepherique(viewModel, navController)}
    }

    /**
     * Bonne combinaison des constellations
     */
    fun bonneCombinaisonConstellation(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // The solution flag is stored before the context change and the reaction coroutine.
        changerEtatScenario("lieu_constellations_solution_trouvee", true, viewModel)
        changerContexte(ContexteQinqo.CITE_SANSLANGAGE, viewModel)
        viewModel.viewModelScope.launch{
            bonneCombinaisonConstellationReaction(viewModel, navController)
        }
    }

    /**
     * Bibliothèque ouverte
     */
    fun ouvertureBibliotheque(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // Same order as the constellations: solution flag, then context, then the video coroutine.
        changerEtatScenario("lieu_bibliotheque_solution_trouvee", true, viewModel)
        changerContexte(ContexteQinqo.AUTEL_SACRIFICIEL, viewModel)
        viewModel.viewModelScope.launch { jouerVideoOuvertureBibliotheque(viewModel, navController) }
    }

    /**
     * Ouverture de la pierre tombale
     */
    fun ouverturePierreTombale(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        changerContexte(ContexteQinqo.CACHE_FELICIEN, viewModel)
        viewModel.viewModelScope.launch { fr.talbetra.qinqo.ouverturePierreTombale(viewModel, navController) }
    }

    /**
     * Ouverture de la statue de Justin
     */
    fun ouvrirStatueJustin(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        changerContexte(ContexteQinqo.CACHE_JUSTIN, viewModel)
        viewModel.viewModelScope.launch{
            fr.talbetra.qinqo.ouvrirStatueJustin(viewModel, navController)
        }
    }

    /**
     * Coffre-fort ouvert
     */
    fun ouvertureCoffreFort(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // Shares the CACHE_FELICIEN context with the tombstone opening.
        changerContexte(ContexteQinqo.CACHE_FELICIEN, viewModel)
        viewModel.viewModelScope.launch { jouerVideoOuvertureCoffreFort(viewModel, navController) }
    }

    /**
     * Bon code de la grille
     */
    fun bonCodeGrille(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // Triggers FERMER_SORTILEGE before the context change and the reaction coroutine.
        viewModel.triggerScenario("FERMER_SORTILEGE")
        changerContexte(ContexteQinqo.PLAGEEGOUT, viewModel)
        viewModel.viewModelScope.launch{
            bonCodeGrilleReaction(viewModel, navController)
        }
    }

    // Pis-Poche trouve le dessin du vase
   fun pisPocheTrouveDessinVase(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {

        // Four panels, each with its own action. The first preloads the three sounds that panels
        // two to four play or use.
        val listeDessinVase = mutableListOf<CaseBDSequence>()
        listeDessinVase.add(CaseBDSequence(R.drawable.pis_poche_reussi_1) {
            viewModel.jukebox.preloadBruits(R.raw.ceramique_entrechoquent, R.raw.dessiner, R.raw.marche_foret)
        })
        listeDessinVase.add(CaseBDSequence(R.drawable.pis_poche_reussi_2) {
            viewModel.jukebox.jouerBruit(R.raw.ceramique_entrechoquent)
        })
        listeDessinVase.add(CaseBDSequence(R.drawable.pis_poche_reussi_3) {
            viewModel.viewModelScope.launch{ pisPocheTrouveDessinVaseJukebox(viewModel) }
        })
        listeDessinVase.add(CaseBDSequence(R.drawable.pis_poche_reussi_4) {
            viewModel.jukebox.jouerBruit(R.raw.marche_foret)
        })
       // When the sequence ends, it is closed first; then Dessin de Pis-Poche is added and opened,
       // and the follow-up alert is launched.
       viewModel.jouerSequenceBD(SequenceBD("pis_poche_echec", listeDessinVase, forceOrientation = 1, onEnd = {
           viewModel.fermerSequenceBD(navController)
           viewModel.ajouterDocumentByNom("Dessin de Pis-Poche", navController)
           navController.allerA(Screen.document("Dessin de Pis-Poche"))
           viewModel.viewModelScope.launch{
               pisPocheTrouveDessinVaseAlerte(viewModel)
           }
       }), navController)
    }

    // succès de la stèle brisée.
    fun steleBriseeSucces(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // Switches to the MINES context, then launches the departure video.
        changerContexte(ContexteQinqo.MINES, viewModel)
        viewModel.viewModelScope.launch{
            jouerVideoDepartGargapenca(viewModel, navController)}
    }

    /**
     * Ici on brûle la plaque de bois de la prison
     */
    fun brulerPlaqueBois(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        changerContexte(ContexteQinqo.AUTEL_SACRIFICIEL, viewModel)
        // The context change happens even when the plate is already burnt; the video plays only
        // while cache_prison_plaque_bois_enlevee is unset. That flag is written in onFirstFrame,
        // so it becomes true when the video starts showing, not when the spell is cast.
        if (getEtatScenarioBooleanNow("cache_prison_plaque_bois_enlevee", viewModel) == true) return
        // The application context is used for both the preload and the overlay.
        val context = viewModel.getApplication<Application>().applicationContext
        val videoId = R.raw.video_plaque_bois_brule
        viewModel.preloadVideoBD(context, videoId)
        viewModel.triggerScenario("FERMER_SORTILEGE")

        viewModel.lancerVideoSuperposition(
            context = context,
            resId = videoId,
            forceOrientation = 0,
            onFirstFrame = {
                changerEtatScenario("cache_prison_plaque_bois_enlevee", true, viewModel)
                viewModel.triggerScenario("ALERTE", "Parfait ! La plaque de bois est maintenant en cendres.")
            },
            onEnd = { viewModel.viewModelScope.launch { brulerPlaqueBoisReaction(viewModel) } }
        )
    }

    //Dans les mines levier monte charge en marche
    fun levierMonteChargeMarche(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        // is_acces_mine_permis is stored before the context change and the descent video.
        changerEtatScenario("is_acces_mine_permis", true, viewModel)
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        viewModel.viewModelScope.launch{ jouerVideoDescenteMonteCharge(viewModel, navController) }
    }

    /**
     * Réapparition du carnet en prison
     */
    private fun rappelDuCarnetPrison(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        // No guard: each cast replays the sequence and sets both notebook flags again.
        // carnet_acquis is what entreeDansLaBreche checks before its notebook tutorial.
        changerContexte(ContexteQinqo.PRISON, viewModel)
        changerEtatScenario("carnet_acquis", true, viewModel)
        changerEtatScenario("carnet_rappele", true, viewModel)

        val listeSequenceBDCarnetReapparition = mutableListOf<CaseBDSequence>()
        // Panel one plays the disappearance sound and preloads the one panel two plays; panel
        // three has no action.
        listeSequenceBDCarnetReapparition.add(CaseBDSequence(R.drawable.reapparition_carnet_1) {
            viewModel.jukebox.jouerBruit(R.raw.disparition_carnet)
            viewModel.jukebox.preloadBruits(R.raw.reapparitio_carnet)
        })
        listeSequenceBDCarnetReapparition.add(CaseBDSequence(R.drawable.reapparition_carnet_2) {
            viewModel.jukebox.jouerBruit(R.raw.reapparitio_carnet)
        })
        listeSequenceBDCarnetReapparition.add(CaseBDSequence(R.drawable.reapparition_carnet_3))

        // At the end, the sequence closes, the documents list opens and a TOAST confirms the
        // notebook.
        viewModel.jouerSequenceBD(SequenceBD(nom = "reapparition_carnet", cases = listeSequenceBDCarnetReapparition, forceOrientation = 1, onEnd = {
            viewModel.fermerSequenceBD(navController)
            navController.allerA(Screen.documents)
            viewModel.triggerScenario("TOAST", "Carnet récupéré")
        }), navController)
    }

    /**
     * Ouverture de la cellule de prison
     */
    private fun ouvrirCellulePrison(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        // Setting isEnPrison to false lifts the blocks that isJoueurEnPrison applies in
        // reagirEvenement and reagirSpecialReconnu.
        changerEtatScenario("isEnPrison", false, viewModel) // le joueur n'est plus en prison
        changerContexte(ContexteQinqo.MINES, viewModel, true)
        viewModel.jukebox.musiqueTemporaire(musiqueSortiePrison, viewModel)
        viewModel.viewModelScope.launch{  fr.talbetra.qinqo.ouvrirCellulePrison(viewModel, navController) }
    }

    /**
     * Porte rouillée ouverte
     */
    fun ouvrirPorteRouillee(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean = false) {
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        viewModel.viewModelScope.launch { fr.talbetra.qinqo.ouvrirPorteRouillee(viewModel, navController) }

    }

    /**
     * Explosion du trou bleu
     */
    private fun trouBleuExplose(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        // Marks the domination ending, one of the four read by verifier4FinsObtenues, before the
        // explosion plays.
        marquerFinObtenue("fin_domination_obtenue", "FIN Monarchie éclairée", viewModel)
        viewModel.viewModelScope.launch{ playTrouBleuExplose(viewModel, navController) }
    }

    /**
     * Mort de Justin
     */
    private fun meurtreJustin(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        viewModel.triggerScenario("FERMER_SORTILEGE")
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        // meurtre_justin_lance feeds the ASSASSINAT case of retourU and is cleared by
        // reinitialiserChoixMine.
        changerEtatScenario("meurtre_justin_lance", true, viewModel)
        viewModel.jukebox.musiqueTemporaire(mortJustin, viewModel, true)
        viewModel.viewModelScope.launch{ alerteMeurtreJustinLance(viewModel) }
    }

    /**
     * Pacte des Savoirs Jumeaux placé dans les pierres d'enchantement
     */
    private fun pacteSavoirJumeauPierresInvocation(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        // Stores the spell name as a string; retourU compares against the same text before
        // allowing EQUILIBRE.
        changerEtatScenario("sortilege_dans_pierre_invocation", "Pacte des Savoirs Jumeaux", viewModel)
        viewModel.viewModelScope.launch{ fr.talbetra.qinqo.pacteSavoirJumeauPierresInvocation(viewModel, navController)}
    }

    private fun cercleIncantationLuneDeviee(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        // When chance_equilibree_sur_cristaux_astraux is set, the Chance Équilibrée deviation
        // video plays; otherwise the Ket-Lolo deviation video plays.
        val idVideo = if (isEtatScenario("chance_equilibree_sur_cristaux_astraux", viewModel)) R.raw.video_cercle_invocation_chance_equilibree_deviation else R.raw.video_cercle_invocation_deviation_ket_lolo
        viewModel.viewModelScope.launch{ cercleIncantationLuneDevieeReaction(viewModel, idVideo,navController)}
    }

    private fun cercleIncantationChanceEquilibree(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        // The Chance Équilibrée reaction runs as a coroutine after the TUNNELS_MINES context is
        // set.
        viewModel.viewModelScope.launch{ cercleIncantationChanceEquilibreeReaction(viewModel, navController)}
    }

    /**
     * Il s'agit ici de l'effet Retour U
     */
    private fun retourU(viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        viewModel.triggerScenario("FERMER_SORTILEGE")
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        // Reads the three mine choices and the Brèche destination. Of these, only
        // meurtre_justin_lance is set to true in this class.
        val destineHolocauste = getEtatScenarioBooleanNow("ket-lolo-deviee", viewModel) == true
        val destineMeurtre = getEtatScenarioBooleanNow("meurtre_justin_lance", viewModel) == true
        val destineEquilibre = getEtatScenarioBooleanNow("chance_equilibree_sur_cristaux_astraux", viewModel) == true
        val destineeFinObtenue = getEtatScenarioStringNow("destinee_breche", viewModel)

        // Any destination other than the string U, null included, gives an alert and marks the
        // spell as failed, so the failure check also runs.
        if (destineeFinObtenue != "U") {
            // La Brèche ne mène pas à U : pas de fin possible
            viewModel.setSortilegeEffect(false)//UPDATE SORTILEGE EFFECT
            viewModel.viewModelScope.launch{ alerteRetourUSansDestineeU(viewModel) }
            return
        }

        // Worked cases: ket-lolo-deviee and chance both true gives EQUILIBRE if the pact string
        // matches, otherwise an alert and failure. ket-lolo alone gives HOLOCAUSTE, even with
        // meurtre set. meurtre alone, or chance plus meurtre, gives ASSASSINAT. chance alone, or
        // nothing, stays AUCUNE.
        var resultatFinRetourU = "AUCUNE"
        //La fin Equilibre des Forces
        if (destineEquilibre && destineHolocauste) {
            val isPacteFaitCristauxRealise = getEtatScenarioStringNow("sortilege_dans_pierre_invocation", viewModel) == "Pacte des Savoirs Jumeaux"
            if (isPacteFaitCristauxRealise) resultatFinRetourU = "EQUILIBRE"
            else {
                // Il manque le Pacte des Savoirs Jumeaux dans les pierres d'enchantement
                viewModel.viewModelScope.launch{ alerteRetourUPacteManquant(viewModel)}
                viewModel.setSortilegeEffect(false)//UPDATE SORTILEGE EFFECT
                return
            }
        }
        else if (destineHolocauste) resultatFinRetourU = "HOLOCAUSTE"
        else if (destineMeurtre) resultatFinRetourU = "ASSASSINAT"

        if (resultatFinRetourU == "AUCUNE") {
            // Aucune fin n'est possible pour le Retour U
            viewModel.viewModelScope.launch{ alerteRetourUAucuneFin(viewModel) }
            viewModel.setSortilegeEffect(false)//UPDATE SORTILEGE EFFECT
            return
        }
        else {
            viewModel.setSortilegeEffect(true)//UPDATE SORTILEGE EFFECT
        }

        // Only ASSASSINAT, HOLOCAUSTE and EQUILIBRE reach this point, so each else below stands
        // for EQUILIBRE. For example, EQUILIBRE gives Pages 80 à 83 and FIN Équilibre des forces.
        val message: String = when (resultatFinRetourU) {
            "ASSASSINAT" -> "Je n’y crois pas ! Ça y est. J’ai enfin réussi à rentrer chez moi. Je suis sur U !!!"
            "HOLOCAUSTE" -> "Je suis sur U ! Mon Dieu, quel soulagement..."
            else         -> "J'ai vraiment réussi ?... Oui. Je suis rentré. Je suis sur U !"
        }

        val clePagesRetourU: String = when (resultatFinRetourU) {
            "ASSASSINAT" -> "Pages 74 à 77"
            "HOLOCAUSTE" -> "Pages 78 à 79"
            else         -> "Pages 80 à 83"
        }

        val nomSuccesRetourU: String = when (resultatFinRetourU) {
            "ASSASSINAT" -> "FIN Essor bourgeois"
            "HOLOCAUSTE" -> "FIN Armageddon"
            else         -> "FIN Équilibre des forces"
        }



        // Writes the matching ending flag before the final scene; these are the flags
        // verifier4FinsObtenues reads.
        when (resultatFinRetourU) {
            "ASSASSINAT" -> marquerFinObtenue("fin_essor_bourgeois_obtenue", "FIN Essor bourgeois", viewModel)
            "HOLOCAUSTE" -> marquerFinObtenue("fin_armageddon_obtenue", "FIN Armageddon", viewModel)
            else -> marquerFinObtenue("fin_equilibre_forces_obtenue", "FIN Équilibre des forces", viewModel)
        }

        // The final scene receives the chosen ending in a reference holder whose element is set
        // here, along with the three texts and this instance.
        viewModel.viewModelScope.launch{ retourUFin(viewModel, navController, kotlin.jvm.internal.Ref.ObjectRef<String?>().also { it.element = resultatFinRetourU }, message, clePagesRetourU, nomSuccesRetourU, this@ReactionScenario) }
    }

    /**
     * Réinitialisation des choix faits dans la mine une fois une fin obtenue,
     * puis message de remerciement suivi des crédits à sa fermeture
     */
    fun reinitialiserChoixMine(viewModel: QinqoViewModel, navController: QinqoNavController) {
        // Goes back to the mine context, ambience and home screen, then clears the mine choices
        // that retourU reads.
        changerContexte(ContexteQinqo.TUNNELS_MINES, viewModel)
        viewModel.jukebox.remplacerMusiquesAmbiancesParIds(ambianceTunnelsMines)
        val initialContentRoute2 = Screen.accueil
        navController.allerA(initialContentRoute2)
        changerEtatScenario("meurtre_justin_lance", false, viewModel)
        changerEtatScenario("sortilege_dans_pierre_invocation", "", viewModel)
        changerEtatScenario("ket-lolo-deviee", false, viewModel)
        changerEtatScenario("chance_equilibree_sur_cristaux_astraux", false, viewModel)
        // Only decides whether the message mentions the returned Chance Équilibrée; the single-use
        // spells below are made available again either way.
        val isChanceEquilibreeBaseRecuperee = viewModel.isPossedeDocument("La Chance équilibrée du prisonnier")
        viewModel.rendreDisponibleSortilegeUsageUnique("Chance Équilibrée")
        viewModel.rendreDisponibleSortilegeUsageUnique("Sortilège des Passions")
        viewModel.rendreDisponibleSortilegeUsageUnique("Pacte des Savoirs Jumeaux")
        viewModel.rendreDisponibleSortilegeUsageUnique("L’Étreinte du Néant")
        viewModel.rendreDisponibleSortilegeUsageUnique("Souffle du Trou Bleu")

        // With isVerf true, this only reports whether all four ending flags are set and grants
        // nothing. Either that result or already holding Ultime vainqueur drops the other-endings
        // hint from the message.
        val isUneAutreFinObtenue = verifier4FinsObtenues(viewModel, navController, true)
        val estCreditDejaDebloque = viewModel.hasSuccesByNom("Ultime vainqueur")
        val isToutesFinsObtenues = isUneAutreFinObtenue || estCreditDejaDebloque


        // Set before the tutorial is shown, so dismissing it opens the credits.
        viewModel.onDismissTrigger = { navController.allerA(Screen.credits) }
        viewModel.triggerScenario("TUTO", "Merci d’avoir lu et joué à Qinqo ! Tu as fini l’aventure${if (!isToutesFinsObtenues) ", mais d’autres fins t’attendent" else ""}. Tes choix dans la mine ont été réinitialisés. ${if (isChanceEquilibreeBaseRecuperee) "Le sortilège de Chance Équilibrée t’a été rendu. " else ""}\nJ'espère que tu as pris autant de plaisir à découvrir cette histoire que moi à la concevoir. N'hésite pas à la noter sur Internet. Pour une BD autoéditée comme Qinqo, chaque commentaire compte.\nHugo Martinel", "Merci !")
    }

    private fun sortilegeAmourPersonnage(personnage: String, viewModel: QinqoViewModel, navController: QinqoNavController, isPremiereFois: Boolean) {
        if (personnage == "Rouillaude, la geôlière") {

            viewModel.triggerScenario("FERMER_SORTILEGE")
            // The ending flag and its success are granted only the first time; repeating the spell
            // replays the pages without granting them again.
            if (!isEtatScenario("fin_cultiver_son_jardin_obtenue", viewModel)) {
                val nomNouvelleFinObtenue = "FIN Cultiver son jardin"
                marquerFinObtenue("fin_cultiver_son_jardin_obtenue", nomNouvelleFinObtenue, viewModel)
                viewModel.ajouterSuccesByNom(nomNouvelleFinObtenue, navController)
            }

            // Ultime vainqueur needs the four flags read by verifier4FinsObtenues, which exclude
            // fin_cultiver_son_jardin_obtenue, and it is added only once.
            if (verifier4FinsObtenues(viewModel, navController, true) && !viewModel.hasSuccesByNom("Ultime vainqueur")) {
                viewModel.ajouterSuccesByNom("Ultime vainqueur", navController)
            }

            //Modification de la musique de fond
            viewModel.jukebox.remplacerMusiquesAmbiancesParIds(ambianceFinJardinSecret)
            // The ambience list is replaced before changerMusique is called, so the new ambience
            // is the one that starts.
            viewModel.jukebox.changerMusique(viewModel, true)
            viewModel.jukebox.preloadBruits(R.raw.ouverture_vieille_porte_bois,R.raw.marche_foret,R.raw.marche_forestiere,R.raw.saccroupi_foret,R.raw.marche_forestiere2)

            // Six pages given as lists of drawable ids: five with three images each and a last one
            // with two, without and then with speech bubbles. Playback starts at index 0.
            val listeSequenceBDPageJardinSecret = mutableListOf<List<Int>>()
            listeSequenceBDPageJardinSecret.add(listOf(R.drawable.fin_jardin_secret_1_1, R.drawable.fin_jardin_secret_1_2, R.drawable.fin_jardin_secret_1_3))
            listeSequenceBDPageJardinSecret.add(listOf(R.drawable.fin_jardin_secret_2_1, R.drawable.fin_jardin_secret_2_2, R.drawable.fin_jardin_secret_2_3))
            listeSequenceBDPageJardinSecret.add(listOf(R.drawable.fin_jardin_secret_3_1, R.drawable.fin_jardin_secret_3_2, R.drawable.fin_jardin_secret_3_3))
            listeSequenceBDPageJardinSecret.add(listOf(R.drawable.fin_jardin_secret_4_1, R.drawable.fin_jardin_secret_4_2, R.drawable.fin_jardin_secret_4_3))
            listeSequenceBDPageJardinSecret.add(listOf(R.drawable.fin_jardin_secret_5_1, R.drawable.fin_jardin_secret_5_2, R.drawable.fin_jardin_secret_5_3))
            listeSequenceBDPageJardinSecret.add(listOf(R.drawable.fin_jardin_secret_6_sans_bulles, R.drawable.fin_jardin_secret_6_avec_bulles))

            // Joue les pages de la fin l'une après l'autre
            viewModel.viewModelScope.launch { sortilegeAmourPersonnageJouerSequence(listeSequenceBDPageJardinSecret, viewModel, navController, this@ReactionScenario, 0) }

        }
        else if (personnage == "Pis-Poche, l'enfant") {
            // No ending and no flag, only an alert and the Petit pervers success, which is
            // requested again on every cast.
            viewModel.triggerScenario("ALERTE", "C'est très vilain d'essayer ce genre de truc !")
            viewModel.ajouterSuccesByNom("Petit pervers", navController)
        }
    }

    private fun sortilegeVisionDuTraducteur(viewModel: QinqoViewModel, navController: QinqoNavController, joueur: EtatJoueur?) {
        //Ce scénario ne sera joué que si le joueur ne possède pas encore le sortilège
        val isPossedeVision = joueur?.getSortilegeConnu("Vision du Traducteur") != null
        // A null joueur counts as not owning the spell, so the discovery music and tutorial step 1
        // play.
        if (isPossedeVision) {
            viewModel.triggerScenario("ALERTE", "Je possède déjà la Vision du Traducteur. Je n'ai plus besoin de réinvoquer ce sortilège.")
        }
        else {
            viewModel.jukebox.musiqueTemporaire("Autre effet découverte", viewModel,true)
            viewModel.setTutoVisionTraducteur(1)
        }
    }

    /**
     * Vérifie si les 4 fins sont toutes obtenues
     * Si c'est le cas et qu'il ne s'agit pas d'une simple vérification, accorde le succès Grand gagnant
     */
    fun verifier4FinsObtenues(viewModel: QinqoViewModel, navController: QinqoNavController, isVerf : Boolean = false): Boolean {
        // Each ending counts only when its flag is exactly true; null counts as not obtained. The
        // fourth check reads fin_armageddon_obtenue.
        val isFinDominationObtenue = getEtatScenarioBooleanNow("fin_domination_obtenue", viewModel) == true
        val isFinEssorBourgeoisObtenue = getEtatScenarioBooleanNow("fin_essor_bourgeois_obtenue", viewModel) == true
        val isFinEquilibreForcesObtenue = getEtatScenarioBooleanNow("fin_equilibre_forces_obtenue", viewModel) == true
        val isFinRetourUObtenue = getEtatScenarioBooleanNow("fin_armageddon_obtenue", viewModel) == true

        // With isVerf false and all four flags set, Grand gagnant and Message en faux-qinqois are
        // requested on every such call. The return value is the same four-way test whatever isVerf
        // is.
        if (!isVerf && isFinDominationObtenue && isFinEssorBourgeoisObtenue && isFinEquilibreForcesObtenue && isFinRetourUObtenue) {
            val nomSucces = "Grand gagnant"
            viewModel.ajouterSuccesByNom(nomSucces, navController)
            viewModel.ajouterDocumentSilencieusementByNom("Message en faux-qinqois")
        }
        return isFinDominationObtenue && isFinEssorBourgeoisObtenue && isFinEquilibreForcesObtenue && isFinRetourUObtenue
    }

    fun adapterMusique(nomEntite: String, contexte: String, viewModel: QinqoViewModel){
    }
}
