/*
 * Supplies fixed French labels for the dedication screens and dialogs as top-level composable
 * lambdas, each emitting one Material3 Text. Most take a RowScope receiver to fit button content
 * slots; none hold state, so they can be used in any order.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val actualiserButtonText: @Composable RowScope.() -> Unit = {
    Text("Actualiser")
}
val changerDePseudoButtonText: @Composable RowScope.() -> Unit = {
    Text("Changer de pseudo")
}
/**
 * Has no RowScope receiver, so it fits a plain composable slot such as a title rather than button
 * content.
 */
val taDedicaceTitle: @Composable () -> Unit = {
    Text("Ta dédicace")
}
val telechargerButtonText: @Composable RowScope.() -> Unit = {
    Text("Télécharger")
}
val partagerButtonText: @Composable RowScope.() -> Unit = {
    Text("Partager")
}
val changerLePseudoDedicaceButtonText: @Composable RowScope.() -> Unit = {
    Text("Changer le pseudo dédicace")
}
val fermerButtonText: @Composable RowScope.() -> Unit = {
    Text("Fermer")
}
// Slots that intentionally render nothing
val dedicaceSlotA: @Composable () -> Unit = {}
val dedicaceSlotB: @Composable () -> Unit = {}
/**
 * Reads titleMedium from whatever MaterialTheme encloses the call site, so its look follows that
 * theme.
 */
val pseudoInstructionText: @Composable () -> Unit = {
    Text(
        "Entre ici ton nom ou ton pseudo associé à la dédicace :",
        style = MaterialTheme.typography.titleMedium
    )
}
val demanderDedicaceAppButtonText: @Composable RowScope.() -> Unit = {
    Text("Demander une dédicace sur l'application")
}
val okButtonText: @Composable RowScope.() -> Unit = {
    Text("OK")
}
val annulerButtonText: @Composable RowScope.() -> Unit = {
    Text("Annuler")
}
/**
 * Same label as changerDePseudoButtonText but a separate value, so editing one leaves the other
 * unchanged.
 */
val changerDePseudoDialogButtonText: @Composable RowScope.() -> Unit = {
    Text("Changer de pseudo")
}
val demanderDedicaceButtonText: @Composable RowScope.() -> Unit = {
    Text("Demander une dédicace")
}
val fermerDialogButtonText: @Composable RowScope.() -> Unit = {
    Text("Fermer")
}
