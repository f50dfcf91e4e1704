/*
 * Shows a puzzle scene in which five word tiles are stacked in a column and the player reorders
 * them by dragging. The saved order is restored from the player's scenario state and rewritten
 * after each drop. PierreTombale holds the committed order, seeds it once, publishes the tiles'
 * glyph string to the view model's UI state, and passes the order to PierreTombaleDnD, which keeps
 * a local copy plus drag state and calls onCommit after each drop. When a committed order equals
 * BONNE_COMBINAISON the "pierre_tombale_resolue" flag is set; from then on the tiles are locked
 * and a glowing invocation button opens a dimmed overlay that the registered back handler closes.
 * All positions use the background image's original pixel coordinates, converted through
 * LocalLieuMetrics.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.LocalLieuMetrics
import fr.talbetra.qinqo.composables.SortilegeInvoquer
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import kotlinx.coroutines.delay

// Clé dans etatsScenario : ordre sauvegardé des tuiles
private const val KEY_ORDRE_TUILES = "pierre_tombale_ordre_tuiles"

// Tuiles et zone d'empilement, en pixels de l'image d'origine
private const val TUILES_COUNT = 5
/**
 * Slot i has its top-left corner at (ZONE_X, ZONE_Y + i * TUILE_H), so slot 2 starts at (618, 340)
 * and the five slots run down from y = 172 to y = 592.
 */
private const val TUILE_H = 84
private const val TUILE_W = 349
private const val ZONE_H = 418
private const val ZONE_W = 349
private const val ZONE_X = 618
private const val ZONE_Y = 172

/**
 * Compared with == against the committed list, so only this exact order, position by position,
 * marks the puzzle as solved.
 */
private val BONNE_COMBINAISON = listOf(
    TuileId.JE,
    TuileId.VOULOIR,
    TuileId.PIERRE,
    TuileId.TOMBALE,
    TuileId.ABAISSER
)

@Composable
fun PierreTombale(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier,
    registerBackHandler: ((() -> Boolean) -> Unit)? = null
) {
    // The observed state can be null before the first value arrives; both reads below fall back,
    // giving no snapshot and an unsolved puzzle.
    val etatJoueur = viewModel.etatJoueur.observeAsState()
    val snapshotSauvegarde = etatJoueur.value?.etatsScenario?.get(KEY_ORDRE_TUILES)
    // Only the exact string "true" counts as solved; a missing key or any other value reads as
    // false.
    val puzzleResolu = (etatJoueur.value?.etatsScenario?.get("pierre_tombale_resolue")
        ?: "false") == "true"

    // Set once the saved order has been applied, so later saves, which change snapshotSauvegarde,
    // do not reset the tiles during the session.
    var hasSeeded by remember { mutableStateOf(false) }
    // Shuffled order shown until seeding runs; it matches the fallback used when no full saved
    // order exists.
    var tuiles by remember {
        mutableStateOf(
            listOf(
                TuileId.PIERRE,
                TuileId.ABAISSER,
                TuileId.JE,
                TuileId.TOMBALE,
                TuileId.VOULOIR
            )
        )
    }

    // True while the invocation overlay is shown; the button sets it and the back handler clears
    // it.
    var invocationDismissRequested by remember { mutableStateOf(false) }
    var highlightInvocationButton by remember { mutableStateOf(false) }
    // Holds the last seen solved flag, so the highlight starts only when the flag is seen true
    // while this value is still false.
    var previousPuzzleResolu by remember { mutableStateOf(false) }

    // Ajoute des symboles inconnus après un court délai
    LaunchedEffect(Unit) {
        // Waits two seconds before adding these symbols through the view model.
        delay(2_000)
        viewModel.ajouterSymbolesInconnus(
            listOf('R', 'L', '\'', ']', 'l'),
            navController,
            true
        )
    }

    // Ordre persistant : ordre sauvegardé s'il est complet, sinon ordre initial
    LaunchedEffect(snapshotSauvegarde) {
        // The effect restarts each time the saved string changes, but only its first completed run
        // after composition may set the order.
        if (hasSeeded) return@LaunchedEffect
        // Unknown names are dropped and repeats collapse, so a saved string with a duplicate or
        // unreadable entry yields fewer than five ids and the initial order is used.
        val ordreSauvegarde = snapshotSauvegarde
            ?.split("|")
            ?.mapNotNull { TuileId.fromRaw(it) }
            ?.distinct()
            ?: emptyList()
        // Only a complete permutation of the five tiles is accepted.
        tuiles = if (ordreSauvegarde.size == TUILES_COUNT) {
            ordreSauvegarde
        } else {
            listOf(
                TuileId.PIERRE,
                TuileId.ABAISSER,
                TuileId.JE,
                TuileId.TOMBALE,
                TuileId.VOULOIR
            )
        }
        hasSeeded = true
    }

    // Each new order replaces texteTraduisibleOverride with the tiles' glyphs, joined in display
    // order; copy keeps the other UI fields as they are.
    LaunchedEffect(tuiles) {
        viewModel.uiState.value = viewModel.uiState.value.copy(
            texteTraduisibleOverride = buildQinqois(tuiles)
        )
    }

    // Keyed on the overlay flag, so each change disposes the old registration and registers the
    // handler again.
    DisposableEffect(registerBackHandler, invocationDismissRequested) {
        // Returns true, meaning the back press is handled, only while the overlay is open, and
        // closes it; otherwise it returns false so back behaves normally.
        val dismissHandler = {
            if (invocationDismissRequested) {
                invocationDismissRequested = false
                true
            } else {
                false
            }
        }
        registerBackHandler?.invoke(dismissHandler)
        // On leaving, a handler that never consumes back is registered in place of this one.
        onDispose { registerBackHandler?.invoke { false } }
    }

    // Runs whenever the solved flag changes; a switch to solved lights the button for five
    // seconds.
    LaunchedEffect(puzzleResolu) {
        if (puzzleResolu && !previousPuzzleResolu) {
            highlightInvocationButton = true
            delay(5_000)
            highlightInvocationButton = false
        }
        // Recorded after the highlight phase, so an unsolved-to-solved change is seen only once.
        previousPuzzleResolu = puzzleResolu
    }

    // Turns the highlight off five seconds after it was turned on, whatever set it.
    LaunchedEffect(highlightInvocationButton) {
        if (highlightInvocationButton) {
            delay(5_000)
            highlightInvocationButton = false
        }
    }

    LieuGestionnaire(modifier, 0, null) {
        Box(modifier = Modifier.fillMaxSize()) {
            // ─── Décor ───
            Image(
                painter = painterResource(R.drawable.lieu_pierre_tombale_fond),
                contentDescription = "Fond Pierre Tombale",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Tiles lock only once solved; before that every drop goes through onCommit.
            PierreTombaleDnD(
                tuiles = tuiles,
                model = viewModel,
                // Verrouillage UNIQUEMENT si déjà résolu
                isLocked = puzzleResolu,
                onLockedInteraction = {
                    viewModel.onDismissTrigger = {
                        if (!highlightInvocationButton) {
                            highlightInvocationButton = true
                        }
                    }
                    viewModel.triggerScenario(
                        "ALERTE",
                        "Je pense que c'est pas mal comme ça. Il faut maintenant que je trouve quoi faire avec."
                    )
                },
                onCommit = {
                    tuiles = it
                    // Sauvegarde à chaque déplacement
                    persistOrder(viewModel, it)
                    checkIfSolved(
                        puzzleResolu,
                        viewModel,
                        it
                    )
                }
            )

            // The button exists only once solved; tapping it opens the overlay.
            if (puzzleResolu) {
                BoutonInvocationPierreTombale(
                    onClick = { invocationDismissRequested = true },
                    highlighted = highlightInvocationButton
                )
            }

            if (invocationDismissRequested) {
                // Declared after the tiles and the button, so it is drawn above both and darkens
                // the scene behind the spell panel.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(0.7f))
                        .padding(16.dp)
                ) {
                    SortilegeInvoquer(viewModel, navController, false, null, false, false, false)
                }
            }

        }
    }

    // Précharge la vidéo d'ouverture de la pierre tombale
    val appCtx = LocalContext.current.applicationContext
    // Asks the view model to load the tomb-opening video ahead of use.
    LaunchedEffect(R.raw.video_entree_grotte) {
        viewModel.preloadVideoBD(appCtx, R.raw.video_ouverture_pierre_tombale)
    }
}


// ── Logique + DnD ────────────────────────────────────────────────────────────

private fun buildQinqois(ordre: List<TuileId>): String = ordre.joinToString("") { it.glyph.toString() }

/**
 * Saves ids joined by "|", the format the seeding effect splits and reads back with fromRaw.
 */
private fun persistOrder(model: QinqoViewModel, ordre: List<TuileId>) {
    model.majEtatsScenario(mapOf(KEY_ORDRE_TUILES to ordre.joinToString("|") { it.raw }))
}

/**
 * Writes the flag only for the exact order and only if it is not already set.
 */
private fun checkIfSolved(puzzleResolu: Boolean, model: QinqoViewModel, ordre: List<TuileId>) {
    if (ordre == BONNE_COMBINAISON && !puzzleResolu) {
        changerEtatScenario("pierre_tombale_resolue", true, model)
    }
}

/**
 * Draws the tiles at their slots, lets the player drag one to a new slot while the others shift to
 * preview the result, and hands the final order to onCommit; when locked, touching a tile calls
 * onLockedInteraction instead.
 */
@Composable
private fun BoxScope.PierreTombaleDnD(
    tuiles: List<TuileId>,
    model: QinqoViewModel,
    isLocked: Boolean,
    onLockedInteraction: () -> Unit,
    onCommit: (List<TuileId>) -> Unit
) {
    val metrics = LocalLieuMetrics.current
        ?: error("LocalLieuMetrics absent: vérifie LieuGestionnaire(CompositionLocalProvider(LocalLieuMetrics provides ...))")

    // A local copy, remembered without a key, so a parent update during a drag does not move tiles
    // under the finger.
    val localTiles = remember { mutableStateOf(tuiles) }
    val draggingId = remember { mutableStateOf<TuileId?>(null) }
    val dragTopLeftPx = remember { mutableStateOf(Offset.Zero) }    // coin haut-gauche de la tuile déplacée (coordonnées d'origine)
    val grabOffsetPx = remember { mutableStateOf(Offset.Zero) }     // offset pointeur dans la tuile
    val toIndex = remember { mutableStateOf<Int?>(null) }           // index d’insertion estimé

    // Synchronise le paramètre tuiles si pas en drag
    LaunchedEffect(tuiles) {
        // Parent updates are applied only when no tile is being dragged.
        if (draggingId.value == null) localTiles.value = tuiles
    }

    // Liste affichée (aperçu si index d'insertion différent)
    val tuilesAffichees by remember {
        // Without a drag the local order is shown; during a drag it shows the order the drop would
        // give, e.g. the tile at 0 with toIndex 3 is listed at index 3 and the others move up one
        // slot.
        derivedStateOf {
            val id = draggingId.value ?: return@derivedStateOf localTiles.value
            val fromI = localTiles.value.indexOf(id)
            val toI = toIndex.value
            if (fromI >= 0 && toI != null) moveAsInsert(localTiles.value, fromI, toI) else localTiles.value
        }
    }

    tuilesAffichees.forEachIndexed { index, id ->
        val estDragged = id == draggingId.value
        // The dragged tile follows the pointer, while the others sit in the slots of the preview
        // order.
        val topLeftPx = if (estDragged) dragTopLeftPx.value else slotTopLeftPx(index)

        Image(
            painter = painterResource(id.res),
            contentDescription = id.raw,
            modifier = Modifier
                .offset(
                    x = metrics.pxToDp(topLeftPx.x),
                    y = metrics.pxToDp(topLeftPx.y)
                )
                .size(width = metrics.pxToDpInt(TUILE_W), height = metrics.pxToDpInt(TUILE_H))
                .zIndex(if (estDragged) 10f else 0f),
            contentScale = ContentScale.Crop
        )
    }

    // A full-size layer on top takes all touches; both detectors restart when the lock or the
    // local order changes, so their closures read current values.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(isLocked, localTiles.value) {
                // Taps matter only when locked; taps outside every slot are ignored.
                detectTapGestures { pos ->
                    if (!isLocked) return@detectTapGestures
                    val posOrig = metrics.localOffsetToOrig(pos)
                    // Hit test in original pixels: a point (700, 300) falls in slot 1 (y 256 to
                    // 340); bounds are inclusive, so y = 256 matches slot 0 first.
                    val idx = localTiles.value.indices.firstOrNull { i ->
                        val r = rectOfSlot(i)
                        posOrig.x in r.l..r.r && posOrig.y in r.t..r.b
                    } ?: -1
                    if (idx >= 0) onLockedInteraction()
                }
            }
            .pointerInput(isLocked, localTiles.value) {
                // A drag that starts outside every slot clears the drag state, and later move
                // events are then ignored.
                detectDragGestures(
                    onDragStart = { pos ->
                        val posOrig = metrics.localOffsetToOrig(pos)
                        val idx = localTiles.value.indices.firstOrNull { i ->
                            val r = rectOfSlot(i)
                            posOrig.x in r.l..r.r && posOrig.y in r.t..r.b
                        } ?: -1
                        if (idx < 0) {
                            draggingId.value = null
                            toIndex.value = null
                        } else {
                            if (isLocked) {
                                onLockedInteraction()
                                draggingId.value = null
                                toIndex.value = null
                            } else {
                                // Closes the translator through the scenario before the tile is
                                // lifted.
                                model.triggerScenario("FERMER_TRADUCTEUR")
                                draggingId.value = localTiles.value[idx]
                                // Pressing at (700, 300) on slot 1, whose corner is (618, 256),
                                // gives a grab offset of (82, 44), so the tile keeps that point
                                // under the finger.
                                grabOffsetPx.value = posOrig - slotTopLeftPx(idx)
                                dragTopLeftPx.value = posOrig - grabOffsetPx.value
                                toIndex.value = idx
                                model.jukebox.jouerBruit(R.raw.tuile_lever)
                            }
                        }
                    },
                    onDragEnd = {
                        val id = draggingId.value
                        if (isLocked) {
                            // When locked, nothing is committed and all drag state returns to
                            // rest.
                            draggingId.value = null
                            toIndex.value = null
                            dragTopLeftPx.value = Offset.Zero
                            grabOffsetPx.value = Offset.Zero
                        } else if (id != null) {
                            val toI = toIndex.value
                            if (toI != null) {
                                // Searches the local order, not the preview; an id no longer found
                                // leaves the order unchanged, but it is still committed.
                                val fromI = localTiles.value.indexOf(id)
                                val nouvelle =
                                    if (fromI < 0) localTiles.value
                                    else moveAsInsert(localTiles.value, fromI, toI)
                                localTiles.value = nouvelle
                                // onCommit runs before the drag state is cleared, with the same
                                // list just stored locally.
                                onCommit(nouvelle)
                                draggingId.value = null
                                toIndex.value = null
                                dragTopLeftPx.value = Offset.Zero
                                grabOffsetPx.value = Offset.Zero
                                model.jukebox.jouerBruit(R.raw.tuile_deposer)
                            } else {
                                // With no target index the tile simply returns to its slot and
                                // nothing is saved.
                                draggingId.value = null
                                dragTopLeftPx.value = Offset.Zero
                                grabOffsetPx.value = Offset.Zero
                            }
                        }
                    },
                    onDragCancel = {
                        draggingId.value = null
                        toIndex.value = null
                        dragTopLeftPx.value = Offset.Zero
                        grabOffsetPx.value = Offset.Zero
                    }
                ) { change, drag ->
                    if (isLocked) {
                        // Move events are consumed while locked so no other handler reacts to
                        // them.
                        change.consume()
                    } else {
                        // Ignores moves when no tile was picked up at drag start.
                        if (draggingId.value == null) return@detectDragGestures
                        change.consume()

                        // pos relatif à la box -> coordonnées d'origine
                        val posOrig = metrics.localOffsetToOrig(change.position)

                        dragTopLeftPx.value = posOrig - grabOffsetPx.value

                        // insertion index en fonction de la hauteur du centre de la tuile
                        val centreYPx = dragTopLeftPx.value.y + TUILE_H / 2f
                        // The target slot follows the tile's centre: a top at y = 400 gives a
                        // centre at 442 and (442 - 172) / 84 = 3.2, so slot 3.
                        val relative = (centreYPx - ZONE_Y) / TUILE_H
                        // toInt truncates toward zero and the range clamp keeps the index between
                        // 0 and 4, so a centre above the zone gives 0 and one below gives 4.
                        val idx = relative.toInt().coerceIn(0, TUILES_COUNT - 1)
                        toIndex.value = idx
                    }
                }
            }
    )

    // Loads the lift and drop sounds played at drag start and at drop.
    LaunchedEffect(Unit) { model.jukebox.preloadBruits(R.raw.tuile_lever, R.raw.tuile_deposer) }
    val context = LocalContext.current.applicationContext
    LaunchedEffect(R.raw.video_ouverture_pierre_tombale) {
        model.preloadVideoBD(context, R.raw.video_ouverture_pierre_tombale)
    }
}

/**
 * Inclusive rectangle of a slot in original pixels, used by both hit tests.
 */
internal fun rectOfSlot(index: Int): RectPx {
    val tl = slotTopLeftPx(index)
    return RectPx(tl.x, tl.y, tl.x + TUILE_W, tl.y + TUILE_H)
}

/**
 * Index 4 gives (618, 508); no range check, so any index maps to a point on the same column.
 */
private fun slotTopLeftPx(index: Int): Offset = Offset(ZONE_X.toFloat(), (index * TUILE_H + ZONE_Y).toFloat())

/**
 * `to` is the item's index in the resulting list, that is the target slot. Example: five tiles,
 * from 0 and to 3, puts the item at index 3. `from == to` returns the same list instance.
 */
private fun moveAsInsert(list: List<TuileId>, from: Int, to: Int): List<TuileId> {
    if (from == to) return list
    val l = list.toMutableList()
    val item = l.removeAt(from)
    // After the removal the list is one shorter, so the clamp allows appending: [A, B, C, D, E]
    // from 0 to 4 gives [B, C, D, E, A].
    l.add(to.coerceIn(0, l.size), item)
    return l.toList()
}

@Composable
private fun BoxScope.BoutonInvocationPierreTombale(
    onClick: () -> Unit,
    highlighted: Boolean
) {
    // The transition always runs; highlighted only chooses whether its values are used.
    val transition = rememberInfiniteTransition(label = "invocation_button")
    val alpha by transition.animateFloat(
        initialValue = 0.15f,
        targetValue = 0.95f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 420, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "blinkAlpha"
    )

    val scale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )

    val clignotementScale = if (highlighted) scale else 1f
    // Alpha swings from 0.15 to 0.95, so the inner glow goes from about 0.227 to 0.371, the middle
    // from 0.121 to 0.233 and the outer from 0.065 to 0.145.
    val glowAlpha = if (highlighted) 0.20f + (alpha * 0.18f) else 0f
    val glowMid = if (highlighted) 0.10f + (alpha * 0.14f) else 0f
    val glowOuter = if (highlighted) 0.05f + (alpha * 0.10f) else 0f

    Box(
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(end = 20.dp, bottom = 20.dp)
            .navigationBarsPadding()
    ) {
        // Three transparent boxes whose shadows are larger and higher toward the outside form a
        // halo; at the pulse peak the outer one reaches 1.3 × 1.9 = 2.47 times its size.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(74.dp)
                .scale(clignotementScale * 1.9f)
                .shadow(
                    elevation = 34.dp,
                    shape = RoundedCornerShape(cornerRadiusBoutons),
                    ambientColor = Color.White.copy(alpha = glowOuter),
                    spotColor = Color.White.copy(alpha = glowOuter)
                )
                .background(Color.Transparent)
        )
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(70.dp)
                .scale(clignotementScale * 1.55f)
                .shadow(
                    elevation = 22.dp,
                    shape = RoundedCornerShape(cornerRadiusBoutons),
                    ambientColor = Color.White.copy(alpha = glowMid),
                    spotColor = Color.White.copy(alpha = glowMid)
                )
                .background(Color.Transparent)
        )
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(64.dp)
                .scale(clignotementScale * 1.25f)
                .shadow(
                    elevation = 12.dp,
                    shape = RoundedCornerShape(cornerRadiusBoutons),
                    ambientColor = Color.White.copy(alpha = glowAlpha),
                    spotColor = Color.White.copy(alpha = glowAlpha)
                )
                .background(Color.Transparent)
        )
        // Declared last, so the button sits above the halo layers and pulses with the same scale.
        FloatingActionButton(
            onClick = onClick,
            modifier = Modifier
                .align(Alignment.Center)
                .scale(clignotementScale)
                .shadow(10.dp, RoundedCornerShape(cornerRadiusBoutons))
                .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
        ) {
            PierreTombaleLambda()
        }
    }
}
