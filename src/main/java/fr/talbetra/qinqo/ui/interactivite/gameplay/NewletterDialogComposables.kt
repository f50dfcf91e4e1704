/*
 * Fixed French labels for the newsletter sign-up dialog, each a lambda emitting one Text.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val sinscrireButtonText: @Composable RowScope.() -> Unit = {
    Text("S'inscrire")
}
val annulerNewsletterButtonText: @Composable RowScope.() -> Unit = {
    Text("Annuler")
}
val sinscrireNouveautesText: @Composable () -> Unit = {
    Text("S'inscrire aux nouveautés")
}
/**
 * Lacks a RowScope receiver, so it suits a text field placeholder slot.
 */
val emailPlaceholderText: @Composable () -> Unit = {
    Text("ton@email.com")
}
