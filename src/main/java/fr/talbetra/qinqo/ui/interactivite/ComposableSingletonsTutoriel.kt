/*
 * Fixed-label composable lambdas for the tutorial-exit dialog: three button labels, a title, and
 * two empty slots.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val quitterButton: @Composable RowScope.() -> Unit = {
Text(text = "Quitter")
}

val precedentButton: @Composable RowScope.() -> Unit = {
Text(text = "Précédent")
}

/**
 * An empty body draws nothing, for a slot that needs a composable value but should stay blank.
 */
val confirmButtonVide: @Composable () -> Unit = { }

val dismissButtonVide: @Composable () -> Unit = { }

val quitterTutorielQuestion: @Composable () -> Unit = {
Text(text = "Quitter le tutoriel ?")
}

val passerTutorielButton: @Composable RowScope.() -> Unit = {
Text(text = "Passer uniquement ce tutoriel")
}

val desactiverTutorielsButton: @Composable RowScope.() -> Unit = {
Text(text = "Désactiver tous les tutoriels")
}
