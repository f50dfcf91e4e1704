package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

// Stores the measured height of a laid-out element, converted to Dp.
private fun Density.recordSizeHeight(
    state: MutableState<Dp>,
    coords: LayoutCoordinates,
) {
    state.value = coords.size.height.toDp()
}

private fun LazyListScope.lazyRowOfBilles(
    billes: SnapshotStateList<Int>,
    selection: MutableState<Int?>,
    origine: MutableState<Offset>,
) {
    // Marble values are the list keys, so they must be unique. LazyList rejects duplicate keys.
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

// region -------------------- Général --------------------
// Places the marble pile and the duel zone side by side inside a fractional area
// of the available constraints.
@Composable
fun BoxWithConstraintsScope.BoxWithConstraintsContentLambdas(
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
    val maxWidthPx = constraints.maxWidth.toFloat()
    val maxHeightPx = constraints.maxHeight.toFloat()
    val density = LocalDensity.current
    // Placement and size are fractions of the max constraints: 1000 px wide at 0.25 gives a 250 px
    // offset, converted to dp. absoluteOffset moves the box's top-left corner and ignores RTL
    // layout direction.
    val centerX = with(density) { (maxWidthPx * offsetXFraction).toDp() }
    val centerY = with(density) { (maxHeightPx * offsetYFraction).toDp() }
    val w = with(density) { (maxWidthPx * widthFraction).toDp() }
    val h = with(density) { (maxHeightPx * heightFraction).toDp() }
    // Padding follows size, so the 12.dp inset sits inside the w × h area and shrinks the content.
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
            // Both halves use weight 1f, so they split the row equally. The duel half also loses
            // 8.dp on each side.
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                // Negative counts are clamped so the pile draws no marbles rather than receiving a
                // negative count.
                val ballCnt = ballCountState.value.coerceAtLeast(0)
                TasDeBilles3Lignes(
                    mise = ballCnt,
                    ballDiameter = 18.dp,
                    spacing = 3.dp,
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
