/*
 * Provides one fixed French button label as a RowScope composable lambda emitting Text.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val tritonButtonText: @Composable RowScope.() -> Unit = {
    Text("Wow ! ça c'est un joli triton.")
}
