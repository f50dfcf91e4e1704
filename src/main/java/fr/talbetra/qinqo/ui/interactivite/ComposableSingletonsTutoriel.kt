package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val quitterButton222: @Composable RowScope.() -> Unit = {
Text(text = "Quitter")
}

val precedentButton235: @Composable RowScope.() -> Unit = {
Text(text = "Précédent")
}

/**
 * Empty content renders nothing. Held as top-level values, the same instance is passed on every
 * recomposition.
 */
val emptyLambda279: @Composable () -> Unit = { }

val emptyLambda280: @Composable () -> Unit = { }

val quitterTutorielQuestion249: @Composable () -> Unit = {
Text(text = "Quitter le tutoriel ?")
}

val passerTutorielButton263: @Composable RowScope.() -> Unit = {
Text(text = "Passer uniquement ce tutoriel")
}

val desactiverTutorielsButton276: @Composable RowScope.() -> Unit = {
Text(text = "Désactiver tous les tutoriels")
}
