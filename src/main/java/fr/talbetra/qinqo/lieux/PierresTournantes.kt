/*
 * Draws a puzzle location in Compose: a stretched background, a hole revealed and then emptied by
 * two taps on one clickable zone, and four stacked disk images rotated by Animatable values. A
 * dictated spell goes from the SortilegeInvoquer overlay to traiterDictee. traiterDictee scores
 * each disk's symbols against the phrase. When every disk gets a match of at least 0.70, it stores
 * the sequence and raises a validation flag. A LaunchedEffect keyed on those two states then turns
 * the disks one by one, hands the sequence to the translate button and checks it against the
 * solution. Hole and document progress is kept both as scenario state and as saveable session
 * flags.
 */
package fr.talbetra.qinqo.lieux

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getEtatScenarioBoolean
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.LocalLieuMetrics
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.SortilegeInvoquer
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.data.IATexte
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// Centre des 4 disques dans l'image de fond, en pixels
private const val DISQUES_CENTRE_X = 806
private const val DISQUES_CENTRE_Y = 344

// Taille en pixels d'un disque
private const val DISQUE_REF_TAILLE = 504

// Facteur d'échelle appliqué aux disques
private const val DISQUE_SCALE_VISUEL = 1.0f

/**
 * Écran des pierres tournantes : quatre disques rotatifs et un trou
 * cachant un document.
 */
@Composable
fun PierresTournantes(
    viewModel: QinqoViewModel, navController: QinqoNavController,
    registerBackHandler: ((() -> Boolean) -> Unit)? = null,
    aLaVisionTraducteur: Boolean = false,
    onTraduireSequenceCourante: ((String) -> Unit)? = null
) {

    /** États de scénario liés au lieu
     *  (le trou dans la dalle, le document pris)
     */
    val trouDisqueRevele = getEtatScenarioBoolean("pierres_tournantes_trou_revele", viewModel) == true
    val documentPris = getEtatScenarioBoolean("pierres_tournantes_document_pris", viewModel) == true
    // rememberSaveable keeps these session flags across configuration changes; they start false on
    // a fresh entry into this screen.
    val troupriseSession = rememberSaveable { mutableStateOf(false) }
    val documentpriseSession = rememberSaveable { mutableStateOf(false) }
    // Each rule ORs a scenario flag with its session flag, so either one is enough. afficherTrou
    // needs the document not taken, while afficherDocument needs it taken, so the two are never
    // true together.
    val afficherTrou = (trouDisqueRevele || troupriseSession.value) &&
            !documentPris &&
            !documentpriseSession.value
    val afficherDocument = documentPris || documentpriseSession.value

    // Two-step handler for the single zone: once the document is taken it does nothing; otherwise
    // the first tap reveals the hole and any later tap takes the document.
    fun clicTrouPierresTournantes() {
        if (documentPris || documentpriseSession.value) return
        if (!trouDisqueRevele && !troupriseSession.value) {
            // 1er clic : révélation du trou + son
            viewModel.jukebox.jouerBruit(R.raw.pierre_releve) {
                // The reveal flags are set inside the sound callback, so the hole appears when
                // jouerBruit calls back rather than at the tap itself.
                troupriseSession.value = true
                changerEtatScenario("pierres_tournantes_trou_revele", true, viewModel)
            }
        } else {
            // 2e clic : prise du document
            documentpriseSession.value = true
            // documentpriseSession is already true here, so a tap during the following sound
            // returns at the first check instead of adding the document a second time.
            changerEtatScenario("pierres_tournantes_document_pris", true, viewModel)
            // Both return fields are written before the navigation in the sound callback below, so
            // they are set by the time the document screen is reached.
            viewModel.uiState.value.documentRetourClasseur = null
            viewModel.uiState.value.documentRetourLieu = "Disques rotatifs"
            viewModel.jukebox.jouerBruit(R.raw.prendre_petit_papier) {
                // The document is added and then opened under this same string, so both calls
                // depend on the identical name.
                val nomDoc = "Les secrets de l'alliance Romba - Sans-Langage"
                viewModel.ajouterDocumentByNom(nomDoc, navController)
                navController.allerA(Screen.document(nomDoc))
            }
        }
    }

    /** zone cliquable sur l'écran courant
     */
    val zones = listOf(
        ZoneClicable(
            PixelRect(514, 457, 131, 138),
            { clicTrouPierresTournantes() }
        )
    )

    // zones holds the only tap target of the scene, routed to clicTrouPierresTournantes.
    LieuGestionnaire(forceOrientation = 0, zonesClicables = zones) {
        // Without metrics the content returns early and nothing below is composed, the background
        // included.
        val m = LocalLieuMetrics.current ?: return@LieuGestionnaire
        // symboles reconnus par la dictée, un par disque
        var capturedInputs by remember { mutableStateOf(listOf<Char>()) }
        // isCodeValidated triggers the rotation effect: traiterDictee sets it true along with the
        // inputs, and the effect sets it back to false once the disks have turned.
        var isCodeValidated by remember { mutableStateOf(false) }
        // contrôle de l'overlay « saisie du sortilège »
        var showSortilegeOverlay by remember { mutableStateOf(false) }
        // séquence à traduire, affichée via le bouton de traduction
        var capturedText by rememberSaveable { mutableStateOf("") }
        // Drives the highlight of the translate button. It is set true after the disks turn, and
        // cleared by the timer below or by a tap on the button.
        var isTranslating by remember { mutableStateOf(false) }

        // Séquence de symboles attendue sur les 4 disques
        val codeSolution = remember { listOf('6', '9', 'E', 'Z') }

        // Angle (en degrés) de chaque symbole sur les 4 disques
        val keyboard1 = remember {
            // Keys are the symbols a disk can show and values the rotation that brings each one
            // into place. linkedMapOf keeps insertion order, which decides ties in traiterDictee.
            linkedMapOf(
                'M' to 163f,
                '6' to 130f,
                '8' to 98f,
                'P' to 66f,
                'x' to 32f,
                ';' to 357f,
                'B' to 323f,
                'A' to 289f,
                'n' to 257f,
                'r' to 229f,
                '<' to 201f
            )
        }

        // Disk 2 has eight positions, disk 3 six and disk 4 three, so fewer candidates compete for
        // the outer disks in traiterDictee.
        val keyboard2 = remember {
            linkedMapOf(
                'l' to 162f,
                'I' to 119f,
                'N' to 77f,
                'S' to 37f,
                'O' to 353f,
                '9' to 310f,
                'm' to 255f,
                's' to 202f
            )
        }

        val keyboard3 = remember {
            linkedMapOf(
                '1' to 154f,
                'E' to 95f,
                'D' to 31f,
                'X' to 334f,
                '"' to 276f,
                't' to 219f
            )
        }

        val keyboard4 = remember {
            linkedMapOf(
                'Z' to 84f,
                '0' to 323f,
                '5' to 220f
            )
        }

        // Index i here is the keyboard of disk i+1; traiterDictee returns its sequence in this
        // same order.
        val keyboards = remember { listOf(keyboard1, keyboard2, keyboard3, keyboard4) }

        // Rotation des 4 disques, en degrés
        val rotationDisque1 = remember { Animatable(0f) }
        // Plain remember, so all four angles restart at 0° whenever this content is composed anew.
        // Values are never wrapped to 0–360.
        val rotationDisque2 = remember { Animatable(0f) }
        val rotationDisque3 = remember { Animatable(0f) }
        val rotationDisque4 = remember { Animatable(0f) }

        // Panneau de réglage manuel des disques
        val modeAdmin = false

        // Le retour arrière ferme d'abord l'overlay du sortilège
        DisposableEffect(registerBackHandler, showSortilegeOverlay) {
            // The handler returns true when it consumed the back press by closing the overlay, and
            // false to let the press pass on.
            registerBackHandler?.invoke {
                if (showSortilegeOverlay) {
                    showSortilegeOverlay = false
                    true
                } else false
            }
            // Keying on showSortilegeOverlay replaces the handler at each toggle. On dispose a
            // handler that returns false is registered, so back presses are no longer consumed
            // here.
            onDispose { registerBackHandler?.invoke { false } }
        }
        DisposableEffect(Unit) {
            onDispose { }
        }
        // la surbrillance du bouton de traduction s'éteint d'elle-même
        LaunchedEffect(isTranslating) {
            if (!isTranslating) {
                return@LaunchedEffect
            }
            // A 5.5 s timer. If isTranslating turns false earlier, the key change cancels this
            // coroutine, and each new true starts the full delay again.
            delay(5500)
            isTranslating = false
        }

        // Taille et position d'affichage des disques
        val tailleDisqueFinale = m.pxToDp(DISQUE_REF_TAILLE * DISQUE_SCALE_VISUEL)
        // With scale 1.0 the disk box is 504 px wide. Its top-left sits at 806 − 252 = 554 px and
        // 344 − 252 = 92 px, values passed to m.pxToDp, which puts the box centre on
        // DISQUES_CENTRE_X/Y.
        val xDisques = m.pxToDp(DISQUES_CENTRE_X - DISQUE_REF_TAILLE * DISQUE_SCALE_VISUEL / 2f)
        val yDisques = m.pxToDp(DISQUES_CENTRE_Y - DISQUE_REF_TAILLE * DISQUE_SCALE_VISUEL / 2f)

        fun disqueImageRes(index: Int): Int = when (index) {
            0 -> R.drawable.lieu_pierres_tournantes_dique1
            1 -> R.drawable.lieu_pierres_tournantes_dique2
            2 -> R.drawable.lieu_pierres_tournantes_dique3
            else -> R.drawable.lieu_pierres_tournantes_dique4
        }

        // ajuste la rotation d'un disque d'un delta donné
        suspend fun ajusterRotation(index: Int, delta: Float) {
            // Forwards to the top-level ajusterRotation, where index counts disks from 1 to 4.
            ajusterRotation(rotationDisque1, rotationDisque2, rotationDisque3, rotationDisque4, index, delta)
        }

        // Une fois la séquence dictée, chaque disque tourne vers son symbole
        LaunchedEffect(
                capturedInputs,
                isCodeValidated
        ) {
            // The effect reruns whenever either key changes, but acts only while validation is
            // pending and exactly four symbols were captured.
            if (!isCodeValidated || capturedInputs.size != 4) return@LaunchedEffect
            // Position i in capturedInputs pairs with disk i+1 and its keyboard.
            val disques = listOf(rotationDisque1, rotationDisque2, rotationDisque3, rotationDisque4)
            val claviers = listOf(keyboard1, keyboard2, keyboard3, keyboard4)
            // Each animateTo suspends until its tween ends, so the disks turn one after another,
            // up to 4 × 1200 ms = 4.8 s. The steps below run only after that.
            capturedInputs.forEachIndexed { index, symbole ->
                val angle = claviers[index][symbole] ?: return@forEachIndexed
                disques[index].animateTo(angle, tween(durationMillis = 1200, easing = FastOutSlowInEasing))
            }
            // capturedText is saveable, so the translate button and its sequence survive a
            // configuration change even though the disk angles reset to 0.
            capturedText = capturedInputs.joinToString("")
            isTranslating = true
            // Clearing the flag lets a later dictation of the same symbols start the effect again;
            // the relaunch caused by this change stops at the guard.
            isCodeValidated = false
            // List equality compares element by element, so success needs the four symbols in
            // exactly the solution's order.
            if (capturedInputs == codeSolution) ReactionScenario().dallesRotativesSucces(viewModel, navController)
        }

        Surface(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxSize()) {
                Image(
                    painter = painterResource(R.drawable.lieu_pierres_tournantes_fond),
                    contentDescription = "Fond Pierres Tournantes",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )

                // Affiche le trou (vide ou avec document) par-dessus le fond.
                if (afficherTrou || afficherDocument) {
                    // When the document is taken, the empty hole is drawn; while the hole is only
                    // revealed, it shows the document still inside.
                    val trouImageId = if (afficherDocument) {
                        R.drawable.lieu_pierres_tournantes_trou_vide
                    } else {
                        R.drawable.lieu_pierres_tournantes_trou_document
                    }
                    Image(
                        painter = painterResource(trouImageId),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                }

                // Les 4 disques superposés, chacun tourné selon sa rotation
                Image(
                    painter = painterResource(R.drawable.lieu_pierres_tournantes_dique1),
                    contentDescription = null,
                    modifier = Modifier
                        .size(tailleDisqueFinale)
                        .offset(xDisques, yDisques)
                        .graphicsLayer { rotationZ = rotationDisque1.value },
                    contentScale = ContentScale.FillBounds
                )
                // Disks are drawn in order 1 to 4, so disk 4 lies on top. Each graphicsLayer
                // rotates around the centre of its image, which is the box centre at 554 + 252 =
                // 806 and 92 + 252 = 344 px.
                Image(
                    painter = painterResource(R.drawable.lieu_pierres_tournantes_dique2),
                    contentDescription = null,
                    modifier = Modifier
                        .size(tailleDisqueFinale)
                        .offset(xDisques, yDisques)
                        .graphicsLayer { rotationZ = rotationDisque2.value },
                    contentScale = ContentScale.FillBounds
                )
                Image(
                    painter = painterResource(R.drawable.lieu_pierres_tournantes_dique3),
                    contentDescription = null,
                    modifier = Modifier
                        .size(tailleDisqueFinale)
                        .offset(xDisques, yDisques)
                        .graphicsLayer { rotationZ = rotationDisque3.value },
                    contentScale = ContentScale.FillBounds
                )
                Image(
                    painter = painterResource(R.drawable.lieu_pierres_tournantes_dique4),
                    contentDescription = null,
                    modifier = Modifier
                        .size(tailleDisqueFinale)
                        .offset(xDisques, yDisques)
                        .graphicsLayer { rotationZ = rotationDisque4.value },
                    contentScale = ContentScale.FillBounds
                )

                // The Invoquer button is shown unconditionally. The translate button joins it once
                // capturedText is no longer the initial empty string, and it then stays.
                Row(
                    modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Ouvre l'overlay de dictée du sortilège
                    FloatingActionButton(
                        onClick = { showSortilegeOverlay = true },
                        modifier = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                    ) {
                        Text("Invoquer")
                    }

                    // Traducteur : visible dès qu'une séquence a été saisie
                    if (capturedText.isNotBlank()) {
                        Spacer(modifier = Modifier.width(8.dp))

                        // The icon depends on aLaVisionTraducteur. A tap clears the highlight at
                        // once, then hands capturedText to onTraduireSequenceCourante in the sound
                        // callback; nothing is sent when that callback is null.
                        BoutonTraductionPierresTournantes(
                            highlighted = isTranslating,
                            iconRes = if (aLaVisionTraducteur) R.drawable.sys_traduire else R.drawable.sys_dictionnaire,
                            onClick = {
                                isTranslating = false
                                viewModel.jukebox.jouerBruit(R.raw.sors_traducteur) {
                                    onTraduireSequenceCourante?.invoke(capturedText)
                                }
                            }
                        )
                    }
                }

                // Panneau admin en overlay (ne pousse pas le dessin principal)
                if (modeAdmin) {
                    // Built only when modeAdmin is true. Each row nudges one disk through snapTo,
                    // with no animation, and its label shows the current angle.
                    Column(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .background(
                                color = Color.Black.copy(alpha = 0.75f),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("Mode admin", color = Color.White)
                        // normalizeAngle keeps the label within [0, 360): a rotation of −30 shows
                        // as 330° and one of 725 as 5°.
                        Text("D1 = ${normalizeAngle(rotationDisque1.value).roundToInt()}°", color = Color.White)
                        // Each button changes disk 1 by its step. The rows below pass 2, 3 and 4,
                        // matching the 1-based index of ajusterRotation.
                        AdminRotationRow(
                            onMinus10 = { GlobalScope.launch { ajusterRotation(1, -10f) } },
                            onMinus1 = { GlobalScope.launch { ajusterRotation(1, -1f) } },
                            onPlus1 = { GlobalScope.launch { ajusterRotation(1, 1f) } },
                            onPlus10 = { GlobalScope.launch { ajusterRotation(1, 10f) } }
                        )
                        Text("D2 = ${normalizeAngle(rotationDisque2.value).roundToInt()}°", color = Color.White)
                        AdminRotationRow(
                            onMinus10 = { GlobalScope.launch { ajusterRotation(2, -10f) } },
                            onMinus1 = { GlobalScope.launch { ajusterRotation(2, -1f) } },
                            onPlus1 = { GlobalScope.launch { ajusterRotation(2, 1f) } },
                            onPlus10 = { GlobalScope.launch { ajusterRotation(2, 10f) } }
                        )
                        Text("D3 = ${normalizeAngle(rotationDisque3.value).roundToInt()}°", color = Color.White)
                        AdminRotationRow(
                            onMinus10 = { GlobalScope.launch { ajusterRotation(3, -10f) } },
                            onMinus1 = { GlobalScope.launch { ajusterRotation(3, -1f) } },
                            onPlus1 = { GlobalScope.launch { ajusterRotation(3, 1f) } },
                            onPlus10 = { GlobalScope.launch { ajusterRotation(3, 10f) } }
                        )
                        Text("D4 = ${normalizeAngle(rotationDisque4.value).roundToInt()}°", color = Color.White)
                        AdminRotationRow(
                            onMinus10 = { GlobalScope.launch { ajusterRotation(4, -10f) } },
                            onMinus1 = { GlobalScope.launch { ajusterRotation(4, -1f) } },
                            onPlus1 = { GlobalScope.launch { ajusterRotation(4, 1f) } },
                            onPlus10 = { GlobalScope.launch { ajusterRotation(4, 10f) } }
                        )
                    }
                }

                // Overlay de dictée du sortilège
                if (showSortilegeOverlay) {
                    // The dimmed box covers the whole scene and is drawn last, so it sits above
                    // the disks and the buttons.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.7f))
                            .padding(16.dp)
                    ) {
                        // The captured text goes to traiterDictee along with setters for three
                        // states. traiterDictee closes the overlay whether or not a full sequence
                        // was recognised.
                        SortilegeInvoquer(
                            viewModel,
                            navController,
                            true,
                            { texteVocalCapture ->
                                traiterDictee(
                                    texteVocalCapture,
                                    keyboards,
                                    viewModel,
                                    modeAdmin,
                                    { capturedInputs = it },
                                    { isCodeValidated = it },
                                    { showSortilegeOverlay = it }
                                )
                            },
                            disableBack = false
                        )
                    }
                }
            }
        }
    }

    val appCtx = LocalContext.current.applicationContext
    // Keyed on a constant resource id, so the preload starts when this screen enters composition
    // and is not repeated on recomposition.
    LaunchedEffect(R.raw.video_ouverture_dalle_eglise) {
        viewModel.preloadVideoBD(appCtx, R.raw.video_ouverture_dalle_eglise)
    }
}

/**
 * A row of four buttons that only forwards each tap to its callback; the labels name the step the
 * caller applies.
 */
@Composable
private fun AdminRotationRow(
    onMinus10: () -> Unit,
    onMinus1: () -> Unit,
    onPlus1: () -> Unit,
    onPlus10: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Button(onClick = onMinus10) { Text("-10") }
        Button(onClick = onMinus1) { Text("-1") }
        Button(onClick = onPlus1) { Text("+1") }
        Button(onClick = onPlus10) { Text("+10") }
    }
}

/**
 * Translate button with a three-layer halo. highlighted switches between the pulsing, glowing look
 * and a plain button at scale 1 with fully transparent glows.
 */
@Composable
private fun BoutonTraductionPierresTournantes(
    highlighted: Boolean,
    iconRes: Int,
    onClick: () -> Unit
) {
    // The infinite transition runs even when the button is not highlighted; its values are then
    // ignored.
    val transition = rememberInfiniteTransition(label = "pierres_traduction_button")

    // blinkAlpha goes from 0.15 to 0.95 and back every 840 ms, as a reversing 420 ms tween.
    val blinkAlpha = transition.animateFloat(
        initialValue = 0.15f,
        targetValue = 0.95f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 420, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "blinkAlpha"
    )

    // pulseScale goes from 1.0 to 1.22 and back over 1400 ms, out of phase with the blink.
    val pulseScale = transition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.22f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )

    val scaleValue = if (highlighted) pulseScale.value else 1f
    // When highlighted, the alphas range as follows: outer 0.227 to 0.371, mid 0.121 to 0.233 and
    // inner 0.065 to 0.145. Otherwise all three are 0, so the shadows do not show.
    val outerGlow = if (highlighted) 0.20f + blinkAlpha.value * 0.18f else 0f
    val midGlow = if (highlighted) 0.10f + blinkAlpha.value * 0.14f else 0f
    val innerGlow = if (highlighted) 0.05f + blinkAlpha.value * 0.10f else 0f

    Box(
        modifier = Modifier.size(76.dp),
        contentAlignment = Alignment.Center
    ) {
        // The halo boxes are transparent shadows sized 64, 60 and 56 dp and scaled 1.75, 1.45 and
        // 1.18 times scaleValue. The widest, up to 64 × 1.75 × 1.22 ≈ 137 dp, takes innerGlow, and
        // the smallest takes outerGlow. Scale only affects drawing, so they spill past the 76 dp
        // box without moving the layout.
        Box(
            modifier = Modifier
                .size(64.dp)
                .scale(1.75f * scaleValue)
                .shadow(
                    28.dp,
                    shape = RoundedCornerShape(cornerRadiusBoutons),
                    ambientColor = Color.White.copy(alpha = innerGlow),
                    spotColor = Color.White.copy(alpha = innerGlow)
                )
                .background(Color.Transparent)
        )
        Box(
            modifier = Modifier
                .size(60.dp)
                .scale(1.45f * scaleValue)
                .shadow(
                    18.dp,
                    shape = RoundedCornerShape(cornerRadiusBoutons),
                    ambientColor = Color.White.copy(alpha = midGlow),
                    spotColor = Color.White.copy(alpha = midGlow)
                )
                .background(Color.Transparent)
        )
        Box(
            modifier = Modifier
                .size(56.dp)
                .scale(1.18f * scaleValue)
                .shadow(
                    10.dp,
                    shape = RoundedCornerShape(cornerRadiusBoutons),
                    ambientColor = Color.White.copy(alpha = outerGlow),
                    spotColor = Color.White.copy(alpha = outerGlow)
                )
                .background(Color.Transparent)
        )

        // The button pulses with the same scaleValue and is drawn last, so it covers the halos.
        FloatingActionButton(
            onClick = onClick,
            modifier = Modifier
                .scale(scaleValue)
                .shadow(10.dp, shape = RoundedCornerShape(cornerRadiusBoutons))
                .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = "Traduire",
                tint = Color.Unspecified
            )
        }
    }
}

// Reconnaît dans la dictée un symbole par disque ; valide si les 4 sont trouvés
private fun traiterDictee(
    texteVocalCapture: String,
    keyboards: List<Map<Char, Float>>,
    model: QinqoViewModel,
    modeAdmin: Boolean,
    assignerCapturedInputs: (List<Char>) -> Unit,
    assignerIsCodeValidated: (Boolean) -> Unit,
    assignerSortilegeOverlay: (Boolean) -> Unit
) {
    // All matching below works on the phrase returned by IATexte.lineariserTexte, not on the raw
    // dictation.
    val phrase = IATexte.lineariserTexte(texteVocalCapture)
    // Meanings equal to "an" in lower case, after trimming, are dropped before scoring.
    val baseTrivial = setOf("an")
    // Phrases of 1800 characters or more skip recognition entirely; the overlay is still closed at
    // the end.
    if (phrase.length < 1800) {
        // mapNotNull keeps keyboard order and drops disks without a match, so the result has 4
        // elements only when every disk matched.
        val capturedSequence = keyboards.mapNotNull { keyboard ->
            val bestMatch = keyboard.keys.mapNotNull {
                // Symbols that Symbole.getSymboleByChar does not return are left out of the
                // contest for this disk.
                val symbole = Symbole.getSymboleByChar(it) ?: return@mapNotNull null
                val meanings = buildList {
                    add(symbole.traductionCorrectePrincipale)
                    addAll(symbole.significationsVeritables)
                }
                    .map { meaning -> meaning.trim() }
                    .filter { meaning -> meaning.isNotBlank() }
                    .filter { meaning -> meaning.lowercase() !in baseTrivial }
                // Each meaning is scored by the second value returned by
                // IATexte.extraireTexteCible. A symbol keeps its highest score, or 0.0 when no
                // meaning is left after filtering.
                val bestScore = meanings.maxOfOrNull { meaning ->
                    val match = IATexte.extraireTexteCible(phrase, meaning)
                    match.second
                } ?: 0.0
                Triple(it, symbole, bestScore)
            }.maxByOrNull { it.third }
            // Per-disk scores are logged only when modeAdmin is true.
            if (modeAdmin && bestMatch != null) {
                Log.d("Disque match", "symbole=${bestMatch.first} score=${bestMatch.third}")
            }
            // maxByOrNull returns the first top scorer, so ties go to the key listed earlier in
            // the linked map. The winner counts only from 0.70 up: a best score of 0.69 leaves
            // this disk empty and blocks the whole sequence.
            if (bestMatch != null && bestMatch.third >= 0.70) bestMatch.first else null
        }
        // This only checks that all four disks matched. The symbols are compared with the
        // expected sequence once the disks have turned.
        if (capturedSequence.size == 4) {
            // The inputs are set before the flag; both are keys of the rotation effect in
            // PierresTournantes.
            assignerCapturedInputs(capturedSequence)
            assignerIsCodeValidated(true)
            // The confirmation sound is launched in the view model's scope rather than tied to
            // this composition.
            model.viewModelScope.launch { model.jukebox.jouerBruit(R.raw.pierre_releve) {} }
        }
    }
    // Reached on every path, including over-long phrases and partial matches.
    assignerSortilegeOverlay(false)
}

// ajuste la rotation d'un disque (numéroté de 1 à 4) d'un delta donné
suspend fun ajusterRotation(
    rot1: Animatable<Float, AnimationVector1D>,
    rot2: Animatable<Float, AnimationVector1D>,
    rot3: Animatable<Float, AnimationVector1D>,
    rot4: Animatable<Float, AnimationVector1D>,
    index: Int,
    delta: Float
) {
    // snapTo jumps straight to the new value with no animation, and an index outside 1 to 4
    // changes nothing. Values are not wrapped, so repeated steps can pass 360.
    when (index) {
        1 -> rot1.snapTo(rot1.value + delta)
        2 -> rot2.snapTo(rot2.value + delta)
        3 -> rot3.snapTo(rot3.value + delta)
        4 -> rot4.snapTo(rot4.value + delta)
    }
}

/** Normaliseur : ramène un angle quelconque dans [0°, 360°).
 */
private fun normalizeAngle(angle: Float): Float {
    // Kotlin's % keeps the sign of the dividend: −30 % 360 is −30, which is shifted to 330, while
    // 725 % 360 is 5.
    val reste = angle % 360f
    return if (reste < 0f) reste + 360f else reste
}
