/*
 * Runs a safe-dial puzzle screen. The player drags a barrel around its centre. Each release, or a
 * lightning strike while the barrel is held, snaps the barrel to the nearest compass direction,
 * records that direction with the handle being held, and returns the barrel to north. After six
 * entries, the recorded rotations are compared with the ones the combination needs: a match opens
 * the safe, and a miss yields a graded hint. The geometry helpers work in degrees, with 0 at the
 * top and angles growing clockwise, and a guard flag makes sure only one validation runs at a
 * time.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.LocalLieuMetrics
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.getEtatScenarioIntNow
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.random.Random

/**
 * The barrel centre and size are in the background image's pixel space and are turned into dp
 * through the place metrics. The barrel box's top-left corner is at (814 − 150, 385 − 150) = (664,
 * 235) before that conversion.
 */
private const val BARILLET_CENTRE_X = 814f

private const val BARILLET_CENTRE_Y = 385f

private const val BARILLET_TAILLE_PX = 300

/**
 * These are the scenario keys under which the discharge count and the visit count are stored with
 * changerEtatScenario and read back with getEtatScenarioIntNow.
 */
private const val CLE_DECHARGES_BARILLET = "coffre_fort_decharges_barillet"

private const val CLE_VISITES_COFFRE_FORT = "coffre_fort_nombre_visites"

/**
 * These are the bounds of the random pause before each lightning cycle. Random.nextLong excludes
 * the upper bound, so pauses fall between 4000 and 7999 ms.
 */
private const val CYCLE_ECLAIR_MAX_MS = 8000L

private const val CYCLE_ECLAIR_MIN_MS = 4000L

private const val DEBOUNCE_ARRIVEE_COFFRE_FORT_MS = 3000L

/**
 * After the double halo flash, the player has this long to let go before the strike hits a barrel
 * that is still held.
 */
private const val DELAI_AVANT_IMPACT_MS = 1000L

private const val DELAI_ENTRE_ANNONCES_MAX_MS = 2000L

private const val DELAI_ENTRE_ANNONCES_MIN_MS = 1000L

private const val DUREE_MAINTIEN_MS = 700L

/**
 * This is an Int, unlike its neighbours, because tween takes its duration in Int milliseconds.
 */
private const val DUREE_RETOUR_MS = 550

/**
 * The strike toggles the tint six times at 100 ms each, which gives 600 ms of flicker before the
 * tint is forced off.
 */
private const val ECLAIR_ALTERNANCES = 6

private const val ECLAIR_FRAME_MS = 100L

private const val HALO_DOUBLE_PAUSE_MS = 200L

private const val HALO_SIMPLE_MS = 200L

private const val MODE_ADMIN = false

private const val NB_CLES_COMBINAISON = 6

/**
 * This timestamp lives for the whole process, so leaving and re-entering the screen within 3000 ms
 * counts as one visit. It starts at 0, so the first arrival always counts.
 */
private var derniereArriveeCoffreFortCompteeMs = 0L

/**
 * Order matters. Each step pairs the handle shape with the direction that handle must end up
 * pointing, and the list holds six steps to match NB_CLES_COMBINAISON.
 */
private val COMBINAISON_COFFRE_FORT = listOf(
    EtapeCoffreFort(FormePoigneeCoffreFort.TRIANGLE, DirectionCoffreFort.O),
    EtapeCoffreFort(FormePoigneeCoffreFort.CARRE, DirectionCoffreFort.NO),
    EtapeCoffreFort(FormePoigneeCoffreFort.TRIANGLE, DirectionCoffreFort.NE),
    EtapeCoffreFort(FormePoigneeCoffreFort.ROND, DirectionCoffreFort.SO),
    EtapeCoffreFort(FormePoigneeCoffreFort.TRIANGLE, DirectionCoffreFort.E),
    EtapeCoffreFort(FormePoigneeCoffreFort.ROND, DirectionCoffreFort.SE)
)

/**
 * Opening the safe compares only these barrel rotations, one per step, against what the player
 * entered. The handle recorded with each entry matters only for choosing a hint.
 */
private val ROTATIONS_CORRECTES_COFFRE_FORT = COMBINAISON_COFFRE_FORT.map { rotationPourEtape(it) }

@Composable
fun CoffreFort(viewModel: QinqoViewModel, navController: QinqoNavController) {
    // This scope launches validations from the drag callbacks, which are not suspending, and the
    // per-event barrel snaps.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val appCtx = LocalContext.current.applicationContext
    // This is seeded once from the scenario state. After that, only a correct combination sets it
    // to true, which in turn triggers the reset and stop effects below.
    var coffreFortOuvert by remember {
        mutableStateOf(getEtatScenarioBooleanNow("coffre_fort_ouvert", viewModel) == true)
    }

    // This counts visits to the still-closed safe. On the 3rd, 6th and 9th counted visit, it shows
    // a hint after 800 ms, but only if the safe is still closed by then.
    LaunchedEffect(Unit) {
        if (getEtatScenarioBooleanNow("coffre_fort_ouvert", viewModel) == true) return@LaunchedEffect
        val now = System.currentTimeMillis()
        if (now - derniereArriveeCoffreFortCompteeMs < DEBOUNCE_ARRIVEE_COFFRE_FORT_MS) return@LaunchedEffect
        derniereArriveeCoffreFortCompteeMs = now
        val nouveauTotal = (getEtatScenarioIntNow(CLE_VISITES_COFFRE_FORT, viewModel) ?: 0) + 1
        changerEtatScenario(CLE_VISITES_COFFRE_FORT, nouveauTotal, viewModel)
        val texte = when (nouveauTotal) {
            3 -> "Je pense que je dois d’abord comprendre où positionner les poignées de la combinaison."
            6 -> "À mon avis, il doit y avoir quelque chose qui m’indique le symbole de la poignée, et quelque chose qui m’indique sa position sur le barillet."
            9 -> "Les poignées ont des formes particulières. Je pense que chaque forme doit avoir une orientation particulière, et que ce n’est pas toujours la même. Il doit aussi y avoir quelque chose qui m’indiquera l’ordre dans lequel les mettre."
            else -> null
        } ?: return@LaunchedEffect
        delay(800)
        if (getEtatScenarioBooleanNow("coffre_fort_ouvert", viewModel) != true) {
            viewModel.triggerScenario("ALERTE", texte)
        }
    }
    LieuGestionnaire(forceOrientation = 0) {
        // Without place metrics, nothing is drawn for the place.
        val m = LocalLieuMetrics.current ?: return@LieuGestionnaire
        // This holds the barrel rotation in degrees. It is not normalised: while dragging it can
        // run past 360 or below 0, and it goes back to 0 only after each return to north.
        val rotationBarillet = remember { Animatable(0f) }
        // This is set for the whole of a validation. It blocks new drags and a second validation
        // from a strike, and it is a key of the pointer input.
        var validationEnCours by remember { mutableStateOf(false) }
        var enMouvement by remember { mutableStateOf(false) }
        var angleDoigt by remember { mutableStateOf(0f) }
        // This is the running target rotation for the current drag. Signed finger deltas are added
        // to it, so crossing the top does not make the barrel jump by 360.
        var rotationCible by remember { mutableStateOf(0f) }
        var haloVisible by remember { mutableStateOf(false) }
        var teinteActive by remember { mutableStateOf(false) }
        var fondCoffreFort by remember { mutableIntStateOf(R.drawable.lieu_coffre_fort_fond) }
        // Each completed lightning strike increments this counter, and the effect keyed on it
        // turns the strike into a discharge validation.
        var etapeFond by remember { mutableIntStateOf(0) }
        var dechargesBarillet by remember {
            mutableIntStateOf(getEtatScenarioIntNow(CLE_DECHARGES_BARILLET, viewModel) ?: 0)
        }
        var poigneeManipulee by remember { mutableStateOf<FormePoigneeCoffreFort?>(null) }
        val saisies = remember { mutableStateListOf<SaisieCoffreFort>() }

        // Ajoute une saisie ; au bout de six, vérifie la combinaison et renvoie l'indice éventuel.
        fun enregistrerDirection(direction: DirectionCoffreFort, poignee: FormePoigneeCoffreFort?): String? {
            saisies.add(SaisieCoffreFort(direction, poignee))
            if (saisies.size < NB_CLES_COMBINAISON) return null
            val essai = saisies.toList()
            saisies.clear()
            if (essai.map { it.rotationBarillet } == ROTATIONS_CORRECTES_COFFRE_FORT) {
                coffreFortOuvert = true
                ReactionScenario().ouvertureCoffreFort(viewModel, navController)
                return null
            }
            return messagePourTentativeIncorrecte(essai)
        }

        // Cale le barillet sur la direction la plus proche, enregistre la saisie puis le ramène au nord.
        suspend fun validerPositionCourante(avecDecharge: Boolean = false) {
            // Drag end, drag cancel and a lightning strike can all call this, and the flag lets
            // only the first run.
            if (validationEnCours) return
            validationEnCours = true
            enMouvement = false
            var messageDecharge: String? = null
            if (avecDecharge) {
                dechargesBarillet += 1
                changerEtatScenario(CLE_DECHARGES_BARILLET, dechargesBarillet, viewModel)
                // The count is persisted before the modulo check. Only every third discharge (3,
                // 6, 9 …) produces a message, and that message takes priority over the combination
                // hint.
                if (dechargesBarillet % 3 == 0) {
                    messageDecharge = "Je me suis pris une de ces décharges. J'ai validé la combinaison en relâchant le barillet. Ça avait intérêt à être la bonne."
                }
            }

            val snappedDirection = snapToNearestDirection(rotationBarillet.value)
            // This keeps the unnormalised rotation when snapping. For example, at 710° (normalised
            // 350°) with the anchor at 0°, the delta is +10, so the barrel animates to 720°
            // instead of spinning back.
            val snappedAngle = closestAnchoredAngle(rotationBarillet.value, snappedDirection.angle)
            rotationBarillet.animateTo(
                targetValue = snappedAngle,
                animationSpec = tween(durationMillis = 120, easing = LinearEasing)
            )

            viewModel.jukebox.jouerBruit(R.raw.coffre_fort_positionne)

            // The entry is recorded right after the snap, so a sixth entry can open the safe while
            // the barrel is still held in its snapped position.
            val resultatSoumission = enregistrerDirection(snappedDirection, poigneeManipulee)

            delay(DUREE_MAINTIEN_MS)
            val retourNordAngle = buildRotationToNorth(rotationBarillet.value)
            rotationBarillet.animateTo(
                targetValue = retourNordAngle,
                animationSpec = tween(durationMillis = DUREE_RETOUR_MS, easing = LinearEasing)
            )
            // The return animation always ends on a multiple of 360, so jumping to 0 changes
            // nothing on screen but resets the accumulated value.
            rotationBarillet.snapTo(0f)
            viewModel.jukebox.jouerBruit(R.raw.metal_barillet)
            validationEnCours = false
            // The held handle is cleared only after the return to north. It is set again on the
            // next drag start.
            poigneeManipulee = null

            // Once the safe is open, no hint or discharge message is shown.
            if (!coffreFortOuvert) {
                if (messageDecharge != null) {
                    viewModel.triggerScenario("ALERTE", messageDecharge)
                } else if (resultatSoumission != null) {
                    viewModel.triggerScenario("ALERTE", resultatSoumission)
                }
            }
        }

        val sizeBarillet = m.pxToDpInt(BARILLET_TAILLE_PX)
        // These values are the top-left offset of the barrel box. Subtracting half the barrel size
        // from the centre places the image so that it rotates about the centre point.
        val offX = m.pxToDp(BARILLET_CENTRE_X - BARILLET_TAILLE_PX / 2f)
        val offY = m.pxToDp(BARILLET_CENTRE_Y - BARILLET_TAILLE_PX / 2f)
        // The tint is on only while a strike is flickering. The same flag is a pointer-input key,
        // so each flip restarts the gesture detection.
        val teinte = if (teinteActive) {
            ColorFilter.tint(Color(0xFF9ED8FF).copy(alpha = 0.25f), BlendMode.SrcAtop)
        } else {
            null
        }
        val directionBarillet = snapToNearestDirection(rotationBarillet.value)
        val angleBarilletAffiche = normalizeAngle(rotationBarillet.value)

        // Un impact d'éclair pendant que le barillet est tenu provoque une décharge et valide la position.
        LaunchedEffect(etapeFond) {
            // The value 0 is the initial composition and is skipped. A strike whose timing misses
            // an active drag does nothing.
            if (etapeFond == 0 || !enMouvement) return@LaunchedEffect
            validerPositionCourante(avecDecharge = true)
        }
        // When the safe opens, the halo and tint are cleared and the background resource is reset,
        // in case the cycle below was cut off mid-flash.
        LaunchedEffect(coffreFortOuvert) {
            if (coffreFortOuvert) {
                haloVisible = false
                teinteActive = false
                fondCoffreFort = R.drawable.lieu_coffre_fort_fond
            }
        }
        // Cycle d'éclairs tant que le coffre est fermé.
        LaunchedEffect(coffreFortOuvert) {
            // This effect restarts when the open flag changes. When the safe opens, the running
            // loop is cancelled, and the restarted one exits at once.
            while (!coffreFortOuvert) {
                delay(Random.nextLong(CYCLE_ECLAIR_MIN_MS, CYCLE_ECLAIR_MAX_MS))
                viewModel.jukebox.jouerBruit(R.raw.electricite_au_loin)
                haloVisible = true
                delay(HALO_SIMPLE_MS)
                haloVisible = false
                delay(HALO_DOUBLE_PAUSE_MS)
                haloVisible = true
                delay(HALO_SIMPLE_MS)
                haloVisible = false
                // The drag state is checked twice, before and after the 1000 ms wait. Releasing in
                // that window means no strike happens.
                if (enMouvement && !validationEnCours) {
                    delay(DELAI_AVANT_IMPACT_MS)
                    if (enMouvement && !validationEnCours) {
                        viewModel.jukebox.jouerBruit(R.raw.eclair_frappe)
                        repeat(ECLAIR_ALTERNANCES) {
                            teinteActive = !teinteActive
                            delay(ECLAIR_FRAME_MS)
                        }
                        teinteActive = false
                        // This increment is the only link from a strike to the discharge
                        // validation above.
                        etapeFond += 1
                    }
                }
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(fondCoffreFort),
                contentDescription = "Fond coffre-fort",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )

            Box(
                modifier = Modifier
                    .offset(offX, offY)
                    .size(sizeBarillet)
            ) {
                Image(
                    painter = painterResource(R.drawable.lieu_coffre_fort_barillet),
                    contentDescription = "Barillet du coffre-fort",
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // The rotation is read inside the layer block, so animation frames
                            // only redraw the barrel.
                            rotationZ = rotationBarillet.value
                            transformOrigin = TransformOrigin(0.5f, 0.5f)
                        },
                    contentScale = ContentScale.FillBounds,
                    colorFilter = teinte
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(validationEnCours, teinteActive) {
                            // The centre is in the overlay's own pixels. Angles around it use the
                            // same 0 at the top and clockwise scale as rotationZ.
                            val centre = Offset(size.width / 2f, size.height / 2f)
                            detectDragGestures(
                                onDragStart = { debut ->
                                    if (!validationEnCours) {
                                        angleDoigt = angleFromCenter(centre, debut)
                                        rotationCible = rotationBarillet.value
                                        // The handle is chosen once, at drag start, as the one
                                        // whose current screen angle is closest to the finger.
                                        poigneeManipulee = trouverPoigneeManipulee(angleDoigt, rotationBarillet.value)
                                        enMouvement = true
                                    }
                                },
                                onDragEnd = {
                                    if (enMouvement) scope.launch { validerPositionCourante() }
                                },
                                onDragCancel = {
                                    if (enMouvement) scope.launch { validerPositionCourante() }
                                },
                                onDrag = { change, _ ->
                                    if (enMouvement) {
                                        change.consume()
                                        val angle = angleFromCenter(centre, change.position)
                                        // The signed step is wrapped into −180 to 180. For
                                        // example, a finger moving from 350° to 10° adds +20, not
                                        // −340.
                                        rotationCible += angleDelta(angleDoigt, angle)
                                        angleDoigt = angle
                                        // The target is copied before launching, so each snap uses
                                        // the value from its own drag event.
                                        val cible = rotationCible
                                        scope.launch { rotationBarillet.snapTo(cible) }
                                    }
                                }
                            )
                        }
                )
            }
            if (haloVisible) {
                Image(
                    painter = painterResource(R.drawable.lieu_coffre_fort_halo_bleute),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            }
            if (MODE_ADMIN) {
                BasicText(
                    text = "${directionBarillet.name} $angleBarilletAffiche " +
                        saisies.joinToString(" ") { saisie -> saisie.rotationBarillet.name }
                )
            }
        }
    }
    LaunchedEffect(Unit) {
        // The drawables are loaded off the main thread. The returned drawables are not kept, and
        // the sounds are preloaded only after both loads return.
        withContext(Dispatchers.Default) {
            // Chargement anticipé des images du barillet.
            ContextCompat.getDrawable(context, R.drawable.lieu_coffre_fort_barillet)
            ContextCompat.getDrawable(context, R.drawable.lieu_coffre_fort_halo_bleute)
        }
        viewModel.jukebox.preloadBruits(
            R.raw.coffre_fort_positionne,
            R.raw.metal_barillet,
            R.raw.eclair_frappe,
            R.raw.electricite_au_loin
        )
    }

    // The key is a constant, so the video is preloaded once, two seconds after the screen enters
    // composition.
    LaunchedEffect(R.raw.video_coffre_fort_ouvre) {
        delay(2000)
        viewModel.preloadVideoBD(appCtx, R.raw.video_coffre_fort_ouvre)
    }
}

internal fun angleFromCenter(center: Offset, point: Offset): Float {
    val dx = point.x - center.x
    val dy = point.y - center.y
    // On screen the y axis points down, so atan2 grows clockwise from the right. Adding 90 puts 0
    // at the top: a point straight above the centre gives −90 + 90 = 0, and a point to the right
    // gives 0 + 90 = 90.
    val angleBrut = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
    return normalizeAngle(angleBrut + 90f)
}

private fun snapToNearestDirection(angle: Float): DirectionCoffreFort {
    val angleNormalise = normalizeAngle(angle)
    // This picks the entry with the smallest wrapped distance, and a tie goes to the entry
    // declared first. It falls back to N only if there are no entries.
    return DirectionCoffreFort.entries.minByOrNull {
        abs(angleDelta(angleNormalise, it.angle))
    } ?: DirectionCoffreFort.N
}

private fun positionDeLaPoignee(
    poignee: FormePoigneeCoffreFort,
    rotationBarillet: DirectionCoffreFort,
): DirectionCoffreFort {
    // This gives where a handle points after the barrel turns by the given direction's angle. It
    // is the inverse of rotationPourEtape.
    return snapToNearestDirection(poignee.positionInitiale.angle + rotationBarillet.angle)
}

private fun rotationPourEtape(etape: EtapeCoffreFort): DirectionCoffreFort {
    // This gives the rotation that carries a handle from its initial direction to the target one.
    // For example, a handle starting at 90° that must end at 270° needs 270 − 90 = 180°.
    return snapToNearestDirection(normalizeAngle(etape.position.angle - etape.poignee.positionInitiale.angle))
}

internal fun trouverPoigneeManipulee(angleDuDoigt: Float, angleActuelDuBarillet: Float): FormePoigneeCoffreFort {
    return FormePoigneeCoffreFort.entries.minByOrNull {
        // The finger angle is already in 0–360 from angleFromCenter, and each handle's current
        // angle is normalised before the wrapped distance is taken.
        abs(angleDelta(normalizeAngle(it.positionInitiale.angle + angleActuelDuBarillet), angleDuDoigt))
    } ?: FormePoigneeCoffreFort.TRIANGLE
}

/**
 * This compares the two lists as multisets by counting each value. For example, [A, B, A] matches
 * [A, A, B], but [A, B, B] does not.
 */
private fun <T> memesElementsSansTenirCompteOrdre(premiereListe: List<T>, secondeListe: List<T>): Boolean {
    if (premiereListe.size != secondeListe.size) return false
    return premiereListe.groupingBy { it }.eachCount() == secondeListe.groupingBy { it }.eachCount()
}

private fun closestAnchoredAngle(currentAngle: Float, anchorAngle: Float): Float {
    return currentAngle + angleDelta(normalizeAngle(currentAngle), anchorAngle)
}

// Rotation à ajouter pour revenir au nord en avançant toujours d'au moins un tour partiel.
private fun buildRotationToNorth(currentAngle: Float): Float {
    val angleNormalise = normalizeAngle(currentAngle)
    // If the barrel is already at north, it turns a full extra revolution. For example, 720 gives
    // 1080, and 765 (normalised 45) gives 765 + 315 = 1080. Either way, it always moves forward to
    // the next multiple of 360.
    if (angleNormalise == 0f) return currentAngle + 360f
    return currentAngle + (360f - angleNormalise)
}

private fun messagePourTentativeIncorrecte(tentative: List<SaisieCoffreFort>): String {
    val rotations = tentative.map { it.rotationBarillet }
    // The first check works on rotations alone: the right six rotations entered in a wrong order
    // give the order hint, whatever handles were held.
    if (rotations != ROTATIONS_CORRECTES_COFFRE_FORT &&
        memesElementsSansTenirCompteOrdre(rotations, ROTATIONS_CORRECTES_COFFRE_FORT)
    ) {
        return "Hum ! Je suis sur la bonne voie, mais ça ne doit pas être le bon ordre. Qu’est-ce qui pourrait m’indiquer l’ordre des positions ?"
    }
    // Entries with no recorded handle are dropped. If any are missing, the hint falls back to
    // counting rotations that are correct in place.
    val etapes = tentative.mapNotNull { saisie ->
        saisie.poigneeManipulee?.let { poignee ->
            EtapeCoffreFort(poignee, positionDeLaPoignee(poignee, saisie.rotationBarillet))
        }
    }
    var positionsCorrectes = 0
    if (etapes.size != NB_CLES_COMBINAISON) {
        positionsCorrectes = rotations.indices.count { rotations[it] == ROTATIONS_CORRECTES_COFFRE_FORT[it] }
        if (positionsCorrectes >= 4) {
            return "Ça semble presque juste. Je dois vérifier chaque bras : la forme qu’il tient, la direction qu’il indique et son nombre de bracelets."
        }
        return "Ce petit emblème sur le coffre ressemble à une tête que j’ai déjà vue. "
    }
    val poignees = etapes.map { it.poignee }
    val positions = etapes.map { it.position }
    val poigneesAttendues = COMBINAISON_COFFRE_FORT.map { it.poignee }
    val positionsAttendues = COMBINAISON_COFFRE_FORT.map { it.position }
    // From here on, each entry has a handle and its resulting direction, and the checks run from
    // most to least specific. The first one that matches decides the hint.
    if (etapes != COMBINAISON_COFFRE_FORT && memesElementsSansTenirCompteOrdre(etapes, COMBINAISON_COFFRE_FORT)) {
        return "Hum ! Je suis sur la bonne voie, mais ça ne doit pas être le bon ordre. Qu’est-ce qui pourrait m’indiquer l’ordre des positions ?"
    }
    if (poignees == poigneesAttendues && positions != positionsAttendues) {
        return "Je crois avoir compris quelles formes utiliser, mais pas où les orienter. Sur le dessin, quelque chose doit sûrement m'indiquer la direction à donner à chaque poignée."
    }
    if (positions == positionsAttendues && poignees != poigneesAttendues) {
        return "Les orientations me semblent cohérentes, mais je ne dois pas oublier la forme de la poignée. L'objet que la déesse tient dans chaque main doit sûrement compter."
    }
    if (memesElementsSansTenirCompteOrdre(poignees, poigneesAttendues) &&
        memesElementsSansTenirCompteOrdre(positions, positionsAttendues)
    ) {
        return "J’ai sans doute repéré les bonnes formes et les bonnes directions, mais je les ai mal associées. Je pense que les formes et les directions sont directement liées."
    }
    // This check is reached only if none of the association checks above matched.
    if (poignees.distinct().size == 1) {
        return "Je m’obstine avec une seule poignée, alors qu’il y en a trois de formes différentes. Elles doivent sans doute toutes servir."
    }
    // Each count compares position by position. Four or more correct out of six picks the matching
    // "almost" hint, and full steps are checked before handles, then handles before directions.
    val etapesCorrectes = etapes.indices.count { etapes[it] == COMBINAISON_COFFRE_FORT[it] }
    val poigneesCorrectes = etapes.indices.count { poignees[it] == poigneesAttendues[it] }
    positionsCorrectes = etapes.indices.count { positions[it] == positionsAttendues[it] }
    if (etapesCorrectes >= 4) {
        return "Ça a presque marché. Je dois revérifier les derniers bras : leur poignée, leur orientation et leur place dans la suite."
    }
    if (poigneesCorrectes >= 4) {
        return "Je crois avoir compris quelles poignées utiliser. Il me manque surtout la manière de les orienter."
    }
    if (positionsCorrectes >= 4) {
        return "Je crois avoir repéré plusieurs bonnes directions, mais pas toujours la bonne poignée. Les objets tenus par la déesse doivent avoir leur importance."
    }
    // This hint is for attempts that use at most two distinct directions across the six entries.
    if (positions.distinct().size <= 2) {
        return "Je répète presque toujours les mêmes positions. Pourtant, les six bras ne pointent pas tous dans la même direction."
    }
    return "Il faut que j'isole trois composantes du problème : qu'est-ce qui indique l'ordre, qu'est-ce qui indique la forme et qu'est-ce qui indique l'orientation ?"
}

internal fun angleDelta(from: Float, to: Float): Float {
    // This wraps the signed difference into −180 to 180. For example, from 10 to 350 gives 340 −
    // 360 = −20.
    var delta = to - from
    while (delta > 180f) delta -= 360f
    while (delta < -180f) delta += 360f
    return delta
}

private fun normalizeAngle(angle: Float): Float {
    // The Kotlin remainder keeps the sign of the angle, so −30 becomes −30 + 360 = 330, and 725
    // becomes 5.
    val resultat = angle % 360f
    return if (resultat < 0f) resultat + 360f else resultat
}

// Cale le barillet sur la direction la plus proche, enregistre la saisie puis le ramène au nord
// (version à états partagés, appelée par GestionGlisserBarillet et validationPositionCoffre).
internal suspend fun validerPositionCourante(
    viewModel: QinqoViewModel,
    rotationAnim: Animatable<Float, AnimationVector1D>,
    interactionBloquee: MutableState<Boolean>,
    isDragging: MutableState<Boolean>,
    nombreDechargesBarillet: MutableIntState,
    poigneeManipuleeEnCours: MutableState<FormePoigneeCoffreFort>,
    historiqueSaisies: SnapshotStateList<SaisieCoffreFort>,
    navController: QinqoNavController,
    coffreResolue: MutableState<Boolean>,
    avecDecharge: Boolean = false,
) {
    // This does the same snap, record and return sequence as the local version, but on state
    // objects owned by the caller. Unlike the local version, it shows no message for every third
    // discharge and does not clear the held handle.
    if (interactionBloquee.value) return
    interactionBloquee.value = true
    isDragging.value = false
    if (avecDecharge) {
        nombreDechargesBarillet.intValue += 1
        changerEtatScenario(CLE_DECHARGES_BARILLET, nombreDechargesBarillet.intValue, viewModel)
    }
    val direction = snapToNearestDirection(rotationAnim.value)
    rotationAnim.animateTo(closestAnchoredAngle(rotationAnim.value, direction.angle), tween(120, easing = LinearEasing))
    viewModel.jukebox.jouerBruit(R.raw.coffre_fort_positionne)
    historiqueSaisies.add(SaisieCoffreFort(direction, poigneeManipuleeEnCours.value))
    var message: String? = null
    // The history is copied and cleared before comparing, so a wrong attempt always starts the
    // next one from empty.
    if (historiqueSaisies.size >= NB_CLES_COMBINAISON) {
        val essai = historiqueSaisies.toList()
        historiqueSaisies.clear()
        if (essai.map { it.rotationBarillet } == ROTATIONS_CORRECTES_COFFRE_FORT) {
            coffreResolue.value = true
            ReactionScenario().ouvertureCoffreFort(viewModel, navController)
        } else {
            message = messagePourTentativeIncorrecte(essai)
        }
    }
    delay(DUREE_MAINTIEN_MS)
    rotationAnim.animateTo(buildRotationToNorth(rotationAnim.value), tween(DUREE_RETOUR_MS, easing = LinearEasing))
    rotationAnim.snapTo(0f)
    viewModel.jukebox.jouerBruit(R.raw.metal_barillet)
    // The guard is released before the hint is shown. No message is set when the combination is
    // correct.
    interactionBloquee.value = false
    message?.let { viewModel.triggerScenario("ALERTE", it) }
}
