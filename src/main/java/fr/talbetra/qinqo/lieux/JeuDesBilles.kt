/*
 * Runs the marble game (Klipoc) screen. The public JeuDesBilles holds the whole match in
 * remembered states: the player's pawns 1 to 12 (valeursA), the AI's pawns (valeursB), the central
 * pile, scores, the chosen pawns and the blue token's face. It hands those states to the drawing
 * composables and to jouerAnimationTour, which restarts each time phaseTour changes. The board has
 * three bands: AI reserve and pawns at the top, the pile and ZoneDuel in the middle, and the
 * player's reserve, pawns, blue token and "Suivant" button at the bottom. jouerIA, choisirFaceIA
 * and anticiperFaceJoueur derive the AI's choices from remaining pawn numbers, and
 * declencherFinDePartie compares scores once to pick the closing alert and destination.
 */
package fr.talbetra.qinqo.lieux

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.data.QinquoisManager
import fr.talbetra.qinqo.data.model.qinqoisFont
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import kotlinx.coroutines.delay

// Contenu du bouton « Suivant ».
internal val iconeSuivant: @Composable RowScope.() -> Unit = {
    Image(
        painterResource(id = R.drawable.sys_suivant),
        contentDescription = "Suivant",
        modifier = Modifier.size(24.dp)
    )
}

/**
 * Private overload that shows only the background with system back wired to onBack; it is told
 * apart from the public JeuDesBilles by its single lambda parameter.
 */
@Composable
private fun JeuDesBilles(onBack: () -> Unit) {
    LocationJeuDesBillesCanvas(onBack = onBack)
}

// Fond du lieu du jeu des billes ; le retour système appelle onBack.
@Composable
private fun LocationJeuDesBillesCanvas(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    Image(
        painterResource(id = R.drawable.lieu_jeu_billes_fond),
        contentDescription = "Jeu du Klipoc",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

/**
 * Builds the match state, starts the phase-driven animation loop and lays out the board. All game
 * state is remembered here, so it lasts as long as this composable stays in composition and starts
 * fresh on each new entry.
 */
@Composable
fun JeuDesBilles(modifier: Modifier = Modifier, viewModel: QinqoViewModel, navController: QinqoNavController) {
    // Keyed on Unit, so it runs once per entry. After a 2 s pause it registers the token's two
    // symbols as unknown and preloads the four sounds the game uses.
    LaunchedEffect(Unit) {
        delay(2000)
        // These are the two glyphs JetonBleu draws: ">" for the up face and "=" for the other.
        val symboles = listOf('=', '>')
        viewModel.ajouterSymbolesInconnus(symboles, navController, true)
        viewModel.jukebox.preloadBruits(
            R.raw.pion_plastique,
            R.raw.whoosh,
            R.raw.clic_feutre,
            R.raw.pion_avancer
        )
    }

    var secondesRestantes by remember { mutableStateOf(25) }
    var scoreTotal by remember { mutableStateOf(0) }
    var tour by remember { mutableStateOf(0) }
    var finPremierTour by remember { mutableStateOf<Boolean>(true) }

    var modeNordGauche by remember { mutableStateOf(true) }

    // Numéros de 1 à 12 dans un ordre aléatoire
    val valeursA = remember { mutableStateListOf<Int>().apply { addAll((1..12)); shuffle() } }
    // Shuffled apart from valeursA, so the two sides hold the same numbers 1 to 12, each exactly
    // once, in different orders.
    val valeursB = remember { mutableStateListOf<Int>().apply { addAll(1..12); shuffle() } }

    var phase by remember { mutableStateOf(PhaseTour.SELECTION) }
    var circuitSelectionne by remember { mutableStateOf<Int?>(null) }
    var tuile1Id by remember { mutableStateOf<Int?>(null) }
    var tuile2Id by remember { mutableStateOf<Int?>(null) }
    var tuileZoomId by remember { mutableStateOf<Int?>(null) }

    var victoireObtenue by remember { mutableStateOf(false) }

    var offsetDrag by remember { mutableStateOf(Offset.Zero) }
    // Initialisé avec la valeur courante de secondesRestantes
    var secondesAffichees by remember { mutableStateOf(secondesRestantes) }

    var placementsFaits by remember { mutableStateOf(0) }

    var dernierActif by remember { mutableStateOf<Int?>(null) }


    var frameA    by remember { mutableStateOf(true) }
    var actifA    by remember { mutableStateOf<Int?>(null) }


    val densityJeu = LocalDensity.current

    val frameAOffset    = remember { mutableStateOf(0.dp) }

    // 457 px and 1009 px converted with the screen density give the hand image's width and height
    // in dp. The same raw numbers are passed to jouerAnimationTour (1009f twice and 457f / 2f).
    val tailleMarbreA = with(densityJeu){ 457f.toDp()}
    val tailleMarbreB = with(densityJeu){ 1009f.toDp()}

    var frameCibleOffset = remember { mutableStateOf(Offset.Zero) }
    var frameDrapeauOffset =  remember { mutableStateOf(0.dp) }
    val frameGoteauOffset   = remember { mutableStateOf(0.dp) }

    // Dp animatables that supply the hand image's x and y offsets. Both start at 0.dp and are
    // handed to jouerAnimationTour with the rest of the round state.
    val animAvancerX = remember { androidx.compose.animation.core.Animatable(0.dp, Dp.VectorConverter) }
    val animAvancerY = remember { androidx.compose.animation.core.Animatable(0.dp, Dp.VectorConverter) }
    val animMarbre =remember{ mutableStateOf<Boolean>(false)}

    val scope = rememberCoroutineScope()

    val TAILLE_TUILE_CIBLE  = 40.dp
    val TAILLE_TUILE_JOUEUR = 32.dp
    val TAILLE_TUILE_GRANDE = 50.dp
    val TAILLE_TUILE_BILLE  = 88.dp

    val TAILLE_MARBRE_SUPPRESSION = -(0.7f*TAILLE_TUILE_JOUEUR)
    val TAILLE_TUILE_DRAPEAU = 64.dp
    val TAILLE_BORDURE_ZOOM = 12.dp
    val OFFSET_TUILE_ZOOM = 8.dp


    val OFFSET_MARBRE_POINTER =8.dp+ 0.35f*TAILLE_TUILE_JOUEUR
    var partieTerminee by remember { mutableStateOf(false) }

    // ── Partie : états partagés par le plateau, JeuDesBillesItemContent et jouerAnimationTour ──
    // valeursA sont les pions du joueur, valeursB ceux de l'IA ; le tas central compte au plus 25 billes.
    val phaseTour = remember { mutableStateOf(PhaseTour.SELECTION) }
    val etapeReso = remember { mutableStateOf<EtapeReso?>(null) }
    // Chosen pawn numbers for the player and the AI; null means none chosen. ZoneDuel shows them
    // only once the phase has left SELECTION.
    val coupJoueur = remember { mutableStateOf<Int?>(null) }
    val coupIA = remember { mutableStateOf<Int?>(null) }
    // Face of the blue token: true draws ">" and false "=". The player flips it by clicking the
    // token, which is only possible during SELECTION.
    val faceHaute = remember { mutableStateOf(true) }
    // Decides whether the blue token is drawn in the player's bottom row.
    val jetonBleuAppartientJoueur = remember { mutableStateOf(true) }
    val jetonChezJoueurAvant = remember { mutableStateOf(true) }
    val derniereFaceJoueur = remember { mutableStateOf<Boolean?>(null) }
    val gagnantEstJoueur = remember { mutableStateOf<Boolean?>(null) }
    // billesCentrales and centreAffiche both start at 25. The pile in the middle draws
    // centreAffiche, so the count on screen can differ from billesCentrales while an animation is
    // running.
    val billesCentrales = remember { mutableStateOf(25) }
    val centreAffiche = remember { mutableStateOf(25) }
    // Marbles at stake this round and the side they go to. ZoneDuel draws them only when there is
    // more than zero: at the bottom when gainsPourJoueur is true, at the top when false, in the
    // centre when null.
    val gainsDuTour = remember { mutableStateOf(0) }
    val gainsPourJoueur = remember { mutableStateOf<Boolean?>(null) }
    // While true, the "Suivant" button is shown. Clicking it sets the flag back to false.
    val attendreValidation = remember { mutableStateOf(false) }
    // Root-coordinate centres of the pile and of the round's gains, refreshed by
    // onGloballyPositioned callbacks on every layout pass.
    val centreTasPx = remember { mutableStateOf(Offset.Zero) }
    val centreGainsTourPx = remember { mutableStateOf(Offset.Zero) }
    // Filled by recordSizeHeight from the board Column's measured height.
    val sceneHeightDp = remember { mutableStateOf(0.dp) }
    val handVisible = remember { mutableStateOf(false) }
    val scoreJoueur = remember { mutableStateOf(0) }
    val scoreIA = remember { mutableStateOf(0) }
    // Once-only end-of-match guard of the same kind as the flagFinPartie parameter of
    // declencherFinDePartie.
    val finDePartieDeclenchee = remember { mutableStateOf(false) }
    // Rebuilt on each composition from the shared states. valeursA is passed twice, once as the
    // list being displayed and once as the player's pawns.
    val contenuPionJoueur = JeuDesBillesItemContent(valeursA, valeursA, valeursB, viewModel, phaseTour, coupJoueur,
        jetonBleuAppartientJoueur, faceHaute, coupIA, jetonChezJoueurAvant, derniereFaceJoueur)
    // The result is called as contenuPionIA(this, index) inside the AI's LazyRow, so it is a
    // lambda taking the lazy item scope and an item index.
    val contenuPionIA = PionItemContent(valeursB, phaseTour, coupIA)

    // Chaque changement de phase lance la passe d'animation du tour (révélation, résolution, nettoyage).
    LaunchedEffect(phaseTour.value) {
        jouerAnimationTour(1009f, 1009f, densityJeu, tailleMarbreB, animAvancerX, animAvancerY, viewModel,
            valeursA, valeursB, phaseTour, etapeReso, coupJoueur, coupIA, faceHaute, jetonBleuAppartientJoueur,
            gagnantEstJoueur, centreAffiche, gainsDuTour, gainsPourJoueur, attendreValidation, 457f / 2f,
            centreGainsTourPx, sceneHeightDp, handVisible, derniereFaceJoueur, scoreJoueur, scoreIA,
            billesCentrales, jetonChezJoueurAvant, navController, finDePartieDeclenchee)
    }

// Emits the background first, then the three-band board, and the hand image last so it lies over
// everything else.
LieuGestionnaire(modifier, 0, null){
    Image(painterResource(R.drawable.lieu_jeu_billes_fond), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    // Each band has weight(1f), so the height is split into three equal thirds. The column's
    // measured height is written into sceneHeightDp in dp.
    Column(modifier = Modifier.fillMaxSize().onGloballyPositioned { with(densityJeu) { recordSizeHeight(sceneHeightDp, it) } }) {
        // En haut : billes gagnées et pions restants de l'IA
        Row(modifier = Modifier.fillMaxWidth().weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // The score is drawn as a pile of won marbles. TasDeBilles3Lignes clamps the count to
            // 25, so any score above 25 still shows 25 marbles.
            ReserveBilles(scoreIA.value)
            LazyRow(modifier = Modifier.weight(1f)) { items(valeursB.size) { contenuPionIA(this, it) } }
        }
        // Au centre : le tas de billes et la zone de duel
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Fractions 0.25, 0, 0.5 and 1 place a box half as wide as the band and centred
            // horizontally. For example, a 1000 px wide band gives a box starting at 250 px and
            // 500 px wide. The arguments fill the helper's slots in order, so faceHaute lands in
            // isActiveState, gainsDuTour in indexState and gainsPourJoueur in optionState, and
            // ZoneDuel receives them as its faceHaute, gainsDuTour and gainsPourJoueur.
            BoxWithConstraintsContentLambdas(0.25f, 0f, 0.5f, 1f, centreAffiche, centreTasPx, viewModel, coupJoueur, coupIA,
                faceHaute, phaseTour, gainsDuTour, gainsPourJoueur, centreGainsTourPx)
        }
        // En bas : billes gagnées, pions du joueur, jeton bleu (sa face se choisit d'un clic) et « Suivant »
        Row(modifier = Modifier.fillMaxWidth().weight(1f), verticalAlignment = Alignment.CenterVertically) {
            ReserveBilles(scoreJoueur.value)
            // Items are addressed by index, so the row follows valeursA.size as pawns are removed.
            LazyRow(modifier = Modifier.weight(1f)) { items(valeursA.size) { with(contenuPionJoueur) { Item(it) } } }
            if (jetonBleuAppartientJoueur.value) {
                // The token is clickable only during SELECTION. A click flips faceHaute through
                // JetonBleu's sound callback.
                JetonBleu(faceHaute.value, 40.dp, viewModel, phaseTour.value == PhaseTour.SELECTION) { faceHaute.value = !faceHaute.value }
            }
            if (attendreValidation.value) BoutonSuivant(onClick = { attendreValidation.value = false })
        }
    }
    // La main qui emporte les gains ; elle vient d'en bas, retournée, quand le joueur gagne
    if (handVisible.value) {
        // The hand is placed at the animated offsets and sized 457 × 1009 px in dp. It is turned
        // 180° only when gagnantEstJoueur is exactly true; null and false leave it upright.
        Image(painterResource(R.drawable.lieu_jeu_billes_main), contentDescription = null,
            modifier = Modifier.offset(animAvancerX.value, animAvancerY.value).size(tailleMarbreA, tailleMarbreB)
                .graphicsLayer { if (gagnantEstJoueur.value == true) rotationZ = 180f })
    }
}
}

/**
 * This accessor and the other read/write pairs below only get or set .value, so calling them is
 * the same as touching the state directly.
 */
fun readNombreBilles(state: MutableState<Int>): Int {
    return state.value
}

fun writeNombreBilles(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun readScoreJoueur(state: MutableState<Int>): Int {
    return state.value
}

fun writeScoreJoueur(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun readScoreIa(state: MutableState<Int>): Int {
    return state.value
}

fun writeScoreIa(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun readFlagSaisie(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagSaisie(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFlagTermine(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagTermine(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readPhaseTour(state: MutableState<PhaseTour>): PhaseTour {
    return state.value
}

fun readCoupJoueur(state: MutableState<Int?>): Int? {
    return state.value
}

fun readCoupIa(state: MutableState<Int?>): Int? {
    return state.value
}

fun readFlagPret(state: MutableState<Boolean?>): Boolean? {
    return state.value
}

private fun readEtapeReso(state: MutableState<EtapeReso>): EtapeReso {
    return state.value
}

fun readFlagFin(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagFin(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readPositionBille(state: MutableState<Offset>): Offset {
    return state.value
}

private fun writePositionBille(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

fun readIndexBille(state: MutableState<Int>): Int {
    return state.value
}

fun writeIndexBille(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readIndexCible(state: MutableState<Int>): Int {
    return state.value
}

fun writeIndexCible(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlagEnCours(state: MutableState<Boolean?>): Boolean? {
    return state.value
}

fun readFlagAnime(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagAnime(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFlagVisible(state: MutableState<Boolean?>): Boolean? {
    return state.value
}

fun readDistance(state: MutableState<Dp>): Dp {
    return state.value
}

private fun writeDistance(state: MutableState<Dp>, value: Dp) {
    state.value = value
}

private fun readPositionCurseur(state: MutableState<Offset>): Offset {
    return state.value
}

private fun writePositionCurseur(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

private fun readRayon(state: MutableState<Dp>): Dp {
    return state.value
}

private fun writeRayon(state: MutableState<Dp>, value: Dp) {
    state.value = value
}

private fun readMarge(state: MutableState<Dp>): Dp {
    return state.value
}

private fun writeMarge(state: MutableState<Dp>, value: Dp) {
    state.value = value
}

private fun readFlagMain(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlagMain(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlagFinPartie(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagFinPartie(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Ends the match only once, then shows the result; dismissing it navigates away.
fun declencherFinDePartie(
    model: fr.talbetra.qinqo.ui.interactivite.QinqoViewModel,
    controller: QinqoNavController,
    flagFinPartie: MutableState<Boolean>,
    scoreJoueur: MutableState<Int>,
    scoreIa: MutableState<Int>
) {
    // A second call returns here, so the score comparison, the victory record and the alert happen
    // once even if the end of the match is signalled repeatedly.
    if (readFlagFinPartie(flagFinPartie)) return
    // Set before any other work, so a call made during the alert handling also stops at the guard.
    writeFlagFinPartie(flagFinPartie, true)
    when {
        // Only a strictly higher player score counts as a win. A win records the Klipoc victory
        // and sends the player to the home screen when the alert is dismissed.
        readScoreJoueur(scoreJoueur) > readScoreIa(scoreIa) -> {
            model.enregistrerVictoireKlipoc(controller)
            // Assigned before triggerScenario, so the dismiss action is already in place when the
            // alert appears.
            model.onDismissTrigger = { controller.allerA(Screen.accueil) }
            model.triggerScenario(
                "ALERTE",
                "J'ai gagné ! Ça a été long à comprendre mais c'est simple une fois qu'on a pigé."
            )
        }
        // A tie records nothing and goes back to the places screen.
        readScoreJoueur(scoreJoueur) == readScoreIa(scoreIa) -> {
            model.onDismissTrigger = { controller.allerA(Screen.lieux) }
            model.triggerScenario(
                "ALERTE",
                "Egalité ! Je ne suis pas loin de la battre."
            )
        }
        else -> {
            model.onDismissTrigger = { controller.allerA(Screen.lieux) }
            // A loss picks one of three hints at random for each call.
            model.triggerScenario(
                "ALERTE",
                listOf(
                    "Arf, perdu ! Il faut que je comprenne bien le fonctionnement du pion bleu.",
                    "Aïe, pas de chance ! Est-ce que j'ai bien compris les inscriptions de ces pions en bois ?",
                    "Battu à plate couture ! L'enjeu, c'est les billes mais comment les récupérer ?"
                ).random()
            )
        }
    }
}

// Stores the measured height of a laid-out element, converted to Dp.
private fun Density.recordSizeHeight(
    state: MutableState<Dp>,
    coords: LayoutCoordinates,
) {
    // Converts the integer pixel height with the receiver's density. For example, 900 px at
    // density 3 gives 300.dp.
    state.value = coords.size.height.toDp()
}

/**
 * Adds one marble per value. Values serve as item keys, so each value must occur once in billes,
 * because lazy lists reject duplicate keys. On every layout pass, each marble writes its value
 * into selection and its root centre into origine.
 */
private fun LazyListScope.lazyRowOfBilles(
    billes: SnapshotStateList<Int>,
    selection: MutableState<Int?>,
    origine: MutableState<Offset>,
) {
    items(
        items = billes,
        key = { bille -> bille },
        itemContent = { bille ->
            BilleTas(
                bille = bille,
                onPositionned = { offset ->
                    selection.value = bille
                    origine.value = offset
                },
            )
        },
    )
}

/**
 * Adds one ZoneDuel per player, keyed by the player's value. The player's position is looked up
 * with indexOf, and a missing mise falls back to 0. In the order of ZoneDuel's parameters, the
 * active flag (isActive and the player being currentUserId) goes into faceHaute, the mise into
 * gainsDuTour and showQinqo into gainsPourJoueur.
 */
private fun LazyListScope.lazyRowOfZones(
    joueurs: SnapshotStateList<Int>,
    misesParJoueur: SnapshotStateList<Int>,
    model: QinqoViewModel,
    bille1: MutableState<Int?>,
    bille2: MutableState<Int?>,
    isActive: MutableState<Boolean>,
    phase: MutableState<PhaseTour>,
    currentUserId: MutableState<Int>,
    showQinqo: MutableState<Boolean?>,
    stopPos: MutableState<Offset>,
) {
    items(
        items = joueurs,
        key = { joueur -> joueur },
        itemContent = { joueur ->
            val index = joueurs.indexOf(joueur)
            ZoneDuel(
                bille1.value,
                bille2.value,
                isActive.value && joueur == currentUserId.value,
                phase.value,
                misesParJoueur.getOrElse(index) { 0 },
                model,
                { offset -> stopPos.value = offset },
                showQinqo.value,
            )
        },
    )
}

// Une bille du tas ; le centre de la bille, en coordonnées racine, est remonté par onPositionned.
@Composable
private fun BilleTas(bille: Int, onPositionned: (Offset) -> Unit) {
    // An 18 dp marble. Its centre in root coordinates is passed to onPositionned after each
    // layout.
    Image(
        painter = painterResource(R.drawable.lieu_jeu_billes_bille),
        contentDescription = "Bille $bille",
        modifier = Modifier
            .size(18.dp)
            .onGloballyPositioned { coords -> onPositionned(coords.boundsInRoot().center) }
    )
}

// region -------------------- Général --------------------
// Places the marble pile and the duel zone side by side inside a fractional area
// of the available constraints.
@Composable
internal fun BoxWithConstraintsScope.BoxWithConstraintsContentLambdas(
    offsetXFraction: Float,
    offsetYFraction: Float,
    widthFraction: Float,
    heightFraction: Float,
    ballCountState: MutableState<Int>,
    firstOffsetState: MutableState<Offset>,
    model: QinqoViewModel,
    zoneOneState: MutableState<Int?>,
    zoneTwoState: MutableState<Int?>,
    isActiveState: MutableState<Boolean>,
    tourState: MutableState<PhaseTour>,
    indexState: MutableState<Int>,
    optionState: MutableState<Boolean?>,
    secondOffsetState: MutableState<Offset>,
) {
    // The fractions are applied to the constraint maxima in pixels and then converted to dp.
    // centerX and centerY are the box's top-left offset, not its centre.
    val maxWidthPx = constraints.maxWidth.toFloat()
    val maxHeightPx = constraints.maxHeight.toFloat()
    val density = LocalDensity.current
    val centerX = with(density) { (maxWidthPx * offsetXFraction).toDp() }
    val centerY = with(density) { (maxHeightPx * offsetYFraction).toDp() }
    val w = with(density) { (maxWidthPx * widthFraction).toDp() }
    val h = with(density) { (maxHeightPx * heightFraction).toDp() }
    Box(
        modifier =
            Modifier
                .absoluteOffset(x = centerX, y = centerY)
                .size(width = w, height = h)
                .padding(12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                // Negative counts are raised to 0, so the pile draws nothing instead of failing.
                val ballCnt = ballCountState.value.coerceAtLeast(0)
                TasDeBilles3Lignes(
                    nbBilles = ballCnt,
                    billeSize = 18.dp,
                    espace = 3.dp,
                    remember { { offset: Offset -> firstOffsetState.value = offset } },
                )
            }

            Box(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(horizontal = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                ZoneDuel(
                    zoneOneState.value,
                    zoneTwoState.value,
                    isActiveState.value,
                    tourState.value,
                    indexState.value,
                    model,
                    remember { { offset: Offset -> secondOffsetState.value = offset } },
                    optionState.value,
                )
            }
        }
    }
}
// endregion

/** Zone centrale de confrontation des pions choisis et des gains du tour */
@Composable
private fun ZoneDuel(
    coupJoueur: Int?,
    coupIA: Int?,
    faceHaute: Boolean,
    phase: PhaseTour,
    gainsDuTour: Int,
    viewModel: QinqoViewModel,
    onMesureCentreGains: (Offset) -> Unit,
    gainsPourJoueur: Boolean? = null
) {
    // The left half holds the round's gains and the right half stacks the revealed pawns.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier
            .weight(1f)
            .fillMaxHeight()) {
            if (gainsDuTour > 0) {
                // Les gains se placent du côté du gagnant, au centre si aucun
                val alignementDestination = when (gainsPourJoueur) {
                    // Player gains go to the bottom and AI gains to the top, matching the rows
                    // where each side's pawns sit.
                    true -> Alignment.BottomCenter
                    false -> Alignment.TopCenter
                    null -> Alignment.Center
                }
                Box(modifier = Modifier
                    .align(alignementDestination)
                    .wrapContentSize()
                    .onGloballyPositioned { coords -> onMesureCentreGains(coords.boundsInRoot().center) }) {
                    TasDeBilles3Lignes(nbBilles = gainsDuTour, billeSize = 18.dp, espace = 3.dp)
                }
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The AI pawn sits on top and the player's pawn at the bottom. The token between them
            // appears only when both pawns are set and the phase is past SELECTION. Numbers are
            // converted with QinquoisManager.nombreDecimal2Qinqois before display.
            if (coupIA != null && phase != PhaseTour.SELECTION) {
                PionNumero(valeur = QinquoisManager.nombreDecimal2Qinqois(coupIA), hauteurDp = 45.dp)
                Spacer(Modifier.height(8.dp))
            }
            if (coupJoueur != null && coupIA != null && phase != PhaseTour.SELECTION) {
                JetonBleu(faceHaute = faceHaute, taille = 32.dp, viewModel = viewModel, false)
                Spacer(Modifier.height(8.dp))
            }
            if (coupJoueur != null && phase != PhaseTour.SELECTION) {
                PionNumero(
                    valeur = QinquoisManager.nombreDecimal2Qinqois(coupJoueur),
                    hauteurDp = 50.dp
                )
            }
        }
    }
}

/**
 * Le pion numéroté.
 *
 * Composition en superposition (par-dessus) :
 *   1. le pion (anneaux)
 *   2. le numéro, centré dans une case de 64×70 décalée de (5 ; 6), exprimée
 *      dans une unité où la hauteur du pion vaut 102.
 */
@Composable
internal fun PionNumero(valeur: String, hauteurDp: Dp) {
    // The inner box is sized as a share of the pawn height. Converting to px and back to dp
    // cancels the density, so the box is always 70/102 of hauteurDp. For hauteurDp = 50.dp,
    // hauteurCase ≈ 34.3 dp and the font is (68.6 + 10) / 3.6 ≈ 21.8 sp.
    val density = LocalDensity.current
    // Rapport largeur/hauteur du pion : 77/102
    val largeurDp = with(density) { (hauteurDp.toPx() * (77f / 102f)).toDp() }

    Box(
        modifier = Modifier.size(largeurDp, hauteurDp),
        contentAlignment = Alignment.TopStart,
    ) {
        // 1- Pion (anneaux)
        Image(
            painter = painterResource(R.drawable.lieu_jeu_billes_pion),
            contentDescription = null,
            modifier = Modifier.size(largeurDp, hauteurDp)
        )

        // 2- Numéro, placé dans la case intérieure mise à l'échelle de la hauteur du pion
        val unite = with(density) { hauteurDp.toPx() } / 102f
        // Offsets and sizes come from the 102-unit grid described above; unite is the pixel size
        // of one grid unit.
        val decalageX = with(density) { (5f * unite).toDp() }
        val decalageY = with(density) { (6f * unite).toDp() }
        val largeurCase = with(density) { (64f * unite).toDp() }
        val hauteurCase = with(density) { (70f * unite).toDp() }

        Box(
            modifier = Modifier
                .offset(decalageX, decalageY)
                .size(largeurCase, hauteurCase),
            contentAlignment = Alignment.Center,
        ) {
            // Taille de police dérivée de la hauteur de la case
            Text(
                text = valeur,
                fontSize = ((hauteurCase.value * 2f + 10f) / 3.6).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = qinqoisFont
            )
        }
    }
}

/**
 * Draws the blue token with its face glyph, optionally clickable.
 */
@Composable
private fun JetonBleu(
    faceHaute: Boolean,
    taille: Dp,
    viewModel: QinqoViewModel,
    clickable: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val modifier1: Modifier
    if (clickable) {
        // Remembered only on the clickable path, so switching clickable off and on again creates a
        // new interaction source.
        val source = remember { MutableInteractionSource() }
        modifier1 = Modifier.clickable(
            interactionSource = source,
            indication = null,
            onClick = {
                viewModel.jukebox.jouerBruit(R.raw.pion_plastique) { onClick?.invoke() }
            }
        )
    } else {
        modifier1 = Modifier
    }

    Box(
        modifier = Modifier
            .size(taille)
            .then(modifier1),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.lieu_jeu_billes_jeton_bleu),
            contentDescription = null,
            modifier = Modifier.matchParentSize()
        )

        // ">" for the up face and "=" for the other. The glyph's font size is half of taille, for
        // example 20 sp for a 40 dp token.
        val s = if (faceHaute) ">" else "="

        Text(
            text = s,
            fontSize = (taille.value * 0.5f).sp,
            fontWeight = FontWeight.Bold,
            fontFamily = qinqoisFont
        )
    }
}

// ── Composables ───────────────────────────────────────────────────────────────
@Composable
private fun ReserveBilles(nbBilles: Int, billeSize: Dp = 18.dp, espace: Dp = 3.dp) {
    // A reserve is a smaller pile: 18 dp marbles with 3 dp gaps.
    TasDeBilles3Lignes(nbBilles, billeSize, espace)
}

// Pile of up to 25 marbles spread over 4 rows; reports the pile's center in root coordinates.
@Composable
private fun TasDeBilles3Lignes(
    nbBilles: Int,
    billeSize: Dp = 24.dp,
    espace: Dp = 4.dp,
    onMesureCentre: (Offset) -> Unit = {}
) {
    // Counts are clamped to 0..25, then spread evenly across four rows. For example, 25 gives base
    // 6 and remainder 1, so rows of 7, 6, 6, 6; 10 gives 3, 3, 2, 2; 3 gives 1, 1, 1, 0.
    val n = nbBilles.coerceIn(0, 25)
    val base = n / 4
    val reste = n % 4
    // the first `reste` rows get one extra marble
    val lignes = List(4) { idx -> base + if (idx < reste) 1 else 0 }

    // Keyed on the callback, so a stable caller lambda keeps the same onGloballyPositioned handler
    // across recompositions.
    val onPos = remember(onMesureCentre) {
        { coords: LayoutCoordinates ->
            val r = coords.boundsInRoot()
            onMesureCentre(r.center)
            Unit
        }
    }

    Column(
        modifier = Modifier
            .wrapContentSize()
            .onGloballyPositioned(onPos),
        verticalArrangement = Arrangement.Top, // l’espacement entre lignes est géré explicitement
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Row counts never increase from top to bottom, so any empty rows come last. Skipping them
        // and adding a spacer only before a non-empty row leaves no trailing gap.
        lignes.forEachIndexed { idx, count ->
            if (count > 0) {
                Row(
                    modifier = Modifier.wrapContentSize(),
                    horizontalArrangement = Arrangement.spacedBy(espace),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    repeat(count) {
                        Box(
                            modifier = Modifier.requiredSize(billeSize),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Image(
                                painter = painterResource(R.drawable.lieu_jeu_billes_bille),
                                contentDescription = null,
                                modifier = Modifier.matchParentSize(),
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                }
                // espace vertical entre lignes (sauf derrière la dernière)
                if (idx < lignes.lastIndex && lignes[idx + 1] > 0) Spacer(Modifier.height(espace))
            }
        }
    }
}

/**
 * Détermine le pion choisi par l'IA parmi ceux disponibles, selon la face du joueur
 * si elle est connue.
 */
internal fun jouerIA(disponibles: List<Int>, faceConnue: Boolean?): Int {
    // With no pawns left, 1 is returned without looking at the list.
    if (disponibles.isEmpty()) return 1

    val sorted = disponibles.sorted()
    // mid is the lower half size. For five pawns it is 2; for one pawn it is 0.
    val mid = sorted.size / 2

    return when (faceConnue) {
        true -> {
            // Known up face: pick at random from the strongest half. For [2,5,7,9,11] that is
            // [9,11]; with a single pawn the half is empty and the last pawn is used.
            val strong = sorted.takeLast(mid)
            (strong.ifEmpty { listOf(sorted.last()) }).random()
        }

        false -> {
            // Known "=" face: pick from the weakest half. For [2,5,7,9,11] that is [2,5].
            val weak = sorted.take(mid)
            (weak.ifEmpty { listOf(sorted.first()) }).random()
        }

        else -> {
            // Face inconnue : un pion autour de la médiane
            val targets = when {
                // For three or more pawns, pick around the median. Five pawns give idx 2, so
                // [5,7,9] from the example; four pawns give idx 2 and the 2nd to 4th values. idx
                // is raised to at least 1, so idx - 1 stays in range.
                sorted.size >= 3 -> {
                    val idx = mid.coerceAtLeast(1)
                    listOf(sorted[idx - 1], sorted[idx], sorted[(idx + 1).coerceAtMost(sorted.size - 1)])
                }
                sorted.size == 2 -> sorted
                else -> listOf(sorted.first())
            }
            targets.random()
        }
    }
}

/**
 * The AI plays the up face when its remaining pawns average 6.5 or more. For example, [1,12]
 * averages 6.5, so true. An empty list averages to NaN, which fails the comparison and gives
 * false.
 */
fun choisirFaceIA(disponibles: List<Int>): Boolean {
    val avg = disponibles.average()
    return if (avg >= 6.5) true else false 
}

// L'IA anticipe la face du joueur d'après ses pions restants, et se trompe volontairement 15 % du temps
internal fun anticiperFaceJoueur(pionsJoueurRestants: List<Int>): Boolean {
    // With no pawns left, the up face is assumed.
    if (pionsJoueurRestants.isEmpty()) return true
    // True when strictly more than half (integer division) of the player's pawns are 7 or more.
    // Five pawns need three or more high ones; four pawns also need three.
    val avgJoueur = pionsJoueurRestants.count { it >= 7 } > pionsJoueurRestants.size / 2
    // 15 of the 100 equally likely draws flip the guess.
    return if ((0..99).random() < 15) !avgJoueur else avgJoueur
}

/**
 * Clips to the same rounded shape used for the button and its border, with the theme's primary
 * colour and no elevation.
 */
@Composable
private fun BoutonSuivant(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cornerRadiusBoutons: Dp = 12.dp,
    borderColor: Color = LightWhiteBorder
) {
    val boutonShape = RoundedCornerShape(cornerRadiusBoutons)
    val boutonBorder = BorderStroke(1.dp, borderColor)
    Button(
        onClick = onClick,
        modifier = modifier.clip(boutonShape),
        shape = boutonShape,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
        border = boutonBorder
    ) {
        Text("Suivant")
    }
}
