package fr.talbetra.qinqo.lieux

import android.content.Context

import androidx.core.content.ContextCompat

import fr.talbetra.qinqo.R

/*
* Rôle :
* Précharger les drawables du coffre fort.
*/

suspend fun prechargementDessinsCoffre(contexte: Context) {
    // Loading these drawables ahead of time avoids the first decode when the safe is drawn.
    val idsDrawables = listOf(
        R.drawable.lieu_coffre_fort_halo_bleute,       // Halo de fond "halo_bleute"
        R.drawable.lieu_coffre_fort_eclair_fond1,      // Éclair 1 "eclair_fond1"
        R.drawable.lieu_coffre_fort_eclair_fond2       // Éclair 2 "eclair_fond2"
    )
    // The returned drawables are discarded. Only the loading matters here.
    idsDrawables.forEach { idDrawable ->
        ContextCompat.getDrawable(contexte, idDrawable)
    }
}
