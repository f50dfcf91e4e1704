package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches the content slot of Material3 buttons. Identical labels are kept
 * as separate values, so changing one leaves the others untouched.
 */
val passerTextButton349: @Composable RowScope.() -> Unit = {
Text(text = "Passer")
}

val reprendreTextButton361: @Composable RowScope.() -> Unit = {
Text(text = "Reprendre")
}

/**
 * Without a receiver, these cannot be passed where button content expects RowScope.() -> Unit.
 */
val passerQuestion336: @Composable () -> Unit = {
Text(text = "Passer ?")
}

val sequencePasserQuestion337: @Composable () -> Unit = {
Text(text = "Voulez-vous passer la séquence ?")
}

val passerTextButton431: @Composable RowScope.() -> Unit = {
Text(text = "Passer")
}

val reprendreTextButton443: @Composable RowScope.() -> Unit = {
Text(text = "Reprendre")
}

val passerQuestion411: @Composable () -> Unit = {
Text(text = "Passer ?")
}

val videoPasserQuestion412: @Composable () -> Unit = {
Text(text = "Voulez-vous passer la vidéo ?")
}

val passerTextButton523: @Composable RowScope.() -> Unit = {
Text(text = "Passer")
}

val reprendreTextButton530: @Composable RowScope.() -> Unit = {
Text(text = "Reprendre")
}

val passerQuestion511: @Composable () -> Unit = {
Text(text = "Passer ?")
}

val cinematiquePasserQuestion512: @Composable () -> Unit = {
Text(text = "Voulez-vous passer la cinématique ?")
}

val quitterGameQuestion545: @Composable () -> Unit = {
Text(text = "Quitter le jeu ?")
}

val quitterWarningText546: @Composable () -> Unit = {
Text(text = "Êtes-vous sûr de vouloir quitter Qinqo ? Votre progression a déjà été sauvegardée.")
}

val quitterTextButton558: @Composable RowScope.() -> Unit = {
Text(text = "Quitter")
}

val annulerTextButton569: @Composable RowScope.() -> Unit = {
Text(text = "Annuler")
}
