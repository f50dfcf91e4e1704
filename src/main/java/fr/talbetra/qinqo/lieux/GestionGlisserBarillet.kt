/*
 * Turns a drag on a round input area into rotation of the barrel animation. On drag start it
 * records the finger's angle around the centre, the barrel's current angle and the handle being
 * gripped. Each move snaps the barrel to that start angle plus the angle the finger has swept
 * since. End and cancel both hand over to validerPositionCourante. All state sits in caller-owned
 * Compose holders, and interactionBloquee gates every callback.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Passed to pointerInput as the handler; it only reads and writes the state holders it receives,
 * which the caller keeps.
 */
internal class GestionGlisserBarillet(
    private val rotationAnim: Animatable<Float, AnimationVector1D>,
    private val interactionBloquee: MutableState<Boolean>,
    private val dragStartTouchAngle: MutableState<Float>,
    private val dragStartBarilletAngle: MutableState<Float>,
    private val poigneeManipuleeEnCours: MutableState<FormePoigneeCoffreFort>,
    private val isDragging: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: QinqoViewModel,
    private val nombreDechargesBarillet: MutableIntState,
    private val historiqueSaisies: SnapshotStateList<SaisieCoffreFort>,
    private val navController: QinqoNavController,
    private val coffreResolue: MutableState<Boolean>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // detectDragGestures calls onDragStart once, then onDrag for each move, then either
        // onDragEnd or onDragCancel.
        detectDragGestures(
            onDragStart = { offset ->
                if (!interactionBloquee.value) {
                    // Centre de la zone de saisie, référence des angles
                    val centreX = size.width / 2f
                    // The centre comes from the current size on every event, so it follows layout
                    // size changes.
                    val centreY = size.height / 2f
                    // Every later delta is measured from this start angle, not from the previous
                    // event, so the rotation is always relative to where the drag began.
                    dragStartTouchAngle.value = angleFromCenter(Offset(centreX, centreY), offset)
                    // Start barrel angle kept so that new rotation = start + delta; e.g. a start
                    // of 30 and a delta of 15 give 45.
                    dragStartBarilletAngle.value = rotationAnim.value
                    // The handle is chosen once per drag, from the finger and barrel angles at
                    // start, and then passed to validation.
                    poigneeManipuleeEnCours.value = trouverPoigneeManipulee(
                        angleDuDoigt = dragStartTouchAngle.value,
                        angleActuelDuBarillet = rotationAnim.value
                    )
                    isDragging.value = true
                }
            },
            onDragEnd = {
                if (!interactionBloquee.value) {
                    // Validation runs in a coroutine of the injected scope, so the gesture
                    // callback returns at once.
                    this@GestionGlisserBarillet.scope.launch {
                        validerPositionCourante(
                            viewModel = viewModel,
                            rotationAnim = rotationAnim,
                            interactionBloquee = interactionBloquee,
                            isDragging = isDragging,
                            nombreDechargesBarillet = nombreDechargesBarillet,
                            poigneeManipuleeEnCours = poigneeManipuleeEnCours,
                            historiqueSaisies = historiqueSaisies,
                            navController = navController,
                            coffreResolue = coffreResolue
                        )
                    }
                }
            },
            onDragCancel = {
                if (!interactionBloquee.value) {
                    // A cancelled drag is validated exactly like a finished one, so the current
                    // position is still checked.
                    this@GestionGlisserBarillet.scope.launch {
                        validerPositionCourante(
                            viewModel = viewModel,
                            rotationAnim = rotationAnim,
                            interactionBloquee = interactionBloquee,
                            isDragging = isDragging,
                            nombreDechargesBarillet = nombreDechargesBarillet,
                            poigneeManipuleeEnCours = poigneeManipuleeEnCours,
                            historiqueSaisies = historiqueSaisies,
                            navController = navController,
                            coffreResolue = coffreResolue
                        )
                    }
                }
            },
            onDrag = { change, _ ->
                if (interactionBloquee.value) {
                    // While blocked, the event is still consumed so no other handler gets it, and
                    // the barrel does not move.
                    change.consume()
                    return@detectDragGestures
                }

                val centreX = size.width / 2f
                val centreY = size.height / 2f
                val angleTouche = angleFromCenter(Offset(centreX, centreY), change.position)
                val deltaRotation = angleDelta(
                    from = dragStartTouchAngle.value,
                    to = angleTouche
                )
                val nouvelleRotation = dragStartBarilletAngle.value + deltaRotation
                change.consume()

                this@GestionGlisserBarillet.scope.launch {
                    // snapTo suspends, hence the launch; it jumps straight to the value with no
                    // animation, once per move event.
                    rotationAnim.snapTo(nouvelleRotation)
                }
            }
        )
    }
}
