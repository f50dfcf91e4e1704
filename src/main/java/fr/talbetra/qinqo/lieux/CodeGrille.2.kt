package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

// Fond de l'écran du code grille, étiré sur toute la boîte parente.
internal val fondCodeGrille: @Composable BoxScope.() -> Unit = {
    Image(
        painterResource(id = R.drawable.lieu_fond_code_grille),
        contentDescription = "Fond code grille",
        modifier = Modifier.matchParentSize(),
        contentScale = ContentScale.Crop
    )
}
