/*
 * Shows one place of the game, chosen by name. AfficherLieu maps nomLieu to the place's composable
 * and sets, during the same composition, whether the spell button, the translator/dictionary
 * button and the back button's interactive mode apply. It then layers the spell book, dictionary,
 * translator vision and memos over the place. It also starts and stops ambient sounds, consumes
 * scenario events that close panels, and closes open panels before leaving when back is pressed.
 * The functions after it are state-only handlers for back presses, translation and symbol editing,
 * plus DisposableEffect helpers that swap the ambient music and reset panel flags when disposed.
 */
package fr.talbetra.qinqo.lieux

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import fr.talbetra.qinqo.ContexteQinqo
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerContexte
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.BoutonRetour
import fr.talbetra.qinqo.composables.DictionnaireSymboles
import fr.talbetra.qinqo.composables.DictionnaireSymbolesDialog
import fr.talbetra.qinqo.composables.MemosOverlay
import fr.talbetra.qinqo.composables.SortilegePanneau
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.ScenarioEvent
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.gameplay.SymboleAnimOverlay
import fr.talbetra.qinqo.ui.interactivite.gameplay.VisionTraducteurInteractif
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.son.Musique
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal val iconeInvoquerSortilege: @Composable () -> Unit = {
    Icon(
        painterResource(id = R.drawable.lancer_sortilege),
        contentDescription = "Invoquer un sortilège"
    )
}

/**
 * Color.Unspecified keeps the drawable's own colours; the spell icon above uses the default tint.
 */
internal val iconeTraduire: @Composable () -> Unit = {
    Icon(
        painterResource(id = R.drawable.sys_traduire),
        contentDescription = "Traduire",
        tint = Color.Unspecified
    )
}

internal val iconeDictionnaire: @Composable () -> Unit = {
    Icon(
        painterResource(id = R.drawable.sys_dictionnaire),
        contentDescription = "Dictionnaire",
        tint = Color.Unspecified
    )
}

/**
 * A place screen. Its local panel flags decide which overlays are drawn and how back is handled.
 */
@Composable
fun AfficherLieu(nomLieu: String, viewModel: QinqoViewModel, navController: QinqoNavController) {
    // Shows a default EtatJoueur() until the LiveData has a value.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    var isSortilegesOuverts by remember { mutableStateOf(false) }
    // rememberSaveable flags survive configuration changes; the plain remember ones, such as the
    // spell book, reset.
    var isMemosOuverts by rememberSaveable { mutableStateOf(false) }
    val sortilegeEnCours = remember { mutableStateOf(false) }
    var isDictionnaireOuvert by remember { mutableStateOf(false) }
    // Action de retour fournie par certains lieux (Statue, Disques rotatifs, Stèle brisée)
    var retourPersonnalise by remember(nomLieu) { mutableStateOf<(() -> Boolean)?>(null) }
    var isVisionTraducteurOuverte by rememberSaveable { mutableStateOf(false) }
    var texteVision by remember { mutableStateOf("") }
    var symboleSelectionne by remember { mutableStateOf<Symbole?>(null) }
    var isModifierSymboleOuvert by rememberSaveable { mutableStateOf(false) }
    // Keyed on nomLieu, so the tutorial note starts hidden again in each new place.
    var tutoPostItVisible by rememberSaveable(nomLieu) { mutableStateOf(false) }
    // True only when the stored scenario value is "true", ignoring case. A missing entry counts as
    // not seen.
    val tutoPostItDejaVu =
        etatJoueur.etatsScenario["tuto_lieu_postit_sortilege"]?.equals("true", ignoreCase = true) == true
    var compteurRetours by remember { mutableIntStateOf(0) }
    // Collects the anchors registered by tutorialAnchor so the tutorial can point at the spell
    // button and the vision area.
    val tutoRegistry = remember { TutorialRegistry() }
    val uiState = viewModel.uiState
    val activerTutoriels = etatJoueur.activerTutoriels

    // On each new place, writes fields on uiState's current value, clears the active spell and
    // logs a visit.
    LaunchedEffect(nomLieu) {
        viewModel.uiState.value.nomLieuCourant = nomLieu
        viewModel.uiState.value.sortilegeCourant = null
        StatLogger.log("lieu/vu", nomLieu, 1)
    }

    // Runs when the screen leaves composition: it clears the current place and the translatable
    // text override, and closes the translator and symbol editor.
    DisposableEffect(Unit) {
        onDispose {
            uiState.value.nomLieuCourant = null
            uiState.value.texteTraduisibleOverride = null
            isVisionTraducteurOuverte = false
            isModifierSymboleOuvert = false
            symboleSelectionne = null
        }
    }

    // Only ever shows the Post-it tutorial; hiding it is left to other code.
    LaunchedEffect(nomLieu, tutoPostItDejaVu, activerTutoriels) {
        if (nomLieu == "Post-it" && etatJoueur.activerTutoriels && !tutoPostItDejaVu) {
            tutoPostItVisible = true
        }
    }

    val ambiance = Lieu.getByNom(nomLieu)?.ambiance ?: emptyList()
    // When nomLieu changes, the old effect's onDispose stops the ambiance before the new place's
    // sounds start.
    DisposableEffect(nomLieu) {
        viewModel.jukebox.jouerAmbiances(ambiance)
        onDispose {
            viewModel.jukebox.arreterAmbiances()
        }
    }

    val scenarioQueue by viewModel.scenarioQueue.collectAsState()
    val scenarioEvent = scenarioQueue.firstOrNull()
    // Only the three close events are handled and consumed here. Any other event at the head of
    // the queue is left untouched by this screen.
    LaunchedEffect(scenarioEvent) {
        when (scenarioEvent) {
            is ScenarioEvent.FermerSortilege  ->{ isSortilegesOuverts = false; viewModel.consumeScenario() }
            is ScenarioEvent.FermerTraducteur   -> { isVisionTraducteurOuverte = false; isModifierSymboleOuvert = false; viewModel.consumeScenario() }
            is ScenarioEvent.FermerDictionnaire -> { isDictionnaireOuvert = false; viewModel.consumeScenario() }
            null -> Unit
            else -> Unit
        }

    }

    // Enabled only when there is something to close or a place-specific return exists. Otherwise
    // the system back press goes to other handlers.
    BackHandler(
        enabled = isVisionTraducteurOuverte || isSortilegesOuverts || isModifierSymboleOuvert ||
            isDictionnaireOuvert || retourPersonnalise != null
    ) {
        // On ferme d'abord les panneaux ouverts, sinon on applique le retour du lieu
        val retour = retourPersonnalise
        when {
            isModifierSymboleOuvert -> isModifierSymboleOuvert = false
            isVisionTraducteurOuverte -> isVisionTraducteurOuverte = false
            isSortilegesOuverts -> {
                isSortilegesOuverts = false
                sortilegeEnCours.value = false
            }
            isDictionnaireOuvert -> isDictionnaireOuvert = false
            // The place's own return runs only after every panel is closed. Returning true ends
            // the back press there; false falls through to plain navigation.
            retour != null && retour() -> Unit
            else -> navController.retour()
        }
    }
    // Decides whether the translator button opens the interactive Vision or the plain dictionary.
    val etatScenarioVision = isEtatScenario("Sortilège connu : Vision du Traducteur",viewModel)

    // Boutons affichés selon le lieu
    var afficherBoutonSortilege = false
    var afficherBoutonTraducteur = false
    var lieuInteractif = true

    Box(modifier = Modifier.fillMaxSize()) {
        // --- 1. CONTENU PRINCIPAL ---
        when (nomLieu) {
            "Disques rotatifs" -> {
                lieuInteractif = false
                // Text the place asks to translate opens the Vision if that spell is known,
                // otherwise the dictionary.
                PierresTournantes(
                    viewModel,
                    navController,
                    { retour -> retourPersonnalise = retour },
                    etatScenarioVision,
                    { texte ->
                        if (etatScenarioVision) {
                            texteVision = texte
                            isVisionTraducteurOuverte = true
                            isModifierSymboleOuvert = false
                        } else {
                            isDictionnaireOuvert = true
                        }
                    }
                )
            }
            "Statue" -> StatueJustin(viewModel, navController) { retour -> retourPersonnalise = retour }
            "Feuille dans les bois" -> LieuFondSimple(R.drawable.lieu_feuille_justin)
            
            "Dalle invocatoire" -> {
                afficherBoutonSortilege = true
                LieuFondSimple(R.drawable.lieu_dalle_invocatoire)
                val contextApp = LocalContext.current.applicationContext
                // Keyed on the resource id, so the video preload runs once while this branch stays
                // composed.
                LaunchedEffect(R.raw.video_dalle_invocatoire_retour_u) {
                    viewModel.preloadVideoBD(contextApp, R.raw.video_dalle_invocatoire_retour_u)
                }
            }
            "Porte rouillée" -> {
                afficherBoutonSortilege = true
                LieuFondSimple(R.drawable.lieu_porte_rouillee, false)
                val contextApp = LocalContext.current.applicationContext
                LaunchedEffect(R.raw.video_porte_ouvertue) {
                    viewModel.preloadVideoBD(contextApp, R.raw.video_porte_ouvertue)
                }
            }
            "Pierres d'enchantement" -> {
                afficherBoutonSortilege = true
                LieuFondSimple(R.drawable.lieu_pierres_invocation)
                val contextApp = LocalContext.current.applicationContext
                LaunchedEffect(R.raw.video_pierres_enchantees) {
                    viewModel.preloadVideoBD(contextApp, R.raw.video_pierres_enchantees)
                }
            }
            "La Brèche" -> {
                afficherBoutonSortilege = true
                // Set once per entry, so a recomposition does not undo the context the exit spell sets.
                LaunchedEffect(Unit) { changerContexte(ContexteQinqo.LABRECHE, viewModel) }
                LieuFondSimple(R.drawable.lieu_la_breche)
                LaunchedEffect(nomLieu) {
                    // On marque La Brèche comme déjà passée
                    changerEtatScenario("is_la_breche_passee", true,viewModel)

                    // 1. On incrémente le compteur d'ouverture
                    val compteurStr = etatJoueur.etatsScenario["la_breche_nombre_ouvertures"] ?: "0"
                    val compteur = compteurStr.toIntOrNull() ?: 0
                    val nouvelleConsigne = compteur + 1
                    changerEtatScenario("la_breche_nombre_ouvertures", nouvelleConsigne.toString(), viewModel)

                    // 2. Si c'est la première entrée (valeur passée = 1), on ne joue pas le message.
                    // On ne joue que pour les suivantes (2ème entrée = 1, etc.)
                    if (nouvelleConsigne > 1) {
                        val messages = listOf(
                            "Je dois pouvoir sortir de cet endroit avec un sortilège.",
                            "Où ai-je entendu un sortilège pour ouvrir la Brèche ?",
                            "Je ne suis pas arrivé ici comme par enchantement. En fait, si..."
                        )
                        // Rotation : (0, 1, 2)
                        val index = (compteur - 1) % messages.size
                        val messageDirect = messages[index]

                        // Waits 1.5 s after entry before showing the hint.
                        delay(1500)
                        viewModel.triggerScenario("ALERTE", messageDirect)
                    }
                }
                val contextApp = LocalContext.current.applicationContext
                LaunchedEffect(R.raw.video_entree_grotte) {
                    viewModel.preloadVideoBD(contextApp, R.raw.video_la_breche)
                }
            }
            "Pierre tombale" -> {
                afficherBoutonTraducteur = true
                PierreTombale(viewModel, navController)
            }
            "Canalisation sous l'église" -> CanalisationEglise(viewModel, navController)
            "Constellations" -> Constellations(viewModel, navController)
            "Cuve d'eau" -> {
                afficherBoutonTraducteur = true
                CuveEau(viewModel, navController)
            }
            "Compter sur ses doigts" -> Box(Modifier.fillMaxSize()) { MainComptageLambda() }
            "Tableau de bord du téléphérique" -> {
                afficherBoutonTraducteur = true
                TableauDeBord_Telepherique(viewModel, navController)
            }
            "Alimentation du téléphérique" -> {
                afficherBoutonTraducteur = true
                Alimentation_Telepherique(viewModel, navController)
            }
            "Code de la grille" -> {
                afficherBoutonSortilege = true
                lieuInteractif = false
                // The grid is told whether the rust has been removed, read from the view model's
                // state.
                CodeGrille(viewModel.isRouilleEnlevee.value, viewModel, navController)
            }
            "Bibliothèque de l'Île du Savoir" -> {
                lieuInteractif = false
                BibliothequeIleSavoir(viewModel, navController)
            }
            "Bibliothèque de l'Observatoire" -> Bibliotheque(viewModel, navController)
            "Plaque métallique" -> {
                afficherBoutonTraducteur = true
                Horloge(viewModel, navController)
            }
            "Coffre-fort" -> CoffreFort(viewModel, navController)
            "Trou bleu" -> {
                afficherBoutonSortilege = true
                TrouBleu(viewModel, navController)
            }
            "Entrée de la grotte" -> {
                afficherBoutonSortilege = true
                lieuInteractif = false
                EntreeGrotte(viewModel.grotteAllumee.value, viewModel)
            }
            "Tiroir de la cache de Justin" -> Tiroir(viewModel, navController)
            "Plage de l'île" -> {
                lieuInteractif = false
                Plage(viewModel, navController)
            }
            "Prisonnier desséché" -> Momie(viewModel, navController)
            "Peinture" -> {
                // The painting counts as re-glued when the view model says so or the saved value
                // is "1" or "true" in any case. Once it is, the spell button is hidden.
                val tableauRecolle = viewModel.peintureDoigtsTableauRecolle.value ||
                    etatJoueur.etatsScenario["peinture_doigts_tableau_recolle"].let {
                        it != null && (it == "1" || it.equals("true", ignoreCase = true))
                    }
                afficherBoutonSortilege = !tableauRecolle
                afficherBoutonTraducteur = true
                lieuInteractif = false
                PeintureDoigts(viewModel, navController)
            }
            "Serrure de prison" -> {
                afficherBoutonSortilege = true
                SerrurePrison(viewModel) // Aucune navigation ici
            }
            "Prison sacrificielle" -> {
                afficherBoutonSortilege = true
                CachePrison(viewModel = viewModel, navController = navController)
            }
            "Gravure du gouffre" -> {
                afficherBoutonTraducteur = true
                lieuInteractif = false
                // Runs once per entry and registers the carving's three symbols as unknown.
                LaunchedEffect(Unit) {
                    // On ajoute les symboles inconnus
                    viewModel.ajouterSymbolesInconnus(listOf('5', 'z', '}'), navController, true)
                }
                LieuFondSimple(R.drawable.gravure_sans_langage)
            }
            "Cercle d'incantation astral" -> {
                afficherBoutonSortilege = true
                CercleIncantationAstral(viewModel)
            }
            "Monte-charge" -> {
                afficherBoutonTraducteur = true
                MonteCharge(viewModel, navController)
            }
            "Stèle brisée" -> {
                afficherBoutonTraducteur = true
                SteleBrisee(viewModel, navController){ retour -> retourPersonnalise = retour }
            }
            "Canalisation du champ de Vile-Motte" -> CanalisationChamp1(viewModel, navController)
            "Canalisation du champ en jachère" -> CanalisationChamp2(viewModel, navController)
            "Canalisation sur la pente" -> CanalisationCiteSansLangage(viewModel, navController)
            "Canalisation vers la statue" -> CanalisationJustin(viewModel, navController)
            "Jeu du Klipoc" -> {
                afficherBoutonTraducteur = true
                lieuInteractif = false
                JeuDesBilles(viewModel = viewModel, navController = navController)
            }
            "Post-it" -> {
                lieuInteractif = false
                LaunchedEffect(nomLieu) {
                    changerEtatScenario("post_it_ouvert", true, viewModel)
                }
                PostIt(viewModel, navController)
            }
            "Écran de l'église" -> {
                afficherBoutonSortilege = true
                afficherBoutonTraducteur = true
                DiaposEglise(viewModel.bougeoirEgliseAllumee.value, viewModel, navController)
            }
            "Écran de l'observatoire" -> {
                afficherBoutonSortilege = true
                afficherBoutonTraducteur = true
                DiaposObservatoire(viewModel.bougeoirObservatoireAllumee.value, viewModel, navController)
            }
            else -> {
                afficherBoutonSortilege = true
                afficherBoutonTraducteur = true
                lieuInteractif = false
            }
        }

        // zIndex 80 puts the symbol animation above the place and the buttons; the Vision layer at
        // 100 sits above it.
        SymboleAnimOverlay(
            viewModel,
            Modifier
                .fillMaxSize()
                .zIndex(80f)
                .graphicsLayer { alpha = 1f }
        )

        // --- 2. BOUTONS SORTILÈGES ET TRADUCTEUR ---
        Box(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
            Row {
                if (afficherBoutonSortilege) {
                    // Opening or closing the spell book also resets sortilegeEnCours.
                    FloatingActionButton(
                        onClick = {
                            sortilegeEnCours.value = false
                            isSortilegesOuverts = !isSortilegesOuverts
                        },
                        modifier = Modifier
                            .shadow(4.dp, RoundedCornerShape(cornerRadiusBoutons))
                            .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                            .then(
                                if (nomLieu == "Post-it") {
                                    // The tutorial anchor is attached only on the Post-it place.
                                    Modifier.tutorialAnchor("postit_bouton_sortilege", tutoRegistry)
                                } else {
                                    Modifier
                                }
                            )
                    ) {
                        Text("Sortilèges")
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // The override wins, then the place's own text, then an empty string. An empty
                // result hides the translator button even where the place allows it.
                val texteTraduisible = viewModel.uiState.value.texteTraduisibleOverride
                    ?: Lieu.getByNom(nomLieu)?.texteTraduisible
                    ?: ""
                if (afficherBoutonTraducteur && texteTraduisible.isNotEmpty()) {
                    if (etatScenarioVision) {
                        // Copies the current text into the Vision, toggles it open or closed and
                        // closes the symbol editor.
                        FloatingActionButton(
                            onClick = {
                                texteVision = texteTraduisible
                                isVisionTraducteurOuverte = !isVisionTraducteurOuverte
                                isModifierSymboleOuvert = false
                                viewModel.jukebox.jouerBruit(R.raw.sors_traducteur)
                            },
                            modifier = Modifier
                                .shadow(4.dp, RoundedCornerShape(cornerRadiusBoutons))
                                .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                        ) {
                            Text("Vision")
                        }
                    } else {
                        FloatingActionButton(
                            onClick = { isDictionnaireOuvert = true },
                            modifier = Modifier
                                .shadow(4.dp, RoundedCornerShape(cornerRadiusBoutons))
                                .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                        ) {
                            Text("Dictionnaire")
                        }
                    }
                }
            }
        }
    }

    // --- 3. LIVRE DE SORTILÈGES ---
    if (afficherBoutonSortilege && isSortilegesOuverts) {
        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxSize(0.9f)
                    .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                    .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
                    .padding(16.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                SortilegePanneau(etatJoueur.sortilegesConnus, viewModel, navController, sortilegeEnCours, false)
            }
        }
    }

    // --- 4. DICTIONNAIRE DES SYMBOLES ---
    if (isDictionnaireOuvert) {
        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxSize(0.9f)
                    .background(Color.White.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                    .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
                    .padding(16.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                DictionnaireSymboles(etatJoueur.symboblesConnus, viewModel, navController, false)
            }
        }
    }

    // --- 5. VISION DU TRADUCTEUR ---
    Box(modifier = Modifier.fillMaxSize().zIndex(100f)
        .graphicsLayer { alpha = 1f }){

        if (isVisionTraducteurOuverte) {
            // Un clic en dehors de la zone ferme la vision
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        isVisionTraducteurOuverte = false
                        isModifierSymboleOuvert = false
                        viewModel.jukebox.jouerBruit(R.raw.clic_feutre)
                    }
            )
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(start = 16.dp, top = 50.dp, end = 16.dp)
                    .padding(12.dp)
            ) {
                Column(modifier = Modifier.fillMaxWidth().tutorialAnchor("vision_zone", tutoRegistry)) {
                    VisionTraducteurInteractif(
                        texteVision,
                        etatJoueur,
                        { caractere ->
                            symboleSelectionne = Symbole.getSymboleByChar(caractere)
                            isModifierSymboleOuvert = true
                        },
                        tutoRegistry
                    )
                    if (isModifierSymboleOuvert && symboleSelectionne != null) {
                        // Saving updates the symbol's name and colour and closes the dialog;
                        // dismissing only closes it.
                        DictionnaireSymbolesDialog(
                            symboleSelectionne!!,
                            viewModel,
                            { nom, couleur ->
                                symboleSelectionne?.let { viewModel.mettreAJourSymbole(it.caractere, nom, couleur, navController) }
                                isModifierSymboleOuvert = false
                            },
                            { isModifierSymboleOuvert = false }
                        )
                    }
                    Spacer(modifier = Modifier.height(57.dp))
                }
            }
        }

    }

    if (isMemosOuverts) {
        MemosOverlay(viewModel, navController, { isMemosOuverts = false })
    }

    // Uses the same order as the BackHandler, except the memos close first, and counts each back
    // navigation in compteurRetours.
    BoutonRetour(
        lieuInteractif,
        {
            // On ferme d'abord les panneaux ouverts avant de quitter le lieu
            val retour = retourPersonnalise
            when {
                isMemosOuverts -> isMemosOuverts = false
                isModifierSymboleOuvert -> isModifierSymboleOuvert = false
                isVisionTraducteurOuverte -> isVisionTraducteurOuverte = false
                isSortilegesOuverts -> {
                    isSortilegesOuverts = false
                    sortilegeEnCours.value = false
                }
                isDictionnaireOuvert -> isDictionnaireOuvert = false
                retour != null && retour() -> Unit
                else -> {
                    compteurRetours++
                    navController.retour()
                }
            }
        },
        viewModel, "lieu/$nomLieu",
        isMemoButton = true,
        onMemoClick = { isMemosOuverts = !isMemosOuverts }
    )

    // Called in the composable body, so it runs on every recomposition, not once.
    viewModel.jukebox.preloadBruits(R.raw.sors_traducteur, R.raw.clic_feutre)
}

// Event handlers and disposable effects used by the place screen AfficherLieu.

internal fun onBackPressed(
    showSubPanel: MutableState<Boolean>,
    currentScreen: QinqoNavController,
    backInterceptor: MutableState<(() -> Boolean)?>,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>,
    showPanel: MutableState<Boolean>,
    locked: MutableState<Boolean>
) {
    // An interceptor returning true has already consumed the back press
    val intercepteur = backInterceptor.value
    // An interceptor returning true has handled the press. Otherwise the first open item in this
    // order closes: translation (trigger), the sub-panel then the panel, the lock. With none open,
    // navigation returns to the places screen.
    if (intercepteur == null || !intercepteur()) {
        if (trigger.value) {
            trigger.value = false
            movingBig.value = false
        } else if (showPanel.value) {
            if (showSubPanel.value) {
                showSubPanel.value = false
            } else {
                showPanel.value = false
            }
        } else if (locked.value) {
            locked.value = false
        } else {
            currentScreen.retourJusqua(Screen.lieux)
        }
    }
}

internal fun onBackInterceptorChanged(
    backInterceptor: MutableState<(() -> Boolean)?>,
    intercepteur: () -> Boolean
) {
    backInterceptor.value = intercepteur
}

/**
 * Blank text is ignored. In translation mode the text is stored and trigger is toggled, so
 * validating twice closes again; otherwise only the lock is set.
 */
internal fun onTexteValidated(
    texte: String,
    traduction: Boolean,
    textToTrad: MutableState<String>,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>,
    locked: MutableState<Boolean>
) {
    if (texte.isNotBlank()) {
        if (traduction) {
            textToTrad.value = texte
            trigger.value = !trigger.value
            movingBig.value = false
        } else {
            locked.value = true
        }
    }
}

/**
 * Offscreen compositing renders the layer into its own buffer first, so blend modes inside it act
 * only on that layer's content.
 */
internal fun GraphicsLayerScope.forceOffscreen() {
    compositingStrategy = CompositingStrategy.Offscreen
}

/**
 * Always opens at the top level, with the sub-panel closed.
 */
internal fun onOpenPanel(
    showSubPanel: MutableState<Boolean>,
    showPanel: MutableState<Boolean>
) {
    showPanel.value = true
    showSubPanel.value = false
}

internal fun onTraduire(
    model: QinqoViewModel,
    s: String,
    trigger: MutableState<Boolean>,
    textToTrad: MutableState<String>,
    movingBig: MutableState<Boolean>
) {
    // The state changes run inside jouerBruit's callback. Blank text closes the translation and
    // shows a "nothing to translate" toast instead.
    model.jukebox.jouerBruit(R.raw.sors_traducteur) {
        if (s.isBlank()) {
            trigger.value = false
            model.triggerScenario("TOAST", "Rien à traduire ici.")
        } else {
            textToTrad.value = s
            trigger.value = !trigger.value
            movingBig.value = false
        }
    }
}

internal fun onOpenKeyboard(locked: MutableState<Boolean>) {
    locked.value = true
}

internal fun onCloseTranslation(
    model: QinqoViewModel,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>
) {
    model.jukebox.jouerBruit(R.raw.clic_feutre) {
        trigger.value = false
        movingBig.value = false
    }
}

/**
 * Characters that cannot be translated return before any sound. movingBig becomes true only when a
 * symbol exists for the character.
 */
internal fun onCharSelected(
    c: Char,
    model: QinqoViewModel,
    clickedCaractere: MutableState<Symbole?>,
    movingBig: MutableState<Boolean>
) {
    if (!QinqoSymbolRules.isTranslatable(c)) return
    model.jukebox.jouerBruit(R.raw.clic_feutre)
    clickedCaractere.value = Symbole.getSymboleByChar(c)
    movingBig.value = clickedCaractere.value != null
}

internal fun onSymboleTranslated(
    model: QinqoViewModel,
    controller: QinqoNavController,
    clickedCaractere: MutableState<Symbole?>,
    movingBig: MutableState<Boolean>,
    trad: String,
    i: Int
) {
    // Requires a symbol to have been selected; a null value throws here.
    val symbole = clickedCaractere.value!!
    model.mettreAJourSymbole(symbole.caractere, trad, i, controller)
    movingBig.value = false
}

internal fun onSymbolePanelDismissed(movingBig: MutableState<Boolean>) {
    movingBig.value = false
}

internal fun onCounterPanelClosed(showCounterPanel: MutableState<Boolean>) {
    showCounterPanel.value = false
}

internal fun onCounterPanelOpened(showCounterPanel: MutableState<Boolean>) {
    showCounterPanel.value = true
}

/**
 * Same order as onBackPressed, with the counter panel checked first. Closing a translation also
 * adds one to closeCount.
 */
internal fun onBackPressedCounter(
    showSubPanel: MutableState<Boolean>,
    currentScreen: QinqoNavController,
    backInterceptor: MutableState<(() -> Boolean)?>,
    showCounterPanel: MutableState<Boolean>,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>,
    closeCount: MutableIntState,
    showPanel: MutableState<Boolean>,
    locked: MutableState<Boolean>
) {
    // An interceptor returning true has already consumed the back press
    val intercepteur = backInterceptor.value
    if (intercepteur == null || !intercepteur()) {
        if (showCounterPanel.value) {
            showCounterPanel.value = false
        } else if (trigger.value) {
            trigger.value = false
            movingBig.value = false
            closeCount.intValue = closeCount.intValue + 1
        } else if (showPanel.value) {
            if (showSubPanel.value) {
                showSubPanel.value = false
            } else {
                showPanel.value = false
            }
        } else if (locked.value) {
            locked.value = false
        } else {
            currentScreen.retourJusqua(Screen.lieux)
        }
    }
}

// Swaps in the place's ambient tracks, remembering the previous ambiance for disposal
internal fun DisposableEffectScope.lancerMusiquesDuLieu(
    musiquesIds: List<String>,
    model: QinqoViewModel
): DisposableEffectResult {
    // A mutable holder shared with the disposer, so the previous ambiance recorded here is what
    // dispose restores.
    val ancienneAmbiance = Ref.ObjectRef<List<Musique>?>()
    // With an empty id list nothing is swapped, and the disposer then does nothing either.
    if (musiquesIds.isNotEmpty()) {
        // Read before the replacement, so it holds the ambiance that was playing before this
        // place.
        ancienneAmbiance.element = model.jukebox.getAmbianceActuelle()
        model.jukebox.remplacerMusiquesAmbiancesParIds(musiquesIds)
        model.jukebox.changerMusique(model, true)
    }
    return MusicDisposer(musiquesIds, ancienneAmbiance, model)
}

/**
 * Restores the recorded ambiance, when one exists, and restarts the music when the effect is
 * disposed.
 */
private class MusicDisposer(
    private val musiquesIds: List<String>,
    private val ancienneAmbiance: Ref.ObjectRef<List<Musique>?>,
    private val model: QinqoViewModel
) : DisposableEffectResult {
    override fun dispose() {
        if (musiquesIds.isNotEmpty()) {
            ancienneAmbiance.element?.let {
                model.jukebox.remplacerMusiquesAmbiances(it)
            }
            model.jukebox.changerMusique(model, true)
        }
    }
}

/**
 * Sets up nothing; its only job is to close the translation, panel, lock and counter panel when
 * the effect is disposed.
 */
internal fun DisposableEffectScope.reinitialiserPanneaux(
    traduction: MutableState<Boolean>,
    showPanel: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    showCounterPanel: MutableState<Boolean>
): DisposableEffectResult {
    return FlagDisposer(traduction, showPanel, locked, showCounterPanel)
}

/**
 * Sets all four flags to false on dispose.
 */
private class FlagDisposer(
    private val traduction: MutableState<Boolean>,
    private val showPanel: MutableState<Boolean>,
    private val locked: MutableState<Boolean>,
    private val showCounterPanel: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        traduction.value = false
        showPanel.value = false
        locked.value = false
        showCounterPanel.value = false
    }
}
