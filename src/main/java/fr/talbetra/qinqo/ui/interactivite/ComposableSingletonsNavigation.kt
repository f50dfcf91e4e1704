/*
 * Top-level composable lambdas that each draw one fixed French label with Material3 Text. They
 * serve as slot content for skip or quit confirmation dialogs about a sequence, a video, a
 * cinematic or the whole game. Each lambda is built once when the file's values are first
 * initialised and is shared by every caller.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches the content slot of Material3 buttons such as TextButton, so this
 * value can be passed there directly.
 */
val sequencePasserTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Passer")
}

val sequenceReprendreTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Reprendre")
}

/**
 * With no receiver, this fits title or text slots such as those of AlertDialog.
 */
val sequencePasserTitre: @Composable () -> Unit = {
Text(text = "Passer ?")
}

val sequencePasserQuestion: @Composable () -> Unit = {
Text(text = "Voulez-vous passer la séquence ?")
}

val videoPasserTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Passer")
}

val videoReprendreTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Reprendre")
}

val videoPasserTitre: @Composable () -> Unit = {
Text(text = "Passer ?")
}

val videoPasserQuestion: @Composable () -> Unit = {
Text(text = "Voulez-vous passer la vidéo ?")
}

val cinematiquePasserTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Passer")
}

val cinematiqueReprendreTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Reprendre")
}

val cinematiquePasserTitre: @Composable () -> Unit = {
Text(text = "Passer ?")
}

val cinematiquePasserQuestion: @Composable () -> Unit = {
Text(text = "Voulez-vous passer la cinématique ?")
}

val quitterGameQuestion: @Composable () -> Unit = {
Text(text = "Quitter le jeu ?")
}

val quitterWarningText: @Composable () -> Unit = {
Text(text = "Êtes-vous sûr de vouloir quitter Qinqo ? Votre progression a déjà été sauvegardée.")
}

val quitterTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Quitter")
}

val annulerTextButton: @Composable RowScope.() -> Unit = {
Text(text = "Annuler")
}
