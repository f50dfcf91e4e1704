package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

/**
 * Valide la position courante du barillet quand un éclair a incrémenté le jeton de validation.
 *
 * La validation n'a lieu que si le joueur est encore en train de manipuler la poignée et que
 * l'interaction n'est pas bloquée.
 */
internal suspend fun validationPositionCoffre(
    forceValidationToken: MutableIntState,
    isDragging: MutableState<Boolean>,
    interactionBloquee: MutableState<Boolean>,
    viewModel: QinqoViewModel,
    rotationAnim: Animatable<Float, AnimationVector1D>,
    nombreDechargesBarillet: MutableIntState,
    poigneeManipuleeEnCours: MutableState<FormePoigneeCoffreFort>,
    historiqueSaisies: SnapshotStateList<SaisieCoffreFort>,
    navController: QinqoNavController,
    coffreResolue: MutableState<Boolean>,
) {
    // Zero means no strike has raised the token yet, so nothing is validated; any non-zero value
    // allows one attempt.
    if (forceValidationToken.intValue == 0) return
    // Rechecked here because the handle may have been released, or interaction blocked, since the
    // strike raised the token.
    if (!isDragging.value || interactionBloquee.value) return
    validerPositionCourante(
        viewModel,
        rotationAnim,
        interactionBloquee,
        isDragging,
        nombreDechargesBarillet,
        poigneeManipuleeEnCours,
        historiqueSaisies,
        navController,
        coffreResolue,
        true,
    )
}
