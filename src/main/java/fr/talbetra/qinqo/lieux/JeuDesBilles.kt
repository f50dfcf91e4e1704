package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import fr.talbetra.qinqo.R

// Contenu du bouton « Suivant ».
internal val iconeSuivant: @Composable RowScope.() -> Unit = {
    Image(
        painterResource(id = R.drawable.sys_suivant),
        contentDescription = "Suivant",
        modifier = Modifier.size(24.dp)
    )
}
